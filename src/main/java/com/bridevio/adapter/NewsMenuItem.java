/*
 * Holds a menu entry's label, a value and a JSON array, all set at construction. MenuAdapter reads
 * the label directly as row text.
 */
package com.bridevio.adapter;

import org.json.JSONArray;

public class NewsMenuItem {

	String text, value;
	JSONArray data;
	
	public String getText() {
		return this.text;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public JSONArray getData() {
		return this.data;
	}
	
	public NewsMenuItem(String text, String value, JSONArray data) {
		this.text = text;
		this.data = data;
		this.value = value;
	}
}
