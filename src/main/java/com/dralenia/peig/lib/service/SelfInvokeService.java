package com.dralenia.peig.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dralenia.peig.lib.util.Intents;

/**
 * An service for client to check a life of long running service.
 *
 */
public class SelfInvokeService extends Service {

	// static fields
	/** Logging */
	private static final String LOG_TAG = SelfInvokeService.class.getSimpleName();
	
	// fields
	private Thread backgroundThread;
	private Context context;
	private boolean isRunning;

	/**
	 * One runnable per service instance; its intent field is filled on the first start command
	 * only.
	 */
	private InternalRunnable myTask = new InternalRunnable();

	// implemented methods
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		this.context = this;
		this.isRunning = false;
		// A Thread can be started only once, so it is created here and started at most once per
		// service instance.
		this.backgroundThread = new Thread(myTask);
	}

	@Override
	public void onDestroy() {
		// Clears the flag but does not stop the background thread; run() does not check it.
		this.isRunning = false;

		// send broadcast action to self restarting
		Intent intent = new Intent(Intents.ACTION_RESTART);
		// Destroying the service broadcasts ACTION_RESTART so a receiver can start it again.
		sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands are ignored while running, which prevents a second start() that
		// would throw IllegalThreadStateException.
		if (!this.isRunning) {
			Log.d(LOG_TAG, "onStartCommand: " + intent);

			this.isRunning = true;
			this.myTask.intent = intent;
			this.backgroundThread.start();
		}

		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent.
		return START_STICKY;
	}

	// nested classes

	private class InternalRunnable implements Runnable {
		private Intent intent;

		@Override
		public void run() {
			// do something
			Log.d(LOG_TAG, "DO SOMETHING");
		}
	}
}
