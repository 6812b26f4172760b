/*
 * Fetches text over HTTP and returns it as a string or parsed JSON. The instance methods send a
 * form-encoded POST of the given name-value pairs, using a new Apache HttpClient for each call.
 * The static method reads a URL through a plain connection. Both read the body line by line and
 * join the lines. Failures are logged and give null, except in the static method, which gives an
 * empty string, so callers must check the result before use.
 */
package com.bridevio.helper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Http {
	public String toString(String url, ArrayList<NameValuePair> data) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(data));
			HttpResponse response = httpclient.execute(httppost);
			StringBuilder sb = new StringBuilder();       
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // readLine drops line terminators, so a body with the lines "a" and "b" comes back as
            // "ab". This is harmless for JSON.
            String line ="";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            Log.d("JSON STRINGXXX", sb.toString());
			return sb.toString();
		} catch (Exception ex) {
			Log.d("HTTP HELPER ToString", "ERROR - " + ex.toString());
		}
		// Reached only after an exception, so null means the request or the read failed.
		return null;
	}

	public JSONObject toJSONObject(String url, ArrayList<NameValuePair> data) {
		JSONObject jsonObj = null;
		try {
			// A failed request arrives here as null from toString. Any exception thrown while
			// parsing is logged, and null is returned.
			jsonObj = new JSONObject(toString(url, data));
		} catch (Exception ex) {
			Log.d("HTTP HELPER toJSONObject", "ERROR - " + ex.getMessage());
		}
		return jsonObj;
	}

	public JSONArray toJSONArray(String url, ArrayList<NameValuePair> data) {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(toString(url, data));
		} catch (Exception ex) {
			Log.d("HTTP HELPER toJSONArray", "ERROR - " + ex.toString());
		}
		return jsonArray;
	}

	public HttpResponse toHttpResponse(String url,
			ArrayList<NameValuePair> data) {
		HttpResponse response = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(data));
			response = httpclient.execute(httppost);
		} catch (Exception ex) {
			Log.d("HTTP HELPER", "ERROR - " + ex.getMessage());
		}
		return response;
	}
	 

	public static String  URLgetContentToString(String urlpath) {
		String content="";
		
		try{
			URL url = new URL(urlpath);
			URLConnection urlConnection = url.openConnection();
			
			StringBuilder sb = new StringBuilder();       
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            
			return sb.toString();
		}catch(Exception ex){}
		
		// Reached only after an exception, so the caller gets an empty string, which
		// LeftMenuFragment detects by checking the length.
		return content;
	}

	
}
