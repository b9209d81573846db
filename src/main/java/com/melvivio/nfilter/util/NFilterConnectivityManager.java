/*
 * Returns the Korean notice title, message and yes/no labels under the keys that
 * NFilterAlert.defaultCreate reads when Wi-Fi is connected or connecting, and null otherwise.
 */
package com.melvivio.nfilter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class NFilterConnectivityManager {
    
    public Map<String, String> wifiConnectivity(Context context) {
        ConnectivityManager cmanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo wifiInfo = cmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Map<String, String> networkInfo = null;
        // getNetworkInfo can return null, for example on a device without Wi-Fi, and that case
        // also returns null.
        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {     
            networkInfo = new HashMap<String, String>();
            networkInfo.put("title", "알 림");
            networkInfo.put("message", "무선 인터넷(WiFi)에서 입력시 보안 위협에 노출될 수 있습니다. 계속 사용하시겠습니까?");
            networkInfo.put("ok", "예");
            networkInfo.put("cancel", "아니오");
        }
        return networkInfo;
    }
}
