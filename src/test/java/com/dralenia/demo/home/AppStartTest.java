/*
 * Tests app start-up on the application that DemoHomeTestBase prepares. SelfInvokeService must be
 * started, do its work once per run and be started again after it is destroyed. The main screen
 * must show its title and a two-item menu whose first item opens the settings. The authenticate
 * endpoint must be the configured endpoint followed by its path.
 */
package com.dralenia.demo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dralenia.demo.home.activity.MainActivity;
import com.dralenia.demo.home.activity.SettingsActivity;
import com.dralenia.peig.lib.service.SelfInvokeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends DemoHomeTestBase {

	private Intent nextSelfInvokeService() {
		// Runs queued main-looper tasks first, so a service start posted there is already recorded
		// when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(SelfInvokeService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void startRunsSelfInvokeServiceAndRestartsItWhenDestroyed() throws Exception {
		ServiceController<SelfInvokeService> service = Robolectric.buildService(SelfInvokeService.class,
				nextSelfInvokeService()).create().startCommand(0, 1);
		await(() -> ShadowLog.getLogsForTag("SelfInvokeService").stream()
				.anyMatch(log -> log.msg.equals("DO SOMETHING")));
		// A second start command while the first run is going must not log a second DO SOMETHING;
		// the 100 ms sleep gives any second run time to log before the count.
		service.startCommand(0, 2);
		Thread.sleep(100);
		assertEquals(1, ShadowLog.getLogsForTag("SelfInvokeService").stream()
				.filter(log -> log.msg.equals("DO SOMETHING")).count());

		// Destroying the service must make the app start it again, which nextSelfInvokeService
		// checks.
		service.destroy();
		nextSelfInvokeService();
	}

	@Test
	public void mainScreenShowsTitleAndMenuThatOpensSettings() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(app.getString(R.string.title_home), activity.getSupportActionBar().getTitle());

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu((android.view.Menu) menu);
		assertEquals(2, menu.size());
		assertEquals(app.getString(R.string.menu_settings_peig), menu.getItem(0).getTitle());
		assertEquals(app.getString(R.string.menu_remote_management), menu.getItem(1).getTitle());
		assertNotNull(menu.getItem(0).getIcon());
		assertNotNull(menu.getItem(1).getIcon());

		((RoboMenuItem) menu.getItem(0)).click();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void endpointAuthenticateIsEndpointAndPath() {
		String path = app.getString(com.dralenia.peig.lib2.R.string.path_authenticate);
		assertTrue(path.length() > 0);
		assertEquals(endpoint() + path, app.getUrlMapping().getEndpointAuthenticate());
	}
}
