/*
 * Base for the app's screens that call the remote service: it keeps the application object and a
 * blocking progress dialog, and routes results of authentication and of reading the user's PEIG
 * ids to two hooks in subclasses. A logout result from reading ids starts authentication, and both
 * subclasses answer a successful authentication by reading the ids again.
 */
package com.dralenia.demo.home.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockActivity;
import com.dralenia.demo.home.DemoHomeApplication;
import com.dralenia.demo.home.R;
import com.dralenia.peig.lib2.Result;

public abstract class BaseHelperActivity extends SherlockActivity {


	protected DemoHomeApplication app;

	protected ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The cast requires the manifest to name DemoHomeApplication as the application class, or
		// it throws ClassCastException.
		app = (DemoHomeApplication)getApplication();

	}


	protected DemoHomeApplication getApp() {
		return app;
	}


	protected void showLoadingDialog() {
		// Each call makes a new dialog and overwrites the field, so dismissLoadingDialog can close
		// only the most recent one.
		progressDialog =  new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.wait_loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}


	protected void dismissLoadingDialog()
	{
		// The null check covers a dismissal before any dialog was ever shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


	protected void remoteAuthenticate() {

		showLoadingDialog();
		
		// The Handler is built on the calling thread, so handleMessage runs on that thread's
		// looper and may touch views.
		app.getPeigAPI().draleniaAuthentication(getString(R.string.endpoint), new Handler() {
			public void handleMessage(android.os.Message msg) {

				dismissLoadingDialog();
				
				if (msg.getData() != null)
				{

					Result result = msg.getData().getParcelable("result");

					System.out.println("# result.isOK() = "+result.isOK());

					// Only a successful result reaches the hook; any other result just closes the
					// dialog.
					if (result.isOK()) {
						onFinishRemoteAuthenticate(result);
					}
				}

			}
		});

	}




	protected void readMyPeigIds() {

		showLoadingDialog();


		app.getPeigAPI().readMyPeigIds(getString(R.string.endpoint), new Handler() {
			public void handleMessage(android.os.Message msg) {

				dismissLoadingDialog();

				if (msg.getData() != null)
				{

					Result result = msg.getData().getParcelable("result");

					System.out.println("# result.isOK() = "+result.isOK());
					System.out.println("# result.isLogout() = "+result.isLogout());

					if (result.isOK()) {
					
						result.getPeigData();
						
						onFinishReadMyPeigIds(result);
						
					} else if (result.isLogout()) {
						// After re-authentication succeeds, onFinishRemoteAuthenticate in each
						// subclass calls readMyPeigIds again.
						remoteAuthenticate();
					}
				}

			}
		});


	}







	
	/**
	 * These hooks are package-private, so implementing activities must live in this package.
	 */
	abstract void onFinishReadMyPeigIds(Result result);
	abstract void onFinishRemoteAuthenticate(Result result);
	
	
	

}
