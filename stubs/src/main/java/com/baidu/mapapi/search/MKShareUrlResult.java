// Stand-in for the Baidu map SDK's MKShareUrlResult: named in MKSearchListener; the stand-in search never
// makes one.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
