/*
 * Drives MainActivity's lobby feed end to end under Robolectric. Other guests are created and act
 * through direct calls to the backend, using guest and send, while the app's user acts only by
 * clicking the activity's views. Each test calls lobby once, which starts the activity, signs a
 * fresh user in and fills the shared fields app, main and me; stop tears the activity down after
 * every test. Assertions read the visible rows through shown and row, which wait on
 * TestApp.waitFor until loading ends, and kudos reads the server's state back to confirm what the
 * views claim. Gallery, RefusingCamera and JpegCamera stand in for the platform pieces that some
 * tests need.
 */
package com.dranenor.dranenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lobby feed from MainActivity against the backend stand-in: other guests act straight on the
 * stand-in, the app's user through the app's views.
 */
@RunWith( RobolectricTestRunner.class )
public class FeedTest {
	/**
	 * Set by lobby. It stays null when a test fails before starting the app, which stop checks
	 * for.
	 */
	private ActivityController<MainActivity> app;
	private MainActivity main;
	/**
	 * The app user's credentials as {did, skey, profile id}, the same shape guest returns, so send
	 * can act as the app user too.
	 */
	private String[] me;

	/**
	 * Runs after every test, including a failed one, so no activity from one test stays running
	 * into the next.
	 */
	@After
	public void stop() {
		if ( app != null )
			TestApp.stop( app );
	}

	@Test
	public void eachTabListsItsPosts() throws Exception {
		// System.nanoTime makes each text unique, so posts left on the backend by earlier tests or
		// runs can never match.
		String s = "social " + System.nanoTime(), b = "business " + System.nanoTime();
		// One guest is here for purpose S and the other for B, both at venue 101; the social and
		// business tabs split on this.
		send( guest( "Sol", "S", "101" ), "ADDPOST", null, "tc", "E", "b", s );
		send( guest( "Bo", "B", "102" ), "ADDPOST", null, "tc", "E", "b", b );
		lobby( "Tabs" );
		// The default tab shows both posts.
		assertTrue( shown().contains( s ) && shown().contains( b ) );
		reload( main.gui.lobbyHeaderOpt2 );		// my hotel
		assertTrue( shown().contains( s ) && !shown().contains( b ) );
		reload( main.gui.lobbyHeaderOpt3 );		// social
		assertTrue( shown().contains( s ) && !shown().contains( b ) );
		reload( main.gui.lobbyHeaderOpt4 );		// business
		// Only the business tab leaves the S guest's post out.
		assertTrue( !shown().contains( s ) && shown().contains( b ) );
		reload( main.gui.lobbyHeaderOpt1 );		// nearby
		assertTrue( shown().contains( s ) && shown().contains( b ) );
	}

	@Test
	public void scrollingNearTheEndLoadsMorePostsUntilAnEmptyPage() throws Exception {
		String[] guest = guest( "Page", "S", "101" );
		String tag = "page " + System.nanoTime() + " ";
		// 25 posts is more than the 20 of the first page asserted below, so at least one more page
		// must be fetched.
		for ( int i = 0; i < 25; i++ )
			send( guest, "ADDPOST", null, "tc", "E", "b", tag + i );
		lobby( "Pager" );
		assertEquals( 20, main.homePosts.length );
		// Keeps scrolling while lastPostNumber says more posts remain. The cap of 20 pages stops
		// the loop from hanging. Each scroll must start a fetch (gettingHomePosts true), and the
		// loop waits for that fetch to end before scrolling again.
		for ( int page = 0; main.lastPostNumber > 0 && page < 20; page++ ) {
			scrollToEnd();
			assertTrue( main.gettingHomePosts );
			TestApp.waitFor( () -> !main.gettingHomePosts );
		}
		// The loop must have ended because lastPostNumber reached 0, not because of the cap.
		assertEquals( 0, main.lastPostNumber );
		for ( int i = 0; i < 25; i++ )
			assertTrue( shown().contains( tag + i ) );
		// With lastPostNumber at 0, another scroll to the end must start no fetch.
		scrollToEnd();
		assertFalse( main.gettingHomePosts );
	}

	@Test
	public void statusWithAGalleryPictureGoesToMyHotel() throws Exception {
		// The temporary file holds a real JPEG, so the app can decode the picture it picks.
		File picture = File.createTempFile( "gallery", ".jpg" );
		picture.deleteOnExit();
		Files.write( picture.toPath(), TestApp.jpeg() );
		// Gallery reads this static path on each query, so it must be set before the provider is
		// registered and asked.
		Gallery.path = picture.getPath();
		// Registers Gallery under MediaStore's authority, so the app's MediaStore queries reach
		// it.
		Robolectric.buildContentProvider( Gallery.class ).create( MediaStore.AUTHORITY );
		lobby( "Gallery" );
		main.gui.lobbyHeaderPost.performClick();
		// Chooses the hotel audience; the post is checked below to carry target_cd V.
		main.gui.statusUpdateHotel.performClick();
		main.gui.statusUpdateCamera.performClick();
		// The picker fills its cells asynchronously, so the test waits before tapping the first
		// one.
		TestApp.waitFor( () -> main.gui.picSelPic[ 0 ].isShown() );
		main.gui.picSelPic[ 0 ].performClick();
		assertTrue( main.gui.statusUpdatePreview.isShown() );
		String text = "gallery " + System.nanoTime();
		main.gui.statusUpdateEdit.setText( text );
		main.gui.statusUpdatePost.performClick();
		// row waits until the new post is listed and gives its index, which matches homePosts.
		int row = row( text );
		assertEquals( "V", main.homePosts[ row ].target_cd );
		pictureShown( row );
	}

	@Test
	@Config( shadows = JpegCamera.class )
	public void statusWithACameraPictureGoesNearby() throws Exception {
		lobby( "Camera" );
		main.gui.lobbyHeaderPost.performClick();
		main.gui.statusUpdateCamera.performClick();
		main.gui.picSelCamera.performClick();
		assertTrue( main.gui.cameraLayout.isShown() );
		// The shutter. JpegCamera hands the JPEG over at once, so the preview is already shown on
		// the next line.
		main.gui.cameraCamera.performClick();
		assertTrue( main.gui.statusUpdatePreview.isShown() );
		// The non-ASCII letters make the text's round trip through the backend part of what row
		// checks.
		String text = "Café på Fløyen " + System.nanoTime();
		main.gui.statusUpdateEdit.setText( text );
		main.gui.statusUpdatePost.performClick();
		int row = row( text );
		// Without the hotel choice the post targets E, the same code the guests' posts send as tc.
		assertEquals( "E", main.homePosts[ row ].target_cd );
		pictureShown( row );
	}

	@Test
	@Config( shadows = RefusingCamera.class )
	public void aCameraThatCannotBeSetUpIsReleased() throws Exception {
		lobby( "Refused" );
		main.gui.lobbyHeaderPost.performClick();
		main.gui.statusUpdateCamera.performClick();
		main.gui.picSelCamera.performClick();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 3 ) );	// the camera handler's two tries
		// RefusingCamera records every shadow whose setParameters threw. The test expects exactly
		// three such cameras within the three seconds, and every one of them must have been
		// released.
		assertEquals( 3, RefusingCamera.refused.size() );
		for ( RefusingCamera camera : RefusingCamera.refused )
			assertTrue( camera.isReleased() );
	}

	@Test
	public void aReplyLongerThanTheReadBufferArrivesWhole() throws Exception {
		String[] guest = guest( "Lu", "S", "101" );
		// 60000 repetitions of a five-character word make the body about 300000 characters. row
		// only finds this exact text if the reply was read whole.
		String text = "long " + System.nanoTime() + " " + "word ".repeat( 60000 );
		String id = postId( send( guest, "ADDPOST", null, "tc", "E", "b", text ) );
		lobby( "Reader" );
		row( text );
		// Removes the large post again, so later lobby loads on the shared backend don't carry it.
		send( guest, "DELETEPOST", null, "upid", id );
	}

	@Test
	public void kudosAreGivenAndTakenBack() throws Exception {
		String text = "kudos " + System.nanoTime();
		String id = postId( send( guest( "Kay", "S", "101" ), "ADDPOST", null, "tc", "E", "b", text ) );
		lobby( "Kudoer" );
		int row = row( text );
		// The icon's look before the tap, to compare against after the kudos is given and after it
		// is taken back.
		Drawable plain = main.gui.postKudosIcons[ row ].getBackground();
		main.gui.postKudosIcons[ row ].performClick();
		// The counter only changes once the backend replies, so the test waits for it.
		TestApp.waitFor( () -> main.gui.postKudosComments[ row ].getText().toString().equals( "1 Kudos | 0 Comments" ) );
		assertNotEquals( plain, main.gui.postKudosIcons[ row ].getBackground() );
		// The server records the kudos under the app user's profile id, me[2].
		assertEquals( me[ 2 ], kudos( id ).getJSONObject( 0 ).getString( "app_user_id" ) );
		// Tapping the text takes the kudos back. The counter and the icon revert at once with no
		// wait, while the server-side removal is awaited afterwards.
		main.gui.postKudosText[ row ].performClick();
		assertEquals( "0 Kudos | 0 Comments", main.gui.postKudosComments[ row ].getText().toString() );
		assertEquals( plain, main.gui.postKudosIcons[ row ].getBackground() );
		TestApp.waitFor( () -> kudos( id ).length() == 0 );
	}

	@Test
	public void commentsAreReadAndAdded() throws Exception {
		String text = "comments " + System.nanoTime();
		String id = postId( send( guest( "Cid", "S", "101" ), "ADDPOST", null, "tc", "E", "b", text ) );
		// Another guest's comment (ttc C), so the thread opens with one comment that is not the
		// app user's.
		send( guest( "Cora", "S", "101" ), "TAGPOST", null, "upid", id, "ttc", "C", "b", "First!" );
		lobby( "Commenter" );
		main.gui.postCommentsIcons[ row( text ) ].performClick();
		assertTrue( main.gui.commentsLayout.isShown() );
		assertEquals( "Cora", main.gui.commentsText2.getText().toString() );
		assertEquals( "First!", main.gui.commentBodys[ 0 ].getText().toString() );
		main.gui.commentsEdit.setText( "Second" );
		main.gui.commentsSend.performClick();
		// Sending returns to the lobby; the wait covers the reload of the feed.
		TestApp.waitFor( () -> main.gui.lobbyLayout.isShown() && !main.gui.progressLayout.isShown() );
		// Two comments: the guest's and the app user's.
		assertEquals( "0 Kudos | 2 Comments", main.gui.postKudosComments[ row( text ) ].getText().toString() );
		main.gui.postKudosComments[ row( text ) ].performClick();
		// The commenters' line now starts with You for the app user's own comment.
		assertEquals( "You, Cora", main.gui.commentsText2.getText().toString() );
		assertEquals( "Second", main.gui.commentBodys[ 1 ].getText().toString() );
	}

	@Test
	public void ownPostIsDeletedAfterTheConfirmation() throws Exception {
		String theirs = "theirs " + System.nanoTime(), mine = "mine " + System.nanoTime();
		send( guest( "Dag", "S", "101" ), "ADDPOST", null, "tc", "E", "b", theirs );
		lobby( "Deleter" );
		// The app user's post goes in through send with me, outside the UI, so the home reload
		// below must fetch it.
		String id = postId( send( me, "ADDPOST", null, "tc", "E", "b", mine ) );
		reload( main.gui.lobbyFooterHome );
		// Only the app user's own posts show a delete icon.
		assertFalse( main.gui.postDeleteIcons[ row( theirs ) ].isShown() );
		assertTrue( main.gui.postDeleteIcons[ row( mine ) ].isShown() );
		main.gui.postDeleteIcons[ row( mine ) ].performClick();
		// Confirms the dialog that the delete icon opens; without the confirmation nothing is
		// deleted.
		ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		TestApp.waitFor( () -> !shown().contains( mine ) );
		assertTrue( shown().contains( theirs ) );
		// kudos returns null once GETPOSTWITHTAGS stops answering DONE, which marks the post as
		// gone on the server.
		TestApp.waitFor( () -> kudos( id ) == null );
	}

	@Test
	public void pictureOpensFullScreenAndBackLeavesIt() throws Exception {
		String text = "picture " + System.nanoTime();
		// This post is sent as multipart with a JPEG, so it has an image_url.
		send( guest( "Pia", "S", "101" ), "ADDPOST", TestApp.jpeg(), "tc", "E", "b", text );
		lobby( "Viewer" );
		int row = row( text );
		pictureShown( row );
		main.gui.postImage[ row ].performClick();
		assertTrue( main.gui.picViewLayout.isShown() );
		// The full-screen view carries the URL it shows as its tag, so the wait confirms it shows
		// this row's picture.
		TestApp.waitFor( () -> main.homePosts[ row ].image_url.equals( main.gui.picViewView.getTag() ) && main.gui.picViewView.isShown() );
		main.onKeyDown( KeyEvent.KEYCODE_BACK, null );
		// Back closes the full-screen view and goes back to the lobby instead of finishing the
		// activity.
		assertFalse( main.gui.picViewLayout.isShown() );
		assertTrue( main.gui.lobbyLayout.isShown() );
	}

	@Test
	public void unreadNotificationsShowOnTheBadgeWithASoundUnlessMuted() throws Exception {
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Collects every MediaPlayer the app creates, so the test can count sounds.
		ShadowMediaPlayer.setCreateListener( ( player, shadow ) -> sounds.add( shadow ) );
		String[] guest = guest( "Nia", "S", "101" );
		lobby( "Badge" );
		// Registers the notification sound with a duration of 500 and a preparation delay of 0, so
		// the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( "android.resource://" + main.getPackageName() + "/" + R.raw.notification ),
				new ShadowMediaPlayer.MediaInfo( 500, 0 ) );
		String id = postId( send( me, "ADDPOST", null, "tc", "E", "b", "badge" ) );
		// A kudos (ttc K) on the app user's post makes one unread notification.
		send( guest, "TAGPOST", null, "upid", id, "ttc", "K" );
		reload( main.gui.lobbyFooterHome );
		assertTrue( main.gui.notificationCount.isShown() );
		assertEquals( "1", main.gui.notificationCount.getText().toString() );
		// One player was created and started, for the one new notification.
		assertEquals( 1, sounds.size() );
		assertEquals( ShadowMediaPlayer.State.STARTED, sounds.get( 0 ).getState() );
		// Once muted, the next notification raises the badge to 2 but creates no new player.
		main.muteNotifications = true;
		send( guest, "TAGPOST", null, "upid", id, "ttc", "C", "b", "Hi" );
		reload( main.gui.lobbyFooterHome );
		assertEquals( "2", main.gui.notificationCount.getText().toString() );
		assertEquals( 1, sounds.size() );
	}

	@Test
	public void notificationsListOpenThePostOrTheSender() throws Exception {
		String[] guest = guest( "Finn", "S", "101" );
		lobby( "Noted" );
		// The app user gets a kudos (K), a comment (C) and a favourite (F), sent in that order.
		String id = postId( send( me, "ADDPOST", null, "tc", "E", "b", "noted" ) );
		send( guest, "TAGPOST", null, "upid", id, "ttc", "K" );
		send( guest, "TAGPOST", null, "upid", id, "ttc", "C", "b", "Hi" );
		send( guest, "FAVORITEUSER", null, "tuid", me[ 2 ] );
		main.gui.lobbyFooterNotifications.performClick();
		TestApp.waitFor( () -> main.gui.notificationsLayout.isShown() );
		assertFalse( main.gui.notificationCount.isShown() );
		// The list shows newest first, so the sent order K, C, F reads as FCK.
		assertEquals( "FCK", types() );
		// Three rows are shown and the fourth is hidden.
		assertTrue( main.gui.notificationLayouts[ 2 ].isShown() && !main.gui.notificationLayouts[ 3 ].isShown() );
		assertTrue( main.gui.notificationTexts[ 2 ].getText().toString().endsWith( "Finn gave your post kudos." ) );
		// The row to tap is found through types, so the test doesn't depend on positions. A
		// comment notification opens the post.
		main.gui.notificationLayouts[ types().indexOf( 'C' ) ].performClick();
		TestApp.waitFor( () -> main.gui.singlePostBack.isShown() );
		assertEquals( "noted", main.gui.singlePostMessage.getText().toString() );
		// A favourite notification opens the sender's profile and sets lobbyUser to the sender's
		// id.
		main.gui.notificationLayouts[ types().indexOf( 'F' ) ].performClick();
		TestApp.waitFor( () -> main.gui.userProfileLayout.isShown() );
		assertEquals( "Finn", main.gui.userProfileName.getText().toString() );
		assertEquals( guest[ 2 ], main.lobbyUser );
	}

	@Test
	public void singlePostTapsActOnThatPost() throws Exception {
		String[] guest = guest( "Sam", "S", "101" );
		lobby( "Single" );
		String id = postId( send( me, "ADDPOST", null, "tc", "E", "b", "single" ) );
		send( guest, "TAGPOST", null, "upid", id, "ttc", "K" );
		send( guest, "TAGPOST", null, "upid", id, "ttc", "C", "b", "Nice" );
		main.gui.lobbyFooterNotifications.performClick();
		TestApp.waitFor( () -> main.gui.notificationsLayout.isShown() );
		main.gui.notificationLayouts[ types().indexOf( 'K' ) ].performClick();
		TestApp.waitFor( () -> main.gui.singlePostBack.isShown() );
		// The guest already gave one kudos, so the app user's makes 2, next to the guest's one
		// comment.
		main.gui.singlePostKudosIcon.performClick();
		TestApp.waitFor( () -> main.gui.singlePostKudosComments.getText().toString().equals( "2 Kudos | 1 Comments" ) );
		assertEquals( 2, kudos( id ).length() );
		main.gui.singlePostCommentsIcon.performClick();
		assertTrue( main.gui.commentsLayout.isShown() );
		assertEquals( "Nice", main.gui.commentBodys[ 0 ].getText().toString() );
	}

	@Test
	public void commentPicturesTurnByTheCommentersRotation() throws Exception {
		String text = "turned " + System.nanoTime();
		String id = postId( send( guest( "Tor", "S", "101" ), "ADDPOST", null, "tc", "E", "b", text ) );
		String[] commenter = guest( "Tia", "S", "101" );
		// The commenter gets a profile photo, which is the picture the comment rows show.
		send( commenter, "UPLOADPROFILEPHOTO", TestApp.jpeg() );
		send( commenter, "TAGPOST", null, "upid", id, "ttc", "C", "b", "Upright" );
		lobby( "Turner" );
		int row = row( text );
		// The stand-in sends every picture upright (rotation 0): here the author's stands turned.
		main.homePosts[ row ].profile_image_rotation = 90;
		main.gui.postCommentsIcons[ row ].performClick();
		// Waits until the picture is decoded into a StreamDrawable, whose bitmap is read below.
		TestApp.waitFor( () -> main.gui.commentPics[ 0 ].isShown() && main.gui.commentPics[ 0 ].getBackground() instanceof StreamDrawable );
		// StreamDrawable keeps its bitmap in a field named bitmap, read here through
		// ReflectionHelpers.
		Bitmap shownBitmap = ReflectionHelpers.getField( main.gui.commentPics[ 0 ].getBackground(), "bitmap" );
		int pixel = shownBitmap.getPixel( shownBitmap.getWidth() / 4, shownBitmap.getHeight() / 4 );	// red when upright
		// Passing means the comment picture was drawn without the post author's 90-degree turn.
		assertTrue( Color.red( pixel ) > 200 && Color.blue( pixel ) < 60 );
	}

	// ---- helpers ----

	/** Starts the app and takes a new guest to the lobby of the nearest hotel. */
	private void lobby( String name ) throws Exception {
		// The name plus nanoTime gives toLobby a new sign-in id on every call, so each test gets a
		// fresh user.
		app = TestApp.start();
		main = app.get();
		TestApp.toLobby( main, name + "-" + System.nanoTime(), name );
		// Waits for the first feed load to end, so every test starts on a settled lobby.
		TestApp.waitFor( () -> !main.gui.progressLayout.isShown() );
		// Read only after toLobby has signed in, when did, skey and the profile are set.
		me = new String[] { main.did, main.skey, main.myProfile.id };
	}

	/** Another guest, here for purpose S or B, checked into the hotel venueId. */
	private static String[] guest( String name, String purpose, String venueId ) throws Exception {
		String[] guest = TestApp.otherUser( name + "-" + System.nanoTime(), name );
		// Fills in the profile with purpose pcd, which the lobby's social and business tabs filter
		// on; the other fields are fixed values.
		send( guest, "UPDATEUSERPROFILE", null, "dntc", "FN", "pcd", purpose, "udesc", "", "nc", "N", "atc", "", "utc", "F" );
		// The check-in ties the guest to venueId.
		send( guest, "APPUSERVENUECHECKIN", null, "vid", venueId );
		return guest;
	}

	/** A request of the user with {did, skey, uid}, near the hotels; a picture goes as multipart. */
	private static JSONObject send( String[] user, String solicitation, byte[] picture, String... namesAndValues ) throws Exception {
		// form holds name and value pairs: the ten common entries first, then the caller's. For
		// example, ADDPOST with tc, E, b and a text gives 14 entries.
		String[] form = new String[ namesAndValues.length + 10 ];
		// The fixed lat and lon put every request near the same hotels as the app's user.
		String[] common = { "did", user[ 0 ], "skey", user[ 1 ], "uid", user[ 2 ], "lat", "59.91", "lon", "10.75" };
		System.arraycopy( common, 0, form, 0, 10 );
		System.arraycopy( namesAndValues, 0, form, 10, namesAndValues.length );
		// Without a picture the form goes through TestApp.call.
		if ( picture == null )
			return TestApp.call( solicitation, form );
		MultipartEntity multipart = new MultipartEntity();
		// Steps over the form two entries at a time, so the caller must pass names and values in
		// pairs.
		for ( int i = 0; i < form.length; i += 2 )
			multipart.addPart( form[ i ], new StringBody( form[ i + 1 ] ) );
		// The picture goes as part p, under the file name p.jpg.
		multipart.addPart( "p", new ByteArrayBody( picture, "p.jpg" ) );
		HttpPost post = new HttpPost( TestApp.backend().baseUrl() + solicitation );
		post.setEntity( multipart );
		// The reply body is parsed as JSON whatever the HTTP status is.
		return new JSONObject( EntityUtils.toString( new DefaultHttpClient().execute( post ).getEntity() ) );
	}

	private static String postId( JSONObject reply ) throws Exception {
		// Reads the new post's id from an ADDPOST reply, nested under obj, postWithTags and post.
		return reply.getJSONObject( "obj" ).getJSONObject( "postWithTags" ).getJSONObject( "post" ).getString( "id" );
	}

	/** The post's kudos as the stand-in has them, or null when the post is gone. */
	private org.json.JSONArray kudos( String postId ) {
		try {
			// Asks as the app user; any status other than DONE is taken to mean the post is gone.
			JSONObject reply = send( me, "GETPOSTWITHTAGS", null, "upid", postId );
			return reply.getString( "status" ).equals( "DONE" ) ? reply.getJSONObject( "obj" ).getJSONObject( "postWithTags" ).getJSONObject( "kudos" ).getJSONArray( "kudos" ) : null;
		} catch ( Exception e ) {
			// Wrapped unchecked so kudos declares no checked exception and can be called from a
			// waitFor condition.
			throw new IllegalStateException( e );
		}
	}

	/** Taps the view and waits for the posts to be loaded again. */
	private void reload( View view ) throws Exception {
		view.performClick();
		// Both must clear: the fetch has ended and the progress screen is gone.
		TestApp.waitFor( () -> !main.gettingHomePosts && !main.gui.progressLayout.isShown() );
	}

	/** The texts of the posts the lobby shows. */
	private List<String> shown() {
		List<String> texts = new ArrayList<>();
		// Stops at the first row that is not visible, so only the leading run of shown rows is
		// read.
		for ( int i = 0; i < main.gui.postLayouts.length && main.gui.postLayouts[ i ].getVisibility() == View.VISIBLE; i++ )
			texts.add( main.gui.postMessages[ i ].getText().toString() );
		return texts;
	}

	/** Waits until the lobby shows the post with this text, and gives its row. */
	private int row( String text ) throws Exception {
		TestApp.waitFor( () -> main.gui.lobbyLayout.isShown() && !main.gui.progressLayout.isShown() && shown().contains( text ) );
		// Because shown starts at row 0 with no gaps, the index found here also indexes
		// postLayouts and homePosts.
		return shown().indexOf( text );
	}

	private void pictureShown( int row ) throws Exception {
		String url = main.homePosts[ row ].image_url;
		assertTrue( url.endsWith( ".jpg" ) );
		// Waits until the view is shown, is tagged with this URL, and holds a non-empty fileName.
		TestApp.waitFor( () -> main.gui.postImage[ row ].isShown() && url.equals( main.gui.postImage[ row ].getTag() ) && !main.gui.postImage[ row ].fileName.isEmpty() );
		// The loader's file of the picture is closed again once it is decoded.
		Path file = main.getFileStreamPath( main.loader.getFileName( url ) ).toPath().toRealPath();
		// Each entry under /proc/self/fd is a link to a file the process holds open, and none may
		// point at the picture's file. This check needs a /proc file system, as on Linux.
		try ( DirectoryStream<Path> descriptors = Files.newDirectoryStream( Paths.get( "/proc/self/fd" ) ) ) {
			for ( Path descriptor : descriptors )
				assertFalse( Files.isSymbolicLink( descriptor ) && file.equals( Files.readSymbolicLink( descriptor ) ) );
		}
	}

	private void scrollToEnd() throws Exception {
		TestApp.waitFor( () -> true );
		// Scrolls by the full height of the posts layout, which reaches the bottom, where loading
		// more posts is triggered.
		main.gui.postsScroll.scrollTo( 0, main.gui.postsLayout.getHeight() );
	}

	/** The type letters of the notifications shown, in order. */
	private String types() {
		StringBuilder types = new StringBuilder();
		// Appends each notification's type letter in list order; for example F, C and K give FCK.
		for ( Notification n : main.notifications )
			types.append( n.type );
		return types.toString();
	}

	/** The device's gallery as MediaStore lists it: one picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider; the test sets it before registering
		 * Gallery.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
			// Takes the caller's projection as its column names and fills the single row by
			// position: id 1, a name, the path, the MIME type and the file size. The projection
			// must therefore name five columns in that order.
			MatrixCursor rows = new MatrixCursor( projection );
			rows.addRow( new Object[] { 1, "picture", path, "image/jpeg", new File( path ).length() } );
			return rows;
		}

		@Override
		public String getType( Uri uri ) {
			return "image/jpeg";
		}

		@Override
		public Uri insert( Uri uri, ContentValues values ) {
			// Writes are not supported: insert gives null, and delete and update change 0 rows.
			return null;
		}

		@Override
		public int delete( Uri uri, String selection, String[] selectionArgs ) {
			return 0;
		}

		@Override
		public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
			return 0;
		}
	}

	/** A camera that refuses the preview settings, as a device does one that it lacks. */
	@Implements( Camera.class )
	public static class RefusingCamera extends ShadowCamera {
		/**
		 * Every shadow whose setParameters was called, in call order.
		 */
		static List<RefusingCamera> refused = new ArrayList<>();

		@Implementation
		@Override
		protected void setParameters( Camera.Parameters parameters ) {
			// Recorded before throwing, so the test can later check that each of these cameras was
			// released.
			refused.add( this );
			throw new RuntimeException( "setParameters failed" );
		}
	}

	/** A camera whose shutter gives a JPEG (Robolectric's gives no bytes). */
	@Implements( Camera.class )
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The Camera this shadow belongs to, handed back to the callback as the platform does.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		@Override
		protected void takePicture( Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg ) {
			// Only the jpeg callback runs, at once and on the calling thread; shutter and raw are
			// never called.
			jpeg.onPictureTaken( TestApp.jpeg(), camera );
		}
	}
}
