// Stand-in for the Baidu map SDK's general listener, passed to BMapManager.init. The stand-in
// manager has no network or key check, so it never calls these.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
