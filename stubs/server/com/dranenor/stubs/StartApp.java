/*
 * The host's part of the README's start command: Robolectric stands in for the Android device.
 * It starts the backend and chat stand-ins, has Android (Robolectric) create MainActivity, gives
 * it a location fix as a device would, runs it until its first screen shows, saves a picture of
 * that screen to target/start-screen.png (where Robolectric has native graphics: Linux x86_64) and
 * prints which screen it is. Run through Maven:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.dranenor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith( StartApp.Host.class )
public class StartApp {

	/** Robolectric, with its native graphics where it has them (Linux x86_64), to draw the screen. */
	public static class Host extends RobolectricTestRunner {
		static {
			if ( System.getProperty( "os.arch" ).matches( "amd64|x86_64" ) )
				System.setProperty( "robolectric.graphicsMode", "NATIVE" );
		}

		public Host( Class<?> testClass ) throws org.junit.runners.model.InitializationError {
			super( testClass );
		}
	}

	@Test
	public void start() throws Exception {
		BackendServer backend = new BackendServer( Integer.getInteger( "dranenor.port", 0 ) );
		backend.start();
		new ChatServer( 5223, System.getProperty( "dranenor.imHost", "localhost" ), backend::checkImLogin ).start();
		System.setProperty( "dranenor.baseURL", backend.baseUrl() );

		Class<? extends Activity> activityClass = Class.forName( "com.dranenor.dranenor.MainActivity" ).asSubclass( Activity.class );
		Activity activity = Robolectric.buildActivity( activityClass ).setup().get();
		Location fix = new Location( LocationManager.GPS_PROVIDER );
		fix.setLatitude( 59.91 );
		fix.setLongitude( 10.75 );
		fix.setTime( System.currentTimeMillis() );
		// A device keeps sending fixes, but this sends a single one at a fixed point, stamped with
		// the current time, so the app sees a fresh fix but never a second one.
		shadowOf( (LocationManager) activity.getSystemService( Context.LOCATION_SERVICE ) ).simulateLocation( fix );

		View splash = activity.findViewById( activity.getResources().getIdentifier( "splashLayout", "id", activity.getPackageName() ) );
		long end = System.currentTimeMillis() + 30000;
		while ( splash.getVisibility() == View.VISIBLE && !activity.isFinishing() && System.currentTimeMillis() < end ) {
			// Robolectric runs work posted to the main thread only when told to, so the loop idles
			// the main looper itself while the app's background threads keep running for real.
			ShadowLooper.idleMainLooper();
			Thread.sleep( 50 );
		}
		ShadowLooper.idleMainLooper();

		String saved = "no picture: Robolectric has no native graphics on this machine";
		if ( "NATIVE".equals( System.getProperty( "robolectric.graphicsMode" ) ) ) {
			View root = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap( root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888 );
			root.draw( new Canvas( picture ) );
			try ( FileOutputStream out = new FileOutputStream( "target/start-screen.png" ) ) {
				picture.compress( Bitmap.CompressFormat.PNG, 100, out );
			}
			saved = "picture: target/start-screen.png";
		}

		// The screen is the Gui's layout that is shown.
		Object gui = activityClass.getField( "gui" ).get( activity );
		String screen = activity.isFinishing() ? "none: the app ended" : "splash";
		for ( Field field : gui.getClass().getFields() ) {
			Object view = field.get( gui );
			if ( field.getName().endsWith( "Layout" ) && view instanceof View && ( (View) view ).isShown() && ( (View) view ).getParent() == activity.findViewById( activity.getResources().getIdentifier( "mainLayout", "id", activity.getPackageName() ) ) )
				screen = field.getName();
		}
		System.out.println( "First screen: " + screen + " (" + saved + ")" );
	}
}
