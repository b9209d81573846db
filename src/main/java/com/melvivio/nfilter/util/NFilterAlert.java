/*
 * Shows AlertDialogs for the hosting Activity: a plain confirm dialog whose cancel button finishes
 * the Activity, and a Wi-Fi warning setting dialog with a toggle. wifiCreate inflates a layout
 * given by the caller and loads the saved toggle state from NFilterDataBase. On OK it saves the
 * toggle state, and if the toggle is on and Wi-Fi is connected or connecting, it chains into
 * defaultCreate with the notice from NFilterConnectivityManager. The isWifiCheck field is shared
 * between the toggle listener and the OK handler.
 */
package com.melvivio.nfilter.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ToggleButton;

import java.util.Map;

public class NFilterAlert {

    private Context context = null;
    private Activity activity = null;
    private String packageName = null;
    private View layout = null;
    private boolean isWifiCheck = false;

    /**
     * Context is cast to Activity, so a non-Activity context throws ClassCastException.
     */
    public NFilterAlert(Context context, String packageName ) {

        this.context = context;
        this.activity = (Activity)context;
        this.packageName = packageName;
    }

    /**
     * Reads the keys title, ok, cancel and message; Map.get gives null for any missing key. OK
     * only dismisses the dialog, while cancel finishes the hosting Activity.
     */
    public void defaultCreate( Map<String, String> info ) {

        String title = info.get("title");
        String okButtonName = info.get("ok");
        String cancelButtonName = info.get("cancel");
        String message = info.get("message");

        new AlertDialog.Builder(context)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(okButtonName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) 
            {
            }
        })
        .setNegativeButton(cancelButtonName, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        })
        .show(); 

    }

    public void wifiCreate( Map<String, String> info ) {

        // Both ids must be decimal integer strings, or parseInt throws NumberFormatException.
        int layoutID = Integer.parseInt(info.get("layoutID"));
        int viewID = Integer.parseInt(info.get("viewID"));
        String title = info.get("title");
        String okButtonName = info.get("ok");
        String cancelButtonName = info.get("cancel");
        String message = info.get("message");
        

        // The layout has to be inflated before wifiPermission, which looks up the toggle inside
        // it.
        layout = activity.getLayoutInflater().inflate(layoutID, null);


        wifiPermission();

        new AlertDialog.Builder(context)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(title)
        .setPositiveButton(okButtonName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) 
            {
                // Saves the toggle state before checking the network, so the choice is stored even
                // when no warning follows.
                NFilterDataBase nFilterDataBase = new NFilterDataBase(context);
                nFilterDataBase.setFileValue(isWifiCheck);
                if (isWifiCheck) {
                    NFilterConnectivityManager nFilterConnectivityManager = new NFilterConnectivityManager();                    
                    Map<String, String> networkInfo = nFilterConnectivityManager.wifiConnectivity(context);

                    // A null map means Wi-Fi is neither connected nor connecting, so no warning is
                    // shown.
                    if( networkInfo  != null ) {
                        defaultCreate(networkInfo);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        })
        .setNegativeButton(cancelButtonName, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setView(layout)
        .show();

    }

    /**
     * Loads the saved setting, keeping the previous value and logging if the read fails (for
     * example when no file exists yet), then binds the toggle that is looked up by the resource
     * name nf_alert_toggle in packageName.
     */
    private void wifiPermission() {
        try { 
            NFilterDataBase nFilterDataBase = new NFilterDataBase(context);
            isWifiCheck = nFilterDataBase.getFileValue();
        } catch (Exception e) {
            NFilterLOG.i("wifipermition()", "파일 읽기 오류" + e);
        }

        ToggleButton toggleButton = (ToggleButton)layout.findViewById( activity.getResources().getIdentifier("nf_alert_toggle","id", packageName) );
        toggleButton.setChecked(isWifiCheck);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Records the new checked state so the OK handler saves what the user last chose.
                isWifiCheck = ((ToggleButton)v).isChecked();
                ((ToggleButton)v).setChecked( isWifiCheck );       
            }
        }); // end setOnClickListener
    }
}
