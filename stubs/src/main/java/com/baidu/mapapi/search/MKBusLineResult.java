// Stand-in for the Baidu map SDK's MKBusLineResult: named in MKSearchListener; the stand-in search never
// makes one.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
