/*
 * Shows one message passed in through Intent extras, renders its body as HTML in a WebView, and
 * offers acknowledge, delete and reply for received messages through menu items added at runtime.
 * Opening an unread received message starts ReadMessageTask, and the menu items start
 * DeleteMessageTask and AcknowledgeMessageTask. Each task calls WSTMService on a background thread
 * while showProgress swaps the form for a status view, and its onPostExecute clears the task field
 * and swaps back. A non-null task field stops a second run of the same task from starting. The
 * activity registers itself with the SmoothText application object while resumed and finishes when
 * a CLOSE_ALL broadcast arrives.
 */
package com.torribex.smoothtext.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.torribex.smoothtext.R;
import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.entities.BEMessage;
import com.torribex.smoothtext.entities.BEResponse;
import com.torribex.smoothtext.service.WSTMService;

public class ViewMessageActivity extends XpoActivity {

	/**
	 * Message fields copied from the launching Intent in onCreate; FromInbox and SentOrReceived
	 * later decide which inbox is refreshed, which screen back navigation opens and whether menu
	 * items are added.
	 */
	int MessageId;
	String SentOrReceived;
	String Message;
	String ExternalMessageId;
	String UserFirstName;
	String UserLastName;
	String UserRole;
	String DateTimeSent;
	String TimeZoneSent;
	String FromInbox;
	/**
	 * Boxed flags; onCreateOptionsMenu adds the acknowledge item only when IsAck is present and
	 * false.
	 */
	Boolean IsRead;
	Boolean IsAck;
	protected SmoothText mSmoothText;
	
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Set only when the acknowledge item is created; AcknowledgeMessageTask makes it visible again
	 * after a failed acknowledgement.
	 */
	MenuItem itemAck=null;
	
	/**
	 * Each task field is non-null while its task runs; the starter methods skip launching while it
	 * is set, and the task's onPostExecute resets it to null.
	 */
	private AcknowledgeMessageTask mAcknowledgeMessageTask=null;
	private DeleteMessageTask mDeleteMessageTask=null;
	private ReadMessageTask mReadMessageTask=null;
	/**
	 * The form and the status overlay swapped by showProgress; the overlay's TextView names the
	 * running operation.
	 */
	private View mMessageFormView;
	private View mUpdateMessageView=null;
	private TextView mUpdateMessageTextView;
	
	/**
	 * Records this activity as current in the application object and marks the app as foreground;
	 * onPause undoes both.
	 */
	protected void onResume() { 
		super.onResume(); 
		mSmoothText.setCurrentActivity(this);
		
		SmoothText.getInstance().setForeground(true);
		
	} 
	
	protected void onPause() { 
		// clearReferences clears the current-activity slot only if it still points here, so a
		// newer activity that has already registered itself keeps its entry.
		clearReferences();
		super.onPause(); 
		
		SmoothText.getInstance().setForeground(false);
		
	}

	@Override
	protected void onDestroy() { 
		clearReferences();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(this.broadcastReceiver);
		super.onDestroy(); 
	}
    
    private void clearReferences() {
        Activity currActivity = mSmoothText.getCurrentActivity();
        if (currActivity != null && currActivity.equals(this))
            mSmoothText.setCurrentActivity(null);
    }
    
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		SmoothText.getInstance().setForeground(true);
		
		this.setTitle("Message");
		super.onCreate(savedInstanceState);
		
		// Must follow super.onCreate, because XpoActivity installs the custom action bar view
		// whose title TextView this writes.
		setTitleText(getString(R.string.str_view_message));
		
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");
		
		// Any CLOSE_ALL broadcast finishes this screen, whatever state it is in.
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				finish();
				
			}
		};
		
		registerReceiver(broadcastReceiver, intentFilter);  
		
		// onResume and clearReferences read this field, so it has to be set here before those
		// lifecycle callbacks run.
		mSmoothText = (SmoothText) getApplicationContext();
		
		setContentView(R.layout.activity_view_message);
		
		Intent i = getIntent();
		SentOrReceived = (String) i.getSerializableExtra("SR");
		Message = (String) i.getSerializableExtra("Message");
		// Read through toString and parsed, so an Integer or a numeric String extra gives the same
		// int; a missing extra makes toString throw.
		MessageId = Integer.parseInt(i.getSerializableExtra("MessageId").toString());
		ExternalMessageId = (String) i.getSerializableExtra("ExternalMessageId");
		FromInbox = (String) i.getSerializableExtra("FromInbox");
		UserFirstName = (String) i.getSerializableExtra("UserFirstName");
		UserLastName = (String) i.getSerializableExtra("UserLastName");
		UserRole = (String) i.getSerializableExtra("UserRole");
		DateTimeSent = (String) i.getSerializableExtra("DateTimeSent");
		TimeZoneSent = (String) i.getSerializableExtra("TimeZoneSent");
		IsRead = (Boolean) i.getSerializableExtra("IsRead");
		IsAck = (Boolean) i.getSerializableExtra("IsAck");
		
		WebView txtMessage = (WebView) findViewById(R.id.txtViewMessage);
		TextView txtUser = (TextView) findViewById(R.id.txtUser1);
		TextView txtDateTime = (TextView) findViewById(R.id.txtDateTime1);
		
		// Wide viewport with overview mode lets the page width follow the meta viewport tag in the
		// generated HTML.
		txtMessage.getSettings().setUseWideViewPort(true);
		txtMessage.getSettings().setLoadWithOverviewMode(true);
		txtMessage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		final String mime = "text/html";
		final String encoding = "UTF-8";
		// The message text goes straight into the paragraph, so any tags it contains are rendered
		// by the WebView rather than shown as text.
		String html = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><p style=\"font-size:20px\">" + Message + "</p>";

		txtMessage.loadDataWithBaseURL("", html, mime, encoding,"");

		
		txtMessage.getSettings().setBuiltInZoomControls(true);
		// The check runs setDisplayZoomControls only above Honeycomb; pinch zoom stays enabled
		// while the on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){

				txtMessage.getSettings().setDisplayZoomControls(false);

		}
		
		// Sent messages leave the sender line as the layout has it; received ones show "From:
		// <first> <last> - <role> User".
		if (SentOrReceived.equals("Sent"))
		{
		}
		else
		{
			txtUser.setText("From: " + UserFirstName + " " + UserLastName + " - " + UserRole + " User");
		}
		
		txtDateTime.setText("Date Sent: " + DateTimeSent + " " + TimeZoneSent);
		
		mMessageFormView = findViewById(R.id.view_message_form);
		mUpdateMessageView = findViewById(R.id.update_message_status);
		mUpdateMessageTextView = (TextView) findViewById(R.id.update_message_status_message);
		
		// Only an unread received message is reported as read; the status view covers the form
		// until ReadMessageTask finishes.
		if (IsRead==false && SentOrReceived.equals("Sent")==false)
		{
			if (mReadMessageTask==null)
			{
				mUpdateMessageTextView.setText("Opening Message...");
				
				showProgress(true);
				mReadMessageTask = new ReadMessageTask();
				mReadMessageTask.execute((Void) null);
			}
			
		}
		
	}
	
	/**
     * Shows the progress UI and hides the message form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before fading so the animation is seen on each; the end
            // listeners then set the final state, GONE for whichever view faded out.
            mUpdateMessageView.setVisibility(View.VISIBLE);
            mUpdateMessageView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mUpdateMessageView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mMessageFormView.setVisibility(View.VISIBLE);
            mMessageFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mMessageFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
        	
            mUpdateMessageView.setVisibility(show ? View.VISIBLE : View.GONE);
            mMessageFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Reports the message as read, then refreshes the inbox it came from; whether or not this
     * succeeds, the form comes back afterwards.
     */
    public class ReadMessageTask extends AsyncTask<Void, Void, Boolean> {

    	/**
    	 * Kept as a field so the catch block can still print whatever response was last assigned.
    	 */
    	BEResponse resp = new BEResponse();
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean success=false;
			
			try
			{
				final WSTMService service = new WSTMService();
				final String localDateTime = SmoothText.getInstance().getCurrentTime();
				final String localTimeZone = SmoothText.getInstance().getTimezone();
				final String phoneModel = SmoothText.getInstance().getDeviceName();
				final String phonePlatform = SmoothText.getInstance().getDeviceAndroidVersion();
				final String version = SmoothText.getInstance().getApplicationVersion();
				final String username = SmoothText.getInstance().getUsername();
				final String password = SmoothText.getInstance().getPassword();
				SmoothText.getInstance().getCoordinates();
				
				// The coordinates sent to the service are fixed at 0.0 for both values.
				String latitude="0.0";
				String longitude="0.0";
				
				resp = service.MarkMessageAsRead(username,password,localDateTime,localTimeZone,latitude,longitude,phoneModel,phonePlatform,version,ExternalMessageId);
				
				// FromInbox is lowered here, so "Terminal" or "terminal" both match; the trailing
				// flag pair is true,false for terminal and false,true for safety.
				if (FromInbox.toLowerCase().equals("terminal")) {
					service.RetrieveRecievedMessages(username, password, latitude, longitude, localDateTime, localTimeZone, phoneModel, phonePlatform, version, "", true, false);
				}
				if (FromInbox.toLowerCase().equals("safety")) {
					service.RetrieveRecievedMessages(username, password, latitude, longitude, localDateTime, localTimeZone, phoneModel, phonePlatform, version, "", false, true);
				}
				
				
				System.out.println(resp);
				
				success=true;
			}
			catch (Exception e)
			{
				System.out.println(resp);
			}
			
			return success;
			
		}

    	/**
    	 * The result is not checked; the progress view is hidden either way.
    	 */
    	@Override
		protected void onPostExecute(final Boolean success)
		{
			mReadMessageTask=null;
			
			showProgress(false);
		}
    	
    }
    
    /**
     * Marks the message deleted, refreshes its inbox and starts that inbox screen from
     * doInBackground; exceptions are swallowed and the result is always null.
     */
    public class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try
			{
				final WSTMService service = new WSTMService();
				final String localDateTime = SmoothText.getInstance().getCurrentTime();
				final String localTimeZone = SmoothText.getInstance().getTimezone();
				final String phoneModel = SmoothText.getInstance().getDeviceName();
				final String phonePlatform = SmoothText.getInstance().getDeviceAndroidVersion();
				final String version = SmoothText.getInstance().getApplicationVersion();
				final String username = SmoothText.getInstance().getUsername();
				final String password = SmoothText.getInstance().getPassword();
				SmoothText.getInstance().getCoordinates();
				
				String latitude="0.0";
				String longitude="0.0";
				
				service.MarkMessageAsDeleted(username,password,localDateTime,localTimeZone,latitude,longitude,phoneModel,phonePlatform,version,ExternalMessageId);
				
				if (FromInbox.toLowerCase().equals("terminal")) {
					service.RetrieveRecievedMessages(username, password, latitude, longitude, localDateTime, localTimeZone, phoneModel, phonePlatform, version, "", true, false);
					Intent i = new Intent(getBaseContext(), TerminalActivity.class);
					i.putExtra(PREVIOUS_ACTIVITY_NAME,getString(R.string.str_message));
					startActivity(i);
				}
				if (FromInbox.toLowerCase().equals("safety")) {
					service.RetrieveRecievedMessages(username, password, latitude, longitude, localDateTime, localTimeZone, phoneModel, phonePlatform, version, "", false, true);
					Intent i = new Intent(getBaseContext(), SafetyActivity.class);
					i.putExtra(PREVIOUS_ACTIVITY_NAME,getString(R.string.str_message));
					startActivity(i);
				}
						
          		
			}
			catch (Exception e)
			{
			}
			
			return null;
			
		}

    	@Override
		protected void onPostExecute(final Boolean success)
		{
			mDeleteMessageTask=null;
			
			showProgress(false);
			
			// Closes this screen once the request ends, whether or not the delete went through.
			finish();
			
			
		}
    	
    }
    
    /**
     * Success means the service answered with ResultCode "0"; any other code or any exception
     * yields false.
     */
    public class AcknowledgeMessageTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try
			{
				final WSTMService service = new WSTMService();
				final String localDateTime = SmoothText.getInstance().getCurrentTime();
				final String localTimeZone = SmoothText.getInstance().getTimezone();
				final String phoneModel = SmoothText.getInstance().getDeviceName();
				final String phonePlatform = SmoothText.getInstance().getDeviceAndroidVersion();
				final String version = SmoothText.getInstance().getApplicationVersion();
				final String username = SmoothText.getInstance().getUsername();
				final String password = SmoothText.getInstance().getPassword();
				SmoothText.getInstance().getCoordinates();
				
				String latitude="0.0";
				String longitude="0.0";
				
				BEResponse resp = service.SendAcknowledgement(username,password,localDateTime,localTimeZone,latitude,longitude,phoneModel,phonePlatform,version,ExternalMessageId);	
				return "0".equals(resp.ResultCode);
			}
			catch (Exception e)
			{
			}
			
			return false;
			
		}

    	@Override
		protected void onPostExecute(final Boolean success)
		{
    		mAcknowledgeMessageTask=null;
			
			showProgress(false);	
			
			// Not taken by the server: the item is offered again and the cached copy is unacknowledged.
			if (!success) {
				IsAck = false;
				itemAck.setVisible(true);
				// Case-sensitive match: any FromInbox other than exactly "Terminal" reverts the
				// entry in the safety list.
				for (BEMessage m : FromInbox.equals("Terminal") ? SmoothText.getInstance().getTerminalMessages() : SmoothText.getInstance().getSafetyMessages())
					if (m.MessageId == MessageId) m.setIsAcknowledged(false);
			}
		}
    	
    }
   
	/**
	 * Finishes this screen, then starts the inbox named by FromInbox, and the sent list for a sent
	 * message; these comparisons are case-sensitive, unlike the lowercase checks in the tasks.
	 */
	public void onBackPressed() {
		finish();
		
		
		if (FromInbox.equals("Terminal") == true){
			Intent i = new Intent(this.getBaseContext(), TerminalActivity.class);
			i.putExtra(PREVIOUS_ACTIVITY_NAME,getString(R.string.str_message));
			startActivity(i);
			
		}
		
		if (FromInbox.equals("Safety") == true){
			Intent i = new Intent(this.getBaseContext(), SafetyActivity.class);
			i.putExtra(PREVIOUS_ACTIVITY_NAME,getString(R.string.str_message));
			startActivity(i);
			
		}
		
		if (SentOrReceived.equals("Sent"))
		{
			Intent i = new Intent(this.getBaseContext(), SentMessagesActivity.class);
			i.putExtra(PREVIOUS_ACTIVITY_NAME,getString(R.string.str_message));
			startActivity(i);
			
		}
		
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		
		
        // Returning true keeps the menu that onCreateOptionsMenu built.
        return  true;
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
		if (SentOrReceived.equals("Sent"))
		{
			
		}
		else
		{

			// Clicking hides the item and sets IsAck to true before the server answers; a failed
			// AcknowledgeMessageTask restores both.
			if (IsAck != null && IsAck == false) {
				itemAck = menu.add("Acknowledge Message");
				
				itemAck.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
			
						acknowledgeMessage();
						IsAck = true;
						itemAck.setVisible(false);
						
						return true;
						
					}
				});
				
			}
			
			// Delete and reply are offered for every received message, acknowledged or not.
			MenuItem itemDel = menu.add("Delete Message");
            MenuItem itemRep = menu.add("Reply Message");
			
			
			itemDel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
		
					deleteMessage();
					
					return true;
					
				}
			});
			
			
			
			itemRep.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
		
					replyMessage();
					
					return true;
					
				}
			});
			
			
			
		
		}
		
		return true;
	
	}
	
	private void deleteMessage(){
		
		// Ignores the request while a delete is already running.
		if (mDeleteMessageTask==null)
		{
			mUpdateMessageTextView.setText("Deleting Message");
			
			showProgress(true);
			mDeleteMessageTask = new DeleteMessageTask();
			mDeleteMessageTask.execute((Void) null);
		}

	}
	
	private void replyMessage(){
		
		// Passes ExternalMessageId as RepliedMessageId and the source inbox; unlike the back path,
		// this screen stays open underneath.
		Intent i = new Intent(getBaseContext(), NewMessageActivity.class);
		i.putExtra("RepliedMessageId",ExternalMessageId);
		i.putExtra("FromInbox",FromInbox);
		i.putExtra(PREVIOUS_ACTIVITY_NAME,getString(R.string.str_message));
		startActivity(i);
				
	}
	
		
	/**
	 * Starts the request and marks the cached message acknowledged without waiting for the answer;
	 * AcknowledgeMessageTask turns the flag back off if the server rejects it.
	 */
	private void acknowledgeMessage(){
		
		if (mAcknowledgeMessageTask==null)
		{
			mUpdateMessageTextView.setText("Acknowledging Message");
			
			showProgress(true);
			mAcknowledgeMessageTask = new AcknowledgeMessageTask();
			mAcknowledgeMessageTask.execute((Void) null);	
			
			// Mark the cached copy of the message as acknowledged as well
			try
			{
				// The two blocks share index, but FromInbox can equal only one of the two names,
				// so at most one of them runs.
				int index=-1;
				if (FromInbox.equals("Terminal") == true){
					for (int i=0;i<SmoothText.getInstance().getTerminalMessages().size();i++)
					{
						if (SmoothText.getInstance().getTerminalMessages().get(i).MessageId==MessageId)
						{
							index = i;
							break;
						}
					}
					
					if (index>=0)
					{
						SmoothText.getInstance().getTerminalMessages().get(index).setIsAcknowledged(true);			
					}
		
				}
				
				if (FromInbox.equals("Safety") == true){
					for (int i=0;i<SmoothText.getInstance().getSafetyMessages().size();i++)
					{
						if (SmoothText.getInstance().getSafetyMessages().get(i).MessageId==MessageId)
						{
							index = i;
							break;
						}
					}
					
					if (index>=0)
					{
						SmoothText.getInstance().getSafetyMessages().get(index).setIsAcknowledged(true);		
					}
					
				}

				
			} catch (Exception e) {}
				
		}

		
		
	}

}
