/*
 * Holds a latitude and longitude pair in degrees, boxed from the constructor's primitives.
 */
package com.torribex.smoothtext.util;

/** A position in degrees. */
public class Coordinates {

	public Double lat;
	public Double lon;

	public Coordinates(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
}
