/*
 * Gives every test a fresh server for the web service, plus helpers to drive it directly, open
 * screens and wait for background work. Before each test, the service's static address points at
 * the new server, so both direct calls and the application's timer reach it. After each test,
 * opened screens are paused and the server is stopped. deliver posts straight to the server, while
 * retrieve, send and retrieveSent call WSTMService as the app does.
 */
package com.torribex.smoothtext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torribex.smoothtext.entities.BEResponse;
import com.torribex.smoothtext.service.WSTMService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wstm.WSTMServiceStandIn;

/**
 * Runs each test against a new web-service stand-in holding the app's user (strings.xml). The
 * application is created lazily (robolectric.properties), so its first re-read reaches the
 * stand-in too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStandIn {

	protected WSTMServiceStandIn server;
	protected final WSTMService service = new WSTMService();
	/**
	 * Every screen opened through open(), so that stopStandIn can pause each one.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void startStandIn() throws IOException {
		server = new WSTMServiceStandIn(0, "driver:driver");
		// URL_WS is static, so this also redirects the calls made by the application's own timer.
		WSTMService.URL_WS = server.url();
	}

	@After
	public void stopStandIn() {
		// Paused, an inbox screen no longer restarts itself a minute later, in another test.
		for (ActivityController<?> screen : opened) {
			screen.pause();
		}
		server.stop();
	}

	/** Starts a screen as Android does (a null intent names just the screen). */
	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The application, once its first background re-read of the caches is done. */
	protected static SmoothText app() {
		SmoothText app = (SmoothText) RuntimeEnvironment.getApplication();
		// The last call of each timer run reads the sent messages, so a non-null sent safety cache
		// marks the first run as done.
		waitFor(() -> app.getSentSafetyMessages() != null);
		return app;
	}

	/** A dispatcher's message from Ann Lee to the driver's Terminal or Safety inbox; answers its MessageId. */
	protected int deliver(String inbox, String text) throws IOException {
		// The path "/deliver" replaces any path in the server's address. The text is URL-encoded,
		// so "Load at dock 4" travels as Load+at+dock+4. The reply body must be the digits of the
		// new MessageId.
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(server.url()), "/deliver?user=driver&inbox=" + inbox
				+ "&name=Ann&surname=Lee&role=Dispatcher&text=" + URLEncoder.encode(text, "UTF-8")).openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return Integer.parseInt(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	protected boolean retrieve(boolean forTerminal) {
		// The last two flags are opposites, so each call reads exactly one received inbox.
		return service.RetrieveRecievedMessages("driver", "driver", "0.0", "0.0", "2026-12-15 08:00:00", "UTC", "Phone", "15",
				"1.0", "", forTerminal, !forTerminal);
	}

	protected BEResponse send(String localDateTime, String text, boolean forTerminal) {
		return service.SendMessage("driver", "driver", "0.0", "0.0", localDateTime, "UTC", "Phone", "15", "1.0", "", text, false, "",
				forTerminal, !forTerminal);
	}

	protected void retrieveSent() {
		service.RetrieveSentMessages("driver", "driver", "0.0", "0.0", "2026-12-15 08:00:00", "UTC", "Phone", "15", "1.0", "", true, true);
	}

	/** Runs the main looper until done holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier done) {
		// The condition is checked before the deadline, so one that already holds passes at once.
		// Each round runs pending main-looper work, then sleeps 10 ms (10_000_000 ns).
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(10_000_000);
		}
	}

	protected static Intent nextStarted() {
		// Takes the next started screen's intent off Robolectric's queue, or null when none is
		// left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
