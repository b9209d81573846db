/*
 * Decides whether the app may go on, based on the companion antivirus: the result is true only
 * when it is installed, no su path exists, and its service is running or was just started. Each
 * outcome is also stored as the boolean extra "droidx" on the activity's intent, so later code can
 * read it. The remaining methods show a blocking alert and end the app's process, choosing how by
 * platform level.
 */
package com.melvivio.antivirus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import java.util.List;

public class DroidxRooting{

    Activity activity = null;
    DroidxManager dxmanager = null;

    public DroidxRooting(Activity act){
        activity = act;
    }

    public boolean rooting(boolean autostart) {
        // A new manager is built on each call, so root results from earlier calls are not reused.
        dxmanager = new DroidxManager(activity);
        if(dxmanager.isInstallPackage()) {
            if(dxmanager.isRooting()) {
                // Root was found, so the result is false even though the antivirus is installed.
                activity.getIntent().putExtra("droidx",false);
                return false;
            }else {
                if(!isService()) {
                    // autostart decides whether a stopped service is launched; without it the
                    // check fails.
                    if(autostart) {
                        dxmanager.start();
                        activity.getIntent().putExtra("droidx",true);
                        return true;
                    }else {
                        activity.getIntent().putExtra("droidx",false);
                        return false;
                    }
                }
                else {
                    activity.getIntent().putExtra("droidx",true);
                    return true;
                }
            }
        }
        else {
            activity.getIntent().putExtra("droidx",false);
            return false;
        }
    }

    private boolean isService(){
        boolean ret = false;
        ActivityManager am = (ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE);
        // Looks at only 50 running services and, unlike DroidxManager.chkProc, matches a single
        // class name.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(50);

        for(int i=0;i<list.size();i++){
            ActivityManager.RunningServiceInfo serviceInfo = list.get(i);
            String className = serviceInfo.service.getClassName();
            if( className.equals("com.android.droid.x.service.DroidXAntivirus")){
                ret=true;
                break;
            }
        }
        return ret;
    }
    private void altRoot(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog cannot be cancelled, so the only way out is OK, which ends the process.
        builder.setMessage(msg).setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    requestKillProcess();
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }
    public void requestKillProcess() {
        // Build.VERSION.SDK is a string, hence parseInt; below FROYO a package restart alone is
        // used.
        if(Integer.parseInt(Build.VERSION.SDK)<Build.VERSION_CODES.FROYO) {
            ((ActivityManager)activity.getSystemService(
                Activity.ACTIVITY_SERVICE)).restartPackage(
                activity.getPackageName());
        }
        else {
            // Sends the task to the back and finishes the activity before killing its own process.
            activity.moveTaskToBack(true);
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            ( (ActivityManager)activity.getSystemService(
                Activity.ACTIVITY_SERVICE)).restartPackage( (activity).getPackageName());
        }
    }
}
