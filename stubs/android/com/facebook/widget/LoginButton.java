package com.facebook.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's login button (a sign-in service, not rebuilt here). A click
 * opens a Session for the identity that the run or the test set and hands its user to the
 * callback; a cancelled sign-in calls nothing.
 */
public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched( GraphUser user );
	}

	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton( Context context ) {
		super( context );
		setText( "Log in with Facebook" );
		setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				GraphUser user = Session.open();
				// No user means no callback here; the SDK's button calls back with null when no
				// one is logged in.
				if ( user != null && userInfoChangedCallback != null )
					userInfoChangedCallback.onUserInfoFetched( user );
			}
		} );
	}

	public void setUserInfoChangedCallback( UserInfoChangedCallback callback ) {
		userInfoChangedCallback = callback;
	}
}
