/*
 * Drives MainActivity under Robolectric from the first intro screen. It sets the identity the next
 * Facebook or LinkedIn sign-in gives through the libraries' signInAs hooks, then clicks views,
 * sends back keys and simulates touches and location fixes. Each test starts the activity with
 * TestApp.start, polls the UI with TestApp.waitFor while the app and the local BackendServer work,
 * and ends with TestApp.stop. picture and newProfile read TestApp.backend, so they work only after
 * a start has created it.
 */
package com.dranenor.dranenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dranenor.stubs.BackendServer;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.linkedin.platform.LISessionManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in and onboarding: the intro screens, Facebook and LinkedIn sign-in, the create-profile
 * screen, the hotel search and check-in, and the start of a returning or blocked device.
 */
@RunWith( RobolectricTestRunner.class )
public class SignInTest {

	/** A sideways fling through the activity's touch path: to the left for direction -1. */
	private static void swipe( MainActivity main, int direction ) {
		// All three events share down time t and come 20 ms apart: for -1, x runs 900, 500, 100 at
		// y 600, an 800 px move in 40 ms; the test expects a leftward move to show the next intro
		// screen and a rightward one the previous.
		long t = SystemClock.uptimeMillis();
		float from = direction < 0 ? 900 : 100, to = direction < 0 ? 100 : 900;
		main.dispatchTouchEvent( MotionEvent.obtain( t, t, MotionEvent.ACTION_DOWN, from, 600, 0 ) );
		main.dispatchTouchEvent( MotionEvent.obtain( t, t + 20, MotionEvent.ACTION_MOVE, ( from + to ) / 2, 600, 0 ) );
		main.dispatchTouchEvent( MotionEvent.obtain( t, t + 40, MotionEvent.ACTION_UP, to, 600, 0 ) );
	}

	private static String picture() {
		// Same host, image path: a base ending in /ws/processor/ becomes one ending in
		// /img/none.jpg.
		return TestApp.backend.baseUrl().replace( "/ws/processor/", "/img/none.jpg" );
	}

	private static ActivityController<MainActivity> startAtLogin() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		TestApp.waitFor( () -> app.get().gui.login1Layout.isShown() );
		return app;
	}

	private static void newProfile( MainActivity main, String id, String firstName ) throws Exception {
		TestApp.signIn( main, id, firstName );
		// A first sign-in with a new id is expected to end on the create-profile screen.
		TestApp.waitFor( () -> main.gui.createLayout.isShown() );
	}

	@Test
	public void introScreensSwipeAndExplainTheSignIn() throws Exception {
		ActivityController<MainActivity> app = startAtLogin();
		MainActivity main = app.get();
		swipe( main, -1 );
		assertTrue( main.gui.login2Layout.isShown() );
		swipe( main, -1 );
		assertTrue( main.gui.login3Layout.isShown() );
		swipe( main, 1 );
		assertTrue( main.gui.login2Layout.isShown() );

		main.gui.login2TextView2.performClick();
		assertTrue( main.gui.login4Layout.scrollView.isShown() );
		main.gui.login4Contact.performClick();
		// getNextStartedActivity takes the newest started intent off Robolectric's queue; the
		// contact link must start a chooser that wraps a send intent.
		Intent chooser = shadowOf( main ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND, mail.getAction() );
		assertEquals( "info@site.example", mail.getStringArrayExtra( Intent.EXTRA_EMAIL )[ 0 ] );
		main.gui.login4Close.performClick();
		assertTrue( main.gui.login2Layout.isShown() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertTrue( main.gui.login1Layout.isShown() );
		TestApp.stop( app );
	}

	@Test
	public void facebookSignInFillsTheUserAndLogsIn() throws Exception {
		ActivityController<MainActivity> app = startAtLogin();
		MainActivity main = app.get();
		// A null identity makes the next sign-in cancelled, so this click must leave the user
		// logged out on the first screen.
		Session.signInAs( null, null );
		main.gui.login1Button.performClick();
		assertFalse( main.isLoggedIn );
		assertTrue( main.gui.login1Layout.isShown() );

		Session.signInAs( new GraphUser( "si-fb", "Frida", "Berg", "frida@mail.example", "03/04/1985", "female", picture() ), "fb-token" );
		main.gui.login4Button.performClick();
		// These fields hold right after the click because the login button hands the user to the
		// app within the click itself.
		assertTrue( main.isLoggedIn );
		assertEquals( "FB", main.thisUser.type );
		assertEquals( "fb-token", main.thisUser.token );
		assertEquals( "frida@mail.example", main.thisUser.email );
		TestApp.waitFor( () -> main.gui.createLayout.isShown() );
		assertFalse( main.loggingIn );
		// The picture was loaded, then LOGINEXTERNALUSER linked the identity.
		assertTrue( main.gotUserDetails );
		assertEquals( "si-fb", main.myProfile.externalId );
		assertEquals( "Berg", main.myProfile.lastName );
		TestApp.stop( app );
	}

	@Test
	public void linkedInSignInWithoutAPictureAfterACancelledOne() throws Exception {
		ActivityController<MainActivity> app = startAtLogin();
		MainActivity main = app.get();
		// As in the Facebook test, a cancelled try comes first; the retry from the third screen
		// gives no picture field.
		LISessionManager.signInAs( null, null );
		main.gui.login2ButtonLI.performClick();
		assertFalse( main.isLoggedIn );
		assertTrue( main.gui.login1Layout.isShown() );

		LISessionManager.signInAs( new JSONObject().put( "id", "si-li" ).put( "firstName", "Lars" ).put( "lastName", "Lie" )
				.put( "emailAddress", "lars@mail.example" ).put( "headline", "Pilot" ), "li-token" );
		main.gui.login3ButtonLI.performClick();
		assertEquals( "LI", main.thisUser.type );
		assertEquals( "Pilot", main.thisUser.occupation );
		TestApp.waitFor( () -> main.gui.createLayout.isShown() );
		assertEquals( "si-li", main.myProfile.externalId );
		assertEquals( "Pilot", main.myProfile.occupation );
		TestApp.stop( app );
	}

	@Test
	public void createProfileSendsTheChoicesOnlyWithBothTermsAccepted() throws Exception {
		ActivityController<MainActivity> app = startAtLogin();
		MainActivity main = app.get();
		newProfile( main, "si-create", "Carl" );
		// On a first start both terms boxes begin ticked; the returning-device test expects the
		// opposite.
		assertTrue( main.gui.check1 && main.gui.check2 );
		main.gui.createName2.performClick();
		main.gui.createFor2.performClick();
		main.gui.createTell.setText( "Here for the fjords" );
		// 81 follows from the 19 characters typed, so the counter is expected to show what remains
		// of 100.
		assertEquals( "81", main.gui.createCount.getText().toString() );

		main.gui.createCheckT1.performClick();
		assertTrue( main.gui.termsView.isShown() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		main.gui.createCheckT2.performClick();
		assertTrue( main.gui.privacyView.isShown() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertFalse( main.gui.privacyView.isShown() );
		assertTrue( main.gui.createLayout.isShown() );

		// A picture from the camera is uploaded and the create screen comes back.
		String before = main.myProfile.profileImageUrl;
		main.gui.createCamera.performClick();
		main.gui.picSelCamera.performClick();
		main.gui.cameraCamera.performClick();
		assertTrue( main.gui.createLayout.isShown() );
		// The create screen comes back before the upload ends, so the changed image address is
		// polled for.
		TestApp.waitFor( () -> !main.myProfile.profileImageUrl.equals( before ) );

		// With one terms box unticked, Next must send nothing, seen as no progress overlay; once
		// it is ticked again, the same click reaches the hotel search.
		main.gui.createCheck2.performClick();
		main.gui.createNext.performClick();
		assertFalse( main.gui.progressLayout.isShown() );
		main.gui.createCheck2.performClick();
		main.gui.createNext.performClick();
		TestApp.waitFor( () -> main.gui.searchHLayout.isShown() );
		assertEquals( "FNLN", main.myProfile.displayNameType );
		assertEquals( "B", main.myProfile.purpose );
		assertEquals( "Here for the fjords", main.myProfile.description );
		TestApp.stop( app );
	}

	@Test
	public void findAHotelByNameAndCheckIn() throws Exception {
		ActivityController<MainActivity> app = startAtLogin();
		MainActivity main = app.get();
		newProfile( main, "si-hotel", "Hanne" );
		main.gui.createNext.performClick();
		TestApp.waitFor( () -> main.gui.searchHLayout.isShown() );
		// A fix far from the backend's Oslo hotels is expected to lead to the name-search screen;
		// fixAt spaces the next fix 61 s later so the app takes it.
		fixAt( main, 40.0, -3.7 );
		TestApp.waitFor( () -> main.gui.searchNLayout.isShown() );

		fixAt( main, 59.91, 10.75 );
		main.gui.searchNButton.performClick();
		TestApp.waitFor( () -> main.gui.chooseHSLayout.isShown() );
		assertTrue( main.gui.chooseHItemLayout[ 1 ].isShown() );
		// Typing filters the list as it changes: the one match moves to the first row and the
		// second row hides.
		main.gui.chooseHSEdit.setText( "bjør" );
		assertEquals( "Hotel Bjørkelund", main.gui.chooseHName[ 0 ].getText().toString() );
		assertFalse( main.gui.chooseHItemLayout[ 1 ].isShown() );
		main.gui.chooseHButton[ 0 ].performClick();
		// Choosing returns to the create screen to confirm, and Next from there ends in the lobby
		// with the chosen hotel's id.
		TestApp.waitFor( () -> main.gui.createLayout.isShown() );
		main.gui.createNext.performClick();
		TestApp.waitFor( () -> main.gui.lobbyLayout.isShown() );
		assertEquals( "102", main.myProfile.venueId );
		TestApp.stop( app );
	}

	@Test
	public void screensAfterTheFirstProfileAreKeptForBack() throws Exception {
		ActivityController<MainActivity> app = startAtLogin();
		MainActivity main = app.get();
		TestApp.toLobby( main, "si-back", "Bodil" );
		main.gui.lobbyFooterMyProfile.performClick();
		assertTrue( main.gui.myProfileLayout.isShown() );
		// After toLobby the profile is confirmed, so back from a screen opened in the lobby must
		// return to it instead of finishing the activity.
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertTrue( main.gui.lobbyLayout.isShown() );
		assertFalse( main.isFinishing() );
		TestApp.stop( app );
	}

	@Test
	public void returningDeviceGoesToItsScreenAndABlockedAccountEnds() throws Exception {
		ActivityController<MainActivity> app = startAtLogin();
		newProfile( app.get(), "si-again", "Gunn" );
		TestApp.stop( app );

		ActivityController<MainActivity> again = TestApp.start();
		MainActivity main = again.get();
		// The second start reuses the stored device and must go straight to the create screen for
		// the same external id.
		TestApp.waitFor( () -> main.gui.createLayout.isShown() );
		assertEquals( "si-again", main.myProfile.externalId );

		// The stand-in has no way to block an account: its state is set directly.
		Field users = BackendServer.class.getDeclaredField( "users" );
		users.setAccessible( true );
		// Reads BackendServer's private users map, keyed by profile id; renaming that field or the
		// record's status field makes getDeclaredField throw NoSuchFieldException.
		Object user = ( (Map<?, ?>) users.get( TestApp.backend ) ).get( main.myProfile.id );
		Field status = user.getClass().getDeclaredField( "status" );
		status.setAccessible( true );
		status.set( user, "B" );
		// Not the first start: the terms are to be accepted again.
		assertFalse( main.gui.check1 || main.gui.check2 );
		main.gui.createCheck1.performClick();
		main.gui.createCheck2.performClick();
		main.gui.createNext.performClick();
		// The next request is expected to meet the changed status, so Next ends with the blocked
		// toast and the activity finishing.
		TestApp.waitFor( () -> main.isFinishing() );
		assertEquals( "This account is blocked.", ShadowToast.getTextOfLatestToast() );
		TestApp.stop( again );
	}

	/** A location fix a minute after the last: the app asks for one a minute at most. */
	private static void fixAt( MainActivity main, double latitude, double longitude ) {
		// 61 s puts the fix just past the one-minute gap; it is stamped with the advanced elapsed
		// time so it counts as fresh, and idling the main looper runs any delivery posted there.
		ShadowSystemClock.advanceBy( Duration.ofSeconds( 61 ) );
		Location location = new Location( LocationManager.GPS_PROVIDER );
		location.setElapsedRealtimeNanos( SystemClock.elapsedRealtimeNanos() );
		location.setLatitude( latitude );
		location.setLongitude( longitude );
		location.setTime( System.currentTimeMillis() );
		shadowOf( (LocationManager) main.getSystemService( Context.LOCATION_SERVICE ) ).simulateLocation( location );
		ShadowLooper.idleMainLooper();
	}
}
