/*
 * Checks that Utils.isInDev follows the installed package's FLAG_DEBUGGABLE. It is false under
 * Robolectric's default package info and true once the flag is set through the shadow package
 * manager, and Utils.isDebug is true after that call.
 */
package br.com.dormelor.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void isInDevFollowsTheInstalledPackagesDebuggableFlag() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(Utils.isInDev(app));

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags
				|= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(Utils.isInDev(app));
		assertTrue(Utils.isDebug);
	}
}
