/*
 * Base class for a launcher that talks to a separate app identified by package names from Intents.
 * Its constructor records the Application and an optional callback, makes itself the static
 * instance, creates a MessengerHandler, registers PackageReceiver and broadcasts ACTION_RESTART.
 * The check methods report their outcome both as a return value and through the callback's
 * ApiCallbackEnum values. startAuth uses the shared lock so only one authentication runs at a
 * time, and hands its result to the finish listener.
 */
package com.dralenia.peig.api;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.dralenia.peig.lib.activity.InvokeActivity;
import com.dralenia.peig.lib.service.MessengerHandler;
import com.dralenia.peig.lib.service.PackageReceiver;
import com.dralenia.peig.lib.util.Intents;
import com.dralenia.peig.lib.util.InvokeIntentsUtils;
import com.dralenia.peig.lib.util.PackageServiceUtils;

import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public abstract class IPeigLibLauncher {

	/**
	 * Overwritten by each constructor, so getInstance returns the most recently built launcher, or
	 * null before any exists.
	 */
	private static IPeigLibLauncher instance;
	
	private Application context;
	private ApiCallbackInterface callback;
	private Object lockObject;
	
	private OnFinishAuthenticationListener onFinishAuthenticationListener = null;
	private OnTimeoutAuthenticateListener onTimeoutAuthenticateListener = null;
	
	/**
	 * Taken with tryLock in startAuth, so a call that overlaps a running one does nothing.
	 */
	protected final ReentrantLock lock = new ReentrantLock();
	
	// Interface for callbacks to user
	public interface OnFinishAuthenticationListener {
		public void onFinishAuthenticate(String authResult);
	}

	public interface OnTimeoutAuthenticateListener {
		public void onTimeout();
	}
	
	private MessengerHandler mMessengerHandler;
	
	
	protected IPeigLibLauncher(Application context, ApiCallbackInterface callback) {
		this.context = context;
		this.callback = callback;
		IPeigLibLauncher.instance = this;
		this.mMessengerHandler = new MessengerHandler(context);

		PackageReceiver.register(context);
		
		context.sendBroadcast(new Intent(Intents.ACTION_RESTART));
	}
	
	public void setOnFinishAuthenticationListener(
			OnFinishAuthenticationListener onFinishAuthenticationListener) {
		this.onFinishAuthenticationListener = onFinishAuthenticationListener;
	}
	
	public OnFinishAuthenticationListener getOnFinishAuthenticationListener() {
		return onFinishAuthenticationListener;
	}
	
	public OnTimeoutAuthenticateListener getOnTimeoutAuthenticateListener() {
		return onTimeoutAuthenticateListener;
	}
	
	public void setOnTimeoutAuthenticateListener(
			OnTimeoutAuthenticateListener onTimeoutAuthenticateListener) {
		this.onTimeoutAuthenticateListener = onTimeoutAuthenticateListener;
	}


	public MessengerHandler getMessengerHandler() {
		return mMessengerHandler;
	}

	/**
	 * The request's extras become the message data, and the message is passed straight to
	 * handleMessage on the calling thread instead of being queued.
	 */
	public void obtainAndSendMessage(Intent request, int what) {
		Bundle bundle = request.getExtras();
		Message msg = getMessengerHandler().getHandler().obtainMessage(what);
		msg.setData(bundle);

		getMessengerHandler().handleMessage(msg);
	}
	
	public Object startAuth(String uriString, boolean obtainFromQRCode) {
		String ret = null;

		// mark the request as coming from a scanned QR code
		if (obtainFromQRCode)
			uriString = uriString + "&eqr=1";

		if(lock.tryLock()) {
			try {
				// When neither package is installed, checkRegisteredAction runs instead, and its
				// outcome reaches the caller only through the callback.
				if(checkPeigPackageName()) {
					ret = InvokeIntentsUtils.invokeViaUriScheme(this, uriString);
					if (onFinishAuthenticationListener != null)
						onFinishAuthenticationListener.onFinishAuthenticate(ret);
	          } else {
	        	  	checkRegisteredAction();
	          }
			} finally { 
				lock.unlock(); 
			}
		}

		// The invocation result goes only to the finish listener; the caller always gets null.
		return null;
	}
	
	private void finalizeAuth() {
		if(lock.isLocked())
			lock.unlock();
	}

	/**
	 * Tries the main package name first and the snapshot name second; the callback is told only
	 * the combined outcome.
	 */
	public boolean checkPeigPackageName() {
		boolean b = PackageServiceUtils.isPackageInstalled(Intents.PEIG_PACKAGE_NAME, context);

		if (!b) {
			b = PackageServiceUtils.isPackageInstalled(
					Intents.PEIG_SNAPSHOT_PACKAGE_NAME, context);
		} 
		
		if (callback != null) {
			if (b) {
				callback.onActionFinished(ApiCallbackEnum.PEIG_IS_INSTALLED);
			} else {
				callback.onActionFinished(ApiCallbackEnum.PEIG_NOT_INSTALLED);
			}
		}
		
		return b;
	}

	/**
	 * Checks in the opposite order to checkPeigPackageName, so when both are installed the
	 * snapshot package is chosen.
	 */
	public String getTargetPeigPackageName() {
		if (PackageServiceUtils.isPackageInstalled(
				Intents.PEIG_SNAPSHOT_PACKAGE_NAME, context)) {
			return Intents.PEIG_SNAPSHOT_PACKAGE_NAME;
		} else if (PackageServiceUtils.isPackageInstalled(
				Intents.PEIG_PACKAGE_NAME, context)) {
			return Intents.PEIG_PACKAGE_NAME;
		} else
			return null;
	}
	
	private boolean checkPeigSnapshotPackageName() {
		boolean b = PackageServiceUtils.isPackageInstalled(
				Intents.PEIG_SNAPSHOT_PACKAGE_NAME, context);
	
		if (callback != null) {
			if (b) {
				callback.onActionFinished(ApiCallbackEnum.PEIG_IS_INSTALLED);
			} else {
				callback.onActionFinished(ApiCallbackEnum.PEIG_NOT_INSTALLED);
			}
		}
		
		return b;
	}

	/**
	 * Always returns true; it only starts InvokeActivity with action REQUEST_CODE_CHECK_URI and does
	 * not wait for any result.
	 */
	public boolean checkRegisteredScheme() {
		Intent intent = new Intent(context, InvokeActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(Intents.EXTRA_ACTION, Intents.REQUEST_CODE_CHECK_URI);
		context.startActivity(intent);

		return true;
	}

	/**
	 * The callback gets ACTION_IS_REGISTERED or ACTION_NOT_REGISTERED matching the returned value.
	 */
	public boolean checkRegisteredAction() {
		boolean b = InvokeIntentsUtils.invokeIntentAction(this);

		if (callback != null) {
			if (b) {
				callback.onActionFinished(ApiCallbackEnum.ACTION_IS_REGISTERED);
			} else {
				callback.onActionFinished(ApiCallbackEnum.ACTION_NOT_REGISTERED);
			}
		}
		
		return b;
	}

	private void handlePackageOnMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + Intents.PEIG_PACKAGE_NAME));
		context.startActivity(intent);
	}

	public Application getApplication() {
		return context;
	}

	public ApiCallbackInterface getCallback() {
		return callback;
	}

	public static IPeigLibLauncher getInstance() {
		return IPeigLibLauncher.instance;
	}

}
