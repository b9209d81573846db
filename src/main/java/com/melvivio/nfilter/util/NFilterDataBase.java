/*
 * Persists one boolean, the Wi-Fi warning setting, as the text "true" or "false" in the
 * app-private file nFilterInfo. setFileValue writes it and logs any error instead of throwing;
 * getFileValue reads the whole file and parses it, and throws if the file is missing.
 */
package com.melvivio.nfilter.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class NFilterDataBase {

    private Context context = null;


    public NFilterDataBase(Context context) {
        this.context = context;
    }

    public boolean getFileValue() throws Exception {
        boolean isWifiCheck = false;

        FileInputStream fis = context.openFileInput("nFilterInfo");
        // The buffer is sized from available(), and the loop keeps reading until read returns -1
        // at end of file.
        byte[] datum = new byte[fis.available()];            
        while (fis.read(datum) > 0) { }

        // parseBoolean returns true only for "true" in any case; empty or other content gives
        // false.
        isWifiCheck = Boolean.parseBoolean(new String(datum));       

        fis.close();

        return isWifiCheck;
    }

    /**
     * Stores the Wi-Fi warning setting
     */
    public void setFileValue(boolean isSave) {
        byte[] contents = (isSave+"").getBytes();
        FileOutputStream fos = null;
        try { 
            // MODE_PRIVATE replaces any earlier content of the file.
            fos = context.openFileOutput("nFilterInfo", Context.MODE_PRIVATE);
            fos.write(contents);
            fos.close();
        } catch (Exception e) {
            NFilterLOG.i("NFilterDataBase setFileValue()", "저장 오류>>>>" + e);
        }
    }
}
