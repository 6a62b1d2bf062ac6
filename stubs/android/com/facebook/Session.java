package com.facebook;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt here). A session opens
 * only for the identity that the run's or the test's own call gave to signInAs; with none, the
 * sign-in is cancelled.
 */
public class Session {
	private static GraphUser standInUser;
	private static String standInToken;
	private static Session activeSession;

	private final String accessToken;
	private boolean opened = true;

	private Session( String accessToken ) {
		this.accessToken = accessToken;
	}

	/** The identity the next sign-in gives back; null makes it cancelled. */
	public static synchronized void signInAs( GraphUser user, String token ) {
		standInUser = user;
		standInToken = token;
	}

	/** Opens a session for the identity set with signInAs: its user, or null when cancelled. */
	public static synchronized GraphUser open() {
		if ( standInUser == null )
			return null;
		activeSession = new Session( standInToken );
		return standInUser;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return opened;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Only drops this session as active and marks it closed; the SDK's call also clears the
	 * persisted token cache.
	 */
	public void closeAndClearTokenInformation() {
		opened = false;
		synchronized ( Session.class ) {
			if ( activeSession == this )
				activeSession = null;
		}
	}
}
