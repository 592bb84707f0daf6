/*
 * Static helpers that read the app context held in ZaishenghuoApplication.instance to report
 * screen size, package version and a device string, and to scale widths from a 720-pixel design to
 * the real screen. The scaling methods call getScreenWidth each time, so they follow the current
 * display metrics. init replaces settings with a new Properties and then fills it from a private
 * file through loadSettings.
 */
package com.brabera.zaishengzhan.display;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brabera.zaishengzhan.ZaishenghuoApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class DeviceUtils {
	private static Properties settings;
	private static String channel;

	/**
	 * Maps a width measured on a 720-pixel-wide layout onto the real screen as screenWidth / (720
	 * / width). For example, 1080 / (720 / 100) = 1080 / 7.2 = 150, and the int cast truncates any
	 * fraction. Zero or negative input returns 1.
	 */
	public static int scaleWidth(float width) {
		int x = 1;
		if (width > 0) {
			float scale = getScreenWidth() / (720f / width);
			return (int) scale;
		}

		return x;
	}

	/**
	 * Uses the same formula for int input. The 720f literal keeps the division in float, so 720 /
	 * 7 gives 102.857 rather than 102.
	 */
	public static int scaleWidth(int width) {
		int x = 1;
		if (width > 0) {
			float scale = getScreenWidth() / (720f / width);
			return (int) scale;
		}

		return x;
	}

	public static void init() {
		settings = new Properties();
		loadSettings();
	}

	public static void setChannel(String channelName){
		channel=  channelName;
	}
	
	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) ZaishenghuoApplication.instance
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) ZaishenghuoApplication.instance
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		return metrics.heightPixels;
	}
	
	
	public static String getVersionName() {
		PackageManager packageManager = ZaishenghuoApplication.instance.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(ZaishenghuoApplication.instance.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return packageInfo.versionName;
	}

	public static int getVersionCode() throws PackageManager.NameNotFoundException {
		PackageManager packageManager = ZaishenghuoApplication.instance.getPackageManager();
		PackageInfo packageInfo = null;
		packageInfo = packageManager.getPackageInfo(ZaishenghuoApplication.instance.getPackageName(), 0);
		return packageInfo.versionCode;
	}
	
	public static String getDeviceInfo() {
		StringBuilder deviceInfo = new StringBuilder();
		deviceInfo.append(Build.BRAND);
		deviceInfo.append("@Za");
		deviceInfo.append("1");
		deviceInfo.append(Build.MODEL);
		return deviceInfo.toString();
	}

	/**
	 * A missing settings file is ignored and leaves settings empty. Other read errors are only
	 * printed.
	 */
	private static void loadSettings() {
		try {
			settings.load(ZaishenghuoApplication.instance.openFileInput("settings.properties"));
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
