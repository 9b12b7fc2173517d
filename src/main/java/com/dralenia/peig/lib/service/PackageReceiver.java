/*
 * Registers a receiver for the restart action that starts SelfInvokeService each time that
 * broadcast arrives. From TIRAMISU on, registration passes RECEIVER_NOT_EXPORTED, which older
 * releases do not accept.
 */
package com.dralenia.peig.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dralenia.peig.lib.util.Intents;

/**
 * Starts SelfInvokeService again on each restart broadcast.
 */
public class PackageReceiver extends BroadcastReceiver {

	public static void register(Context context) {
		IntentFilter filter = new IntentFilter(Intents.ACTION_RESTART);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(new PackageReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(new PackageReceiver(), filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, SelfInvokeService.class));
	}
}
