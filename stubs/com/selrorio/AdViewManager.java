// Stand-in for the ad SDK's settings: there is no ad configuration to fetch.
package com.selrorio;

public class AdViewManager {

	public static void setConfigExpireTimeout(long timeout) {
	}
}
