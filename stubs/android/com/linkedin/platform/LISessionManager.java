/*
 * init answers the listener before returning and ignores activity and context, while LinkedIn's
 * SDK answers later, from the activity's result.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for LinkedIn's mobile sign-in (a sign-in service, not rebuilt here). init signs in as
 * the person that the run's or the test's own call gave to signInAs (id, firstName, lastName,
 * emailAddress, headline, pictureUrl); with none, the sign-in fails as cancelled.
 */
public class LISessionManager {

	public interface AuthListener {
		void onAuthSuccess();

		void onAuthError( String error );
	}

	private static JSONObject standInPerson;
	private static String standInToken;
	private static LISessionManager instance;

	private JSONObject profile;
	private String accessToken;

	public static synchronized void signInAs( JSONObject person, String token ) {
		standInPerson = person;
		standInToken = token;
	}

	public static synchronized LISessionManager getInstance( Context context ) {
		if ( instance == null )
			instance = new LISessionManager();
		return instance;
	}

	public void init( Activity activity, AuthListener listener ) {
		synchronized ( LISessionManager.class ) {
			profile = standInPerson;
			accessToken = standInToken;
		}
		if ( profile == null )
			listener.onAuthError( "cancelled" );
		else
			listener.onAuthSuccess();
	}

	public JSONObject getProfile() {
		return profile;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
