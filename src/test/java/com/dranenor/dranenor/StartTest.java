/*
 * Checks the activity's start-up under Robolectric: TestApp.start must build every screen and
 * replace the splash with the main layout, and a first start must create a device id that a later
 * start in the same test reads back from SharedPreferences.
 */
package com.dranenor.dranenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class StartTest {

	@Test
	public void startBuildsEveryScreenAndHidesTheSplash() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		for ( View screen : new View[] { main.gui.login1Layout, main.gui.login2Layout, main.gui.login3Layout, main.gui.createLayout,
				main.gui.searchHLayout, main.gui.chooseHSLayout, main.gui.searchNLayout, main.gui.lobbyLayout, main.gui.myProfileLayout,
				main.gui.userProfileLayout, main.gui.aroundMeLayout, main.gui.statusUpdateLayout, main.gui.commentsLayout,
				main.gui.notificationsLayout, main.gui.favoritesLayout, main.gui.settingsLayout, main.gui.messagesLayout,
				main.gui.userChatsLayout, main.gui.picSelLayout, main.gui.sideBarLayout } )
			assertNotNull( screen );
		// The splash is hidden asynchronously, so it is polled for; only then must the main layout
		// be visible.
		TestApp.waitFor( () -> main.findViewById( R.id.splashLayout ).getVisibility() == View.GONE );
		assertEquals( View.VISIBLE, main.findViewById( R.id.mainLayout ).getVisibility() );
		TestApp.stop( app );
	}

	@Test
	public void newDeviceRegistersAndIsKnownWhenStartedAgain() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		TestApp.waitFor( () -> app.get().gui.login1Layout.isShown() );
		String did = app.get().did;
		assertFalse( did.isEmpty() );
		// The id is stored under the key did in DraneNorPrefs, which the second activity instance
		// reads, so it must come back with the same id.
		assertEquals( did, app.get().getSharedPreferences( "DraneNorPrefs", Context.MODE_PRIVATE ).getString( "did", "" ) );
		TestApp.stop( app );

		ActivityController<MainActivity> again = TestApp.start();
		TestApp.waitFor( () -> again.get().gui.login1Layout.isShown() );
		assertEquals( did, again.get().did );
		TestApp.stop( again );
	}
}
