/*
 * Drives MainActivity's people screens under Robolectric: Around Me with its filters, pages and
 * search, another user's profile, favourites, editing the app user's profile with gallery and
 * camera pictures, the settings rows, the side bar, and the path the back key takes through
 * screens. Each test starts its own activity with TestApp.start, signs in through TestApp.toLobby
 * and stops the activity at the end. Other users are created with TestApp.otherUser and act
 * through TestApp.call directly on the backend. The static helpers wait for screens through
 * TestApp.waitFor and read back server state (favourites) or stored preferences (prefs) to confirm
 * what the UI did.
 */
package com.dranenor.dranenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Around me, a user's profile, favourites, my profile, settings, the side bar and the back key. */
@RunWith( RobolectricTestRunner.class )
public class PeopleTest {

	@Test
	public void aroundMeListsEachFilterPagesBy33AndATapOpensTheUserAlsoFromANameSearchOnPage2() throws Exception {
		// Creates 34 users in parallel, one more than a page of 33, so Around Me needs a second
		// page. Any failure is rethrown as an AssertionError, which fails the test.
		IntStream.range( 0, 34 ).parallel().forEach( i -> {
			try {
				TestApp.otherUser( "near-" + i, "Near" + i );
			} catch ( Exception e ) {
				throw new AssertionError( e );
			}
		} );
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "around-me", "Ari" );
		aroundMe( main );
		int everyone = main.nearbyUsers.length;
		assertTrue( everyone > 33 );
		// The page count is ceil(everyone / 33). For example, 34 users give (33 / 33) + 1 = 2,
		// shown as page: 1/2.
		assertEquals( "page: 1/" + ( ( everyone - 1 ) / 33 + 1 ), main.gui.aroundMePageTextView.getText().toString() );
		// Each filter reloads the list: opt2 keeps users at the app user's venue, opt4 purpose B,
		// and opt3 purpose S.
		click( main, main.gui.aroundMeOpt2 );
		for ( UserProfile u : main.nearbyUsers )
			assertEquals( main.myProfile.venueName, u.venueName );
		click( main, main.gui.aroundMeOpt4 );
		for ( UserProfile u : main.nearbyUsers )
			assertEquals( "B", u.purpose );
		click( main, main.gui.aroundMeOpt3 );
		for ( UserProfile u : main.nearbyUsers )
			assertEquals( "S", u.purpose );

		// Page 2 starts at index 33 of nearbyUsers, so its first cell shows the 34th user.
		nextPage( main ).performClick();
		assertEquals( main.nearbyUsers[ 33 ].displayName, main.gui.aroundMeUserNames[ 0 ].getText().toString() );
		opens( main, main.gui.aroundMeUsers[ 0 ], main.nearbyUsers[ 33 ].id );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		TestApp.waitFor( () -> main.gui.lobbyHeaderLayout.isShown() );
		// Around Me is reopened and moved to page 2, so the search below runs from a later page.
		aroundMe( main );
		nextPage( main ).performClick();
		main.gui.aroundMeSearch.setText( "near7" );
		// The search ignores case, and its match shows in the first cell even though the search
		// was started from page 2.
		assertEquals( "Near7", main.gui.aroundMeUserNames[ 0 ].getText().toString() );
		// Only one cell shows, because among the names Near0 to Near33 only one contains near7.
		assertFalse( main.gui.aroundMeUsers[ 1 ].isShown() );
		// Looks up the match's id in nearbyUsers to compare with the profile that opens.
		String near7 = "";
		for ( UserProfile u : main.nearbyUsers )
			near7 = u.displayName.equals( "Near7" ) ? u.id : near7;
		opens( main, main.gui.aroundMeUsers[ 0 ], near7 );
		TestApp.stop( app );
	}

	@Test
	public void aUsersProfileShowsTheirDetailsAndPostsIsFavouredUnfavouredAndBlocked() throws Exception {
		String[] bea = TestApp.otherUser( "profile-bea", "Bea" );
		// The other user's post is sent from the same coordinates the lobby uses, so it shows up
		// in the app user's feed.
		TestApp.call( "ADDPOST", "did", bea[ 0 ], "skey", bea[ 1 ], "uid", bea[ 2 ], "tc", "E", "b", "Bea was here", "lat", "59.91", "lon", "10.75" );
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "profile-me", "Pia" );
		// The other user's post is expected as the first one in the lobby.
		assertEquals( bea[ 2 ], main.homePosts[ 0 ].app_user_id );
		main.gui.postProfilePicture[ 0 ].performClick();
		// Opening a profile replaces homePosts with that user's posts, here just one.
		TestApp.waitFor( () -> main.gui.userProfileLayout.isShown() && main.homePosts.length == 1 );
		assertEquals( "Bea", main.gui.userProfileName.getText().toString() );
		assertTrue( main.gui.userProfileVenue.getText().toString().contains( main.myProfile.venueName ) );
		assertEquals( "Bea was here", main.homePosts[ 0 ].body );

		main.gui.userProfileFavorite.performClick();
		// Favouring is confirmed on the server, where the text of the GETFAVORITEUSERS reply
		// contains the user's id; the second tap removes it again.
		TestApp.waitFor( () -> favourites( main ).contains( bea[ 2 ] ) );
		main.gui.userProfileFavorite.performClick();
		TestApp.waitFor( () -> !favourites( main ).contains( bea[ 2 ] ) );

		main.gui.userProfileBlock.performClick();
		// Confirms the block dialog; the toast and the end of the progress screen mark that the
		// block is done.
		ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		TestApp.waitFor( () -> "User was added to your blocklist.".equals( ShadowToast.getTextOfLatestToast() ) && !main.gui.progressLayout.isShown() );
		main.gui.userProfileBack.performClick();
		TestApp.waitFor( () -> main.gui.lobbyHeaderLayout.isShown() && !main.gui.progressLayout.isShown() );
		// After the block, the lobby feed holds no post from the blocked user.
		for ( Post p : main.homePosts )
			assertFalse( p.app_user_id.equals( bea[ 2 ] ) );
		TestApp.stop( app );
	}

	@Test
	public void favouritesListTheFavouredUsersAndATapOpensOne() throws Exception {
		String[] fay = TestApp.otherUser( "fav-fay", "Fay" ), gus = TestApp.otherUser( "fav-gus", "Gus" );
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "fav-me", "Flo" );
		for ( String[] u : new String[][] { fay, gus } )
			TestApp.call( "FAVORITEUSER", "did", main.did, "skey", main.skey, "uid", main.myProfile.id, "tuid", u[ 2 ] );
		main.gui.lobbyMenuButton.performClick();
		main.gui.sideBarFavoritesTextView.performClick();
		TestApp.waitFor( () -> main.gui.favoritesLayout.isShown() );
		assertEquals( 2, main.favoriteUsers.length );
		// The user favoured last is listed first.
		assertEquals( "Gus", main.gui.favoritesUserNames[ 0 ].getText().toString() );
		assertEquals( "Fay", main.gui.favoritesUserNames[ 1 ].getText().toString() );
		// The third cell stays hidden, since there are only two favourites.
		assertFalse( main.gui.favoritesUsers[ 2 ].isShown() );
		opens( main, main.gui.favoritesUsers[ 1 ], fay[ 2 ] );
		TestApp.stop( app );
	}

	@Test
	public void myProfileShowsMyDetailsEditsThemAndTakesAPictureFromTheGalleryAndTheCamera() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "my-profile", "Myra" );
		main.gui.lobbyFooterMyProfile.performClick();
		assertEquals( "Myra Tester", main.gui.myProfileName.getText().toString() );
		assertEquals( "Checked into: " + main.myProfile.venueName, main.gui.myProfileVenue.getText().toString() );
		main.gui.myProfileEdit.performClick();
		assertTrue( main.gui.createLayout.isShown() );
		assertEquals( "Myra T.", main.gui.createName2.getText().toString() );
		// Picks the second purpose, which shows as Here for Business after saving.
		main.gui.createFor2.performClick();
		main.gui.createTell.setText( "Here for the jazz." );
		save( main );
		main.gui.lobbyFooterMyProfile.performClick();
		assertEquals( "Here for Business", main.gui.myProfileHereFor.getText().toString() );
		assertEquals( "Here for the jazz.", main.gui.myProfileNotes.getText().toString() );

		main.gui.myProfileEdit.performClick();
		assertEquals( "Here for the jazz.", main.gui.createTell.getText().toString() );
		// One real JPEG file in the cache folder becomes the whole gallery list, so the picker's
		// first cell is that file.
		main.allPics = pictures( main, 1 );
		// The profile picture URL before the change; a new URL means the upload has finished.
		String before = main.myProfileUrl;
		main.gui.createCamera.performClick();
		TestApp.waitFor( () -> main.gui.picSelPic[ 0 ].isShown() );
		main.gui.picSelPic[ 0 ].performClick();
		TestApp.waitFor( () -> main.gui.createLayout.isShown() && !main.myProfileUrl.equals( before ) );

		String fromGallery = main.myProfileUrl;
		main.gui.createCamera.performClick();
		main.gui.picSelCamera.performClick();
		assertTrue( main.gui.cameraLayout.isShown() );
		// The stand-in camera takes empty pictures: this one hands the app a real one.
		Field callback = Gui.class.getDeclaredField( "jpegCallback" );
		callback.setAccessible( true );
		( (Camera.PictureCallback) callback.get( main.gui ) ).onPictureTaken( TestApp.jpeg(), main.gui.camera );
		TestApp.waitFor( () -> main.gui.createLayout.isShown() && !main.myProfileUrl.equals( fromGallery ) );
		assertTrue( main.myProfileUrl.endsWith( ".jpg" ) );
		TestApp.stop( app );
	}

	@Test
	public void settingsMuteAcrossStartsShareContactShowThePagesAndLogOut() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "settings-out", "Sol" );
		main.gui.lobbyMenuButton.performClick();
		main.gui.sideBarSettingsTextView.performClick();
		// Each tap on row 6 flips the setting. getBoolean's default is the opposite of the
		// expected value, so a missing key fails the check too.
		for ( boolean muted : new boolean[] { true, false, true } ) {
			main.gui.settingLayouts[ 6 ].performClick();
			assertEquals( muted, prefs( main ).getBoolean( "muteNotifications", !muted ) );
		}
		main.gui.settingLayouts[ 5 ].performClick();
		// Share goes through a chooser, and the real intent is the chooser's EXTRA_INTENT.
		Intent share = shadowOf( main ).getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND, share.getAction() );
		assertTrue( share.getStringExtra( Intent.EXTRA_TEXT ).startsWith( "http" ) );
		main.gui.settingLayouts[ 0 ].performClick();
		// Row 0 starts a mail intent, also wrapped in a chooser.
		Intent mail = shadowOf( main ).getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
		assertArrayEquals( new String[] { "info@site.example" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
		// Rows 2 and 3 open the terms and the privacy pages; back closes either one and shows
		// settings again.
		for ( int row : new int[] { 2, 3 } ) {
			main.gui.settingLayouts[ row ].performClick();
			assertTrue( main.gui.termsView.isShown() || main.gui.privacyView.isShown() );
			main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
			assertFalse( main.gui.termsView.isShown() || main.gui.privacyView.isShown() );
			assertTrue( main.gui.settingsLayout.isShown() );
		}

		// Row 1 asks for confirmation before logging out.
		main.gui.settingLayouts[ 1 ].performClick();
		// A SecurityManager that allows everything except System.exit, which it turns into a
		// SecurityException. An exit call reached after the confirmation therefore throws instead
		// of ending the test JVM.
		SecurityManager refuseExit = new SecurityManager() {
			@Override
			public void checkPermission( Permission perm ) {
			}

			@Override
			public void checkExit( int status ) {
				throw new SecurityException( "exit refused" );
			}
		};
		System.setSecurityManager( refuseExit );
		// The exception from a refused exit is swallowed, and finally always removes the manager
		// before any assertion runs.
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
			ShadowLooper.idleMainLooper();
		} catch ( SecurityException e ) {
		} finally {
			System.setSecurityManager( null );
		}
		assertTrue( main.isFinishing() );
		// Logout stores did, skey and id as empty strings. A missing key would add a question
		// mark, so the joined text is empty only when all three are stored empty.
		assertEquals( "", prefs( main ).getString( "did", "?" ) + prefs( main ).getString( "skey", "?" ) + prefs( main ).getString( "id", "?" ) );
		TestApp.stop( app );

		// A new start keeps the muted setting, but with the credentials cleared it lands on the
		// first login screen.
		ActivityController<MainActivity> again = TestApp.start();
		assertTrue( again.get().muteNotifications );
		TestApp.waitFor( () -> again.get().gui.login1Layout.isShown() );
		TestApp.stop( again );
	}

	@Test
	public void settingsDeleteTheAccountAfterTheConfirmation() throws Exception {
		String[] other = TestApp.otherUser( "delete-other", "Olly" );
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "delete-me", "Dee" );
		main.gui.lobbyMenuButton.performClick();
		main.gui.sideBarSettingsTextView.performClick();
		// Row 4 deletes the account once the dialog is confirmed.
		main.gui.settingLayouts[ 4 ].performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		TestApp.waitFor( () -> main.isFinishing() );
		// Another user asks for the deleted profile; any status other than DONE counts as gone.
		JSONObject reply = TestApp.call( "GETUSERPROFILE", "did", other[ 0 ], "skey", other[ 1 ], "uid", other[ 2 ], "tuid", main.myProfile.id );
		assertFalse( "DONE".equals( reply.getString( "status" ) ) );
		TestApp.stop( app );

		// The kept sign-in is linked again on the next start, to a new account.
		ActivityController<MainActivity> again = TestApp.start();
		TestApp.waitFor( () -> again.get().gui.createLayout.isShown() );
		// The same external id as the deleted account, but the profile id compared below differs.
		assertEquals( "delete-me", again.get().myProfile.externalId );
		assertFalse( main.myProfile.id.equals( again.get().myProfile.id ) );
		TestApp.stop( again );
	}

	@Test
	public void sideBarFromTheLobbyMenuInvitesShowsEventsAndSettingsAndChecksOut() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "side-bar", "Sid" );
		main.gui.lobbyMenuButton.performClick();
		assertTrue( main.gui.sideBarLayout.isShown() );
		main.gui.sideBarInviteTextView.performClick();
		// Invite closes the side bar and starts a view of the invite address.
		assertFalse( main.gui.sideBarLayout.isShown() );
		assertEquals( "http://invite.app.example/download", shadowOf( main ).getNextStartedActivity().getDataString() );
		main.gui.lobbyMenuButton.performClick();
		ViewGroup bar = main.gui.sideBarLayout;
		// Events, the side bar's last entry.
		bar.getChildAt( bar.getChildCount() - 1 ).performClick();
		assertFalse( bar.isShown() );
		assertEquals( "http://events.app.example/", shadowOf( main ).getNextStartedActivity().getDataString() );

		main.gui.lobbyMenuButton.performClick();
		main.gui.sideBarSettingsTextView.performClick();
		assertTrue( main.gui.settingsLayout.isShown() );
		main.gui.settingsBack.performClick();
		assertTrue( main.gui.lobbyLayout.isShown() );
		main.gui.lobbyMenuButton.performClick();
		main.gui.sideBarCheckOutTextView.performClick();
		// Checking out sets state CO at once; the hotel choice screen follows after it loads.
		assertEquals( "CO", main.myProfile.state );
		TestApp.waitFor( () -> main.gui.chooseHSLayout.isShown() );
		TestApp.stop( app );
	}

	@Test
	public void backGoesThroughTheHistoryAndTheAppEndsAtTheLobby() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "back-history", "Bo" );
		main.gui.lobbyFooterMyProfile.performClick();
		aroundMe( main );
		// The history runs lobby, my profile, Around Me; back returns to my profile, and back at
		// the lobby finishes the app.
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertTrue( main.gui.myProfileLayout.isShown() );
		main.gui.myProfileBack.performClick();
		assertTrue( main.gui.lobbyLayout.isShown() );
		assertFalse( main.isFinishing() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertTrue( main.isFinishing() );
		TestApp.stop( app );
	}

	@Test
	public void backFromScreensKeptOutOfTheHistoryReturnsToWhereTheUserCameFrom() throws Exception {
		String[] kit = TestApp.otherUser( "back-kit", "Kit" );
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		TestApp.toLobby( main, "back-off", "Ola" );
		main.gui.lobbyMenuButton.performClick();
		// Back closes an open side bar without leaving the lobby.
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertFalse( main.gui.sideBarLayout.isShown() );
		// showSplash puts up the progress screen directly; back hides it and shows the lobby.
		main.gui.showSplash();
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertFalse( main.gui.progressLayout.isShown() );
		assertTrue( main.gui.lobbyLayout.isShown() );

		String post = TestApp.call( "ADDPOST", "did", main.did, "skey", main.skey, "uid", main.myProfile.id, "tc", "E", "b", "Mine", "lat", "59.91", "lon", "10.75" )
				.getJSONObject( "obj" ).getJSONObject( "postWithTags" ).getJSONObject( "post" ).getString( "id" );
		// Another user's kudos creates the one notification tapped below; b and pid are sent
		// empty.
		TestApp.call( "TAGPOST", "did", kit[ 0 ], "skey", kit[ 1 ], "uid", kit[ 2 ], "upid", post, "ttc", "K", "b", "", "pid", "" );
		main.gui.lobbyFooterNotifications.performClick();
		TestApp.waitFor( () -> main.gui.notificationsLayout.isShown() );
		main.gui.notificationLayouts[ 0 ].performClick();
		TestApp.waitFor( () -> main.gui.singlePostBack.isShown() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertFalse( main.gui.singlePostBack.isShown() );
		assertTrue( main.gui.notificationsLayout.isShown() );
		// Back from notifications goes on to the lobby, where the status update is started.
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );

		main.gui.lobbyHeaderPost.performClick();
		main.gui.statusUpdateCamera.performClick();
		main.gui.picSelCamera.performClick();
		// Kept before back so its release can be checked after the camera screen closes.
		Camera camera = main.gui.camera;
		// Back steps out one screen at a time: camera, picture selector, status update, lobby.
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertTrue( shadowOf( camera ).isReleased() );
		assertFalse( main.gui.cameraLayout.isShown() );
		assertTrue( main.gui.picSelLayout.isShown() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertTrue( main.gui.statusUpdateLayout.isShown() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		assertTrue( main.gui.lobbyLayout.isShown() );

		// opt3 sets the lobby filter, which must survive opening and then leaving a profile.
		main.gui.lobbyHeaderOpt3.performClick();
		TestApp.waitFor( () -> main.gui.lobbyLayout.isShown() && !main.gui.progressLayout.isShown() );
		main.gui.postProfilePicture[ 0 ].performClick();
		TestApp.waitFor( () -> main.gui.userProfileLayout.isShown() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		TestApp.waitFor( () -> main.gui.lobbyHeaderLayout.isShown() && !main.gui.progressLayout.isShown() );
		// The filter opt3 set, S, is still in place after coming back from the profile.
		assertEquals( "S", main.lobbyFilter );
		assertFalse( main.isFinishing() );
		TestApp.stop( app );
	}

	@Test
	public void pictureSelectorWrapsPastTheLastPageAndBackToThePartialOne() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		// signIn stops short of the lobby, on the create screen, where the picture selector is
		// reached.
		TestApp.signIn( main, "pic-pages", "Pam" );
		TestApp.waitFor( () -> main.gui.createLayout.isShown() );
		String[] pics = pictures( main, 32 );
		// With 20 pictures, left from the first page wraps to the last, partial page, whose first
		// picture is index 16.
		main.allPics = Arrays.copyOf( pics, 20 );
		main.gui.createCamera.performClick();
		main.gui.picSelLeft.performClick();
		TestApp.waitFor( () -> main.gui.picSelPic[ 0 ].isShown() && pics[ 16 ].equals( main.gui.picSelPic[ 0 ].getTag() ) );
		// The list grows to 32 before tapping right; the test expects right from index 16 to wrap
		// to index 0.
		main.allPics = pics;
		main.gui.picSelRight.performClick();
		TestApp.waitFor( () -> main.gui.picSelPic[ 0 ].isShown() && pics[ 0 ].equals( main.gui.picSelPic[ 0 ].getTag() ) );
		TestApp.stop( app );
	}

	/** Next on the create screen, with both terms accepted; ends in the lobby. */
	private static void save( MainActivity main ) throws Exception {
		// check1 and check2 hold the boxes' states; each box is tapped only when unset, so one
		// already on is left as it is.
		if ( !main.gui.check1 )
			main.gui.createCheck1.performClick();
		if ( !main.gui.check2 )
			main.gui.createCheck2.performClick();
		main.gui.createNext.performClick();
		// Next saves the profile, which ends in the lobby.
		TestApp.waitFor( () -> main.gui.lobbyLayout.isShown() );
	}

	private static void aroundMe( MainActivity main ) throws Exception {
		main.gui.lobbyFooterAroundMe.performClick();
		TestApp.waitFor( () -> main.gui.aroundMeLayout.isShown() && !main.gui.progressLayout.isShown() );
	}

	/** Taps an Around Me filter and waits for its list. */
	private static void click( MainActivity main, View option ) throws Exception {
		option.performClick();
		TestApp.waitFor( () -> main.gui.aroundMeLayout.isShown() && !main.gui.progressLayout.isShown() );
	}

	/** Around Me's Next arrow, added right after the page text. */
	private static View nextPage( MainActivity main ) {
		// The arrow is found as the sibling right after the page text, in the same parent.
		ViewGroup page = (ViewGroup) main.gui.aroundMePageTextView.getParent();
		return page.getChildAt( page.indexOfChild( main.gui.aroundMePageTextView ) + 1 );
	}

	/** Taps a user and waits for that user's profile. */
	private static void opens( MainActivity main, View cell, String userId ) throws Exception {
		cell.performClick();
		TestApp.waitFor( () -> main.gui.userProfileLayout.isShown() && !main.gui.progressLayout.isShown() );
		// selectedUser tells which profile was opened.
		assertEquals( userId, main.selectedUser.id );
	}

	private static String favourites( MainActivity main ) {
		try {
			// The whole reply as text, so callers can look for an id with contains.
			return TestApp.call( "GETFAVORITEUSERS", "did", main.did, "skey", main.skey, "uid", main.myProfile.id ).toString();
		} catch ( Exception e ) {
			throw new AssertionError( e );
		}
	}

	private static SharedPreferences prefs( MainActivity main ) {
		// The preferences file where the app keeps its settings and credentials.
		return main.getSharedPreferences( "DraneNorPrefs", Context.MODE_PRIVATE );
	}

	/** Gallery pictures: JPEG files of their own. */
	private static String[] pictures( MainActivity main, int count ) throws Exception {
		// Files named 0.jpg, 1.jpg and so on in the cache folder; a later call with the same names
		// overwrites them.
		File folder = main.getCacheDir();
		String[] paths = new String[ count ];
		for ( int i = 0; i < count; i++ )
			paths[ i ] = Files.write( new File( folder, i + ".jpg" ).toPath(), TestApp.jpeg() ).toString();
		return paths;
	}
}
