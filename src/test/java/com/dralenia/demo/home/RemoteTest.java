/*
 * Tests remote management of Peig instances against ServerStandIn and CompanionStandIn. They cover
 * the single sign-in before the list opens and the path without the companion. The list rows and
 * their status toggle, revoking, raw POST and GET calls and the network error are tested too, as
 * are Result parsing and parcelling. Requests go through getPeigAPI with the base handler, and
 * awaitResult collects each answer.
 */
package com.dralenia.demo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.demo.home.activity.MainActivity;
import com.dralenia.demo.home.activity.PeigIdsListActivity;
import com.dralenia.demo.home.stubs.ServerStandIn;
import com.dralenia.peig.lib2.Result;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;


public class RemoteTest extends DemoHomeTestBase {

	/**
	 * Builds the options menu afresh and clicks its second item, the remote management entry.
	 */
	private void clickRemoteManagement(MainActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu((android.view.Menu) menu);
		((RoboMenuItem) menu.getItem(1)).click();
	}

	private Result readMyPeigIds() throws Exception {
		app.getPeigAPI().readMyPeigIds(endpoint(), handler);
		return awaitResult();
	}

	private PeigIdsListActivity openList() throws Exception {
		Intent intent = new Intent(app, PeigIdsListActivity.class);
		// The list activity reads the Result from this extra; without it, it shows the empty text.
		intent.putExtra(PeigIdsListActivity.EXTRA_RESULT, readMyPeigIds());
		return Robolectric.buildActivity(PeigIdsListActivity.class, intent).setup().get();
	}

	private static int statusIcon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.image_status)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void remoteManagementSignsInOnceThenOpensTheList() throws Exception {
		startStandIns();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Two rounds: the first signs in through the companion and the second must reuse that, so
		// the login count stays 1 after both.
		for (int read = 0; read < 2; read++) {
			clickRemoteManagement(activity);
			await(() -> shadowOf(app).peekNextStartedActivity() != null && PeigIdsListActivity.class.getName()
					.equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
			Result result = shadowOf(app).getNextStartedActivity().getParcelableExtra(PeigIdsListActivity.EXTRA_RESULT);
			assertTrue(result.isOK());
			assertEquals("id-1", result.getPeigData().getValues()[0].getPeigId());
			assertEquals(2, result.getPeigData().getValues().length);
			assertEquals(1, companion.logins.size());
		}
	}

	@Test
	public void signInWithoutCompanionGivesPniAndNoList() throws Exception {
		server = new ServerStandIn(app);
		app.getPeigAPI().draleniaAuthentication(endpoint(), handler);
		assertTrue(awaitResult().peigNotInstalled());

		clickRemoteManagement(Robolectric.setupActivity(MainActivity.class));
		// Without the companion two dialogs have been shown, the latest is closed, and no activity
		// is started.
		await(() -> ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void listRowsShowEachInstance() throws Exception {
		startStandIns();
		server.add(ServerStandIn.instance("id-3", "Old phone", false, false, "no_such_picture", "0.9", "90"));
		signIn();
		ListView list = (ListView) openList().findViewById(R.id.list);
		// id-1 is active, id-2 inactive but logged in, id-3 neither; only the active row is green,
		// and the status icons are done, account box and block.
		int[] colors = { R.color.green, R.color.red, R.color.red };
		int[] icons = { R.drawable.ic_done, R.drawable.ic_account_box, R.drawable.ic_block };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(app.getResources().getColor(colors[i]), ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
			assertEquals("id-" + (i + 1), ((TextView) row.findViewById(R.id.uuid)).getText().toString());
			assertEquals(icons[i], statusIcon(row));
			// id-3's picture name matches no drawable, and its row then has no icon.
			assertEquals(i < 2, ((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
		}
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Phone", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("1.0.4", ((TextView) row.findViewById(R.id.build_version)).getText().toString());
		// The build number is shown inside square brackets.
		assertEquals("[104]", ((TextView) row.findViewById(R.id.build_number)).getText().toString());
		assertEquals(R.drawable.ic_peig_phone,
				shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		PeigIdsListActivity empty = Robolectric.setupActivity(PeigIdsListActivity.class);
		assertEquals(app.getString(R.string.empty), ((TextView) empty.findViewById(R.id.textview)).getText().toString());
	}

	@Test
	public void tappingTheStatusIconTogglesTheInstance() throws Exception {
		startStandIns();
		signIn();
		ListView list = (ListView) openList().findViewById(R.id.list);
		// Row 0's view is passed as the recycled view for row 1, the inactive id-2, whose status
		// icon must not keep a click listener.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertFalse(recycled.findViewById(R.id.image_status).hasOnClickListeners());
		// The first tap deactivates id-1 (icon block, server flag false), the second reactivates
		// it (icon done, flag true); each waits for the redrawn row.
		for (int icon : new int[] { R.drawable.ic_block, R.drawable.ic_done }) {
			list.getAdapter().getView(0, null, list).findViewById(R.id.image_status).performClick();
			await(() -> statusIcon(list.getAdapter().getView(0, null, list)) == icon);
			assertEquals(icon == R.drawable.ic_done, server.instances.get("id-1").optBoolean("peigIsActive"));
		}
	}

	@Test
	public void revokeRemovesTheInstance() throws Exception {
		startStandIns();
		signIn();
		app.getPeigAPI().revokeMyPeig(endpoint(), "id-1", handler);
		assertTrue(awaitResult().isOK());
		// Revoking id-1 must leave only id-2 on the server's list.
		Result.PeigInstanceData[] values = readMyPeigIds().getPeigData().getValues();
		assertEquals(1, values.length);
		assertEquals("id-2", values[0].getPeigId());
	}

	@Test
	public void postReachesTheServerAndItsAnswerTheHandler() throws Exception {
		startStandIns();
		app.getPeigAPI().draleniaFullOperationPost(endpoint(), app.getString(R.string.path_my_peig_ids), null, handler);
		// Before sign-in the server answers the list path with a logout result.
		assertTrue(awaitResult().isLogout());
		signIn();
		app.getPeigAPI().draleniaFullOperationPost(endpoint(), app.getString(R.string.path_my_peig_ids), null, handler);
		assertEquals(2, awaitResult().getPeigData().getValues().length);
	}

	@Test
	public void getSendsItsParametersAndHandsOnEveryAnswer() throws Exception {
		server = new ServerStandIn(app);
		Uri redirect = Uri.parse(new Result(read(app.getUrlMapping().getEndpointAuthenticate())).getUriData().getRedirectUrl());
		// Sends the authId from the server's redirect URL as a GET parameter; the answer carries
		// the check URL with an authKey.
		app.getPeigAPI().draleniaFullOperationGet(endpoint(), app.getString(R.string.path_authenticate),
				new RequestParams("authId", redirect.getQueryParameter("authId")), handler);
		assertTrue(awaitResult().getData().contains("?authKey="));

		app.getPeigAPI().draleniaFullOperationGet(endpoint(), app.getString(R.string.path_authenticate_check), null, handler);
		// An authKey that was never approved gives this exception text.
		assertEquals("authKey not approved", awaitResult().getException());

		// An HTTP server on a free port that answers 200 with an empty body; the handler must then
		// get data KO.
		HttpServer empty = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		try {
			app.getPeigAPI().draleniaFullOperationGet("http://localhost:" + empty.getAddress().getPort() + "/", "", null, handler);
			assertEquals("KO", awaitResult().getData());
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void unreachableServerGivesNetworkError() throws Exception {
		// No server is running in this test, so the request cannot connect.
		Result result = readMyPeigIds();
		assertTrue(result.isNetworkError());
		assertFalse(result.isOK());
	}

	@Test
	public void resultReadsTheServersAnswers() throws Exception {
		startStandIns();
		Result redirect = new Result(read(app.getUrlMapping().getEndpointAuthenticate()));
		assertTrue(redirect.isOK());
		assertTrue(redirect.containsRedirectUri());
		assertTrue(redirect.getUriData().getRedirectUrl().contains("authId="));

		Result logout = new Result(read(endpoint() + app.getString(R.string.path_my_peig_ids)));
		assertTrue(logout.isLogout());
		// A logout result must report none of the other states.
		assertFalse(logout.isOK() || logout.containsRedirectUri() || logout.peigNotInstalled() || logout.isNetworkError());
		assertNull(logout.getPeigData().getValues());

		Result badKey = new Result(read(endpoint() + app.getString(R.string.path_authenticate_check) + "?authKey=x"));
		assertFalse(badKey.isOK() || badKey.isLogout());
		assertTrue(badKey.isFactorOK());
		// The bad-key answer still counts as factor OK, while an exception reading statusLF = KO
		// does not.
		assertFalse(new Result("{\"status\":\"ERROR\",\"data\":\"\",\"exception\":\"statusLF = KO\",\"redirect\":\"\"}").isFactorOK());
		Result noData = new Result("{\"status\":\"ERROR\"}");
		assertFalse(noData.peigNotInstalled() || noData.isNetworkError());
		// peigDetectionTimeout is read from the data object of an OK answer.
		assertEquals(20, new Result("{\"status\":\"OK\",\"data\":{\"peigDetectionTimeout\":20}}").getUriData().getPeigDetectionTimeout());

		signIn();
		Result list = readMyPeigIds();
		// Round-trips the list Result through a Parcel (write, rewind to 0, read with CREATOR) and
		// checks that the nested instance data survives.
		Parcel parcel = Parcel.obtain();
		list.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Result copy = Result.CREATOR.createFromParcel(parcel);
		assertTrue(copy.isOK());
		Result.PeigInstanceData second = copy.getPeigData().getValues()[1];
		assertEquals("Tablet", second.getPeigIdName());
		assertTrue(second.isLoggedIn());
		assertFalse(second.isPeigActive());
		assertEquals("102", second.getPeigType().getBuildNumber());
		assertNotNull(second.getPeigTypePictureAdmin());
	}
}
