/*
 * Checks how the safety inbox draws its rows and what an empty inbox offers.
 */
package com.torribex.smoothtext.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.WithStandIn;
import com.torribex.smoothtext.entities.BEMessage;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class SafetyActivityTest extends WithStandIn {

	@Test
	public void rowsShowSenderRoleDateZoneQuotedTextAndNewForUnreadOnly() throws Exception {
		deliver("Safety", "Exactly thirty characters long");
		deliver("Safety", "Thirty-one characters of text!!");
		SmoothText app = app();
		// The cache lists newest first, so index 1 is the older, thirty-character message; only
		// that one is marked read before the inbox opens.
		BEMessage read = app.getSafetyMessages().get(1);
		// In this call, the date-time and zone come before the two "0.0" arguments.
		service.MarkMessageAsRead("driver", "driver", "now", "UTC", "0.0", "0.0", "Phone", "15", "1.0", read.MessageExternalId);
		// Re-reads the safety inbox so that the cache carries the read flag.
		retrieve(false);

		SafetyActivity inbox = open(SafetyActivity.class, null);
		ListView list = inbox.findViewById(R.id.listSafetyMessages);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Ann Lee", text(newest, R.id.txtFrom));
		// The sender's role is followed by " user".
		assertEquals("Dispatcher user", text(newest, R.id.txtUserRole));
		assertEquals(read.DateTimeSent, text(newest, R.id.txtDate));
		assertEquals(read.TimezoneSent, text(newest, R.id.txtTimezone));
		// Text longer than thirty characters is cut: these 31 characters become the first 28 plus
		// "...", inside quotes, while the 30-character text below is shown whole.
		assertEquals("\"Thirty-one characters of tex...\"", text(newest, R.id.txtMessage));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.txtIsNew).getVisibility());

		View older = list.getAdapter().getView(1, null, list);
		assertEquals("\"Exactly thirty characters long\"", text(older, R.id.txtMessage));
		assertEquals(View.GONE, older.findViewById(R.id.txtIsNew).getVisibility());
	}

	@Test
	public void anEmptyInboxOpensComposesForSafetyAndGoesBackToTheMainMenu() {
		app();
		SafetyActivity inbox = open(SafetyActivity.class, null);
		// With an empty cache, the screen shows no list at all.
		assertNull(inbox.findViewById(R.id.listSafetyMessages));

		RoboMenu menu = new RoboMenu(inbox);
		inbox.onCreateOptionsMenu(menu);
		menu.findMenuItem("New Message").click();
		Intent compose = nextStarted();
		assertEquals(NewMessageActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals("Safety", compose.getStringExtra("FromInbox"));
		assertEquals("", compose.getStringExtra("RepliedMessageId"));

		// Back from this inbox goes to the main menu and finishes the inbox.
		inbox.onBackPressed();
		assertEquals(MainMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(inbox.isFinishing());
	}

	/**
	 * Reads the text of a TextView inside a row or any other view; other tests use it too.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
