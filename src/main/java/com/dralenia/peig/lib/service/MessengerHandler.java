package com.dralenia.peig.lib.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import com.dralenia.peig.lib.util.Intents;
import com.dralenia.peig.ui.service.ApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the responses of the Peig client application on its own thread and hands each one to
 * the caller waiting for its message identifier.
 */
public class MessengerHandler {

	private final Handler handler;
	private final Messenger messenger;
	/**
	 * Responses by message id, guarded by this object's monitor; one nobody waits for stays here.
	 */
	private final Map<Integer, ApiResponse> responses = new HashMap<Integer, ApiResponse>();

	public MessengerHandler(Context context) {
		// Not the main thread: that one may block in waitForResponse meanwhile.
		HandlerThread thread = new HandlerThread("MessengerHandler");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				MessengerHandler.this.handleMessage(msg);
			}
		};
		messenger = new Messenger(handler);
	}

	public Handler getHandler() {
		return handler;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	public synchronized void handleMessage(Message msg) {
		if (msg.what == Intents.RESPONSE_RECEIVE) {
			Bundle data = msg.getData();
			// Without this loader the bundle cannot unparcel ApiResponse.
			data.setClassLoader(ApiResponse.class.getClassLoader());
			// A second response with the same id replaces the first.
			responses.put(data.getInt(Intents.EXTRA_MESSAGE_ID),
					(ApiResponse) data.getParcelable(Intents.EXTRA_API_RESPONSE));
			// Wakes every waiter; each rechecks for its own id.
			notifyAll();
		}
	}

	/**
	 * Blocks until the response with given message identifier arrives.
	 */
	public synchronized ApiResponse waitForResponse(int messageId) throws InterruptedException {
		// Loops because wakes come for other ids too. There is no timeout: this blocks until the
		// id arrives.
		while (!responses.containsKey(messageId)) {
			wait();
		}
		// Removing lets the same id be used again.
		return responses.remove(messageId);
	}
}
