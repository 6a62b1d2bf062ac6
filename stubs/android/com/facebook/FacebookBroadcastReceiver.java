package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's receiver of app call results (the SDK can't be had here): a
 * result with an "error" extra goes to onFailedAppCall, any other to onSuccessfulAppCall.
 */
public class FacebookBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {
		String appCallId = intent.getStringExtra( "call_id" );
		String action = intent.getStringExtra( "action" );
		Bundle extras = intent.getExtras();
		if ( intent.hasExtra( "error" ) )
			onFailedAppCall( appCallId, action, extras );
		else
			onSuccessfulAppCall( appCallId, action, extras );
	}

	protected void onSuccessfulAppCall( String appCallId, String action, Bundle extras ) {
	}

	protected void onFailedAppCall( String appCallId, String action, Bundle extras ) {
	}
}
