/*
 * Holds one heading name that MenuAdapter shows as a section header.
 */
package com.bridevio.adapter;

public class CategoryItem {
	
	String name;
	
	public CategoryItem(String name) {
		this.name = name;
	}
}
