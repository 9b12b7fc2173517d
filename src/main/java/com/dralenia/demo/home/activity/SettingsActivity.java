/*
 * Shows a settings screen whose five preferences mirror values read from and written to another
 * app through the launcher object that the application supplies. On every resume, detectSettings
 * shows a blocking dialog and, half a second later, asks the launcher whether the action is
 * registered; the fragment's setViews then enables or disables every preference from that answer.
 * When enabled, each current value is fetched and copied into its preference. User edits come back
 * through MyPreferenceFragment.onPreferenceChange, which converts each new value and sends it
 * through the matching InvokeIntentsUtils setter.
 */
package com.dralenia.demo.home.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.ViewConfiguration;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.dralenia.demo.home.DemoHomeApplication;
import com.dralenia.demo.home.R;
import com.dralenia.peig.api.IPeigLib2LauncherImpl;
import com.dralenia.peig.lib2.util.InvokeIntentsUtils;

@SuppressWarnings("deprecation")
public class SettingsActivity extends SherlockPreferenceActivity {

	protected static final String TAG = "SettingsActivity";

	// preferences keys
	private static String setup_activate_switch = "setup_activate_switch";
	private static String pref_security_level = "pref_security_level";
	private static String pref_app_language = "pref_app_language";
	private static String pref_peig_name = "pref_peig_name";
	private static String pref_peig_color = "pref_peig_color";

	private ActionBar actionBar = null;

	private IPeigLib2LauncherImpl peigLib2Launcher;
	/**
	 * Read by MyPreferenceFragment.setViews; it starts false, so every preference is disabled
	 * until the delayed check in detectSettings sets it.
	 */
	private boolean enableSettings = false;

	private boolean mHasPermanentMenuKey;

	/**
	 * Kept so the delayed runnable can call setViews and findPreference on the same fragment that
	 * is on screen.
	 */
	private MyPreferenceFragment fragment;
	
	/**
	 * Created on the main thread, so every posted runnable runs there; onPause clears its queue so
	 * a pending read does not run after the screen pauses.
	 */
	private Handler handler;

	/**
	 * A new dialog is built on every resume; both the delayed runnable and onPause dismiss it.
	 */
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Display the fragment as the main content.
		fragment = new MyPreferenceFragment();
		// The fragment's onCreate calls setViews while enableSettings is still false, so the
		// preferences first appear disabled.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();

		// Devices with a hardware menu key get a title-only bar; others also show home, with no
		// icon and the home button not clickable.
		mHasPermanentMenuKey = ViewConfiguration.get(this)
				.hasPermanentMenuKey();
		buildActionBar();

		handler = new Handler();
		// The application object must be a DemoHomeApplication or this cast throws.
		peigLib2Launcher = ((DemoHomeApplication) getApplication())
				.getPeigAPI();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Runs on each resume, so values changed elsewhere are re-read when the user returns.
		detectSettings();
	}

	@Override
	protected void onPause() {
		// Dropping the pending runnable first keeps it from touching the fragment or dialog once
		// the screen is paused.
		handler.removeCallbacksAndMessages(null);
		progressDialog.dismiss();
		super.onPause();
	}

	private void buildActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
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
		actionBar.setTitle(R.string.title_settings);
	}

	/**
	 * Shows a non-cancelable progress dialog, then reads each setting half a second later on the
	 * main thread; the dialog is dismissed after every read finishes, or when the screen pauses.
	 */
	private void detectSettings() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.wait_loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// This answer drives both the enabled state set by setViews and whether any values
				// are read below.
				enableSettings = peigLib2Launcher
						.checkRegisteredAction();
				fragment.setViews();

				// When false, the preferences stay disabled and keep whatever values they held.
				if (enableSettings) {
					boolean bVal = InvokeIntentsUtils
							.invokeIntentActionGetSignIn(peigLib2Launcher);
					System.out.println("setup_activate_switch = " + bVal);
					((CheckBoxPreference) fragment.findPreference(setup_activate_switch))
							.setChecked(bVal);
					int iVal = InvokeIntentsUtils
							.invokeIntentActionGetSecurityLevel(peigLib2Launcher);
					System.out.println("pref_security_level = " + iVal);
					ListPreference pref = (ListPreference) fragment.findPreference(pref_security_level);
					// The returned number is used directly as the list index, while
					// onPreferenceChange sends the parsed entry value minus one.
					pref.setValueIndex(iVal);

					String sVal = InvokeIntentsUtils
							.invokeIntentActionGetLanguage(peigLib2Launcher);
					System.out.println("pref_app_language = " + sVal);
					ListPreference pref1 = ((ListPreference) fragment.findPreference(pref_app_language));
					String[] langs = getResources().getStringArray(
							R.array.prefSetupLangDisValues);
					// Matches ignoring case and does not break, so the last match wins; with no
					// match the stored value is left as it was.
					for (int i = 0; i < langs.length; i++) {
						if (langs[i].equalsIgnoreCase(sVal)) {
							pref1.setValueIndex(i);
						}
					}
					sVal = InvokeIntentsUtils
							.invokeIntentActionGetName(peigLib2Launcher);
					System.out.println("pref_peig_name = " + sVal);
					((EditTextPreference) fragment.findPreference(pref_peig_name))
							.setSummary(sVal);
					((EditTextPreference) fragment.findPreference(pref_peig_name))
							.setText(sVal);

					iVal = InvokeIntentsUtils
							.invokeIntentActionGetColor(peigLib2Launcher);
					System.out.println("pref_peig_color = " + iVal);
					ListPreference pref2 = ((ListPreference) fragment.findPreference(pref_peig_color));
					String[] colors = getResources().getStringArray(
							R.array.prefSetupColorDisValues);
					// Each display value is parsed as hexadecimal and compared with the returned
					// int; for example "ff" parses to 255.
					for (int i = 0; i < colors.length; i++) {
						if (iVal == Integer.parseInt(colors[i].toLowerCase(),
								16)) {
							pref2.setValueIndex(i);
						}
					}
				}
				// Reached on both branches, so the dialog closes whether or not values were read.
				progressDialog.dismiss();
			}
		}, 500);
	}
	
	/**
	 * Declared static so the system can recreate it; it reaches the launcher and the
	 * enableSettings flag through getActivity().
	 */
	public static class MyPreferenceFragment extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// setViews looks up and casts each key, so the XML must define all five with the
			// matching preference types.
			addPreferencesFromResource(R.xml.preferences);
			setViews();
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(TAG, ".onPreferenceChange, preference = " + preference.getKey()
					+ ", new value = " + newValue);
			// Each key is checked separately; returning true at the end lets the framework persist
			// the new value after it has been forwarded.
			if (preference.getKey().equals(setup_activate_switch)) {
				// A checkbox delivers a Boolean, so its string form is compared with "true".
				boolean b = newValue.toString()
						.equals(Boolean.TRUE.toString());
				((CheckBoxPreference) findPreference(setup_activate_switch))
						.setChecked(b);
				InvokeIntentsUtils.invokeIntentActionSetSignIn(
						((SettingsActivity) getActivity()).peigLib2Launcher, b);
			}
			if (preference.getKey().equals(pref_security_level)) {
				ListPreference listPreference = (ListPreference) preference;
				listPreference.setValue(newValue.toString());
				// The entry value is parsed as an int and one is subtracted before sending; for
				// example "2" sends 1.
				int i = Integer.parseInt(newValue.toString());
				InvokeIntentsUtils.invokeIntentActionSetSecurityLevel(
						((SettingsActivity) getActivity()).peigLib2Launcher, (i - 1));
			}
			if (preference.getKey().equals(pref_app_language)) {
				ListPreference listPreference = (ListPreference) preference;
				// The chosen entry value's position selects the display value at the same
				// position, which is lowercased before it is sent.
				int index = listPreference.findIndexOfValue(newValue
						.toString());
				String[] langs = getResources().getStringArray(
						R.array.prefSetupLangDisValues);
				String s = langs[index].toLowerCase();
				InvokeIntentsUtils.invokeIntentActionSetLanguage(
						((SettingsActivity) getActivity()).peigLib2Launcher, s);
			}
			if (preference.getKey().equals(pref_peig_name)) {
				((EditTextPreference) preference).setSummary(newValue.toString());
				InvokeIntentsUtils.invokeIntentActionSetName(
						((SettingsActivity) getActivity()).peigLib2Launcher, newValue.toString());
			}
			if (preference.getKey().equals(pref_peig_color)) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(newValue
						.toString());
				String[] colors = getResources().getStringArray(
						R.array.prefSetupColorDisValues);
				// Converted from hexadecimal as when reading, so a display value "ff" sends 255.
				int i = Integer.parseInt(colors[index].toLowerCase(), 16);
				InvokeIntentsUtils.invokeIntentActionSetColor(
						((SettingsActivity) getActivity()).peigLib2Launcher, i);
			}
			return true;
		}

		/**
		 * Attaches this fragment as change listener and applies the activity's enableSettings flag
		 * to each preference; it is called from onCreate and again after the delayed check.
		 */
		private void setViews() {
			boolean enableSettings = ((SettingsActivity) getActivity()).enableSettings;
			((CheckBoxPreference) findPreference(setup_activate_switch))
					.setOnPreferenceChangeListener(this);
			((CheckBoxPreference) findPreference(setup_activate_switch))
					.setEnabled(enableSettings);
			((ListPreference) findPreference(pref_security_level))
					.setOnPreferenceChangeListener(this);
			((ListPreference) findPreference(pref_security_level))
					.setEnabled(enableSettings);
			((ListPreference) findPreference(pref_app_language))
					.setOnPreferenceChangeListener(this);
			((ListPreference) findPreference(pref_app_language))
					.setEnabled(enableSettings);
			((ListPreference) findPreference(pref_peig_color))
					.setOnPreferenceChangeListener(this);
			((ListPreference) findPreference(pref_peig_color))
					.setEnabled(enableSettings);

			((EditTextPreference) findPreference(pref_peig_name))
					.setOnPreferenceChangeListener(this);
			((EditTextPreference) findPreference(pref_peig_name))
					.setEnabled(enableSettings);

			((ListPreference) findPreference(pref_peig_color))
					.setOnPreferenceChangeListener(this);
			((ListPreference) findPreference(pref_peig_color))
					.setEnabled(enableSettings);
		}
	}

}
