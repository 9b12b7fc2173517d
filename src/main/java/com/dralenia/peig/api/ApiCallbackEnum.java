package com.dralenia.peig.api;

/**
 * Events that the launcher reports to its ApiCallbackInterface.
 */
public enum ApiCallbackEnum {
	/**
	 * Each check reports one of a pair: package installed or not, action registered or not.
	 */
	PEIG_IS_INSTALLED,
	PEIG_NOT_INSTALLED,
	ACTION_IS_REGISTERED,
	ACTION_NOT_REGISTERED
}
