/*
 * START of DemoHome in its host here, Robolectric (run by `mvn test -Dtest=DemoHomeStart`, not by the
 * test command): starts the server and companion stand-ins, lets Robolectric create the application
 * from the manifest, launches MainActivity and prints what its screen shows.
 */
package com.dralenia.demo.home.stubs;

import android.app.Application;

import com.dralenia.demo.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class DemoHomeStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServerStandIn server = new ServerStandIn(app);
		server.add(ServerStandIn.instance("7f3c1e52", "My phone", true, true, "ic_peig_phone", "1.0.4", "104"));
		server.add(ServerStandIn.instance("0b9d44aa", "Old tablet", false, false, "ic_peig_phone", "1.0.2", "102"));
		CompanionStandIn companion = new CompanionStandIn(app).give(true, 1, "en", "My phone", 0x00FF00);

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu((android.view.Menu) menu);
		System.out.println("application: " + app.getClass().getName());
		System.out.println("title: " + activity.getSupportActionBar().getTitle());
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle());
		}
		companion.quit();
		server.stop();
	}
}
