// Stand-in for the Baidu map SDK's MKGeocoderAddressComponent: the parts of a reverse-geocoded
// address that callers read.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	/**
	 * Only the city is kept here; the real component also holds province, district, street and
	 * street number.
	 */
	public String city;
}
