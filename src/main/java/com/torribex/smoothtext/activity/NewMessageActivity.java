/*
 * Screen for writing a text message to the inbox named by the FromInbox extra, either new or as a
 * reply to RepliedMessageId. onCreate sets up a live character counter and a CLOSE_ALL receiver.
 * The Send menu item calls sendMessage, which hides the form through showProgress and starts
 * SendMessageTask. The task calls WSTMService off the UI thread and adds a successful terminal or
 * safety message to the front of the app-wide sent lists. onPostExecute then either finishes the
 * screen or shows errorMessage on the text field. mSendMessageTask also serves as the in-flight
 * flag: it is non-null only from sendMessage until the task ends or is cancelled.
 */
package com.torribex.smoothtext.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.entities.BEMessage;
import com.torribex.smoothtext.entities.BEResponse;
import com.torribex.smoothtext.service.WSTMService;
import com.torribex.smoothtext.util.Coordinates;

import java.util.ArrayList;

public class NewMessageActivity extends XpoActivity
{
	/**
	 * Set by SendMessageTask on the background thread and read by onPostExecute to show why a send
	 * failed.
	 */
	public String errorMessage = "";
	private EditText mEditText;
	private TextView mTextView;

	// UI references.
	private View mSendMessageFormView;
	private View mSendMessageStatusView;
	private TextView mSendMessageStatusMessageView;

	/**
	 * Both are read from the intent in onCreate. The inbox name picks the screen returned to and
	 * the ForTerminal/ForSafety flags; RepliedMessageId is empty for a new message and names the
	 * replied message otherwise.
	 */
	private String FromInbox;
	private String RepliedMessageId;
	private BroadcastReceiver broadcastReceiver;

	protected SmoothText mSmoothText;
	@Override
	protected void onResume() {
		super.onResume();

		// Registers this screen as the app's current activity; onPause and onDestroy undo this
		// through clearReferences.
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
		this.unregisterReceiver(this.broadcastReceiver);
		super.onDestroy();

	}

	private void clearReferences(){
		Activity currActivity = mSmoothText.getCurrentActivity();
		// Clears the registration only while this activity is still the registered one, so a
		// screen that has registered itself since is left in place.
		if (currActivity != null && currActivity.equals(this))
			mSmoothText.setCurrentActivity(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleText(getString(R.string.str_message));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");

		// Any CLOSE_ALL broadcast closes this screen; the receiver is unregistered in onDestroy.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent)
			{
				finish();
			}
		};

		this.registerReceiver(broadcastReceiver, intentFilter);
		// Must be set here, before onResume uses it.
		mSmoothText = (SmoothText) this.getApplicationContext();
		this.setContentView(R.layout.activity_new_message);

		this.FromInbox = (String)this.getIntent().getSerializableExtra("FromInbox");
		this.RepliedMessageId = (String)this.getIntent().getSerializableExtra("RepliedMessageId");
		// For example, FromInbox "Safety" gives the title "New Safety Message".
		this.setTitle("New " + FromInbox + " Message");

		mEditText = (EditText) findViewById(R.id.txtMessage);
		// Saved before any edit so the counter can return to its normal colours after turning red.
		final ColorStateList counterColors = ((TextView) findViewById(R.id.txtUser)).getTextColors();
		mEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				mTextView = (TextView) findViewById(R.id.txtUser);

				// Remaining = 140 minus length. For example, 125 characters shows "15/140" in red
				// because 15 < 20. Nothing caps the length, so 150 characters shows "-10/140".
				// At 20 or more left the counter has its own colours again.
				if (140 - s.length() < 20)
				{
					mTextView.setTextColor(Color.parseColor("#FF0000"));
				}
				else
				{
					mTextView.setTextColor(counterColors);
				}

				mTextView.setText(String.valueOf(140 - s.length()).concat("/140"));
			}
		});

		mSendMessageFormView = findViewById(R.id.send_message_form);
		mSendMessageStatusView = findViewById(R.id.send_message_status);
		mSendMessageStatusMessageView = (TextView) findViewById(R.id.send_message_status_message);
	}

	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage("Discard Message?");

		Context c = this;
		alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				returnToPreviousScreen(c);
			}
		});

		alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Do nothing.
			}
		});

		// With typed text the user must confirm the discard; with an empty field the screen closes
		// and returns at once.
		if (mEditText.getText().length() > 0)
		{
			alert.show();
		} 
		else
		{
			this.finish();
			returnToPreviousScreen(c);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys work as usual while no send is running; while one is, back does not leave the screen.
		return mSendMessageTask == null && super.onKeyDown(keyCode, event);
	}
	
	public void returnToPreviousScreen(Context c)
	{
		// Substring match: a name containing "Terminal" returns to TerminalActivity, one
		// containing "Safety" returns to SafetyActivity, and anything else returns to the main
		// menu. Each path passes this screen's title as the previous activity name and finishes
		// this one.
		if (FromInbox.contains("Terminal"))
		{
			Intent intent = new Intent(c, TerminalActivity.class);
			intent.putExtra(PREVIOUS_ACTIVITY_NAME, getString(R.string.str_message));
			startActivity(intent);

			finish();
		} 
		else if (FromInbox.contains("Safety"))
		{
			Intent intent = new Intent(c, SafetyActivity.class);
			intent.putExtra(PREVIOUS_ACTIVITY_NAME, getString(R.string.str_message));
			startActivity(intent);

			finish();
		} 
		else
		{
			Intent intent = new Intent(c, MainMenuActivity.class);
			intent.putExtra(PREVIOUS_ACTIVITY_NAME, getString(R.string.str_message));
			startActivity(intent);

			finish();
		}
	}

	/**
	 * Shows the progress UI and hides the send message form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show)
	{
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Both views are made visible before the fades start so the cross-fade can be seen.
			// Each end listener then sets the final state, using GONE for the faded-out view so it
			// takes no space.
			mSendMessageStatusView.setVisibility(View.VISIBLE);
			mSendMessageStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mSendMessageStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});

			mSendMessageFormView.setVisibility(View.VISIBLE);
			mSendMessageFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mSendMessageFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		} 
		else
		{
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mSendMessageStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mSendMessageFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem item;

		// Menu items are built in code; "Send Message" calls sendMessage, which ignores taps while
		// a send is running.
		item = menu.add("Send Message");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			public boolean onMenuItemClick(MenuItem item)
			{
				sendMessage();

				return true;
			}
		});

		item = menu.add("Discard Message");
		final Context activity = this;
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			public boolean onMenuItemClick(MenuItem item)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setMessage("Discard Message?");

				alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// After the user confirms, exact names (not substrings as in
						// returnToPreviousScreen) pick the destination.
						if ("Terminal".equals(FromInbox))
						{
							Intent intent = new Intent(activity, TerminalActivity.class);
							intent.putExtra(PREVIOUS_ACTIVITY_NAME, getString(R.string.str_message));
							startActivity(intent);

							finish();
						} 
						else if ("Safety".equals(FromInbox))
						{
							Intent intent = new Intent(activity, SafetyActivity.class);
							intent.putExtra(PREVIOUS_ACTIVITY_NAME, getString(R.string.str_message));
							startActivity(intent);

							finish();
						} 
						else
						{
							Intent intent = new Intent(activity, MainMenuActivity.class);
							intent.putExtra(PREVIOUS_ACTIVITY_NAME, getString(R.string.str_message));
							startActivity(intent);

							finish();
						}
					}
				});

				alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Do nothing.
					}
				});

				// The dialog shows only when text has been typed; with an empty field this item
				// does nothing.
				if (mEditText.getText().length() > 0)
				{
					alert.show();
				}

				return true;
			}
		});

		return true;
	}

	public void sendMessage()
	{
		// A non-null task means a send is in flight, so repeated taps start no second request.
		if (mSendMessageTask == null)
		{
			if (TextUtils.isEmpty(mEditText.getText()))
			{
				mEditText.setError("Empty messages are not allowed");
				mEditText.requestFocus();
			} 
			else
			{
				// The form is hidden and the status view shown before the task starts;
				// onPostExecute or onCancelled reverses this.
				mSendMessageStatusMessageView.setText("Sending Message");

				showProgress(true);

				mSendMessageTask = new SendMessageTask();
				mSendMessageTask.execute((Void) null);
			}
		}
	}
	
	/**
	 * Cleared on the UI thread in onPostExecute and onCancelled, which lets sendMessage and
	 * onKeyDown work normally again.
	 */
	private SendMessageTask mSendMessageTask = null;

	/**
	 * Sends the typed message in the background.
	 */
	public class SendMessageTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			Boolean b;

			try
			{
				// Session credentials and device details all come from the application singleton;
				// cellphoneId is always sent empty.
				String localDateTime = SmoothText.getInstance().getCurrentTime();
				String localTimeZone = SmoothText.getInstance().getTimezone();
				String phoneModel = SmoothText.getInstance().getDeviceName();
				String phonePlatform = SmoothText.getInstance().getDeviceAndroidVersion();
				String version = SmoothText.getInstance().getApplicationVersion();
				String cellphoneId = "";
				String username = SmoothText.getInstance().getUsername();
				String password = SmoothText.getInstance().getPassword();
				Coordinates c = SmoothText.getInstance().getCoordinates();
				// Without a known location, both coordinates are sent as "0.0".
				String latitude = "0.0";
				String longitude = "0.0";
				String message = mEditText.getText().toString();

				if (c != null)
				{
					latitude = c.lat.toString();
					longitude = c.lon.toString();
				}
				
				WSTMService s = new WSTMService();
				
				boolean ForTerminal = false;
				boolean ForSafety = false;
				
				// Case-insensitive, so "safety" and "SAFETY" both set ForSafety. A name matching
				// neither sends the message with both flags false.
				if(FromInbox.toLowerCase().equals("terminal"))
					ForTerminal = true;
				
				if(FromInbox.toLowerCase().equals("safety"))
					ForSafety = true;
				
				Boolean IsAReply = false;
				
				// An empty id, which the inbox New Message item passes, sends a plain message; any
				// non-empty id marks it as a reply to that message.
				if(RepliedMessageId.length() > 0)
					IsAReply = true;
				
				BEResponse r = s.SendMessage(username, password, latitude, longitude, localDateTime, localTimeZone, phoneModel, phonePlatform,
											version, cellphoneId, message, IsAReply, RepliedMessageId, ForTerminal, ForSafety);

				// Result code "0" counts as success; any other code reports "Unknown error".
				if ("0".equals(r.ResultCode))
				{
					if (ForTerminal)
					{
						// The sent message goes in at index 0 so the cached list stays newest
						// first. A missing list is created first, and the list is then stored back
						// on the singleton.
						ArrayList<BEMessage> list = SmoothText.getInstance().getSentTerminalMessages();

						if (list == null)
							list = new ArrayList<BEMessage>();

						list.add(0, new BEMessage(localDateTime, localTimeZone, false, message, null, null, null, true, false));

						SmoothText.getInstance().setSentTerminalMessages(list);
					}

					if (ForSafety)
					{
						ArrayList<BEMessage> list = SmoothText.getInstance().getSentSafetyMessages();

						if (list == null)
							list = new ArrayList<BEMessage>();

						list.add(0, new BEMessage(localDateTime, localTimeZone, false, message, null, null, null, false, true));

						SmoothText.getInstance().setSentSafetyMessages(list);
					}

					b = true;
				} 
				else
				{
					errorMessage = "Unknown error";

					b = false;
				}
			} catch (Exception e)
			{
				// Any exception, from building the request or from the service call, fails the
				// send. The exception's text is shown, or "Unknown error" when it has none.
				if (e.getMessage() != null && e.getMessage().length() > 0)
				{
					errorMessage = e.getMessage();
				} 
				else
				{
					errorMessage = "Unknown error";
				}

				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			// Runs on the UI thread. Success closes the screen; failure keeps the typed text and
			// shows errorMessage on the field.
			mSendMessageTask = null;
			showProgress(false);

			if (success)
			{
				finish();
			} 
			else
			{
				mEditText.setError(errorMessage);
				mEditText.requestFocus();
			}
		}

		@Override
		protected void onCancelled()
		{
			mSendMessageTask = null;
			showProgress(false);
		}
	}
}
