/*
 * Drives the SOAP client service against a live local server through fields and helpers inherited
 * from WithStandIn. Each test delivers or sends messages, pulls them into the app's inbox lists,
 * changes their state through the service and retrieves again. The last test stops the server
 * first, so every call must then return code -1.
 */
package com.torribex.smoothtext.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.WithStandIn;
import com.torribex.smoothtext.entities.BEMessage;

import java.util.List;

import org.junit.Test;

public class WSTMServiceTest extends WithStandIn {

	@Test
	public void authenticateChecksThePassword() throws Exception {
		// Result codes are strings: "0" for a matching password and "1" for a wrong one.
		assertEquals("0", service.Authenticate("driver", "driver", "0.0", "0.0", "now", "UTC", "Phone", "15", "1.0", "").ResultCode);
		assertEquals("1", service.Authenticate("driver", "wrong", "0.0", "0.0", "now", "UTC", "Phone", "15", "1.0", "").ResultCode);
	}

	@Test
	public void test2IsAnsweredByTheServer() throws Exception {
		assertEquals("Ok", service.Test2());
	}

	@Test
	public void retrieveReceivedFillsTheInboxNewestFirstAndTellsUnread() throws Exception {
		SmoothText app = app();
		deliver("Terminal", "First");
		deliver("Terminal", "Second; with = signs");
		deliver("Safety", "Brake check");

		// The argument picks the Terminal inbox (true) or the Safety one (false), and the returned
		// flag tells whether unread messages remain there.
		assertTrue(retrieve(true));
		List<BEMessage> terminal = app.getTerminalMessages();
		assertEquals(2, terminal.size());
		// Index 0 holds the last message delivered, so the list runs newest first.
		BEMessage newest = terminal.get(0);
		assertEquals("Second; with = signs", newest.Message);
		assertEquals("Lee", newest.getUserFromSurname());
		assertEquals("Ann", newest.UserFromName);
		assertEquals("Dispatcher", newest.UserRoleDescription);
		assertTrue(newest.IsForTerminal && !newest.IsForSafety && !newest.IsRead);
		assertEquals("First", terminal.get(1).Message);

		for (BEMessage m : terminal) {
			service.MarkMessageAsRead("driver", "driver", "now", "UTC", "0.0", "0.0", "Phone", "15", "1.0", m.MessageExternalId);
		}
		// With both marked read the flag turns false, yet the list is still refilled, as the next
		// check shows.
		assertFalse(retrieve(true));
		assertTrue(app.getTerminalMessages().get(0).IsRead);

		assertTrue(retrieve(false));
		assertEquals("Brake check", app.getSafetyMessages().get(0).Message);
	}

	@Test
	public void sentMessagesReachTheServerAndAreSplitByInbox() {
		SmoothText app = app();
		// Both have the same timestamp, so the boolean sorts them: true into the terminal sent
		// list, false into the safety one.
		send("2026-12-15 09:00:00", "To terminal", true);
		send("2026-12-15 09:00:00", "To safety", false);

		retrieveSent();
		assertEquals(1, app.getSentTerminalMessages().size());
		assertEquals("To terminal", app.getSentTerminalMessages().get(0).Message);
		assertEquals(1, app.getSentSafetyMessages().size());
		assertEquals("To safety", app.getSentSafetyMessages().get(0).Message);
	}

	@Test
	public void acknowledgedAndDeletedMessagesChangeWhatRetrieveGives() throws Exception {
		SmoothText app = app();
		deliver("Terminal", "Gone");
		deliver("Terminal", "Kept");
		retrieve(true);
		List<BEMessage> before = app.getTerminalMessages();

		// The list runs newest first, so index 0 is Kept and index 1 is Gone.
		service.SendAcknowledgement("driver", "driver", "now", "UTC", "0.0", "0.0", "Phone", "15", "1.0", before.get(0).MessageExternalId);
		service.MarkMessageAsDeleted("driver", "driver", "now", "UTC", "0.0", "0.0", "Phone", "15", "1.0", before.get(1).MessageExternalId);
		retrieve(true);
		// The deleted message drops out of the list, while the acknowledged one stays with its
		// flag set.
		assertEquals(1, app.getTerminalMessages().size());
		assertEquals("Kept", app.getTerminalMessages().get(0).Message);
		assertTrue(app.getTerminalMessages().get(0).IsAcknowledged);
	}

	@Test
	public void callsWhereNothingListensAnswerMinusOne() throws Exception {
		// Every call, sending included, must return a result with code -1 rather than throw.
		server.stop();
		assertEquals("-1", service.Authenticate("driver", "driver", "0.0", "0.0", "now", "UTC", "Phone", "15", "1.0", "").ResultCode);
		assertEquals("-1", send("2026-12-15 09:00:00", "Lost", true).ResultCode);
		assertEquals("-1", service.MarkMessageAsRead("driver", "driver", "now", "UTC", "0.0", "0.0", "Phone", "15", "1.0", "x").ResultCode);
		assertEquals("-1", service.MarkMessageAsDeleted("driver", "driver", "now", "UTC", "0.0", "0.0", "Phone", "15", "1.0", "x").ResultCode);
		assertEquals("-1", service.SendAcknowledgement("driver", "driver", "now", "UTC", "0.0", "0.0", "Phone", "15", "1.0", "x").ResultCode);
	}
}
