/*
 * Looks up the Google advertising ID and its limit-ad-tracking flag and passes both to the
 * activity's tracker. If that lookup throws for any reason, the tracker gets the device ANDROID_ID
 * instead.
 */
package com.dranenor.dranenor;

import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdvertisingIdRunnable implements Runnable {
	final MainActivity mainActivity;
	
	AdvertisingIdRunnable( MainActivity mainActivity ) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void run() {
	    try {
	    	AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo( mainActivity.getApplicationContext() );
	    	mainActivity.mobileAppTracker.setGoogleAdvertisingId( adInfo.getId(), adInfo.isLimitAdTrackingEnabled() );
	    } catch ( Exception ex ) {
	    	mainActivity.mobileAppTracker.setAndroidId( Settings.Secure.getString( mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID ) );
		}
	}
}
