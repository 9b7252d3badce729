// Stand-in for the Baidu map SDK's MKDrivingRouteResult: named in MKSearchListener; the stand-in search never
// makes one.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
