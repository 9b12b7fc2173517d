package com.dralenia.peig.lib.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

/**
 * Definition for all possible names of Intent extras and action used as container for information to broadcast across application boundaries.
 * 
 */
public final class Intents {

	// static fields
	/** LogCat tag. */
	private static final String LOG_TAG = "Intents";

	/**
	 * Request codes share one int space with RESPONSE_RECEIVE, so new values must not collide with
	 * 1099.
	 */
	public static final int REQUEST_CODE_MARKET = 1000;
	public static final int REQUEST_CODE_CHECK_URI = 1010;
	public static final int REQUEST_CODE_START_URI = 1011;

	public static final int RESPONSE_RECEIVE = 1099;

	/** A package name of a application that acts like a client. */
	public static final String SELF_PACKAGE_NAME = "com.dralenia.peig.lib";
	/**
	 * Default target package used by the two-argument invokeViaUriScheme.
	 */
	public static final String PEIG_PACKAGE_NAME = "com.dralenia.peig";
	public static final String PEIG_SNAPSHOT_PACKAGE_NAME = "com.dralenia.peig.snapshot";

	public static final String ACTION_INVOKE_CALLBACK = SELF_PACKAGE_NAME
			+ ".intent.action.INVOKE";
	/**
	 * Callback action and permission are built from this library's package, so renaming it changes
	 * both strings.
	 */
	public static final String PERMISSION_CALLBACK = SELF_PACKAGE_NAME
			+ ".permission.SECURE";
	public static final String ACTION_RESTART = SELF_PACKAGE_NAME + ".intent.action.RESTART";

	/**
	 * The action and permission are derived from the Peig package name and must match what that
	 * application declares.
	 */
	public static final String ACTION_INVOKE = PEIG_PACKAGE_NAME + ".intent.action.INVOKE";
	public static final String PERMISSION_API = PEIG_PACKAGE_NAME + ".permission.SECURE";

	/**
	 * An extra field containing an instance of Messenger to receive responses.
	 */
	public static final String EXTRA_MESSENGER = "messenger";
	/** An extra field containing message identifier that expects a response. */
	public static final String EXTRA_MESSAGE_ID = "message_id";
	/**
	 * An extra field containing and ApiResponse object with information about
	 * a processing state.
	 */
	public static final String EXTRA_API_RESPONSE = "api_response";
	/** An extra field containing checked URI. */
	public static final String EXTRA_CHECKED_URI = "checked_uri";
	/**
	 * An extra field containing an action definition of client application.
	 */
	public static final String EXTRA_ACTION = "action";
	/**
	 * An extra field containing an action of client application used for the response.
	 */
	public static final String EXTRA_ACTION_RESPONSE = "action_response";
	/** An extra field containing a permission identifier for callback. */
	public static final String EXTRA_PERMISSION_CALLBACK = "permission_response";
	/**
	 * An extra field containing at which time intent was sent by client
	 * application.
	 */
	public static final String EXTRA_TIMESTAMP = "timestamp";
	/**
	 * An extra field containing an package name of application that sent intent
	 * to Peig Service.
	 */
	public static final String EXTRA_PACKAGE = "package";

	// static methods
	public static void dumpIntent(Intent intent) {
		// Null intents and intents without extras produce no output at all.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				Iterator<String> keys = extras.keySet().iterator();
				Log.e(LOG_TAG, "Dumping Intent start");
				while (keys.hasNext()) {
					String key = keys.next();
					// Each extra is logged at error level with its value's toString(), so
					// sensitive extras appear in the log.
					Log.e(LOG_TAG, "[" + key + "=" + extras.get(key) + "]");
				}
				Log.e(LOG_TAG, "Dumping Intent end");
			}
		}
	}
}
