/*
 * STAND-IN for the companion authenticator app com.dralenia.peig, which cannot be had here.
 * Robolectric records but never runs another package's service or activity, so this does the host's
 * part: it makes com.dralenia.peig an installed package with its login activity, and on its own
 * thread answers the started intents addressed to it through the Messenger they carry. It keeps the
 * five settings, keyed by lib2's get actions; its login opens the URL it is given (over HTTP, at the
 * server) and answers the check URL that the server gives back, or false.
 */
package com.dralenia.demo.home.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.dralenia.peig.lib.util.Intents;
import com.dralenia.peig.lib2.Result;
import com.dralenia.peig.ui.service.ApiRequest;
import com.dralenia.peig.ui.service.ApiResponse;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompanionStandIn extends Thread {

	public static final String LOGIN_ACTIVITY = "com.dralenia.peig.ui.peig.activity.PeigLoginActivity";

	/** The settings, keyed by lib2 Intents.EXTRA_ACTION_GET_*. */
	public final Map<String, Object> settings = new ConcurrentHashMap<String, Object>();
	/** The URLs its login was opened with. */
	public final List<String> logins = new CopyOnWriteArrayList<String>();

	private final Application app;
	private final Set<Intent> answered = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
	private volatile boolean running = true;

	/** Installs the companion app and starts answering. */
	public CompanionStandIn(Application app) {
		this.app = app;
		ActivityInfo login = new ActivityInfo();
		login.packageName = Intents.PEIG_PACKAGE_NAME;
		login.name = LOGIN_ACTIVITY;
		login.exported = true;
		PackageInfo info = new PackageInfo();
		info.packageName = Intents.PEIG_PACKAGE_NAME;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = Intents.PEIG_PACKAGE_NAME;
		login.applicationInfo = info.applicationInfo;
		info.activities = new ActivityInfo[] { login };
		shadowOf(app.getPackageManager()).installPackage(info);
		setDaemon(true);
		start();
	}

	/** Gives it the five settings it keeps. */
	public CompanionStandIn give(boolean signIn, int level, String language, String name, int color) {
		settings.put(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_SIGN_IN, signIn);
		settings.put(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_SECURITY_LEVEL, level);
		settings.put(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_LANGUAGE, language);
		settings.put(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_NAME, name);
		settings.put(com.dralenia.peig.lib2.util.Intents.EXTRA_ACTION_GET_COLOR, color);
		return this;
	}

	public void quit() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			try {
				for (Intent intent : shadowOf(app).getAllStartedServices()) {
					if (isForCompanion(intent) && answered.add(intent)) {
						answer(intent, serve(intent));
					}
				}
				Intent activity = shadowOf(app).peekNextStartedActivity();
				if (isForCompanion(activity) && answered.add(activity)) {
					shadowOf(app).getNextStartedActivity();
					logins.add(activity.getDataString());
					answer(activity, login(activity.getDataString()));
				}
			} catch (Exception exc) {
				// the started lists changed while read: look again
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException exc) {
				return;
			}
		}
	}

	private static boolean isForCompanion(Intent intent) {
		ComponentName component = intent == null ? null : intent.getComponent();
		return component != null && Intents.PEIG_PACKAGE_NAME.equals(component.getPackageName());
	}

	private Object serve(Intent request) {
		String action = request.getStringExtra(Intents.EXTRA_ACTION);
		if (action == null) {
			return Boolean.TRUE;
		}
		if (action.contains("_set_")) {
			ApiRequest apiRequest = request.getParcelableExtra(com.dralenia.peig.lib2.util.Intents.EXTRA_API_REQUEST);
			settings.put(action.replace("_set_", "_get_"), apiRequest.getData());
			return Boolean.TRUE;
		}
		return settings.get(action);
	}

	private static Object login(String url) {
		try (InputStream in = new URL(url).openStream()) {
			Result result = new Result(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return result.isOK() ? result.getData() : Boolean.FALSE;
		} catch (Exception exc) {
			return Boolean.FALSE;
		}
	}

	private static void answer(Intent request, Object data) throws Exception {
		ApiResponse response = new ApiResponse();
		response.setData(data);
		Bundle bundle = new Bundle();
		bundle.putInt(Intents.EXTRA_MESSAGE_ID, request.getIntExtra(Intents.EXTRA_MESSAGE_ID, -1));
		bundle.putParcelable(Intents.EXTRA_API_RESPONSE, response);
		Message msg = Message.obtain(null, Intents.RESPONSE_RECEIVE);
		msg.setData(bundle);
		((Messenger) request.getParcelableExtra(Intents.EXTRA_MESSENGER)).send(msg);
	}
}
