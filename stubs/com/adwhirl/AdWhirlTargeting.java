/*
 * Stand-in for the AdWhirl SDK's targeting settings: nothing to target.
 */
package com.adwhirl;

public class AdWhirlTargeting {
	public static void setTestMode(boolean mode) {
	}
}
