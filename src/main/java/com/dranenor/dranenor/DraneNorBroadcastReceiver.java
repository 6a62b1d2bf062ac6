/*
 * Extends the Facebook broadcast receiver with empty success and failure callbacks, so app-call
 * results arrive but are ignored.
 */
package com.dranenor.dranenor;

import android.os.Bundle;

import com.facebook.FacebookBroadcastReceiver;

public class DraneNorBroadcastReceiver extends FacebookBroadcastReceiver {

	@Override
	protected void onSuccessfulAppCall(String appCallId, String action,
			Bundle extras) {
	}

	@Override
	protected void onFailedAppCall(String appCallId, String action,
			Bundle extras) {
	}

}
