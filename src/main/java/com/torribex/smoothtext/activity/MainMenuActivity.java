/*
 * Shows the main menu and starts the terminal inbox, the safety inbox or the sent list when its
 * button is tapped. It passes its own title along so the next screen's bar can label its back
 * control. While in front, it registers itself as the application's current screen and marks the
 * app as in the foreground. A "CLOSE_ALL" broadcast finishes it, through a receiver held from
 * onCreate to onDestroy.
 */
package com.torribex.smoothtext.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;

/**
 * The launcher: opens the terminal inbox, the safety inbox and the sent messages.
 */
public class MainMenuActivity extends XpoActivity implements View.OnClickListener
{
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Assigned in onCreate, before onResume reads it.
	 */
	protected SmoothText mSmoothText;

	@Override
	protected void onResume() {
		super.onResume();

		mSmoothText.setCurrentActivity(this);
		SmoothText.getInstance().setForeground(true);
	}

	@Override
	protected void onPause() {
		clearReferences();
		super.onPause();
		SmoothText.getInstance().setForeground(false);
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private void clearReferences(){
		Activity currActivity = mSmoothText.getCurrentActivity();
		// Cleared only if this screen still holds the slot, so a screen that has already put
		// itself there is not wiped.
		if (currActivity != null && currActivity.equals(this))
			mSmoothText.setCurrentActivity(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");

		this.broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent)
			{
				finish();
			}
		};

		// Unregistered in onDestroy; one registration per creation keeps the receiver count
		// balanced, which XpoActivityTest checks.
		this.registerReceiver( this.broadcastReceiver, intentFilter );
		this.mSmoothText = (SmoothText) this.getApplicationContext();

		this.setContentView(R.layout.activity_main_menu);
		findViewById(R.id.btnTerminal).setOnClickListener(this);
		findViewById(R.id.btnSafety).setOnClickListener(this);
		findViewById(R.id.btnSent).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Any view other than the terminal and safety buttons, here the sent button, opens the
		// sent list.
		Class<?> screen = SentMessagesActivity.class;
		if (v.getId() == R.id.btnTerminal)
			screen = TerminalActivity.class;
		else if (v.getId() == R.id.btnSafety)
			screen = SafetyActivity.class;

		Intent intent = new Intent(this, screen);
		// ScreensTest reads this extra back under the key "pan" with the value "Menu".
		intent.putExtra(PREVIOUS_ACTIVITY_NAME, getString(R.string.str_main_menu));
		startActivity(intent);
	}
}
