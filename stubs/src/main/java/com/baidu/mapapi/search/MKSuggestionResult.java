// Stand-in for the Baidu map SDK's MKSuggestionResult: named in MKSearchListener; the stand-in search never
// makes one.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
