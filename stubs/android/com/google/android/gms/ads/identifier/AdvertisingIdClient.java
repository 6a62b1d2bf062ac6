package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising id client: there are no Play services here, so
 * asking for the id fails as it does on a device without them.
 */
public class AdvertisingIdClient {

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info( String id, boolean limitAdTracking ) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	public static Info getAdvertisingIdInfo( Context context ) throws IOException {
		// Always throws, while the Play services client returns an Info where the services are
		// present.
		throw new IOException( "Google Play services are not available" );
	}
}
