/*
 * Reuses SafetyActivity's screen for sent messages. It changes only the labels the screen is built
 * with, where its list comes from, and the options menu, which it leaves out.
 */
package com.torribex.smoothtext.activity;

import android.view.Menu;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.entities.BEMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The cached sent messages of both inboxes, newest first, on SafetyActivity's screen. A tapped one
 * opens in ViewMessageActivity as "Sent", whose back returns here.
 */
public class SentMessagesActivity extends SafetyActivity
{
	public SentMessagesActivity() {
		// Set in the constructor, before any lifecycle call of SafetyActivity reads these fields.
		inbox = "Sent";
		inboxTitle = R.string.str_sent;
		sentOrReceived = "Sent";
	}

	@Override
	protected ArrayList<BEMessage> inboxMessages() {
		// A new list, so sorting never reorders the caches themselves; a null cache is skipped.
		ArrayList<BEMessage> sent = new ArrayList<BEMessage>();
		if (SmoothText.getInstance().getSentTerminalMessages() != null)
			sent.addAll(SmoothText.getInstance().getSentTerminalMessages());
		if (SmoothText.getInstance().getSentSafetyMessages() != null)
			sent.addAll(SmoothText.getInstance().getSentSafetyMessages());

		// Sorts by DateTimeSent as strings in reverse order; in the yyyy-MM-dd HH:mm:ss form this
		// puts the newest first, so 09:05:00 sorts before 09:00:00.
		Collections.sort(sent, new Comparator<BEMessage>() {
			public int compare(BEMessage o1, BEMessage o2) {return o2.DateTimeSent.compareTo(o1.DateTimeSent);}
		});
		return sent;
	}

	/**
	 * No "New Message" here: messages are written from their inbox.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}
}
