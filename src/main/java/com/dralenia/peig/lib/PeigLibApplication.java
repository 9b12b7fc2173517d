package com.dralenia.peig.lib;

import android.app.Application;
import android.util.Log;

/**
 * A Android base application class of PEIG Library. This class maintains a static reference to an instance of Application class that started current process.
 * Can be referenced by global application object.
 * 
 */
public class PeigLibApplication extends Application {

	// static fields
	/** Logging */
	private static final String LOG_TAG = PeigLibApplication.class.getSimpleName();
	
	/**
	 * Current application instance that started process of this application.
	 */
	public static PeigLibApplication instance; 

	// constructors
	public PeigLibApplication() {
		
		// save application instance
		instance = this;
	}
    
    // implemented methods
    @Override
    public void onCreate() {
    	
    	// Logged before super.onCreate(), so the message appears even if base initialisation
    	// fails.
    	Log.d(LOG_TAG, ".onCreate");
    	
    	// The static instance is already set by the constructor, so it is usable before this call
    	// completes.
    	super.onCreate();
    }
}
