package com.dralenia.peig.lib.util;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;

import com.dralenia.peig.api.IPeigLibLauncher;
import com.dralenia.peig.lib.activity.InvokeActivity;
import com.dralenia.peig.ui.service.ApiResponse;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class providing operations required by many intents.
 *
 */
public class InvokeIntentsUtils {

	// static fields
	/** Logging */
	private static final String LOG_TAG = "InvokeIntentsUtils";
	/** Global counter responsible for unique message identifiers generation. */
	private static final AtomicInteger sMessageIdGenerator = new AtomicInteger();

	// constructors
	protected InvokeIntentsUtils() {
	}

	// static methods
    /**
     * Check if on phone there is a Peig client application
     *
     * @return true if exists or false not
     */
    public static boolean invokeIntentAction(IPeigLibLauncher peigLibLauncher) {
        // Null extra, parcelable and action send only the standard header extras.
        ApiResponse apiResponse = InvokeIntentsUtils.invokeIntentAction(peigLibLauncher, null, null, null);
        // Unboxing throws NullPointerException if the response data is null; callers receive false
        // when no target package is configured.
        return (Boolean) apiResponse.getData();
    }
	/**
	 * Invokes Peig Service via intent.
	 *
	 * @param extra
	 *            an extra name to put into intent.
	 * @param parcelable
	 *            a parcelable object to put into extra field
	 * @param extraAction
	 *            a action to set into extra field
	 * @return an API response object with result of service invocation.
	 */
	protected static ApiResponse invokeIntentAction(IPeigLibLauncher peigLibLauncher, String extra, Parcelable parcelable,
			String extraAction) {

		ApiResponse response = new ApiResponse();
		// Each call takes a fresh id from the shared counter so concurrent responses can be
		// matched in waitForResponse.
		int messageId = sMessageIdGenerator.getAndIncrement();

		try {
			// get package to communicate with
			Intent intent = new Intent();
			intent.setAction(Intents.ACTION_INVOKE);
			
			String targetPeigPackageName = peigLibLauncher.getTargetPeigPackageName();
			// With no target package nothing is sent and data false is returned without waiting.
			if(targetPeigPackageName==null) {
				response.setData(new Boolean(false));
				return response;			
			}
			intent.setClassName(targetPeigPackageName,
				"com.dralenia.peig.service.InvokeIntentService");

			// set extras
			intent.putExtra(Intents.EXTRA_MESSAGE_ID, messageId);
			intent.putExtra(Intents.EXTRA_MESSENGER, peigLibLauncher.getMessengerHandler()
					.getMessenger());
			intent.putExtra(Intents.EXTRA_ACTION_RESPONSE,
					Intents.ACTION_INVOKE_CALLBACK);
			intent.putExtra(Intents.EXTRA_PERMISSION_CALLBACK,
					Intents.PERMISSION_CALLBACK);
			intent.putExtra(Intents.EXTRA_PACKAGE, peigLibLauncher.getApplication()
					.getPackageName());
			intent.putExtra(Intents.EXTRA_TIMESTAMP,
					String.valueOf(System.currentTimeMillis()));

			if (extraAction != null) {
				intent.putExtra(Intents.EXTRA_ACTION, extraAction);
			}

			// The custom extra is added only when both the name and the value are present.
			if (extra != null && parcelable != null) {
				intent.putExtra(extra, parcelable);
			}

			Log.d(LOG_TAG, "  #  " + intent.getExtras());

			// create task to handle request
			BroadcasterAsyncTask asyncTask = new BroadcasterAsyncTask();
			asyncTask.launcher = peigLibLauncher;
			asyncTask.intent = intent;

			// execute it
			executeTask(asyncTask);

			// wait for receiver
			response = peigLibLauncher.getMessengerHandler()
					.waitForResponse(messageId);

			// cancel sending new message uhless there is no response form user.
			asyncTask.cancelSendMessage();
			// The send flag is cleared before cancel so a late timeout does not post a second,
			// false response.
			asyncTask.cancel(true);

		} catch (Exception exc) {
			Log.e(LOG_TAG, "Exception during invoke receiver.", exc);
		}

		// If an exception occurs before waitForResponse, the fresh ApiResponse with unset data is
		// returned.
		return response;
	}


	/**
	 * Invokes InvokeActivity to check the URI scheme and receives
	 * result via the messenger.
	 *
	 * @return the boolean result of the invocation.
	 */
    public static boolean invokeUriScheme(IPeigLibLauncher peigLibLauncher) {
        int messageId = sMessageIdGenerator.getAndIncrement();
        ApiResponse response  = new ApiResponse();
		try {
			// create an InvokeActivity (only in library)
			Intent intent = new Intent(peigLibLauncher.getApplication(), InvokeActivity.class);
			// apply external Peig application to intent
			intent.addCategory("android.intent.action.VIEW");
			// NEW_TASK is required because the activity is started from an application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// set extras
			intent.putExtra(Intents.EXTRA_ACTION, Intents.REQUEST_CODE_CHECK_URI);
			intent.putExtra(Intents.EXTRA_MESSAGE_ID, messageId);
			intent.putExtra(Intents.EXTRA_MESSENGER, peigLibLauncher.getMessengerHandler()
                .getMessenger());
			intent.putExtra(Intents.EXTRA_TIMESTAMP, String.valueOf(System.currentTimeMillis()));

			Log.d(LOG_TAG, "  #  " + intent.getExtras());

			// create task to handle request
			UriAsyncTask asyncTask = new UriAsyncTask();
			asyncTask.launcher = peigLibLauncher;
			asyncTask.intent = intent;

			// execute it
			executeTask(asyncTask);

			// wait for receiver
			response = peigLibLauncher.getMessengerHandler()
				.waitForResponse(messageId);

			// cancel sending new message unless there is no response form user.
			asyncTask.cancelSendMessage();
			asyncTask.cancel(true);
		} catch (Exception exc) {
			Log.e(LOG_TAG, "Exception during invoke receiver.", exc);
		}

		// Null data makes this unboxing throw, because the cast sits outside the try block.
		return (Boolean)response.getData();
	}

	/**
	 * Invokes Peig client application via URI only.
	 *
	 * @param uri
	 *            an URI text containing host and parameters.
     * @return url return value of peig
	 */
	public static String invokeViaUriScheme(IPeigLibLauncher peigLibLauncher, String uri) {
        return invokeViaUriScheme(peigLibLauncher, uri, Intents.PEIG_PACKAGE_NAME);
	}



    /**
	 * Invokes Peig client application via URI with specific package name
	 * @param uri a URI to invoke with
	 * @param packageName a package name to invoke on
	 * @return result of Peig client application
	 */
	public static String invokeViaUriScheme(IPeigLibLauncher peigLibLauncher, String uri, String packageName) {
		int messageId = sMessageIdGenerator.getAndIncrement();
		ApiResponse response = new ApiResponse();

		try {
			// create an intent to invoke
			Intent intent = new Intent();
			// Uri.parse does not validate; a malformed URI is only rejected when the activity is
			// launched.
			intent.setData(Uri.parse(uri));
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(packageName, "com.dralenia.peig.ui.peig.activity.PeigLoginActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// set extras
			intent.putExtra(Intents.EXTRA_MESSAGE_ID, messageId);
			intent.putExtra(Intents.EXTRA_MESSENGER, peigLibLauncher.getMessengerHandler()
                .getMessenger());
			intent.putExtra(Intents.EXTRA_PACKAGE, peigLibLauncher.getApplication()
                .getPackageName());
			intent.putExtra(Intents.EXTRA_TIMESTAMP, String.valueOf(System.currentTimeMillis()));

			Log.d(LOG_TAG, "  #  " + intent.getExtras());

			// create task to handle request
			UriAsyncTask asyncTask = new UriAsyncTask();
			asyncTask.launcher = peigLibLauncher;
			asyncTask.intent = intent;

			// execute it
			executeTask(asyncTask);

			// wait for receiver
			response = peigLibLauncher.getMessengerHandler()
				.waitForResponse(messageId);

			// cancel sending new message unless there is no response form user.
			asyncTask.cancelSendMessage();
			asyncTask.cancel(true);

		} catch (Exception exc) {
			Log.e(LOG_TAG, "Exception during invoke receiver.", exc);
		}

		// A Boolean payload means failure or timeout and maps to null; any other payload must be a
		// String.
		return (response.getData() instanceof Boolean ? null : (String) response.getData());
	}

	/**
	 * Executes a task in AsyncTask in multiple-thread if possible.
	 *
	 * @param task
	 *            a asynchronous task to execute
	 */
	public static void executeTask(AsyncTask<String, Integer, String> task) {
		// execute via thread pool, or standard
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB /* 11 */) {
			// THREAD_POOL_EXECUTOR lets several waiting tasks run concurrently instead of queueing
			// on the serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

    public static void executeVoidTask(AsyncTask<Void, Void, Void> task) {
		// execute via thread pool, or standard
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB /* 11 */) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	// nested classes

	private static class ScheduledTask extends java.util.TimerTask {

		// fields
		private Waiter waiter;

		// constructors
		ScheduledTask(Waiter waiter) {
			this.waiter = waiter;
		}

		// implemented methods
		@Override
		public void run() {
			// wake the waiting thread once the timeout elapses
			waiter.postComplete();
		}
	}

	/**
	 * Waiter wakes threads waiting on its monitor once its timer expires; each instance fires at
	 * most once.
	 */
	private static class Waiter {

		// fields
		private java.util.Timer timer;

		// constructors
		Waiter(int timeMillis) {
			// Each Waiter creates its own Timer thread, which postComplete cancels after it fires.
			timer = new java.util.Timer();
			// schedule
			timer.schedule(new ScheduledTask(this), timeMillis);
		}

		// methods
		synchronized void postComplete() {
			Log.d(LOG_TAG, "Notify all...");

			// cancel timer
			timer.cancel();
			// notify all waiters
			notifyAll();
		}
	}

	/**
	 * Starts the service and, after five seconds, sends a false response unless the caller has
	 * cancelled it first.
	 */
	private static class BroadcasterAsyncTask extends AsyncTask<String, Integer, String> {

		// fields
		private IPeigLibLauncher launcher;
		private Intent intent;

		private boolean ableToSendMessage;

		// implemented methods
		@Override
		protected String doInBackground(String... param) {

			Log.d(LOG_TAG, "Start intent " + intent);

			// invoke Peig client by intent
			ableToSendMessage = true;
			launcher.getApplication().startService(intent);

			// wait for service
			Waiter waiter = new Waiter(5000);
			synchronized (waiter) {
				try {
					// An interrupt from cancel(true) ends the wait early and falls through to the
					// flag check.
					waiter.wait();
				} catch (InterruptedException exc) {
					// do nothing
				}
			}

			// check if there is a notification
			if (ableToSendMessage) {
				// because otherwise notification was sent by registered services
				// send a message response with failure
				ApiResponse apiResponse = new ApiResponse();
				// reset status
				apiResponse.setData(new Boolean(false));

				// The failure response reuses the request intent, so the message id extra lets the
				// waiter match it.
				intent.putExtra(Intents.EXTRA_API_RESPONSE, apiResponse);

				// send intent via the messenger
				launcher.obtainAndSendMessage(intent, Intents.RESPONSE_RECEIVE);
			}

			return null;
		}

		// methods
		protected void cancelSendMessage() {
			// Written from the caller's thread without synchronization, so the background thread
			// may see it late.
			ableToSendMessage = false;
		}

	}

	/**
	 * Same pattern as BroadcasterAsyncTask, but with an activity launch and a 30000 ms timeout for
	 * user interaction.
	 */
	private static class UriAsyncTask extends AsyncTask<String, Integer, String> {

		// fields
		private IPeigLibLauncher launcher;
		private Intent intent;

		private boolean ableToSendMessage;

		private Waiter waiter;

		// implemented methods
		@Override
		protected String doInBackground(String... param) {

			Log.d(LOG_TAG, "Start intent " + intent);

			// invoke Peig client by intent
			ableToSendMessage = true;

			// invoke via given uri
			launcher.getApplication().startActivity(intent);

			// Stored in a field, though only this method uses it.
			waiter = new Waiter(30000);
			synchronized (waiter) {
				try {
					Log.d(LOG_TAG, "Wait...");
					waiter.wait();
				} catch (InterruptedException exc) {
					// do nothing
				}
			}

			// check if there is a notification
			if (ableToSendMessage) {
				// send a message response with failure
				ApiResponse apiResponse = new ApiResponse();
				apiResponse.setData(new Boolean(false));

				intent.putExtra(Intents.EXTRA_API_RESPONSE, apiResponse);

				// send intent via the messenger
				launcher.obtainAndSendMessage(intent, Intents.RESPONSE_RECEIVE);
			}

			return null;
		}

		// methods
		protected void cancelSendMessage() {
			ableToSendMessage = false;
		}
	}
}
