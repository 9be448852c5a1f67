/*
 * Describes an HTTP request as a URL plus optional form params or a raw body string, plus optional
 * headers, and turns it into Apache HttpClient HttpPost or HttpGet objects. Every constructor ends
 * in the URL-only one, and the other two each set a single body source. getPostRequest prefers
 * params over data and attaches any headers; getGetRequest sends no body and only attaches
 * headers. Headers must be set before a request is built for them to appear.
 */
package com.prisavo.sdk.message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class BaseMessage {

    protected String url;
    protected HashMap<String,String> params;
    protected HashMap<String,String> headers;
    protected String data;

    public BaseMessage(String url, HashMap<String,String> params){
        this(url);
        // The map is kept by reference, so later changes to it show up in requests built
        // afterwards.
        this.params = params;
    }
    
    public BaseMessage(String url,String data) {
    	this(url);
        this.data = data;
    }
    
    public BaseMessage(String url){
        this.url = url;
    }
    
    public void setHeaders(HashMap<String, String> headers) {
    	this.headers = headers;
    }
    
    /**
     * If neither params nor data is set, the POST has no entity. The exception comes from the
     * entity constructors when UTF-8 is not supported.
     */
    public HttpPost getPostRequest() throws UnsupportedEncodingException{
        HttpPost post = new HttpPost(this.url);
        
        // We've been created with either params or data, but not both
        if (params != null)
        	post.setEntity(new UrlEncodedFormEntity(getParams(), "UTF-8"));
        else if (data != null)
        	post.setEntity(new StringEntity(data, "UTF-8"));
        
        // We could also have headers
        if (headers != null && headers.size() > 0) 
        	setHeaders(post);
        
        return post;
    }
    
    public HttpGet getGetRequest() {
        // Params are not added to the query string, so a GET carries only the URL and headers.
        HttpGet get = new HttpGet(this.url);
        
        // We could also have headers
        if (headers != null && headers.size() > 0) 
        	setHeaders(get);
        
        return get;
    }
    
    /**
     * Collect the key-value pairs into a list of name-value pairs
     * @return the request parameters
     */
    public List<NameValuePair> getParams()
    {
    	// Vector is a synchronized implementation of ArrayList
    	// This means it's thread-safe but slower.
        Vector<String> keys = new Vector<String>(this.params.keySet());
        // Pairs follow the HashMap key order, which is unspecified. A message built with data has
        // null params, so calling this method on it throws a NullPointerException.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    	        
        for (Enumeration<String> keyEnum = keys.elements(); keyEnum.hasMoreElements();) {
            final String key = keyEnum.nextElement();
            final String value = this.params.get(key);
            nvps.add(new BasicNameValuePair(key, value));
        }
    	    	
    	return nvps;
    }
    
    /**
     * This overload copies the stored headers onto a request. It needs headers to be non-null,
     * which both callers check first. setHeader replaces any existing header that has the same
     * name.
     */
    protected void setHeaders(HttpRequestBase request) {
        for (Enumeration<String> keyEnum = new Vector<String>(headers.keySet()).elements(); keyEnum.hasMoreElements();) {
            final String key = keyEnum.nextElement();
            final String value = this.headers.get(key);
            request.setHeader(key, value);
        }
    }
}
