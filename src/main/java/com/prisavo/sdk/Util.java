/*
 * Static helpers that read device and app details from Android system services and build
 * properties, plus an MD5 hex digest for strings. The methods share no state except the fixed list
 * of su paths used by the root check.
 */
package com.prisavo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	/**
	 * If any one of these files exists, isDeviceRooted reports true.
	 */
	private static final String[] ROOT_PATHS = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su" };

	// The integrating app's manifest meta-data
	public static Bundle getApplicationBundle(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields null rather than an exception, so callers must handle a
			// missing bundle.
			return null;
		}
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isDeviceRooted() {
		// A build signed with test keys counts as rooted before any file is checked.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;

		for (String path : ROOT_PATHS) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the digest positive, and %032x pads with leading zeros, so a digest
			// whose first byte is 0x0a still gives 32 hex characters starting with "0a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
