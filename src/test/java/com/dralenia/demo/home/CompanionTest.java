/*
 * Tests how the library talks to the Peig companion, with CompanionStandIn installing that package
 * and answering, on its own thread, the intents addressed to it. Settings tests check that the
 * screen reads its values from the companion and stays disabled without it. They also check that
 * changes are sent back and that leaving early stops the load. Other tests cover the package and
 * action checks with their callback events, the login that startAuth opens and the InvokeActivity
 * URI check. The rest cover the false answer of a silent installed package and how
 * MessengerHandler matches responses to identifiers.
 */
package com.dralenia.demo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.dralenia.demo.home.activity.SettingsActivity;
import com.dralenia.demo.home.stubs.CompanionStandIn;
import com.dralenia.peig.api.ApiCallbackEnum;
import com.dralenia.peig.api.IPeigLib2LauncherImpl;
import com.dralenia.peig.lib.activity.InvokeActivity;
import com.dralenia.peig.lib.service.MessengerHandler;
import com.dralenia.peig.lib.util.Intents;
import com.dralenia.peig.lib2.Result;
import com.dralenia.peig.ui.service.ApiResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class CompanionTest extends DemoHomeTestBase {

	/**
	 * Keys in the order of the five values give() takes: sign-in, security level, language, name,
	 * colour; tests index this array by that order.
	 */
	private static final String[] KEYS = { "setup_activate_switch", "pref_security_level", "pref_app_language",
			"pref_peig_name", "pref_peig_color" };

	private PreferenceFragment openSettings() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		// Idles the main looper for 500 ms so the settings load can finish before the fragment is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static void change(PreferenceFragment fragment, String key, Object value) {
		Preference preference = fragment.findPreference(key);
		// Calls the preference's own change listener, the path by which
		// settingChangesAreSentToTheCompanion expects new values to reach the companion.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void settingsShowTheCompanionsValues() {
		companion = new CompanionStandIn(app).give(true, 2, "de", "Work phone", 0x0000FF);
		PreferenceFragment fragment = openSettings();

		for (String key : KEYS) {
			assertTrue(key, fragment.findPreference(key).isEnabled());
		}
		assertTrue(((CheckBoxPreference) fragment.findPreference(KEYS[0])).isChecked());
		// The list value is the level plus one: level 2 shows as "3", just as choosing "1" below
		// sends level 0.
		assertEquals("3", ((ListPreference) fragment.findPreference(KEYS[1])).getValue());
		assertEquals("DE", ((ListPreference) fragment.findPreference(KEYS[2])).getEntry());
		EditTextPreference name = (EditTextPreference) fragment.findPreference(KEYS[3]);
		assertEquals("Work phone", name.getText());
		assertEquals("Work phone", name.getSummary());
		assertEquals("0000FF", ((ListPreference) fragment.findPreference(KEYS[4])).getEntry());
	}

	@Test
	public void settingsStayDisabledWithoutCompanion() {
		PreferenceFragment fragment = openSettings();
		for (String key : KEYS) {
			assertFalse(key, fragment.findPreference(key).isEnabled());
		}
		// No service in the companion package may be started while it is not installed.
		for (Intent service : shadowOf(app).getAllStartedServices()) {
			assertFalse(service.getComponent().getPackageName().equals(Intents.PEIG_PACKAGE_NAME));
		}
	}

	@Test
	public void leavingSettingsBeforeTheyLoadStopsTheLoad() {
		// The activity is taken through pause, stop and destroy straight after setup; after the
		// looper idles, its latest dialog must no longer be showing.
		Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingChangesAreSentToTheCompanion() {
		companion = new CompanionStandIn(app).give(true, 2, "de", "Work phone", 0x0000FF);
		PreferenceFragment fragment = openSettings();
		// Each change reaches the companion as a set action, which CompanionStandIn stores under
		// the matching get key read by the asserts below.
		change(fragment, KEYS[0], false);
		change(fragment, KEYS[1], "1");
		change(fragment, KEYS[2], "2");
		change(fragment, KEYS[3], "Home");
		change(fragment, KEYS[4], "3");

		assertEquals(false, companion.settings.get(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_SIGN_IN));
		assertEquals(0, companion.settings.get(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_SECURITY_LEVEL));
		// List value "2" is sent as language "sk" and "3" as colour 0xFFA500, so the screen sends
		// what the chosen position stands for, not the position.
		assertEquals("sk", companion.settings.get(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_LANGUAGE));
		assertEquals("Home", companion.settings.get(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_NAME));
		assertEquals(0xFFA500, companion.settings.get(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_COLOR));
		assertEquals("Home", fragment.findPreference(KEYS[3]).getSummary());
	}

	@Test
	public void packageAndActionChecksReportToTheCallback() {
		List<ApiCallbackEnum> events = new ArrayList<ApiCallbackEnum>();
		// events::add records each ApiCallbackEnum in order: both checks fail before the package
		// is installed and pass after it.
		IPeigLib2LauncherImpl launcher = new IPeigLib2LauncherImpl(app, events::add);
		assertFalse(launcher.checkPeigPackageName());
		assertNull(launcher.getTargetPeigPackageName());
		assertFalse(launcher.checkRegisteredAction());

		companion = new CompanionStandIn(app);
		assertTrue(launcher.checkPeigPackageName());
		assertEquals(Intents.PEIG_PACKAGE_NAME, launcher.getTargetPeigPackageName());
		assertTrue(launcher.checkRegisteredAction());
		assertEquals(List.of(ApiCallbackEnum.PEIG_NOT_INSTALLED, ApiCallbackEnum.ACTION_NOT_REGISTERED,
				ApiCallbackEnum.PEIG_IS_INSTALLED, ApiCallbackEnum.ACTION_IS_REGISTERED), events);
	}

	@Test
	public void startAuthOpensCompanionLoginAndHandsOnItsAnswer() throws Exception {
		startStandIns();
		// Reads the server's authenticate answer directly to obtain the redirect URL that the
		// login is opened with.
		String redirect = new Result(read(app.getUrlMapping().getEndpointAuthenticate())).getUriData().getRedirectUrl();
		AtomicReference<String> answer = new AtomicReference<String>();
		app.getPeigAPI().setOnFinishAuthenticationListener(answer::set);

		app.getPeigAPI().startAuth(redirect, true);
		// With true, startAuth appends &eqr=1 to the URL the companion login opens; the
		// companion's answer, the check URL with an authKey, reaches the listener.
		assertEquals(List.of(redirect + "&eqr=1"), companion.logins);
		assertTrue(answer.get().contains(app.getString(R.string.path_authenticate_check) + "?authKey="));
	}

	@Test
	public void invokeActivityAnswersWhetherTheCompanionLoginResolves() throws Exception {
		// First pass without the companion, second with it; each answer must equal whether the
		// login activity resolves.
		for (boolean installed : new boolean[] { false, true }) {
			if (installed) {
				companion = new CompanionStandIn(app);
			}
			AtomicReference<Boolean> answer = new AtomicReference<Boolean>();
			// invokeUriScheme blocks until its response arrives, so it runs on its own thread
			// while this one runs the started InvokeActivity.
			Thread caller = new Thread(() -> answer.set(
					com.dralenia.peig.lib.util.InvokeIntentsUtils.invokeUriScheme(app.getPeigAPI())));
			caller.start();
			await(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(Intents.REQUEST_CODE_CHECK_URI, intent.getIntExtra(Intents.EXTRA_ACTION, 0));
			assertTrue(Robolectric.buildActivity(InvokeActivity.class, intent).create().get().isFinishing());
			caller.join(5000);
			assertEquals(installed, answer.get());
		}
		// With the companion installed this returns true and leaves an InvokeActivity start
		// behind, which must also finish at once.
		assertTrue(app.getPeigAPI().checkRegisteredScheme());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(InvokeActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(InvokeActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void silentCompanionGivesTheFalseResponseOfTheTimeout() {
		// Installs only the package with nothing answering, so the action check gets no reply and
		// gives its timeout result, false.
		PackageInfo info = new PackageInfo();
		info.packageName = Intents.PEIG_PACKAGE_NAME;
		shadowOf(app.getPackageManager()).installPackage(info);
		assertFalse(app.getPeigAPI().checkRegisteredAction());
	}

	@Test
	public void responseReachesOnlyTheCallerWaitingForItsId() throws Exception {
		MessengerHandler messengerHandler = app.getPeigAPI().getMessengerHandler();
		// Responses are sent out of order, 2 then 1; waitForResponse(1) must take only its own and
		// leave 2 for the next call.
		for (int id : new int[] { 2, 1 }) {
			ApiResponse response = new ApiResponse();
			response.setData("answer " + id);
			Message msg = Message.obtain(null, Intents.RESPONSE_RECEIVE);
			msg.getData().putInt(Intents.EXTRA_MESSAGE_ID, id);
			msg.getData().putParcelable(Intents.EXTRA_API_RESPONSE, response);
			messengerHandler.getMessenger().send(msg);
		}
		assertEquals("answer 1", messengerHandler.waitForResponse(1).getData());
		assertEquals("answer 2", messengerHandler.waitForResponse(2).getData());
	}
}
