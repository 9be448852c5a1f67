/*
 * Builds a signed tracking request. The constructor adds the endpoint to a fixed events URL and
 * reads the app key and secret from the application's metadata bundle through Util. It then fills
 * the inherited params map with SDK and device fields. The signature is put in last and is
 * computed over every parameter present at that moment, so any parameter added later is not
 * covered by it.
 */
package com.prisavo.sdk.message;

import android.content.Context;
import android.os.Bundle;

import com.prisavo.sdk.Util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class ApiMessage extends BaseMessage {
	String REQUEST_PARAMS_SEPARATOR = "&";
	String REQUEST_PARAMS_ASSIGNMENT = "=";
	private final Context context;
	private final Bundle bundle;
	private final String appSecret;
	
    private static final String TRANSACTION = "transaction";
    private static final String PLATFORM_KEY = "platform";
    private static final String VERSION_KEY = "v";
	private static final String APPKEY = "app_key";
	private static final String MAC = "mac";
	private static final String ASID = "asid";
	private static final String ASTRO = "astro";
	private static final String OS_VERSION = "os_version";
	private static final String DEVICE_TYPE = "device_type";
	
	public ApiMessage(Context context, String endpoint) {
		this(context, endpoint, new HashMap<String,String>());
	}
	
	/**
	 * The caller's map is stored by reference. The default fields are written into it and replace
	 * any keys it already holds with the same names.
	 */
	public ApiMessage(Context context, String endpoint, HashMap<String,String> params) {
		super("https://track.sdk-vendor.example/events/"+endpoint, params);
		this.bundle = Util.getApplicationBundle(context);
		this.context = context;
		this.appSecret = bundle.getString("PrisavoAppSecret");
		final String appKey = bundle.getString("PrisavoAppKey");
		
		setDefaultParams(appKey);
	}

	public String getAppSecret() {
		return appSecret;
	}
	
	private void setDefaultParams(final String appKey) {
		params.put(TRANSACTION, transactionId());
		params.put(PLATFORM_KEY, "Android");
		params.put(VERSION_KEY, "0.1.1");
		params.put(APPKEY, appKey);
		params.put(MAC, Util.getMacAddress(context));
		params.put(ASID, Util.getAndroidId(context));
		params.put(ASTRO, Util.isDeviceRooted() ? "1" : "0");
		params.put(OS_VERSION, Util.getOsVersion());
		params.put(DEVICE_TYPE, "Android");
		// This must stay the final put, because the signature covers only keys already in the map.
		// It is also left out of its own input because it is not in the map yet.
		params.put("signature", generateSignature());
	}
	
	/**
	 * For example, params {b=2, a=1} with secret s give the md5 of "a=1&b=2s".
	 */
	private String generateSignature() {
		String requestParams = concatenateParams();
		requestParams += appSecret;
		
		return Util.md5(requestParams);
	}
	
	private String concatenateParams() {
		// Sorting by natural String order makes the string the same whatever order the HashMap
		// iterates in. Values are joined raw, without URL encoding.
		Vector<String> sortedKeys = new Vector<String>(params.keySet());
		Collections.sort(sortedKeys);
		
		String concatenation = "";
		for (Enumeration<String> keyEnum = sortedKeys.elements(); keyEnum.hasMoreElements();) {
			String key = keyEnum.nextElement();
			String value = params.get(key);
			
			if (concatenation.length() > 0)
				concatenation += REQUEST_PARAMS_SEPARATOR;
			
			concatenation += key + REQUEST_PARAMS_ASSIGNMENT + value;
		}
		
		return concatenation;
	}
    
    /**
     * This is epoch seconds followed by an unpadded random number from 0 to 999. For example,
     * 1234567890 and 42 give "123456789042", so lengths vary.
     */
    protected String transactionId() { 
        String unique = System.currentTimeMillis() / 1000 + "";
        unique += (new Random()).nextInt(1000) + "";
        return unique;
    }

}
