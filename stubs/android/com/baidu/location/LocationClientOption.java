// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): the host's LocationManager
// uses the GPS switch and the scan span; the service's own extras (coordinate type, address, POI, cache) have no counterpart there.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {}
	public void setCoorType(String coorType) {}
	public void setIsNeedAddress(boolean need) {}
	public void setLocationNotify(boolean notify) {}
	public void setIsNeedLocationDescribe(boolean need) {}
	public void setIsNeedLocationPoiList(boolean need) {}
	public void setIgnoreKillProcess(boolean ignore) {}
	public void SetIgnoreCacheException(boolean ignore) {}
	/**
	 * This is ignored, so mock fixes always reach listeners, where Baidu filters them out unless
	 * this is true.
	 */
	public void setEnableSimulateGps(boolean enable) {}
}
