/*
 * Checks whether the installed app is marked debuggable and keeps the answer.
 */
package br.com.dormelor.activity;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {
	
	public static boolean isDebug=false;
	
	public static boolean isInDev(Application app) throws PackageManager.NameNotFoundException {
		PackageManager manager = app.getPackageManager(); 
		ApplicationInfo info = manager.getApplicationInfo(
        		app.getPackageName(), 
        		0);
        // The debuggable bit is masked out of the flags; isDebug stays false until isInDev has
        // run.
        isDebug = (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)==ApplicationInfo.FLAG_DEBUGGABLE;
        return isDebug;
	}
	

}
