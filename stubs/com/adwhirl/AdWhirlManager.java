/*
 * Stand-in for the AdWhirl SDK's configuration manager: nothing to configure.
 */
package com.adwhirl;

public class AdWhirlManager {
	public static void setConfigExpireTimeout(long timeout) {
	}
}
