/*
 * Base activity that replaces the stock action bar title with an inflated custom view whose back
 * label and header image both call the activity's onBackPressed. onCreate builds that bar with the
 * previous-screen label passed as an Intent extra. Subclasses set the title later through
 * setTitleText, which reads the installed custom view and so must run after super.onCreate.
 */
package com.torribex.smoothtext.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torribex.smoothtext.R;

public class XpoActivity extends Activity {

	/**
	 * Extra key for the back label; callers put the current screen's name under it when they start
	 * the next activity.
	 */
	public static final String PREVIOUS_ACTIVITY_NAME = "pan";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

	
		initComponents(getIntent());
	}
	
	private void initComponents(Intent intent) {
		String backText = intent.getStringExtra(PREVIOUS_ACTIVITY_NAME);
		customActionBar(this, backText, null);
	}

	/**
	 * Static so any activity can apply the same bar; a null backText or titleText leaves the
	 * layout's own text in place.
	 */
	public static void customActionBar(final Activity activity, String backText,
			String titleText) {
		ActionBar mActionBar = activity.getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		// With the home icon and title hidden, the custom view fills the bar.
		mActionBar.setDisplayShowHomeEnabled(false);
		
		mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.radialbackground));
		
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		View actionBarView = LayoutInflater.from(activity).inflate(
				R.layout.window_title, null);
		TextView txtBack = (TextView) actionBarView.findViewById(R.id.txtBack);
		txtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		if(backText!=null) txtBack.setText(backText);
		
		ImageView header = (ImageView) actionBarView.findViewById(R.id.header);
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		if(titleText!=null) {
			TextView txtHeader = (TextView) actionBarView.findViewById(R.id.txtTitle);
			txtHeader.setText(titleText);
		}
		
		mActionBar.setCustomView(actionBarView, param);
	}
	
	/**
	 * Looks up the title inside the custom view that customActionBar installed; with no custom
	 * view set, findViewById would be called on null.
	 */
	protected void setTitleText(String titleText) {
		ActionBar mActionBar = getActionBar();
		View view = mActionBar.getCustomView();
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText(titleText);
	}
	
}
