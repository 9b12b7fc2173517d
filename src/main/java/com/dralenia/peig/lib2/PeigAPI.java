/*
 * Runs server operations through one shared asynchronous HTTP client and reports each outcome to
 * an Android Handler as a Message whose bundle holds a Result under the key "result". A GET or
 * POST is sent and a non-empty reply is parsed. If its data carries a redirectUrl, that URL goes
 * to InvokeIntentsUtils, bound to the target package when one was found, and the returned string
 * becomes the URL for the check request whose reply is sent on. The handler and base url are
 * fields overwritten by every public call, so replies reach the most recent caller's handler.
 * Failed requests, empty bodies and a failed package check become fixed error Results.
 */
package com.dralenia.peig.lib2;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dralenia.peig.api.ApiCallbackInterface;
import com.dralenia.peig.api.IPeigLib2LauncherImpl;
import com.dralenia.peig.api.IPeigLibLauncher;
import com.dralenia.peig.lib.util.InvokeIntentsUtils;
import com.dralenia.peig.lib.util.PackageServiceUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.text.MessageFormat;

public final class PeigAPI extends IPeigLib2LauncherImpl implements IPeigLibLauncher.OnTimeoutAuthenticateListener, IPeigLibLauncher.OnFinishAuthenticationListener {

	private static final String LOG_TAG = PeigAPI.class.getSimpleName();
	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Shared error Results reused by every error message, each with status "ERROR"; the PNI and
	 * NTE codes are the ones Result.peigNotInstalled() and Result.isNetworkError() test for.
	 */
	private final Result stdError = new Result("{\"status\":\"ERROR\",\"data\":\"KO\"}");
	private final Result pniError = new Result("{\"status\":\"ERROR\",\"data\":\"PNI\"}");
	private final Result networkError = new Result("{\"status\":\"ERROR\",\"data\":\"NTE\"}");

	private Uri uri;

	private Context context;
	/**
	 * Base URL of the latest request; serverFinishOperationGet appends the check path to it.
	 */
	private String url;
	/**
	 * Read when a callback fires, not when its request starts.
	 */
	private Handler handler;

	private String packageName;
	/**
	 * Null means the redirect URI is invoked without naming a package.
	 */
	private String targetPackageName;

	private PeigAPI _self;

	public PeigAPI(Application context, ApiCallbackInterface callback) {
		super(context, callback);

		// Both listener methods below are empty, so events delivered to these listeners do nothing
		// in this class.
		this.setOnFinishAuthenticationListener(this);
		this.setOnTimeoutAuthenticateListener(this);

		this.context = context;
		this.packageName = context.getApplicationContext().getPackageName();
		this.targetPackageName = PackageServiceUtils.findTargetPackage(context);
		// Lets the client follow a redirect chain that returns to an earlier URL instead of
		// failing it as circular.
		this.client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
	}

	public PeigAPI(Application context) {
		this(context, null);
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onFinishAuthenticate(String result) {
	}

	public void draleniaAuthentication(String url, Handler handler) {
		this.handler = handler;

		// The resource path is appended to url with no separator added, so base "B" and path "/p"
		// give "B/p".
		this.draleniaFullOperationGet(url, this.context.getString(R.string.path_authenticate), null, handler);
	}


	public void readMyPeigIds(String url, Handler handler) {
		this.handler = handler;

		this.draleniaFullOperationGet(url, this.context.getString(R.string.path_my_peig_ids), null, handler);
	}

	public void activateMyPeig(String url, String peigId, Handler handler) {
		this.handler = handler;

		this.draleniaFullOperationGet(url, MessageFormat.format(context.getString(R.string.path_activate_peig), peigId), null, handler);
	}

	public void deactivateMyPeig(String url, String peigId, Handler handler) {
		this.handler = handler;

		this.draleniaFullOperationGet(url, MessageFormat.format(context.getString(R.string.path_deactivate_peig), peigId), null, handler);
	}

	public void revokeMyPeig(String url, String peigId, Handler handler) {
		this.handler = handler;

		this.draleniaFullOperationGet(url, MessageFormat.format(context.getString(R.string.path_revoke_peig), peigId), null, handler);
	}

	/**
	 * Records the base url for the later check request, then sends url+methodName.
	 */
	public void draleniaFullOperationGet(String url, String methodName, RequestParams requestParams, Handler handler) {
		this.handler = handler;
		this.url = url;

		this.serverStartOperationGet(url+methodName, requestParams);
	}

	public void draleniaFullOperationPost(String url, String methodName, RequestParams requestParams, Handler handler) {
		this.handler = handler;
		this.url = url;

		this.serverStartOperationPost(url+methodName, requestParams);
	}

	private void serverStartOperationGet(String uri, RequestParams params) {
		Log.v(LOG_TAG, "RequestServerGetOperation, URL: "+uri);

		// Params, when given, go into the query string, encoded only while the client's URL
		// encoding is on. The request has no body and declares a JSON content type.
		client.get(null, AsyncHttpClient.getUrlWithQueryString(client.isUrlEncodingEnabled(), uri, params), null, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// A missing or zero-length body becomes null, which callPeig reports as the
				// standard error.
				String result = bytes == null || bytes.length == 0 ? null : new String(bytes);
				Log.v(LOG_TAG, "Success, received: "+result);
				callPeig(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Log.v(LOG_TAG, "Failure, received");
				handler.sendMessage(createMessageNetworkError());
			}
		});
	}

	private void serverStartOperationGet(String uri){
		this.serverStartOperationGet(uri, null);
	}

	private void serverStartOperationPost(String uri) {
		this.serverStartOperationPost(uri, null);
	}

	private void serverStartOperationPost(String uri, RequestParams params) {
		client.post(uri, setContentType(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String result = bytes == null || bytes.length == 0 ? null : new String(bytes);
				callPeig(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				handler.sendMessage(createMessageNetworkError());
			}
		});
	}

	/**
	 * Null params become an empty set so the JSON-body flag can still be set; a caller's object is
	 * changed in place.
	 */
	private RequestParams setContentType(RequestParams params) {
		if (params == null)
			params = new RequestParams();

		params.setUseJsonStreamer(true);

		return params;
	}

	/**
	 * Chooses between forwarding the reply and starting the redirect flow. For
	 * {"status":"OK","data":{"redirectUrl":"r"}} data holds the inner object's text, getUriData()
	 * reads "r" and the redirect branch runs; with "data":"x" the inner parse fails, redirectUrl
	 * stays null and the raw text is forwarded.
	 */
	private void callPeig(String result) {
		if (result == null) {
			this.handler.sendMessage(this.createMessageStdError());
			return;
		}

		String urlResult = null;

		Result papiResult = new Result(result);
		if (papiResult.getData() != null && papiResult.getUriData().getRedirectUrl() != null)
			urlResult = papiResult.getUriData().getRedirectUrl();

		// If tryLock fails because the lock is held, this reply is dropped and no message reaches
		// the handler.
		if (lock.tryLock()) {
			try{
				if (papiResult.containsRedirectUri()) {
					// When the package check fails, the PNI error is sent instead of invoking the
					// URI.
					if (checkPeigPackageName()) {
						this.uri = Uri.parse(urlResult);

						if (targetPackageName == null) {
							// call via Intent
							String ret = InvokeIntentsUtils.invokeViaUriScheme(this, urlResult);
							handleFinished(ret);
						} else {
							// call via Intent
							String ret = InvokeIntentsUtils.invokeViaUriScheme(this, urlResult, targetPackageName);
							handleFinished(ret);
						}

					} else{
						this.handler.sendMessage(createMessagePniError());
					}
				} else {
					// No redirect, so the full reply text is wrapped in a new Result and
					// forwarded.
					sendHandlerResult(result);
				}
			} finally {
				lock.unlock();
			}
		}
	}

	private void serverFinishOperationGet(String checkUrl) {
		Log.d(LOG_TAG, "checkUrl received");
		// authKey is encoded by hand below. This setting stays on the shared client, so later GET
		// URLs built in serverStartOperationGet are not encoded either.
		client.setURLEncodingEnabled(false);

		String params = "authId=";
		if (uri != null)
			params += URLEncoder.encode(uri.getQueryParameter("authId"));

		Uri uri = Uri.parse(checkUrl);
		params = "";
		if (uri.getQueryParameter("authKey") != null)
			params += "authKey="+URLEncoder.encode(uri.getQueryParameter("authKey"));

		String s = url + context.getString(R.string.path_authenticate_check)+ "?"+params;
		System.out.println("# s = " + url + context.getString(R.string.path_authenticate_check));
		client.get(null, s, null, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// A null body becomes an empty string, which Result treats as empty input: status
				// "" and data null.
				if (bytes == null) {
					// empty payload
					bytes = new byte[0];
				}

				String result = new String(bytes);
				sendHandlerResult(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				handler.sendMessage(createMessageNetworkError());
			}
		});
	}

	private void sendHandlerResult(String result) {
		System.out.println("# result = " + result);

		// The error messages use the same bundle key, so consumers read every outcome the same
		// way.
		Message msg = new Message();
		Bundle msgData = new Bundle();
		msgData.putParcelable("result", new Result(result));
		msg.setData(msgData);
		handler.sendMessage(msg);
	}

	private void handleFinished(String result) {
		if (result == null) {
			handler.sendMessage(createMessageStdError());
		} else {
			Log.d("peigFinished: ", "result received");

			serverFinishOperationGet(result);
		}
	}

	/**
	 * The three factories differ only in which shared error Result they place; each call makes a
	 * fresh Message and Bundle.
	 */
	private Message createMessageStdError() {
		Message msg = new Message();
		Bundle msgData = new Bundle();
		msgData.putParcelable("result", stdError);
		msg.setData(msgData);
		return msg;
	}

	private Message createMessagePniError() {
		Message msg = new Message();
		Bundle msgData = new Bundle();
		msgData.putParcelable("result", pniError);
		msg.setData(msgData);
		return msg;
	}

	private Message createMessageNetworkError() {
		Message msg = new Message();
		Bundle msgData = new Bundle();
		msgData.putParcelable("result", networkError);
		msg.setData(msgData);
		return msg;
	}

}
