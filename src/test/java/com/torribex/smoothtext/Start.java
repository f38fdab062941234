/*
 * Launches the app's real launcher screen against a chosen server and prints what it shows, for a
 * look by hand rather than an assertion.
 */
package com.torribex.smoothtext;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torribex.smoothtext.service.WSTMService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its Android host, the way a launcher does, against the web
 * service at -Dws.url, and prints what its first screen offers and what the caches hold.
 * Run as the README says; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Before
	public void pointAtTheService() {
		// Without -Dws.url, the service keeps its built-in address.
		WSTMService.URL_WS = System.getProperty("ws.url", WSTMService.URL_WS);
	}

	@Test
	public void launch() throws ClassNotFoundException {
		// The launcher screen is found through the package's launch intent, so a different
		// launcher in the manifest needs no change here.
		SmoothText app = (SmoothText) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, as a real launch does.
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + screen.getLocalClassName() + " against " + WSTMService.URL_WS);
		for (int id : new int[] {R.id.btnTerminal, R.id.btnSafety, R.id.btnSent}) {
			System.out.println("  [" + ((TextView) screen.findViewById(id)).getText() + "]");
		}
		// Waits up to ten seconds for the first timer run and fails if it never completes; the
		// sent total adds both sent caches.
		WithStandIn.app();
		System.out.println("Terminal: " + app.getTerminalMessages().size() + ", Safety: " + app.getSafetyMessages().size()
				+ ", Sent: " + (app.getSentTerminalMessages().size() + app.getSentSafetyMessages().size()));
	}
}
