package com.dralenia.peig.api;

/**
 * Callback to the user of the library: told the result of each package and action check.
 */
public interface ApiCallbackInterface {
	/**
	 * Called once per check with its outcome; a single method, so lambdas fit.
	 */
	public void onActionFinished(ApiCallbackEnum action);
}
