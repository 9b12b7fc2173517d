package com.dralenia.demo.home;

import com.dralenia.peig.lib2.PeigAPILibApplication;

/**
 * Main application implements holds state of shared data.
 */
public class DemoHomeApplication extends PeigAPILibApplication {

	// url mapping
	private URLMapping urlMapping;

	
	@Override
	public void onCreate() {
		super.onCreate();
		// Built after super.onCreate() so the base application is initialised first; stays null
		// until then.
		urlMapping = new URLMapping(this);
	}
	
	

	public URLMapping getUrlMapping() {
		return urlMapping;
	}
	
}
