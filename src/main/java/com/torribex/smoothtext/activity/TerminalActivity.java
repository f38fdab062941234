/*
 * Shows the terminal inbox on SafetyActivity's screen, changing only its labels and its message
 * source.
 */
package com.torribex.smoothtext.activity;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.entities.BEMessage;

import java.util.ArrayList;

/**
 * The terminal inbox: SafetyActivity's screen over the cached terminal messages.
 */
public class TerminalActivity extends SafetyActivity
{
	public TerminalActivity() {
		inbox = "Terminal";
		inboxTitle = R.string.str_terminal;
	}

	@Override
	protected ArrayList<BEMessage> inboxMessages() {
		// Returns the cache itself, not a copy, and it is null until the first re-read.
		return SmoothText.getInstance().getTerminalMessages();
	}
}
