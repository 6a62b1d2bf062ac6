/*
 * Runs the whole app in one activity: onCreate restores the saved device keys and sign-in from
 * preferences, starts location and orientation tracking, and then hands off to InitHandler. After
 * that, the Gui's screens and BackgroundThreads share the public fields here as common state; the
 * fields those threads write are volatile. A Facebook or LinkedIn sign-in goes through signedIn,
 * which saves preferences and tells the background thread to go on. Chat conversations live in
 * msgThreads and report changes through the two UserMessages callbacks, which keep the unread
 * badge up to date. Every back action goes through onKeyDown, and sideways flings page through the
 * login screens.
 */
package com.dranenor.dranenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.linkedin.platform.LISessionManager;
import com.mobileapptracker.MobileAppTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The app's only activity. InitHandler builds the loader, the background threads and the Gui once
 * the splash is laid out; from then on the Gui's screens and the threads read and write the
 * fields here.
 */
public class MainActivity extends Activity implements GestureDetector.OnGestureListener, UserMessages.OnMessagesUpdated, UserMessages.OnPostMessagesUpdated {
	private static final String PREFS = "DraneNorPrefs";

	public Gui gui;
	public BitmapLoader loader;
	public BackgroundThreads thr;
	public GestureDetectorCompat mDetector;
	public MobileAppTracker mobileAppTracker;

	public boolean starting = true;
	public int screenWidth;
	public int screenHeight;
	public String[] allPics = new String[ 0 ];

	public String did = "";
	public String skey = "";
	public UserProfile myProfile = new UserProfile();
	public String myProfileUrl = "";
	public UserData thisUser;

	public boolean isLoggedIn = false;
	/**
	 * Starts true and is cleared at the end of the preference restore in onCreate, once isLoggedIn
	 * holds its real value.
	 */
	public volatile boolean loggedUndefined = true;
	public boolean loggingIn = false;
	public volatile boolean gotUserDetails = false;
	public volatile String getPostId = "";

	public Post[] homePosts = new Post[ 0 ];
	public Post singlePost;
	public UserProfile selectedUser;
	public UserProfile[] nearbyUsers = new UserProfile[ 0 ];
	public UserProfile[] favoriteUsers = new UserProfile[ 0 ];
	public Notification[] notifications = new Notification[ 0 ];
	public Venue[] venues = new Venue[ 0 ];
	public UserMessages[] msgThreads = new UserMessages[ 0 ];
	public String selectedChatUser;
	public UserMessages selectedMessages;

	/**
	 * Coordinates are kept as text and stay "0" until the first fix arrives. They are volatile
	 * because the listener writes them on the main thread while background threads read them.
	 */
	public volatile String lat = "0";
	public volatile String lon = "0";

	public String lobbyFilter = "A";
	public String previousFilter = "";
	public String lobbyUser = "";
	public String nearbyFilter = "E";
	public int lastPostNumber = 0;
	public volatile boolean gettingHomePosts = false;

	public boolean muteNotifications = false;
	public boolean statusToAll = true;
	public byte[] cameraPic = null;
	public String selectedPic = "";
	public int cameraRotation = 0;
	public int currentRotation = 0;
	public boolean firstStart = true;

	/**
	 * Running total shown on the badge. Only onPostMessagesUpdated's deltas change it, and
	 * loadAllMessages resets it.
	 */
	private int unreadMessages = 0;
	private LocationManager locationManager;
	private OrientationEventListener orientationListener;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged( Location location ) {
			// Double.toString gives plain decimal text, so a latitude of 59.9 is stored as "59.9".
			lat = Double.toString( location.getLatitude() );
			lon = Double.toString( location.getLongitude() );
		}

		@Override
		public void onStatusChanged( String provider, int status, Bundle extras ) {
		}

		@Override
		public void onProviderEnabled( String provider ) {
		}

		@Override
		public void onProviderDisabled( String provider ) {
		}
	};

	static void dOut( String text ) {
		// Logs only in debug builds. String.valueOf turns a null text into "null".
		if ( BuildConfig.DEBUG )
			Log.d( "DraneNor", String.valueOf( text ) );
	}

	static void eOut( Exception ex ) {
		Log.e( "DraneNor", String.valueOf( ex ), ex );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );

		SharedPreferences prefs = getSharedPreferences( PREFS, Context.MODE_PRIVATE );
		did = prefs.getString( "did", "" );
		skey = prefs.getString( "skey", "" );
		muteNotifications = prefs.getBoolean( "muteNotifications", false );
		firstStart = prefs.getBoolean( "firstStart", true );
		thisUser = new UserData( prefs.getString( "firstName", "" ), prefs.getString( "lastName", "" ), prefs.getString( "type", "none" ),
				prefs.getString( "id", "" ), prefs.getString( "email", "" ), prefs.getString( "birthday", "" ),
				prefs.getString( "token", "" ), prefs.getString( "occupation", "" ), prefs.getString( "gender", "" ) );
		// The sign-in is kept in thisUser: a saved external id means the user is signed in.
		isLoggedIn = thisUser.id.length() > 0;
		loggedUndefined = false;

		mobileAppTracker = MobileAppTracker.getInstance();
		new Thread( new AdvertisingIdRunnable( this ) ).start();

		locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		// On API 23 and later, location, camera and storage are asked for at run time, and the
		// answer arrives in onRequestPermissionsResult.
		if ( Build.VERSION.SDK_INT >= 23 )
			requestPermissions( new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE }, 0 );
		// Also called at once, which covers older versions and permissions that were already
		// granted.
		requestLocationUpdates();
		orientationListener = new OrientationEventListener( this, SensorManager.SENSOR_DELAY_NORMAL ) {
			@Override
			public void onOrientationChanged( int orientation ) {
				// An unknown orientation (for example, a phone lying flat) is skipped, so the last
				// rotation is kept.
				if ( orientation == ORIENTATION_UNKNOWN )
					return;
				// The rotation the back camera's picture needs: 90 when the phone is upright.
				int rotation = ( ( orientation + 45 ) / 90 % 4 ) * 90 + 90;
				// Sensor degrees are rounded to the nearest quarter turn and mapped into -90..180.
				// 0 gives 90; 90 gives 180; 180 gives 270, stored as -90; 270 gives 360, stored as
				// 0; 350 rounds to 4, which % 4 wraps to 0, giving 90.
				currentRotation = rotation > 180 ? rotation - 360 : rotation;
			}
		};
		orientationListener.enable();

		final InitHandler initHandler = new InitHandler( this );
		// The message is sent from a Runnable posted to the splash view, so InitHandler runs on a
		// later turn of the main loop, after onCreate has returned.
		findViewById( R.id.splashLayout ).post( new Runnable() {
			@Override
			public void run() {
				initHandler.sendEmptyMessage( 0 );
			}
		} );
	}

	/**
	 * Registers the same listener with GPS and network. Each provider has its own try, so one that
	 * throws (for example, when permission is missing) does not keep the other from registering.
	 */
	private void requestLocationUpdates() {
		for ( String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER } ) {
			try {
				// Asks for updates at most every 60000 ms, and only after a move of 10 metres.
				locationManager.requestLocationUpdates( provider, 60000, 10, locationListener );
			} catch ( Exception ex ) {
				eOut( ex );
			}
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
		// Any answer, granted or not, retries the registration; a refused permission only produces
		// the caught exceptions.
		requestLocationUpdates();
	}

	@Override
	protected void onDestroy() {
		if ( thr != null ) {
			// Clearing doRun tells the background threads to stop; the chat connection is then
			// closed and any failure is ignored.
			thr.doRun = false;
			try {
				thr.xConnection.disconnect();
			} catch ( Exception ex ) {
			}
		}
		// gui or its camera may be null here, so the resulting exception is swallowed.
		try {
			gui.camera.release();
		} catch ( Exception ex ) {
		}
		locationManager.removeUpdates( locationListener );
		orientationListener.disable();
		super.onDestroy();
	}

	/**
	 * Saves the device keys, the signed-in user and the settings. Any thread may call it. Once
	 * anything is saved, the next start is no longer the first.
	 */
	public void writeSharedPrefs() {
		// commit writes before returning. thisUser must be set, which onCreate always does.
		getSharedPreferences( PREFS, Context.MODE_PRIVATE ).edit()
				.putString( "did", did )
				.putString( "skey", skey )
				.putBoolean( "muteNotifications", muteNotifications )
				.putBoolean( "firstStart", false )
				.putString( "firstName", thisUser.firstName )
				.putString( "lastName", thisUser.lastName )
				.putString( "type", thisUser.type )
				.putString( "id", thisUser.id )
				.putString( "email", thisUser.email )
				.putString( "birthday", thisUser.birthday )
				.putString( "token", thisUser.token )
				.putString( "occupation", thisUser.occupation )
				.putString( "gender", thisUser.gender )
				.commit();
	}

	/**
	 * Rebuilds msgThreads from the stored conversations of the signed-in user. The new threads
	 * have reported no unread messages yet, so the badge's total starts again from 0. Each profile
	 * reply calls it, so it also sees a restored sign-in that has lost its account.
	 */
	public synchronized void loadAllMessages() {
		// Conversation files are named htsm_<profile id>_<partner id>.msg. For profile "12", the
		// file "htsm_12_901.msg" gives partner "901": the prefix and the four characters of ".msg"
		// are cut off.
		String prefix = "htsm_" + myProfile.id + "_";
		UserMessages[] threads = new UserMessages[ 0 ];
		for ( String name : fileList() ) {
			if ( name.startsWith( prefix ) && name.endsWith( ".msg" ) ) {
				// The array grows by one copy for each match. It replaces msgThreads in a single
				// assignment, so readers never see it half built.
				UserMessages[] tmp = new UserMessages[ threads.length + 1 ];
				System.arraycopy( threads, 0, tmp, 0, threads.length );
				tmp[ threads.length ] = new UserMessages( myProfile.id, name.substring( prefix.length(), name.length() - 4 ), this, this, this );
				threads = tmp;
			}
		}
		msgThreads = threads;
		// A sign-in restored at start whose device links no account any more (its INITDEVICE reply)
		// goes on as a fresh one, as the sign-in service hands a kept session back: LOGINEXTERNALUSER
		// links it again.
		final boolean signInAgain = isLoggedIn && !loggingIn && !gotUserDetails && myProfile.id.length() == 0;
		// Badge views may only be touched on the UI thread. The delta of 0 just redraws the badge
		// from the reset total, which hides it.
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				unreadMessages = 0;
				onPostMessagesUpdated( "", 0 );
				if ( signInAgain )
					signedIn( thisUser.type, thisUser.id, thisUser.token, thisUser.firstName, thisUser.lastName, thisUser.email, thisUser.birthday, thisUser.occupation, thisUser.gender, "" );
			}
		} );
	}

	/**
	 * Linear search by partner id. An unknown partner gets a new, empty conversation appended, so
	 * the first message from anyone creates their thread. Synchronized with loadAllMessages so the
	 * two never swap msgThreads at the same time.
	 */
	public synchronized UserMessages getMessages( String partnerId ) {
		for ( UserMessages thread : msgThreads ) {
			if ( thread.partnerId.equals( partnerId ) )
				return thread;
		}
		UserMessages[] tmp = new UserMessages[ msgThreads.length + 1 ];
		System.arraycopy( msgThreads, 0, tmp, 0, msgThreads.length );
		tmp[ msgThreads.length ] = new UserMessages( myProfile.id, partnerId, this, this, this );
		msgThreads = tmp;
		return tmp[ msgThreads.length - 1 ];
	}

	public void addMessage( String partnerId, String body, boolean isIncoming ) {
		// Locale.US keeps ASCII digits on any device. The 24-hour year-month-day pattern sorts as
		// text in time order.
		String date = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US ).format( new Date() );
		getMessages( partnerId ).addMessage( body, date, isIncoming );
	}

	/**
	 * True when that conversation is open: it is shown again, and its messages count as read.
	 */
	@Override
	public boolean onMessagesUpdated( String partnerId ) {
		// Only a visible chat screen showing this very partner counts as open.
		if ( gui == null || gui.userChatsLayout.getVisibility() != View.VISIBLE || !partnerId.equals( selectedChatUser ) )
			return false;
		gui.updateUserChat( true );
		return true;
	}

	@Override
	public void onPostMessagesUpdated( String partnerId, int unreadDelta ) {
		// A delta of 0 just redraws the badge with the current total. The badge is hidden whenever
		// the total is 0 or less.
		unreadMessages += unreadDelta;
		if ( gui == null )
			return;
		gui.chatCount.setText( Integer.toString( unreadMessages ) );
		gui.chatCount.setVisibility( unreadMessages > 0 ? View.VISIBLE : View.GONE );
	}

	public void shareOnFacebook() {
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_TEXT, "http://invite.app.example/download" );
		startActivity( Intent.createChooser( intent, "Share On Facebook" ) );
	}

	/**
	 * Fills thisUser from a finished sign-in. The picture is loaded first; LOGINEXTERNALUSER
	 * follows once it is there.
	 */
	private void signedIn( String type, String id, String token, String firstName, String lastName, String email, String birthday, String occupation, String gender, String pictureUrl ) {
		// Saved before anything else, so a restart during the remaining steps still restores this
		// sign-in.
		thisUser = new UserData( firstName, lastName, type, id, email, birthday, token, occupation, gender );
		isLoggedIn = true;
		// loggingIn stays true while the picture loads, which keeps loadAllMessages from starting
		// a second sign-in.
		loggingIn = true;
		writeSharedPrefs();
		gui.showSplash();
		if ( !TextUtils.isEmpty( pictureUrl ) ) {
			thr.getFacebookPicture( pictureUrl );
		} else {
			// No picture to load: go on at once, as MidThread does once one is loaded.
			gotUserDetails = true;
			loggingIn = false;
			// Setting updateUser tells the background thread to go on with the server sign-in.
			thr.updateUser = true;
		}
	}

	/**
	 * Attaches the listeners the Gui leaves to the activity: sign-in, the login screens, the create
	 * screen and the side bar.
	 */
	void setupListeners() {
		gui.loginButton.setUserInfoChangedCallback( new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched( GraphUser user ) {
				signedIn( "FB", user.getId(), Session.getActiveSession().getAccessToken(), user.getFirstName(), user.getLastName(),
						(String) user.getProperty( "email" ), user.getBirthday(), "", (String) user.getProperty( "gender" ), (String) user.getProperty( "picture" ) );
			}
		} );
		View.OnClickListener facebook = new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The four visible Facebook buttons all click the one Gui login button, so a
				// single callback handles every Facebook sign-in.
				gui.loginButton.performClick();
			}
		};
		final LISessionManager.AuthListener linkedInListener = new LISessionManager.AuthListener() {
			@Override
			public void onAuthSuccess() {
				LISessionManager session = LISessionManager.getInstance( MainActivity.this );
				JSONObject person = session.getProfile();
				signedIn( "LI", person.optString( "id" ), session.getAccessToken(), person.optString( "firstName" ), person.optString( "lastName" ),
						person.optString( "emailAddress" ), "", person.optString( "headline" ), "", person.optString( "pictureUrl" ) );
			}

			@Override
			public void onAuthError( String error ) {
				dOut( "LinkedIn sign-in: " + error );
			}
		};
		View.OnClickListener linkedIn = new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Starts LinkedIn authorisation; the result comes back to linkedInListener.
				LISessionManager.getInstance( MainActivity.this ).init( MainActivity.this, linkedInListener );
			}
		};
		View.OnClickListener neverPost = new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				gui.showLogin4();
			}
		};
		View[] facebookButtons = { gui.login1Button, gui.login2Button, gui.login3Button, gui.login4Button };
		View[] linkedInButtons = { gui.login1ButtonLI, gui.login2ButtonLI, gui.login3ButtonLI, gui.login4ButtonLI };
		// The fourth login screen has no such text, so this array has three entries and the loop
		// below skips index 3.
		View[] neverPostTexts = { gui.login1TextView2, gui.login2TextView2, gui.login3TextView2 };
		for ( int cnt = 0; cnt < 4; cnt++ ) {
			facebookButtons[ cnt ].setOnClickListener( facebook );
			linkedInButtons[ cnt ].setOnClickListener( linkedIn );
			if ( cnt < 3 )
				neverPostTexts[ cnt ].setOnClickListener( neverPost );
		}
		gui.login4Close.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Sends a back key with a null event, so closing login4 follows the same path as
				// the hardware key.
				onKeyDown( KeyEvent.KEYCODE_BACK, null );
			}
		} );

		gui.createName1.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				myProfile.displayNameType = "FN";
				// Each pair acts like radio buttons: the chosen view gets the create button
				// background and its partner is cleared.
				highlight( gui.createName1, gui.createName2 );
			}
		} );
		gui.createName2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				myProfile.displayNameType = "FNLN";
				highlight( gui.createName2, gui.createName1 );
			}
		} );
		gui.createFor1.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				myProfile.purpose = "S";
				highlight( gui.createFor1, gui.createFor2 );
			}
		} );
		gui.createFor2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				myProfile.purpose = "B";
				highlight( gui.createFor2, gui.createFor1 );
			}
		} );
		gui.createNext.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Both of the Gui's check flags must be set; otherwise the tap does nothing.
				if ( !gui.check1 || !gui.check2 )
					return;
				myProfile.description = gui.createTell.getText().toString();
				writeSharedPrefs();
				gui.showSplash();
				// The description is saved into myProfile first, so the update sent carries the
				// text just typed.
				thr.sendUpdateUser();
			}
		} );

		gui.lobbyMenuButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				gui.sideBarLayout.setVisibility( gui.sideBarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
			}
		} );
		gui.sideBarCheckOutTextView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Marks the profile as checked out before the search screen is shown.
				myProfile.state = "CO";
				gui.showSearchH();
			}
		} );
		// The view's own listener (API 23) is told of each scroll of the posts; the tree observer's
		// hears of scrolls only when the window draws.
		if ( Build.VERSION.SDK_INT >= 23 )
			gui.postsScroll.setOnScrollChangeListener( new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange( View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY ) {
					gui.deleteInvisible();
				}
			} );
		else
			gui.postsScroll.getViewTreeObserver().addOnScrollChangedListener( new android.view.ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					gui.deleteInvisible();
				}
			} );
	}

	private void highlight( View selected, View other ) {
		selected.setBackgroundResource( R.drawable.create_button );
		// Fully transparent, which removes the highlight.
		other.setBackgroundColor( 0x00000000 );
	}

	/**
	 * The one back path: the hardware key, and every on-screen back with a null event. Screens kept
	 * in the Gui's history go back through it; the others are left here.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( keyCode != KeyEvent.KEYCODE_BACK )
			return super.onKeyDown( keyCode, event );
		// During start-up the key is swallowed, so back does nothing until the Gui is ready.
		if ( gui == null || starting )
			return true;
		if ( gui.login4Layout.scrollView.getVisibility() == View.VISIBLE || gui.login2Layout.getVisibility() == View.VISIBLE || gui.login3Layout.getVisibility() == View.VISIBLE ) {
			// From login4, back returns to the login screen it was opened from; from login2 or
			// login3, it goes one screen back. For example, login3 with index 2 goes to 1.
			showLoginScreen( gui.login4Layout.scrollView.getVisibility() == View.VISIBLE ? thr.loginScreenIndex : thr.loginScreenIndex - 1 );
			return true;
		}
		// Pages, bars and overlays shown over a screen close onto it.
		for ( View over : new View[] { gui.termsView, gui.privacyView, gui.sideBarLayout, gui.singlePostBack, gui.progressLayout } ) {
			// Only the first visible overlay, in the order listed, is closed per press.
			if ( over.getVisibility() == View.VISIBLE ) {
				over.setVisibility( View.GONE );
				return true;
			}
		}
		// The camera goes back to the picture selector, and the selector opened from the create screen to that screen.
		if ( gui.cameraLayout.getVisibility() == View.VISIBLE ) {
			if ( gui.camera != null )
				gui.camera.release();
			gui.cameraLayout.setVisibility( View.GONE );
			gui.showPicSel( gui.isProfilePicUpdate );
		} else if ( gui.picSelLayout.getVisibility() == View.VISIBLE && gui.isProfilePicUpdate ) {
			myProfile.description = gui.createTell.getText().toString();
			gui.showCreate( false );
		} else if ( gui.goBack() )
			return true;
		else if ( lobbyFilter.equals( "U" ) ) {
			// A user's lobby of posts goes back to the feed it was opened from.
			lobbyFilter = previousFilter;
			gui.showSplash();
			thr.getHomePosts();
		} else
			finish();
		return true;
	}

	private void showLoginScreen( int index ) {
		// The index is clamped to 0..2, so -1 becomes 0 and 3 becomes 2, and paging never runs
		// past the first or last screen.
		thr.loginScreenIndex = Math.max( 0, Math.min( 2, index ) );
		if ( thr.loginScreenIndex == 0 )
			gui.showLogin1();
		else if ( thr.loginScreenIndex == 1 )
			gui.showLogin2();
		else
			gui.showLogin3();
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		// The detector sees every touch before normal dispatch, so flings are caught even over
		// views that use the touch themselves. It stays null until assigned.
		if ( mDetector != null )
			mDetector.onTouchEvent( ev );
		return super.dispatchTouchEvent( ev );
	}

	@Override
	public boolean onDown( MotionEvent e ) {
		return true;
	}

	@Override
	public void onShowPress( MotionEvent e ) {
	}

	@Override
	public boolean onSingleTapUp( MotionEvent e ) {
		return false;
	}

	@Override
	public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
		return false;
	}

	@Override
	public void onLongPress( MotionEvent e ) {
	}

	/**
	 * A sideways swipe moves through login screens 1 to 3: to the left for the next one.
	 */
	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
		// Flings that are more vertical than horizontal are left to scrolling.
		if ( gui == null || Math.abs( velocityX ) < Math.abs( velocityY ) )
			return false;
		if ( gui.login1Layout.getVisibility() != View.VISIBLE && gui.login2Layout.getVisibility() != View.VISIBLE && gui.login3Layout.getVisibility() != View.VISIBLE )
			return false;
		// A leftward fling has negative velocityX and moves to the next screen. On login3 (index
		// 2), a leftward fling asks for 3, which is clamped back to 2, so the screen stays.
		showLoginScreen( thr.loginScreenIndex + ( velocityX < 0 ? 1 : -1 ) );
		return true;
	}
}
