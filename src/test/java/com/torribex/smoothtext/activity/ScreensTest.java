/*
 * Walks the screens a driver moves through: the launcher's main menu, the terminal inbox and the
 * merged sent list, down to opening a message.
 */
package com.torribex.smoothtext.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.WithStandIn;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class ScreensTest extends WithStandIn {

	@Test
	public void theLauncherOpensTheMainMenuWhichOpensEachScreen() {
		SmoothText app = app();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher must be the main menu.
		assertEquals(MainMenuActivity.class.getName(), launch.getComponent().getClassName());

		Activity menu = open(MainMenuActivity.class, launch);
		int[] entries = {R.id.btnTerminal, R.id.btnSafety, R.id.btnSent};
		Class<?>[] screens = {TerminalActivity.class, SafetyActivity.class, SentMessagesActivity.class};
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			Intent opened = nextStarted();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Each opened screen gets the main menu's title under "pan".
			assertEquals("Menu", opened.getStringExtra("pan"));
		}
	}

	@Test
	public void theTerminalInboxListsItsMessagesAndOpensThemFromTerminal() throws Exception {
		deliver("Terminal", "Load at dock 4");
		app();
		Activity inbox = open(TerminalActivity.class, null);

		Intent opened = tapFirstRow(inbox, "\"Load at dock 4\"");
		assertEquals(ViewMessageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Terminal", opened.getStringExtra("FromInbox"));
		// Messages opened from an inbox are marked "Received" under "SR".
		assertEquals("Received", opened.getStringExtra("SR"));
	}

	@Test
	public void sentMessagesListNewestFirstAndOpenAsSentWithNoMenuOrServerCall() {
		app();
		// "Older" goes to the terminal sent cache at 09:00:00 and "Newer" to the safety one at
		// 09:05:00; the merged list still puts "Newer" first.
		send("2026-12-15 09:00:00", "Older", true);
		send("2026-12-15 09:05:00", "Newer", false);
		retrieveSent();
		Activity sent = open(SentMessagesActivity.class, null);

		Intent opened = tapFirstRow(sent, "\"Newer\"");
		assertEquals("Sent", opened.getStringExtra("SR"));
		assertEquals("Newer", opened.getStringExtra("Message"));

		ViewMessageActivity viewer = open(ViewMessageActivity.class, opened);
		RoboMenu menu = new RoboMenu(viewer);
		viewer.onCreateOptionsMenu(menu);
		// The viewer of a sent message offers no menu items and hides the status control.
		assertEquals(0, menu.size());
		assertEquals(View.GONE, viewer.findViewById(R.id.update_message_status).getVisibility());
		assertEquals("2026-12-15 09:05:00", opened.getStringExtra("DateTimeSent"));

		viewer.onBackPressed();
		// Back from a sent message starts the sent list again and nothing else.
		assertEquals(SentMessagesActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
	}

	/** Checks the first row's text and taps it; answers the screen it opens. */
	static Intent tapFirstRow(Activity inbox, String text) {
		// All inbox screens share SafetyActivity's layout, so the list has this id in each of
		// them.
		ListView list = inbox.findViewById(R.id.listSafetyMessages);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(text, ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());
		list.performItemClick(row, 0, 0);
		return nextStarted();
	}
}
