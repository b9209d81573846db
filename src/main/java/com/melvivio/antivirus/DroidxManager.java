/*
 * Checks whether a companion antivirus app is installed, running or out of date, launches the
 * system install and uninstall screens for it, and probes a fixed list of su paths for root.
 * Installing copies an APK from the app's assets into private storage and opens the package
 * installer, which needs the Context to be an Activity. Version handling is stateful:
 * getCurrentVersion and getInstallVersion each store a value that update() compares later.
 * isRooting likewise records one result per path, which getStatusCode encodes as a bitmask. Two
 * package names are accepted, and one of them is treated as the old version.
 */
package com.melvivio.antivirus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.ListIterator;

public class DroidxManager{
    private static String next_alarm_formatted ="";

    private Context ctext = null;

    /**
     * Paths whose presence marks the device as rooted; the array order fixes each path's bit in
     * getStatusCode.
     */
    private String[] chkRootings= {
            "/sbin/su", "/system/bin/su", "/system/sbin/su",
            "/system/xbin/su", "/data/data/com.noshufou.android.su",
    };
    /**
     * One result per path from the last isRooting call; all false until it runs.
     */
    private boolean[] rRootings = new boolean[chkRootings.length];

    public DroidxManager(Context ctext) {
        this.ctext = ctext;
    }
    private Context getContext() {
        return ctext;
    }

    public boolean chkProc() {
        boolean ret = false;
        ActivityManager am = (ActivityManager)ctext.getSystemService(Context.ACTIVITY_SERVICE);
        // Examines at most 1000 running services; a match on either class name counts as running.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(1000);

        for(int i=0;i<list.size();i++){
            ActivityManager.RunningServiceInfo serviceInfo = list.get(i);
            String className = serviceInfo.service.getClassName();
            if( className.equals("com.android.droid.x.service.DroidXAntivirus") || className.equals("com.droid.x.service.DroidXAntivirus")){
                ret=true;
                break;
            }
        }
        return ret;
    }
    private void startService() {
        // Starts only when chkProc finds no match, so repeat calls send no second start intent.
        if (!chkProc()) {
            Intent i = new Intent("com.droid.x.service.start");
            i.putExtra("action", 2);
            ctext.startService(i);
            Toast.makeText(ctext, "Start Droid-X Antivirus.", Toast.LENGTH_SHORT).show();
        }
    }
    private void stopService() {
        if(chkProc()){
            // The stop intent uses the same action string as the start intent to identify the
            // service.
            Intent i = new Intent("com.droid.x.service.start");
            ctext.stopService(i);
            Toast.makeText(ctext, "Stop Droid-X Antivirus.", Toast.LENGTH_SHORT).show();
        }
    }
    public boolean chkInstall(){
        // Returns the state before any install, so false means the installer was just launched,
        // not that the app is now present.
        boolean bInstall = isInstallPackage();
        if(!bInstall){
            installPackage();
        }
        return bInstall;
    }
    public boolean isInstallPackage() {
        PackageManager pm = getContext().getPackageManager();
        boolean bInstall = false;

        // Scans installed packages and stops at the first match on either accepted name.
        List < PackageInfo > packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (ListIterator < PackageInfo > iterator = packages.listIterator(); iterator.hasNext();) {
                PackageInfo packageInfo = iterator.next();

                if (packageInfo.packageName.equals("com.android.droid.x.service")) {
                    bInstall = true;
                    break;
                }
                else if (packageInfo.packageName.equals("com.droid.x.service")) {
                    bInstall = true;
                    break;
                }
            }
        }
        return bInstall;
    }
    private boolean isInstallPackage(String pack_name) {
        PackageManager pm = getContext().getPackageManager();
        boolean bInstall = false;

        List < PackageInfo > packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (ListIterator < PackageInfo > iterator = packages.listIterator(); iterator.hasNext();) {
                PackageInfo packageInfo = iterator.next();
                if (packageInfo.packageName.equals(pack_name)) {
                    bInstall = true;
                    break;
                }
            }
        }
        return bInstall;
    }
    public void installPackage() {
        // Names the same file that openFileOutput writes below, so the URI given to the installer
        // points at the copied APK.
        String fullpath = getContext().getFilesDir() + File.separator + "DroidXAntivirus.apk";
        final File out = new File(fullpath);
        try {
            InputStream is = getContext().getAssets().open("DroidXAntivirus.apk");
            OutputStream os = getContext().openFileOutput("DroidXAntivirus.apk", Context.MODE_WORLD_READABLE);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns 0 or -1.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
            os.close();

            is.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        Uri uri = Uri.fromFile(out);
        // The Context is cast to Activity for startActivityForResult; request code 0 sets this
        // apart from the uninstall request, which uses 1.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ((Activity)getContext()).startActivityForResult(intent, 0);
    }
    public void start() { startService(); }
    public void stop() { stopService(); }

    public boolean isRooting(){
        boolean ret = false;
        // Checks every path rather than stopping at the first hit, so rRootings is complete for
        // getStatusCode.
        for(int i=0;i<chkRootings.length;i++) {
            File root_file = new File(chkRootings[i]);
            if (root_file.exists()) {
                rRootings[i] = true;
                ret = true;
            } else {
                rRootings[i] = false;
            }
        }
        return ret;
    }
    /**
     * Only the alternate package name counts as old; getCurrentVersion reads the other name.
     */
    public boolean isOldVersion() { return isInstallPackage("com.droid.x.service"); }
    public void removeOldVersion() {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the system uninstall screen for the old package, using request code 1.
        intent.setData(Uri.fromParts("package", "com.droid.x.service", null));
        ((Activity)getContext()).startActivityForResult(intent, 1);
    }

    private int current_version=-1;
    private int install_version=-1;
    public int getCurrentVersion() {
        // Stays 0 when the package is missing, so any positive bundled version makes update()
        // install.
        int version = 0;
        try {
            version = getContext().getPackageManager().getPackageInfo("com.android.droid.x.service", 0).versionCode;
        }catch(PackageManager.NameNotFoundException e) {
        }
        current_version = version;
        return version;
    }
    public int getInstallVersion() {
        BufferedReader br = null;
        try {
            InputStream is = getContext().getAssets().open("DXVersion.ini");
            br = new BufferedReader(new InputStreamReader(is));
            // The first line of DXVersion.ini must be a plain integer; a missing asset, empty file
            // or unparsable line yields 0.
            install_version = Integer.parseInt(br.readLine());
        }catch(IOException e) {
            install_version = 0;
            e.printStackTrace();
        }catch(NumberFormatException nfe) {
            install_version = 0;
        }finally {
            try { if(br != null) br.close(); } catch(IOException e) {}
        }
        return install_version;
    }
    public void update() {
        // Compares the versions last read by getCurrentVersion and getInstallVersion; both start
        // at -1.
        if(current_version < install_version) {
            // Example: current 0 (not installed) and bundled 5 gives 0 < 5, so the installer
            // opens; equal versions do nothing.
            installPackage();
        }
    }
    private int chkRootingCode=0;
    // Bit i is set when chkRootings[i] was found by the last isRooting() call
    public int getStatusCode() {
        // Example: if paths 0 and 3 were found, the code is 1 + 8 = 9; Math.pow returns a double,
        // and += narrows it back to int.
        int code = 0;
        for(int i=0;i<rRootings.length;i++) {
            if (rRootings[i]) {
                code += Math.pow(2, i);
            }
        }
        return code;
    }

    /**
     * Does the same check-then-start as startService, packaged as a Runnable for use on a handler
     * or thread.
     */
    public Runnable start = new Runnable(){
        public void run(){
            if(!chkProc()) {
                Intent i = new Intent("com.droid.x.service.start");
                i.putExtra("action", 2);
                ctext.startService(i);
                Toast.makeText(ctext, "Start Droid-X Antivirus.", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
