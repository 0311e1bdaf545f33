/*
 * Plain holder that APNHelper fills from the APN table. The fields start as empty text, so none is
 * null unless a setter is given null.
 */
package pk.branolia.texter.library;

/**
 * One MMS access point: the MMSC address, and the proxy and its port, kept as text the way the
 * APN settings store them. Empty means not given.
 */
public class APN {

	public String MMSCenterUrl = "";
	public String MMSProxy = "";
	public String MMSPort = "";

	public void setMMSCenterUrl(String mmsCenterUrl) {
		MMSCenterUrl = mmsCenterUrl;
	}

	public String getMMSProxy() {
		return MMSProxy;
	}

	public void setMMSProxy(String mmsProxy) {
		MMSProxy = mmsProxy;
	}

	public void setMMSPort(String mmsPort) {
		MMSPort = mmsPort;
	}
}
