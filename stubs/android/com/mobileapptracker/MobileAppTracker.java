package com.mobileapptracker;

/**
 * Stand-in for the MobileAppTracker attribution SDK (an ad service, not rebuilt here): it keeps
 * the ids it is given and sends nothing.
 */
public class MobileAppTracker {
	private static MobileAppTracker instance;

	public String googleAdvertisingId;
	public boolean limitAdTracking;
	public String androidId;

	public static synchronized MobileAppTracker getInstance() {
		if ( instance == null )
			instance = new MobileAppTracker();
		return instance;
	}

	public void setGoogleAdvertisingId( String id, boolean isLimitAdTrackingEnabled ) {
		googleAdvertisingId = id;
		limitAdTracking = isLimitAdTrackingEnabled;
	}

	public void setAndroidId( String id ) {
		androidId = id;
	}
}
