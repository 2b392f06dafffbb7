/*
 * Subclasses the push broadcast receiver and overrides its push-receive step with a method that
 * does nothing.
 */
package com.ellaza.mastercast.utils;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

public class MyReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected void onPushReceive(Context context, Intent intent) {

	}

}
