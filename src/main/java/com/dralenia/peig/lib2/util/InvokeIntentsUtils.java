/*
 * Typed wrappers over the inherited four-argument invokeIntentAction call. Getters pass null for
 * the extra key and the request, along with their action key from Intents; setters wrap their
 * value in a new ApiRequest sent under EXTRA_API_REQUEST. Every method casts the returned
 * ApiResponse data to its own return type, and no state is kept between calls.
 */
package com.dralenia.peig.lib2.util;

import com.dralenia.peig.api.IPeigLib2LauncherImpl;
import com.dralenia.peig.ui.service.ApiRequest;
import com.dralenia.peig.ui.service.ApiResponse;

public final class InvokeIntentsUtils extends com.dralenia.peig.lib.util.InvokeIntentsUtils {
	/**
	 * Protected so the class is not created from outside; every member here is static.
	 */
	protected InvokeIntentsUtils() {}

	// --------------------------------------------------------------------
	//	APPLICATION
	// --------------------------------------------------------------------
	public static boolean invokeIntentAction(IPeigLib2LauncherImpl peigLib2Launcher) {
		// Passes no action key. The response data must be a Boolean: a null value throws
		// NullPointerException on unboxing, and another type throws ClassCastException.
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, null, null, null);
		return (Boolean) apiResponse.getData();
	}

	public static boolean invokeIntentActionGetSignIn(IPeigLib2LauncherImpl peigLib2Launcher) {
		// Getters share this shape: a null extra key, a null request, and only the action key
		// selects what is read.
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, null, null, Intents.EXTRA_ACTION_GET_SIGN_IN);
		return (Boolean) apiResponse.getData();
	}

	public static boolean invokeIntentActionSetSignIn(IPeigLib2LauncherImpl peigLib2Launcher, boolean signIn) {
		ApiRequest request = new ApiRequest();
		// The setting travels as the request's data, and the Boolean in the reply is returned
		// unchanged.
		request.setData(new Boolean(signIn));
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, Intents.EXTRA_API_REQUEST, request, Intents.EXTRA_ACTION_SET_SIGN_IN);
		return (Boolean) apiResponse.getData();
	}

	public static int invokeIntentActionGetSecurityLevel(IPeigLib2LauncherImpl peigLib2Launcher) {
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, null, null, Intents.EXTRA_ACTION_GET_SECURITY_LEVEL);
		// Data is cast to Integer and then unboxed, so data 3 yields 3 while null throws.
		return (Integer) apiResponse.getData();
	}

	public static boolean invokeIntentActionSetSecurityLevel(IPeigLib2LauncherImpl peigLib2Launcher, int securityLevel) {
		ApiRequest request = new ApiRequest();
		request.setData(new Integer(securityLevel));
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, Intents.EXTRA_API_REQUEST, request, Intents.EXTRA_ACTION_SET_SECURITY_LEVEL);
		return (Boolean) apiResponse.getData();
	}

	public static String invokeIntentActionGetLanguage(IPeigLib2LauncherImpl peigLib2Launcher) {
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, null, null, Intents.EXTRA_ACTION_GET_LANGUAGE);
		// Unlike the boolean and int getters, a null data value comes back as a null String
		// instead of throwing.
		return (String) apiResponse.getData();
	}

	public static boolean invokeIntentActionSetLanguage(IPeigLib2LauncherImpl peigLib2Launcher, String language) {
		ApiRequest request = new ApiRequest();
		request.setData(language);
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, Intents.EXTRA_API_REQUEST, request, Intents.EXTRA_ACTION_SET_LANGUAGE);
		return (Boolean) apiResponse.getData();
	}

	public static String invokeIntentActionGetName(IPeigLib2LauncherImpl peigLib2Launcher) {
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, null, null, Intents.EXTRA_ACTION_GET_NAME);
		return (String) apiResponse.getData();
	}

	public static boolean invokeIntentActionSetName(IPeigLib2LauncherImpl peigLib2Launcher, String name) {
		ApiRequest request = new ApiRequest();
		request.setData(name);
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, Intents.EXTRA_API_REQUEST, request, Intents.EXTRA_ACTION_SET_NAME);
		return (Boolean) apiResponse.getData();
	}

	public static int invokeIntentActionGetColor(IPeigLib2LauncherImpl peigLib2Launcher) {
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, null, null, Intents.EXTRA_ACTION_GET_COLOR);
		return (Integer) apiResponse.getData();
	}

	public static boolean invokeIntentActionSetColor(IPeigLib2LauncherImpl peigLib2Launcher, int color) {
		ApiRequest request = new ApiRequest();
		// Same pattern as the security-level setter: the int is boxed into the request and the
		// reply is read as a Boolean.
		request.setData(new Integer(color));
		ApiResponse apiResponse = invokeIntentAction(peigLib2Launcher, Intents.EXTRA_API_REQUEST, request, Intents.EXTRA_ACTION_SET_COLOR);
		return (Boolean) apiResponse.getData();
	}
}
