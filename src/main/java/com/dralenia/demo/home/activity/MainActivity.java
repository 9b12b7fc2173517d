/*
 * Home screen whose action bar depends on whether the device has a hardware menu key, with two
 * menu actions: one opens SettingsActivity, the other reads the user's PEIG ids through the base
 * class. A successful read opens PeigIdsListActivity with the Result passed as an extra, and a
 * successful re-authentication starts the read again.
 */
package com.dralenia.demo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewConfiguration;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dralenia.demo.home.R;
import com.dralenia.peig.lib2.Result;

public class MainActivity extends BaseHelperActivity {

	protected static final String LOG_TAG = "MainActivity";

	private boolean mHasPermanentMenuKey;


	/**
	 * ActionBar
	 */
	private ActionBar actionBar = null;






	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Must be read before buildActionBar, which branches on it.
		mHasPermanentMenuKey = ViewConfiguration.get(this)
				.hasPermanentMenuKey();


		// buildActionBar
		buildActionBar();
	}


	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
	
	}



	/**
	 * buildActionBar
	 */
	private void buildActionBar() {

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// With a hardware menu key the home area is hidden; otherwise it is shown but not
		// clickable, and its icon is removed.
		if (mHasPermanentMenuKey) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		} else {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setIcon(null);
			
		}
		// Only this screen sets a title; the list screen keeps its default.
		actionBar.setTitle(R.string.title_home);
		

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		

		menu
		.add(R.string.menu_settings_peig)
		.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						onSettingPeigClicked();
						// Returning false leaves the item unconsumed, so normal menu handling
						// continues after the listener.
						return false;
					}
				}).setIcon(R.drawable.ic_action_settings_applications)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);


		
		menu
		.add(R.string.menu_remote_management)
		.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						onRemoteManagementClicked();
						return false;
					}
				}).setIcon(R.drawable.ic_action_management)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);





		// The result of the superclass call decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}



	private void onSettingPeigClicked() {
		Intent myIntent = new Intent(this, SettingsActivity.class);
		startActivity(myIntent);
	}


	private void onRemoteManagementClicked() {
		// Shows the loading dialog, then onFinishReadMyPeigIds or a re-authentication follows when
		// the reply arrives.
		readMyPeigIds();
	}



	@Override
	void onFinishRemoteAuthenticate(Result result) {
		// Re-reads the ids after a logout forced a new login, completing the request the user
		// started.
		readMyPeigIds();
	}
	
	@Override
	void onFinishReadMyPeigIds(Result result) {
		
		// present list activity
		Intent intent = new Intent(this, PeigIdsListActivity.class);
		// EXTRA_RESULT is the key PeigIdsListActivity reads in onCreate to fill its list.
		intent.putExtra(PeigIdsListActivity.EXTRA_RESULT, result);
		startActivity(intent); 
		
	}



	
	
}
