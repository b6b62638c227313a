/*
 * Reads the app's version name and version code from the PackageManager once, when the singleton
 * is built, and holds a token that callers set and read. If the package lookup throws, the version
 * and build number stay null.
 */
package com.melderia.android.common;

import android.content.pm.PackageInfo;

import com.melderia.android.ApplicationController;

public class Information {
	public static Information mInstance = new Information();
	public static Information getInstance() {
		return mInstance;
	}
	
	private String mStringVersion;
	private String mStringBuild;
	private String mStringToken;

	private Information() {
		// Load Basic Information
		try {
			 String packageName = ApplicationController.getInstance().getPackageName();
			 PackageInfo pinfo = ApplicationController.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			 mStringVersion = pinfo.versionName;
			 // The build number is the version code stored as a decimal string.
			 mStringBuild = Integer.toString(pinfo.versionCode);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	public String getVersion() {
		return mStringVersion;
	}
	
	public String getBuildNumber() {
		return mStringBuild;
	}
	
	public void setToken(String token) {
		mStringToken = token;
	}
	
	public String getToken() {
		return mStringToken;
	}
}
