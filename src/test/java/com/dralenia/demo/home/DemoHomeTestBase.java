/*
 * Base of the Robolectric tests. Before each test it takes the app and creates a main-looper
 * Handler that adds each Result message to results; after each test it stops any companion or
 * server started. await polls a condition while idling the main looper, and awaitResult takes
 * results in arrival order. startStandIns and signIn set up the server, the companion and a
 * signed-in session.
 */
package com.dralenia.demo.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralenia.demo.home.stubs.CompanionStandIn;
import com.dralenia.demo.home.stubs.ServerStandIn;
import com.dralenia.peig.lib2.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The app as the host creates it, the stand-ins its tests start, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class DemoHomeTestBase {

	protected DemoHomeApplication app;
	protected CompanionStandIn companion;
	protected ServerStandIn server;
	/**
	 * Filled on the main looper and read from the test thread, hence a copy-on-write list.
	 */
	protected final List<Result> results = new CopyOnWriteArrayList<Result>();
	protected Handler handler;

	@Before
	public void createApp() {
		app = (DemoHomeApplication) RuntimeEnvironment.getApplication();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add((Result) msg.getData().getParcelable("result"));
			}
		};
	}

	@After
	public void stopStandIns() {
		if (companion != null) {
			companion.quit();
		}
		if (server != null) {
			server.stop();
		}
	}

	protected String endpoint() {
		return app.getString(R.string.endpoint);
	}

	/**
	 * Up to 500 rounds of idle plus a 20 ms sleep, about 10 s at most; the last assert fails the
	 * test if the condition never held.
	 */
	protected void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	protected Result awaitResult() throws InterruptedException {
		await(() -> !results.isEmpty());
		// Takes the oldest, so several queued results come out in the order the handler got them.
		return results.remove(0);
	}

	/** Server with two instances, companion installed. */
	protected void startStandIns() throws Exception {
		server = new ServerStandIn(app);
		server.add(ServerStandIn.instance("id-1", "Phone", true, false, "ic_peig_phone", "1.0.4", "104"));
		server.add(ServerStandIn.instance("id-2", "Tablet", false, true, "ic_peig_phone", "1.0.2", "102"));
		companion = new CompanionStandIn(app);
	}

	protected void signIn() throws Exception {
		app.getPeigAPI().draleniaAuthentication(endpoint(), handler);
		assertTrue(awaitResult().isOK());
	}

	protected static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
