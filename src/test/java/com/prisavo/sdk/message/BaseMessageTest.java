/*
 * Robolectric tests for BaseMessage built three ways: from form parameters, from a raw body
 * string, or from a URL alone. They also check how setHeaders is carried onto the HttpPost or
 * HttpGet that the message builds.
 */
package com.prisavo.sdk.message;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseMessageTest {
	private static final String URL = "https://api.example/things";

	private static HashMap<String, String> map(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}

	@Test
	public void postWithParamsIsFormEncodedAndEmptyHeadersSetNone() throws Exception {
		BaseMessage message = new BaseMessage(URL, map("name", "a b&c"));
		// An empty header map must leave the request with no headers at all.
		message.setHeaders(new HashMap<String, String>());

		HttpPost post = message.getPostRequest();
		// Form encoding turns the space into + and the & into %26, so the value stays inside one
		// parameter.
		assertEquals("name=a+b%26c", EntityUtils.toString(post.getEntity()));
		assertEquals(0, post.getAllHeaders().length);
	}

	@Test
	public void postWithDataSendsItAsBodyWithHeaders() throws Exception {
		// A string argument is sent as the body verbatim, not form-encoded.
		BaseMessage message = new BaseMessage(URL, "{\"id\":3}");
		message.setHeaders(map("Authorization", "Bearer t0k"));

		HttpPost post = message.getPostRequest();
		assertEquals(URL, post.getURI().toString());
		assertEquals("{\"id\":3}", EntityUtils.toString(post.getEntity()));
		assertEquals("Bearer t0k", post.getFirstHeader("Authorization").getValue());
	}

	@Test
	public void getGoesToUrlWithHeaders() {
		// With only a URL, the GET must go to that exact URL and still carry the headers set
		// afterwards.
		BaseMessage message = new BaseMessage(URL);
		message.setHeaders(map("Authorization", "Bearer t0k"));

		HttpGet get = message.getGetRequest();
		assertEquals(URL, get.getURI().toString());
		assertEquals("Bearer t0k", get.getFirstHeader("Authorization").getValue());
	}
}
