// Stand-in for the Baidu map SDK's MKWalkingRouteResult: named in MKSearchListener; the stand-in search never
// makes one.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
