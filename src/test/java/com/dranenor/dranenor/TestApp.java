/*
 * Shared helpers for the Robolectric tests. backend starts one BackendServer lazily and publishes
 * its address as the dranenor.baseURL property before any activity is built; start and stop run
 * the activity's lifecycle, waitFor polls the UI, and signIn, fix and toLobby chain clicks to
 * reach a screen. call and otherUser reach the same backend over HTTP as another device would, and
 * jpeg makes image bytes. The static backend field is null until backend() or start has run.
 */
package com.dranenor.dranenor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import com.dranenor.stubs.BackendServer;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: one backend stand-in for the whole test run (the app reads its address once), the
 * app started as Android starts it, and requests of other users sent straight to the stand-in.
 */
class TestApp {
	static BackendServer backend;

	/**
	 * Synchronized so concurrent callers get a single server; start calls this first so the
	 * property is set before MainActivity is built.
	 */
	static synchronized BackendServer backend() throws Exception {
		if ( backend == null ) {
			backend = new BackendServer( 0 );
			backend.start();
			System.setProperty( "dranenor.baseURL", backend.baseUrl() );
		}
		return backend;
	}

	static ActivityController<MainActivity> start() throws Exception {
		backend();
		ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
		// setup runs create, start and resume, but gui can be assigned after it returns, so it is
		// polled for.
		waitFor( () -> controller.get().gui != null );
		return controller;
	}

	/** Stops the app's threads, as Android does when the activity goes. */
	static void stop( ActivityController<MainActivity> controller ) {
		controller.pause().stop().destroy();
	}

	/** A location fix from the device, near the stand-in's Oslo hotels. */
	static void fix( MainActivity main ) {
		Location location = new Location( LocationManager.GPS_PROVIDER );
		location.setLatitude( 59.91 );
		location.setLongitude( 10.75 );
		location.setTime( System.currentTimeMillis() );
		// Unlike SignInTest.fixAt, this neither advances the clock nor sets the fix's elapsed
		// time.
		shadowOf( (LocationManager) main.getSystemService( Context.LOCATION_SERVICE ) ).simulateLocation( location );
	}

	/** Runs the UI thread until the condition holds; fails after 20 seconds. */
	static void waitFor( BooleanSupplier condition ) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while ( true ) {
			// Idling comes before the check so UI work posted so far has run when the condition is
			// read; the sleep between passes lets background threads and the backend progress.
			ShadowLooper.idleMainLooper();
			if ( condition.getAsBoolean() )
				return;
			if ( System.currentTimeMillis() > end )
				fail( "timed out" );
			Thread.sleep( 20 );
		}
	}

	/** Signs in through the Facebook stand-in as a new user with a picture the stand-in serves. */
	static void signIn( MainActivity main, String id, String firstName ) throws Exception {
		// The picture address is derived as in SignInTest.picture; backend must already be
		// started.
		Session.signInAs( new GraphUser( id, firstName, "Tester", id + "@mail.example", "01/02/1990", "female",
				backend.baseUrl().replace( "/ws/processor/", "/img/none.jpg" ) ), "token-" + id );
		main.gui.login1Button.performClick();
	}

	/** Signs in, creates the profile, checks into the nearest hotel and confirms the profile, ending in the lobby. */
	static void toLobby( MainActivity main, String id, String firstName ) throws Exception {
		waitFor( () -> main.gui.login1Layout.isShown() );
		signIn( main, id, firstName );
		waitFor( () -> main.gui.createLayout.isShown() );
		main.gui.createNext.performClick();
		waitFor( () -> main.gui.searchHLayout.isShown() );
		fix( main );
		waitFor( () -> main.gui.chooseHSLayout.isShown() );
		// Selects the first listed hotel through thr instead of a click, so the list order decides
		// which hotel is used.
		main.thr.selectVenue( 0 );
		waitFor( () -> main.gui.createLayout.isShown() );
		main.gui.createNext.performClick();
		waitFor( () -> main.gui.lobbyLayout.isShown() );
	}

	/** A request as the app sends it: a form of Java-escaped values. */
	static JSONObject call( String solicitation, String... namesAndValues ) throws Exception {
		StringBuilder form = new StringBuilder();
		for ( int i = 0; i < namesAndValues.length; i += 2 ) {
			form.append( i == 0 ? "" : "&" ).append( namesAndValues[ i ] ).append( '=' )
					.append( URLEncoder.encode( StringEscapeUtils.escapeJava( namesAndValues[ i + 1 ] ), "UTF-8" ) );
		}
		// setDoOutput makes the request a POST; a failing HTTP status makes getInputStream throw
		// IOException, and a non-JSON reply makes the JSONObject constructor throw.
		HttpURLConnection connection = (HttpURLConnection) new URL( backend().baseUrl() + solicitation ).openConnection();
		connection.setDoOutput( true );
		connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
		connection.getOutputStream().write( form.toString().getBytes( StandardCharsets.UTF_8 ) );
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try ( InputStream in = connection.getInputStream() ) {
			in.transferTo( reply );
		}
		return new JSONObject( reply.toString( "UTF-8" ) );
	}

	/**
	 * Another guest, on a device of their own: signed in, profile created, checked into the nearest
	 * hotel. Returns did, skey and uid.
	 */
	static String[] otherUser( String externalId, String firstName ) throws Exception {
		// Each reply feeds the next request: the device's id and key from INITDEVICE, the user id
		// from LOGINEXTERNALUSER, and the first venue listed near the same point as fix, which is
		// then checked into.
		JSONObject device = call( "INITDEVICE", "dxos", "Android", "dxv", "35", "htv", "0.0.4" ).getJSONObject( "obj" ).getJSONObject( "deviceProfile" );
		String did = device.getString( "deviceId" ), skey = device.getString( "securityKey" );
		String uid = call( "LOGINEXTERNALUSER", "did", did, "skey", skey, "uxid", externalId, "uxtc", "FB", "uxat", "t", "fn", firstName, "ln", "Other",
				"e", "", "ubd", "", "uo", "", "g", "" ).getJSONObject( "obj" ).getJSONObject( "userProfile" ).getString( "id" );
		call( "UPDATEUSERPROFILE", "did", did, "skey", skey, "uid", uid, "uxid", externalId, "uxtc", "FB", "uxat", "t", "fn", firstName, "ln", "Other",
				"e", "", "ubd", "", "uo", "", "g", "", "dntc", "FN", "udesc", "", "pcd", "S", "nc", "N", "atc", "", "utc", "F" );
		String venueId = call( "GETVENUELIST", "did", did, "skey", skey, "uid", uid, "lat", "59.91", "lon", "10.75" )
				.getJSONObject( "obj" ).getJSONObject( "venues" ).getJSONArray( "items" ).getJSONObject( 0 ).getString( "id" );
		call( "APPUSERVENUECHECKIN", "did", did, "skey", skey, "uid", uid, "vid", venueId, "lat", "59.91", "lon", "10.75" );
		return new String[] { did, skey, uid };
	}

	/** A 64 x 64 JPEG: the top left quarter red, the rest blue. */
	static byte[] jpeg() {
		int[] pixels = new int[ 64 * 64 ];
		for ( int i = 0; i < pixels.length; i++ )
			pixels[ i ] = i % 64 < 32 && i < 32 * 64 ? Color.RED : Color.BLUE;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap( pixels, 64, 64, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		return out.toByteArray();
	}
}
