/*
 * Drives the compose screen: the remaining-character counter, refusal of empty text, sending new
 * messages and replies to the server, keeping the draft when a send fails, and confirming a
 * discard on back.
 */
package com.torribex.smoothtext.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.WithStandIn;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewMessageActivityTest extends WithStandIn {

	private NewMessageActivity composer;
	private EditText field;

	@Test
	public void theCounterShowsWhatIsLeftInRedUnderTwenty() {
		// Ten characters out of 140 leave 130.
		compose("Safety", "", "0123456789");
		TextView counter = composer.findViewById(R.id.txtUser);
		assertEquals("130/140", counter.getText().toString());
		assertNotEquals(Color.RED, counter.getCurrentTextColor());

		// 121 characters leave 19, the first count under twenty, so the counter turns red.
		field.setText("x".repeat(121));
		assertEquals("19/140", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
	}

	@Test
	public void anEmptyMessageIsRefused() {
		compose("Safety", "", "");
		send();
		assertEquals("Empty messages are not allowed", field.getError().toString());
	}

	@Test
	public void aSentMessageReachesTheServerAndHeadsTheSentListOfItsInbox() {
		compose("Safety", "", "Brakes checked");
		send();
		// A successful send finishes the screen. The sent cache holds the message before any
		// re-read, and after retrieveSent it is still first and carries a server-given id.
		waitFor(composer::isFinishing);
		SmoothText app = SmoothText.getInstance();
		assertEquals("Brakes checked", app.getSentSafetyMessages().get(0).Message);

		retrieveSent();
		assertEquals("Brakes checked", app.getSentSafetyMessages().get(0).Message);
		assertTrue(app.getSentSafetyMessages().get(0).MessageId > 0);
	}

	@Test
	public void aReplyCarriesItsOriginalWhichGetsHasReply() throws Exception {
		deliver("Terminal", "Call me");
		// app() makes sure the first timer run has cached the delivered message; that message's
		// external id marks the new one as a reply.
		compose("Terminal", app().getTerminalMessages().get(0).MessageExternalId, "Calling");
		send();
		waitFor(composer::isFinishing);

		retrieveSent();
		assertTrue(SmoothText.getInstance().getSentTerminalMessages().get(0).IsAReply);
		// The original shows HasReply only after the terminal inbox is re-read.
		retrieve(true);
		assertTrue(SmoothText.getInstance().getTerminalMessages().get(0).HasReply);
	}

	@Test
	public void aFailedSendKeepsTheTextAndShowsTheError() {
		compose("Safety", "", "Lost");
		// With the server stopped, the send fails: the error appears on the field after the
		// background call, and both the text and the screen stay.
		server.stop();
		send();
		waitFor(() -> field.getError() != null);
		assertEquals("Lost", field.getText().toString());
		assertFalse(composer.isFinishing());
	}

	@Test
	public void backWithTextAsksToDiscardAndYesReturnsToTheInbox() {
		compose("Terminal", "", "Draft");
		// A back press needs both the down event and the up event.
		composer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		composer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Discard Message?", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(composer::isFinishing);
		// The yes button returns to the inbox named by FromInbox.
		assertEquals(TerminalActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private void compose(String inbox, String repliedMessageId, String text) {
		Intent intent = new Intent(app(), NewMessageActivity.class).putExtra("FromInbox", inbox)
				.putExtra("RepliedMessageId", repliedMessageId);
		composer = open(NewMessageActivity.class, intent);
		field = composer.findViewById(R.id.txtMessage);
		field.setText(text);
	}

	private void send() {
		RoboMenu menu = new RoboMenu(composer);
		// The menu is built by hand and its item is found by title, so renaming the item breaks
		// these tests.
		composer.onCreateOptionsMenu(menu);
		menu.findMenuItem("Send Message").click();
	}
}
