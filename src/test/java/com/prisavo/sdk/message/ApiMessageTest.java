/*
 * Robolectric tests that check ApiMessage builds a signed form POST. setUp plants an app key and
 * secret in the package meta-data and fixes the Android ID, and each test parses the posted form
 * back into a sorted map. The first test checks the URL, the ten unsigned parameters and that the
 * signature is the MD5 of the sorted pairs joined with the secret appended. The second checks the
 * astro value when the build tags contain test-keys.
 */
package com.prisavo.sdk.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApiMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Bundle metaData = new Bundle();
		metaData.putString("PrisavoAppKey", "key-42");
		metaData.putString("PrisavoAppSecret", "s3cret");
		// The meta-data goes on the shadow package info so that a meta-data lookup by package name
		// returns these two keys.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
	}

	/**
	 * Parses the POST entity as URL-encoded pairs into a TreeMap, so iteration follows key order;
	 * a repeated name keeps its last value.
	 */
	private static TreeMap<String, String> sent(ApiMessage message) throws Exception {
		TreeMap<String, String> sent = new TreeMap<String, String>();
		for (NameValuePair pair : URLEncodedUtils.parse(message.getPostRequest().getEntity()))
			sent.put(pair.getName(), pair.getValue());
		return sent;
	}

	@Test
	public void signedEventMessagePostsEveryParameterSigned() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("event", "level up");
		ApiMessage message = new ApiMessage(app, "install", params);
		assertEquals("https://track.sdk-vendor.example/events/install", message.getPostRequest().getURI().toString());
		assertEquals("s3cret", message.getAppSecret());

		TreeMap<String, String> sent = sent(message);
		// The signature is taken out first because it is not part of the string being signed.
		String signature = sent.remove("signature");
		assertEquals(10, sent.size());
		// Pairs are joined with their decoded values in sorted key order, which is the order the
		// expected string below spells out.
		String signed = "";
		for (Map.Entry<String, String> entry : sent.entrySet())
			signed += (signed.isEmpty() ? "" : "&") + entry.getKey() + "=" + entry.getValue();
		// astro and transaction vary between runs, so their expected values are read back from the
		// sent map.
		assertEquals("app_key=key-42&asid=a1b2c3&astro=" + sent.get("astro") + "&device_type=Android&event=level up&mac=02:00:00:00:00:00&os_version="
				+ Build.VERSION.RELEASE + "&platform=Android&transaction=" + sent.get("transaction") + "&v=0.1.1", signed);
		byte[] digest = MessageDigest.getInstance("MD5").digest((signed + "s3cret").getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, digest)), signature);
	}

	@Test
	public void astroIsOneOnTestKeys() throws Exception {
		// With test-keys among the tags, the message must report astro as "1".
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
		assertEquals("1", sent(new ApiMessage(app, "open")).get("astro"));
	}
}
