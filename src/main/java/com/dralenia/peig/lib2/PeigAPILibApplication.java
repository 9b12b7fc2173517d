/*
 * Builds one PeigAPI for the application in onCreate, after base setup; getPeigAPI() returns null
 * before that.
 */
package com.dralenia.peig.lib2;

import com.dralenia.peig.lib.PeigLibApplication;

public class PeigAPILibApplication extends PeigLibApplication {

	protected PeigAPI peigAPI;

	@Override
	public void onCreate() {
		super.onCreate();
		peigAPI = new PeigAPI(this);
	}

	public PeigAPI getPeigAPI() {
		return peigAPI;
	}

}
