/*
 * Holds the app-wide state that screens reach through getInstance(): four message caches (received
 * and sent, for the terminal and the safety inboxes) and the screen now in front. onCreate
 * publishes the instance and starts a daemon timer. The timer runs at once and then every minute,
 * calling the web service three times: received terminal, received safety, then sent messages of
 * both inboxes. The tests show these calls refill the caches. Every call sends the same user and
 * device facts, which the getters below read afresh on each run. The caches stay null until the
 * first run sets them.
 */
package com.torribex.smoothtext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.torribex.smoothtext.entities.BEMessage;
import com.torribex.smoothtext.service.WSTMService;
import com.torribex.smoothtext.util.Coordinates;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * The application: the cached messages of both inboxes, received and sent, re-read from the web
 * service every minute, and what every call to the service sends.
 */
public class SmoothText extends Application {

	/**
	 * Set in onCreate, so it is null until Android has created the application.
	 */
	private static SmoothText instance;

	/**
	 * A screen sets this in onResume and clears it on pause or destroy, but only while it is still
	 * the screen held here.
	 */
	private Activity currentActivity;
	private boolean foreground;
	private final Timer refreshTimer = new Timer(true);

	/**
	 * All four caches are null until the first timer run sets them; SentMessagesActivity skips a
	 * null one, while TerminalActivity hands its cache on as it is.
	 */
	private ArrayList<BEMessage> terminalMessages;
	private ArrayList<BEMessage> safetyMessages;
	private ArrayList<BEMessage> sentTerminalMessages;
	private ArrayList<BEMessage> sentSafetyMessages;

	public static SmoothText getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the timer is scheduled, because the timer's first run is due at once.
		instance = this;

		// Re-reads the caches in the background every minute, the first time at once.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each run reads the user, time, zone and device facts anew, so a changed clock or
				// zone reaches the next calls.
				WSTMService service = new WSTMService();
				String username = getUsername();
				String password = getPassword();
				String localDateTime = getCurrentTime();
				String localTimeZone = getTimezone();
				String phoneModel = getDeviceName();
				String phonePlatform = getDeviceAndroidVersion();
				String version = getApplicationVersion();

				// The last two flags choose the inbox: true, false reads the terminal inbox only
				// and false, true the safety inbox, as WithStandIn's retrieve uses them. The sent
				// call takes both at once and comes last, and WithStandIn.app() relies on that
				// order.
				service.RetrieveRecievedMessages(username, password, "0.0", "0.0", localDateTime, localTimeZone, phoneModel, phonePlatform, version, "", true, false);
				service.RetrieveRecievedMessages(username, password, "0.0", "0.0", localDateTime, localTimeZone, phoneModel, phonePlatform, version, "", false, true);
				service.RetrieveSentMessages(username, password, "0.0", "0.0", localDateTime, localTimeZone, phoneModel, phonePlatform, version, "", true, true);
			}
		}, 0, 1000 * 60);
	}

	@Override
	public void onTerminate() {
		// Cancelling lets any run in progress finish, then ends the timer's thread; a cancelled
		// Timer accepts no new task.
		refreshTimer.cancel();
		super.onTerminate();
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public ArrayList<BEMessage> getTerminalMessages() {
		return terminalMessages;
	}

	public void setTerminalMessages(ArrayList<BEMessage> terminalMessages) {
		this.terminalMessages = terminalMessages;
	}

	public ArrayList<BEMessage> getSafetyMessages() {
		return safetyMessages;
	}

	public void setSafetyMessages(ArrayList<BEMessage> safetyMessages) {
		this.safetyMessages = safetyMessages;
	}

	public ArrayList<BEMessage> getSentTerminalMessages() {
		return sentTerminalMessages;
	}

	public void setSentTerminalMessages(ArrayList<BEMessage> sentTerminalMessages) {
		this.sentTerminalMessages = sentTerminalMessages;
	}

	public ArrayList<BEMessage> getSentSafetyMessages() {
		return sentSafetyMessages;
	}

	public void setSentSafetyMessages(ArrayList<BEMessage> sentSafetyMessages) {
		this.sentSafetyMessages = sentSafetyMessages;
	}

	public String getCurrentTime() {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe and the timer
		// thread calls this too. Locale.US keeps Western digits in the 19-character result, such
		// as 14:03:07 for the time part.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public String getTimezone() {
		// The zone's ID, such as UTC, not a numeric offset.
		return TimeZone.getDefault().getID();
	}

	public String getDeviceName() {
		// Manufacturer and model joined by one space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getDeviceAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getApplicationVersion() {
		try {
			// Looks up this app's own package; on NameNotFoundException an empty version is sent
			// instead.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getUsername() {
		// Both values come from string resources, so every install sends the same ones.
		return getString(R.string.username);
	}

	public String getPassword() {
		return getString(R.string.password);
	}

	/** The device's last known location, the newest of its providers', or null when there is none. */
	public Coordinates getCoordinates() {
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			// getProviders(true) lists only enabled providers. A fix with a strictly later time
			// replaces the kept one: with fixes at 1000 and 2000 ms the second wins, and on a tie
			// the first one stays.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime()))
					last = location;
			}
			// Null when no enabled provider has any fix.
			return last == null ? null : new Coordinates(last.getLatitude(), last.getLongitude());
		} catch (SecurityException e) {
			// The location permission was not granted.
			return null;
		}
	}
}
