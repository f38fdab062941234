/*
 * Checks the message viewer opened from the safety inbox: how it shows the message, and what its
 * acknowledge, delete and reply items do, against both a live and a stopped server.
 */
package com.torribex.smoothtext.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.WithStandIn;
import com.torribex.smoothtext.entities.BEMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Each test opens the delivered safety message from its inbox, as a driver does. */
public class ViewMessageActivityTest extends WithStandIn {

	private SmoothText app;
	/**
	 * The cached copy taken before opening, while it was still unread.
	 */
	private BEMessage message;
	private ViewMessageActivity viewer;
	private RoboMenu menu;

	@Before
	public void openAnUnreadSafetyMessage() throws Exception {
		deliver("Safety", "Check the brakes");
		app = app();
		message = app.getSafetyMessages().get(0);
		SafetyActivity inbox = open(SafetyActivity.class, null);
		// The viewer opens with the very intent that the inbox tap produced.
		viewer = open(ViewMessageActivity.class, ScreensTest.tapFirstRow(inbox, "\"Check the brakes\""));
		menu = new RoboMenu(viewer);
		viewer.onCreateOptionsMenu(menu);
		// Opening marks it read on the server and re-reads the inbox.
		waitFor(() -> app.getSafetyMessages().get(0).IsRead);
	}

	@Test
	public void theMessageIsShownWithSenderAndDate() {
		assertTrue(shadowOf((WebView) viewer.findViewById(R.id.txtViewMessage)).getLastLoadDataWithBaseURL().data.contains("Check the brakes"));
		// In the viewer the role reads "Dispatcher User", capitalised unlike the inbox row's
		// "Dispatcher user".
		assertEquals("From: Ann Lee - Dispatcher User", SafetyActivityTest.text(viewer.getWindow().getDecorView(), R.id.txtUser1));
		// The date and the zone are joined by one space.
		assertEquals("Date Sent: " + message.DateTimeSent + " " + message.TimezoneSent,
				SafetyActivityTest.text(viewer.getWindow().getDecorView(), R.id.txtDateTime1));
	}

	@Test
	public void acknowledgeSendsItMarksTheCachedCopyAndHidesTheItem() {
		RoboMenuItem acknowledge = menu.findMenuItem("Acknowledge Message");
		// The click hides the item and marks the cached copy at once; the loop then re-reads the
		// safety inbox until the server also reports the message as acknowledged.
		acknowledge.click();
		assertFalse(acknowledge.isVisible());
		assertTrue(app.getSafetyMessages().get(0).IsAcknowledged);
		waitFor(() -> {
			retrieve(false);
			return app.getSafetyMessages().get(0).IsAcknowledged;
		});
	}

	@Test
	public void aFailedAcknowledgementIsOfferedAgainAndLeavesTheCachedCopyUnacknowledged() {
		// With the server stopped, the acknowledgement fails, the item is shown again and the
		// cached flag stays false.
		server.stop();
		RoboMenuItem acknowledge = menu.findMenuItem("Acknowledge Message");
		acknowledge.click();
		waitFor(acknowledge::isVisible);
		assertFalse(app.getSafetyMessages().get(0).IsAcknowledged);
	}

	@Test
	public void deleteRemovesItOnTheServerReReadsAndReturnsToTheInbox() {
		menu.findMenuItem("Delete Message").click();
		// Deleting finishes the viewer, starts the safety inbox and leaves the cache empty once it
		// is re-read.
		waitFor(viewer::isFinishing);
		assertEquals(SafetyActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(app.getSafetyMessages().isEmpty());
	}

	@Test
	public void replyOpensTheComposerForTheMessageAndItsInbox() {
		menu.findMenuItem("Reply Message").click();
		Intent reply = nextStarted();
		assertEquals(NewMessageActivity.class.getName(), reply.getComponent().getClassName());
		// A reply is tied to its original by the external id, not by MessageId.
		assertEquals(message.MessageExternalId, reply.getStringExtra("RepliedMessageId"));
		assertEquals("Safety", reply.getStringExtra("FromInbox"));
	}
}
