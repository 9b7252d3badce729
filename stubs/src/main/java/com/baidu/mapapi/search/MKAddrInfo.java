// Stand-in for the Baidu map SDK's MKAddrInfo: a reverse-geocode result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	/**
	 * Only the address components are kept here; the real result also carries the full address
	 * string and its point.
	 */
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
