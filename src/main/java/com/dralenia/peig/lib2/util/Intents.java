/*
 * Constants naming the packages, the callback intent action, the request extra key and the get/set
 * action keys used by the invoke helpers.
 */
package com.dralenia.peig.lib2.util;

public final class Intents {

	private static final String LOG_TAG = Intents.class.getSimpleName();

	public static final String PEIG_PACKAGE_NAME = "com.dralenia.peig";
	public static final String SELF_PACKAGE_NAME = "com.dralenia.peig.lib2";

	/**
	 * Derived from SELF_PACKAGE_NAME, giving com.dralenia.peig.lib2.intent.action.INVOKE.
	 */
	public static final String ACTION_INVOKE_CALLBACK = Intents.SELF_PACKAGE_NAME + ".intent.action.INVOKE";

	/**
	 * Key for the request object; only setter calls send one.
	 */
	public static final String EXTRA_API_REQUEST = "api_request";

	/**
	 * Five get/set pairs follow, one per setting, and each is passed as the action key.
	 */
	public static final String EXTRA_ACTION_GET_SIGN_IN = "extra_action_get_sign_in";
	public static final String EXTRA_ACTION_SET_SIGN_IN = "extra_action_set_sign_in";
	public static final String EXTRA_ACTION_GET_SECURITY_LEVEL = "extra_action_get_security_level";
	public static final String EXTRA_ACTION_SET_SECURITY_LEVEL = "extra_action_set_security_level";
	public static final String EXTRA_ACTION_GET_LANGUAGE = "extra_action_get_language";
	public static final String EXTRA_ACTION_SET_LANGUAGE = "extra_action_set_language";
	public static final String EXTRA_ACTION_GET_NAME = "extra_action_get_name";
	public static final String EXTRA_ACTION_SET_NAME = "extra_action_set_name";
	public static final String EXTRA_ACTION_GET_COLOR = "extra_action_get_color";
	public static final String EXTRA_ACTION_SET_COLOR = "extra_action_set_color";

}
