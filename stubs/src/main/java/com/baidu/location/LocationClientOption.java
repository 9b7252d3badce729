// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client reports one
// fixed position, so these settings change nothing.
package com.baidu.location;

public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String name) {
	}
}
