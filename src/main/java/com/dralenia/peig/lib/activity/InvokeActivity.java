/*
 * Answers one check for a caller and then finishes: can the Peig login activity be resolved on
 * this device? When the intent's action extra equals REQUEST_CODE_CHECK_URI, the yes or no goes in
 * an ApiResponse. That response is sent back through the Messenger carried in the intent, tagged
 * with the caller's message identifier. MessengerHandler uses that identifier to hand it to the
 * waiting caller. Any other action sends nothing.
 */
package com.dralenia.peig.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.dralenia.peig.lib.util.Intents;
import com.dralenia.peig.ui.service.ApiResponse;

/**
 * A transparent activity that checks whether the login activity of the Peig client application can
 * be reached, answers via the messenger it is given and finishes.
 */
public class InvokeActivity extends Activity {

	private static final String LOG_TAG = InvokeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent request = getIntent();
		Messenger messenger = request.getParcelableExtra(Intents.EXTRA_MESSENGER);
		if (request.getIntExtra(Intents.EXTRA_ACTION, 0) == Intents.REQUEST_CODE_CHECK_URI) {
			Intent login = new Intent(Intent.ACTION_VIEW);
			login.setClassName(Intents.PEIG_PACKAGE_NAME,
					"com.dralenia.peig.ui.peig.activity.PeigLoginActivity");
			ApiResponse response = new ApiResponse();
			// True only when the package manager finds an activity for that explicit component.
			response.setData(getPackageManager().resolveActivity(login, 0) != null);

			if (messenger != null) {
				Message msg = Message.obtain(null, Intents.RESPONSE_RECEIVE);
				// The caller waits on this identifier, so it is echoed from the request, or -1
				// when the request had none.
				msg.getData().putInt(Intents.EXTRA_MESSAGE_ID,
						request.getIntExtra(Intents.EXTRA_MESSAGE_ID, -1));
				msg.getData().putParcelable(Intents.EXTRA_API_RESPONSE, response);
				try {
					messenger.send(msg);
				} catch (Exception exc) {
					Log.e(LOG_TAG, "Exception during response.", exc);
				}
			}
		}
		finish();
	}
}
