/*
 * Holds the five values given to the constructor, which the getters return. MenuAdapter reads the
 * name directly as a menu row label.
 */
package com.bridevio.adapter;

public class RadioMenuItem {
	String name, description, image, stream;
	int radioId;
	
	public int getRadioId() {
		return radioId;
	}
	public RadioMenuItem(String name, String description, String image, String stream, int radioId) {
		this.name = name;
		this.description = description;
		this.image = image;
		this.stream = stream;
		this.radioId = radioId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getStream() {
		return stream;
	}
	
	
}
