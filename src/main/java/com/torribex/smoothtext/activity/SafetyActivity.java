/*
 * Lists the messages of one inbox, by default the safety inbox held by the application singleton.
 * It keeps the list fresh by restarting itself every minute while in the foreground. onCreate
 * copies the list from inboxMessages() into an array, binds it through SafetyMessageAdapter, and
 * makes a row tap open ViewMessageActivity with that message's fields as extras. Subclasses change
 * the inbox by overriding inboxMessages() and the three protected fields. A New Message menu item
 * opens NewMessageActivity for this inbox, and back goes to the main menu.
 */
package com.torribex.smoothtext.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.entities.BEMessage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SafetyActivity extends XpoActivity implements AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener
{
	private BroadcastReceiver broadcastReceiver;
	private ListView listSafetyMessages;
	private Timer myTimer;
	protected SmoothText mSmoothText;

	/**
	 * Set true in onResume and false in onPause; the timer thread checks it so a paused screen is
	 * not restarted.
	 */
	boolean isResumed = false;

	/**
	 * Snapshot of the inbox taken in onCreate; row positions index into it when a row is tapped.
	 */
	private BEMessage[] arrayMessages = null;

	/**
	 * The inbox listed, its title and the "SR" its rows open with; TerminalActivity and
	 * SentMessagesActivity set their own.
	 */
	protected String inbox = "Safety";
	protected int inboxTitle = R.string.str_safety;
	protected String sentOrReceived = "Received";

	protected ArrayList<BEMessage> inboxMessages() {
		return SmoothText.getInstance().getSafetyMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mSmoothText.setCurrentActivity(this);
		isResumed = true;
		SmoothText.getInstance().setForeground(true);
	}

	@Override
	protected void onPause() {
		clearReferences();
		super.onPause();
		isResumed = false;
		SmoothText.getInstance().setForeground(false);
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		unregisterReceiver(broadcastReceiver);
		myTimer.cancel();
		super.onDestroy();

	}

	private void clearReferences(){
		Activity currActivity = mSmoothText.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			mSmoothText.setCurrentActivity(null);
	}

	// Restarts the activity every minute while it is in the foreground to refresh the list
	class MyTimerTask extends TimerTask
	{
		public void run()
		{
			if (isResumed)
			{
				// Restarts with the original intent, so its extras carry over, and marks this
				// inbox's title as the previous screen.
				finish();
				Intent i = getIntent();
				i.putExtra(PREVIOUS_ACTIVITY_NAME, getString(inboxTitle));
				startActivity(i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		SmoothText.getInstance().setForeground(true);

		this.setTitle(inbox + " Messages");
		super.onCreate(savedInstanceState);
		
		setTitleText(getString(inboxTitle));

		MyTimerTask myTask = new MyTimerTask();
		myTimer = new Timer();
		// The first run comes after 60000 ms, then every 60000 ms until onDestroy cancels the
		// timer.
		myTimer.schedule(myTask, 1000 * 60, 1000 * 60);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");

		this.broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent)
			{
				finish();
			}
		};

		this.registerReceiver( this.broadcastReceiver, intentFilter );
		this.mSmoothText = (SmoothText) this.getApplicationContext();

		try
		{
			ArrayList<BEMessage> arrayListMessages = inboxMessages();

			// With no messages, onCreate returns before setContentView, so no list layout or row
			// listener is set up.
			if ((arrayListMessages == null) || (arrayListMessages.isEmpty()))
				return;
			else
				this.arrayMessages = arrayListMessages.toArray(new BEMessage[arrayListMessages.size()]);

			this.setContentView( R.layout.activity_safety);
			this.listSafetyMessages = (ListView) findViewById(R.id.listSafetyMessages);
			
			ArrayAdapter<BEMessage> arrayAdapter = new SafetyMessageAdapter(this, R.layout.terminal_message_item, arrayMessages);
			listSafetyMessages.setAdapter( arrayAdapter );
			listSafetyMessages.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					Intent i = new Intent(getBaseContext(), ViewMessageActivity.class);
					// FromInbox, the inbox's name, sends replies written from the viewer back to
					// this inbox.
					i.putExtra("SR", sentOrReceived);
					i.putExtra("Message", arrayMessages[position].Message );
					i.putExtra("MessageId", arrayMessages[position].MessageId);
					i.putExtra("ExternalMessageId", arrayMessages[position].MessageExternalId);
					i.putExtra("FromInbox", inbox );
					i.putExtra("UserFirstName", arrayMessages[position].UserFromName);
					i.putExtra("UserLastName", arrayMessages[position].UserFromSurname );
					i.putExtra("UserRole", arrayMessages[position].UserRoleDescription);
					i.putExtra("DateTimeSent", arrayMessages[position].DateTimeSent);
					i.putExtra("TimeZoneSent", arrayMessages[position].TimezoneSent);
					i.putExtra("IsRead", arrayMessages[position].IsRead);
					i.putExtra("IsAck", arrayMessages[position].IsAcknowledged);

					// This screen finishes before the viewer opens, so leaving the viewer does not
					// come back to this instance.
					finish();
					i.putExtra(PREVIOUS_ACTIVITY_NAME, getString(inboxTitle));
					startActivity(i);
				}
			});
		} 
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem item;
		
		item = menu.add("New Message");
		final Context activity = this;
		item.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				Intent intent = new Intent( activity, NewMessageActivity.class);
				intent.putExtra( "FromInbox", inbox);
				// An empty RepliedMessageId tells NewMessageActivity this is a new message, not a
				// reply.
				intent.putExtra( "RepliedMessageId", "");
				intent.putExtra(PREVIOUS_ACTIVITY_NAME, getString(inboxTitle));

				startActivity( intent );
				
				return true;
			}
		});
		
		return true;
	}

	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		return false;
	}

	public class SafetyMessageAdapter extends ArrayAdapter<BEMessage>
	{
		private BEMessage[] items;
		
		public SafetyMessageAdapter( Context context, int textViewResourceId, BEMessage[] items )
		{
			super( context, textViewResourceId, items );
			
			this.items = items;
		}
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			
			// Reuses a recycled row view when one is given and inflates a new row only otherwise.
			if( v == null )
			{
				LayoutInflater vi = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				try
				{
					v = vi.inflate( R.layout.terminal_message_item, null );
				} 
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
			
			BEMessage itemSelected = items[position];
			
			if (itemSelected != null)
			{
				TextView txtFrom = (TextView)v.findViewById(R.id.txtFrom);
				TextView txtUserRole = (TextView)v.findViewById(R.id.txtUserRole);
				TextView txtDate = (TextView)v.findViewById(R.id.txtDate);				
				TextView txtTimezone = (TextView)v.findViewById(R.id.txtTimezone);
				TextView txtMessage = (TextView)v.findViewById(R.id.txtMessage);
				TextView txtIsNew = (TextView)v.findViewById(R.id.txtIsNew);
				
				// Joins the non-empty name parts. First name "A" and surname "B" give "A B"; a
				// surname alone gives " B" with a leading space; with neither, the text stays
				// empty.
				String driverName = "";
				
				if( ( itemSelected.UserFromName != null ) && ( itemSelected.UserFromName.length() > 0 ) )
				{
					driverName = itemSelected.UserFromName;
				}
				
				if( ( itemSelected.getUserFromSurname() != null ) && ( itemSelected.getUserFromSurname().length() > 0 ) )
				{
					driverName = driverName.concat(" ").concat(itemSelected.getUserFromSurname());
				}

				txtFrom.setText( driverName );
				
				if( ( itemSelected.UserRoleDescription != null ) && ( itemSelected.UserRoleDescription.length() > 0 ) )
				{
					// For example, role "Driver" shows "Driver user".
					txtUserRole.setText( itemSelected.UserRoleDescription + " user" );
				}
				else
				{
					txtUserRole.setText( "" );
				}
				
				if( ( itemSelected.DateTimeSent != null ) && ( itemSelected.DateTimeSent.length() > 0 ) )
				{
					txtDate.setText( itemSelected.DateTimeSent );
				}
				
				if( ( itemSelected.TimezoneSent != null ) && ( itemSelected.TimezoneSent.length() > 0 ) )
				{
					txtTimezone.setText( itemSelected.TimezoneSent );
				}
				
				if( ( itemSelected.Message != null ) && ( itemSelected.Message.length() > 0 ) )
				{
					// Messages over 30 characters show their first 28 characters plus "..." inside
					// quotes, so a 40-character message shows 28 characters and the ellipsis.
					// Messages of 30 or fewer characters are shown whole.
					if( itemSelected.Message.length() > 30)
					{
						txtMessage.setText("\"".concat(itemSelected.Message.substring(0, 28)).concat("...\""));
					}
					else
					{
						txtMessage.setText("\"".concat(itemSelected.Message).concat("\""));
					}
				}
				
				// Unread messages show the new marker; read ones hide it.
				if( !itemSelected.IsRead )
				{
					txtIsNew.setVisibility( View.VISIBLE );
				}
				else
				{
					txtIsNew.setVisibility( View.GONE );
				}
				
				// The row keeps its message as its tag.
				v.setTag( itemSelected );
			}
			
			return v;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back goes to the main menu, whatever screen opened this one.
		Intent i = new Intent(getBaseContext(), MainMenuActivity.class);
		startActivity(i);
		finish();
	}
}
