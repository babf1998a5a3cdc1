// Stand-in for the ad SDK's targeting options: no ad is requested, so they change nothing.
package com.selrorio;

public class AdViewTargeting {

	public enum AdArea {
		TOP
	}

	public static void setTestMode(boolean testMode) {
	}

	public static void setAdArea(AdArea area) {
	}
}
