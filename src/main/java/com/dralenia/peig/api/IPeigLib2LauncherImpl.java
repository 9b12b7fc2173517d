package com.dralenia.peig.api;

import android.app.Application;

/**
 * Launcher of the lib2 library, talking to the Peig client application.
 */
public class IPeigLib2LauncherImpl extends IPeigLibLauncher {

	/**
	 * Adds nothing to IPeigLibLauncher; all behaviour is the superclass's.
	 */
	public IPeigLib2LauncherImpl(Application context, ApiCallbackInterface callback) {
		super(context, callback);
	}
}
