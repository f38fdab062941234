/*
 * Checks what all screens share: the custom bar with a back label and a title, finishing on a
 * "CLOSE_ALL" broadcast, and releasing receivers and timers when destroyed.
 */
package com.torribex.smoothtext.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.WithStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

public class XpoActivityTest extends WithStandIn {

	@Test
	public void theBarShowsTheBackLabelAndTitleAndItsBackAndHeaderGoBack() {
		Intent intent = new Intent(app(), SafetyActivity.class).putExtra("pan", "Menu");
		View bar = open(SafetyActivity.class, intent).getActionBar().getCustomView();
		// The bar's back label is the "pan" extra.
		assertEquals("Menu", SafetyActivityTest.text(bar, R.id.txtBack));
		assertEquals("Safety", SafetyActivityTest.text(bar, R.id.txtTitle));
		for (int control : new int[] {R.id.txtBack, R.id.header}) {
			bar.findViewById(control).performClick();
			assertEquals(MainMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		}

		View menuBar = open(MainMenuActivity.class, null).getActionBar().getCustomView();
		// Without "pan", the label reads "Back".
		assertEquals("Back", SafetyActivityTest.text(menuBar, R.id.txtBack));
	}

	@Test
	public void closeAllFinishesEveryOpenScreen() {
		SmoothText app = app();
		Activity[] screens = {
			open(MainMenuActivity.class, null),
			open(SentMessagesActivity.class, null),
			open(NewMessageActivity.class, new Intent().putExtra("FromInbox", "Safety")),
		};
		app.sendBroadcast(new Intent("CLOSE_ALL"));
		// Broadcasts reach their receivers only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		for (Activity screen : screens) {
			assertTrue(screen.getLocalClassName(), screen.isFinishing());
		}
	}

	@Test
	public void destroyedScreensLeaveNoReceiverOrTimerBehind() {
		SmoothText app = app();
		// Counted after app(), so the application's own refresh timer is already part of the
		// baseline.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		long timers = timerThreads();
		Robolectric.buildActivity(NewMessageActivity.class, new Intent().putExtra("FromInbox", "Safety")).setup().destroy();
		Robolectric.buildActivity(SafetyActivity.class).setup().destroy();
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
		// A cancelled timer's thread ends on its own time, so the count is awaited rather than
		// read once.
		waitFor(() -> timerThreads() <= timers);
	}

	private static long timerThreads() {
		// java.util.Timer names its threads Timer-0, Timer-1 and so on.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}
}
