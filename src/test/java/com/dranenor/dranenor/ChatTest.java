/*
 * Drives chat end to end through MainActivity. Each test saves a prior sign-in into preferences,
 * starts the activity, waits for the lobby and an authenticated chat connection, and then acts as
 * the other guest through a separate Smack client. The chat server is started once and is shared
 * by all tests, and it checks logins against TestApp's backend. Every test uses its own external
 * ids, so the conversations and accounts of one test do not mix with another's.
 */
package com.dranenor.dranenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dranenor.stubs.ChatServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Chat through MainActivity with the backend stand-in and a chat stand-in on the app's fixed port
 * 5223. The other guest's chat client is a plain Smack connection.
 */
@RunWith( RobolectricTestRunner.class )
public class ChatTest {
	static ChatServer chat;

	/** One chat server for the test run, checking logins against the backend stand-in. */
	static synchronized void chatServer() throws Exception {
		// The server is started only on the first call; later tests reuse the static instance.
		if ( chat == null ) {
			chat = new ChatServer( 5223, "localhost", TestApp.backend()::checkImLogin );
			chat.start();
		}
	}

	/**
	 * A guest checked into the hotel who signed in on this device before (saved keys and sign-in).
	 * Returns did, skey and uid.
	 */
	static String[] signedIn( String externalId, String firstName ) throws Exception {
		chatServer();
		// The returned array holds did, skey and uid, in that order.
		String[] me = TestApp.otherUser( externalId, firstName );
		// The file and key names match what MainActivity reads. A non-empty "id" makes it start
		// signed in with type FB.
		RuntimeEnvironment.getApplication().getSharedPreferences( "DraneNorPrefs", Context.MODE_PRIVATE ).edit().putString( "did", me[ 0 ] )
				.putString( "skey", me[ 1 ] ).putString( "type", "FB" ).putString( "id", externalId ).putString( "firstName", firstName ).commit();
		return me;
	}

	/** Starts the app, which goes to the lobby and logs into the chat server. */
	static ActivityController<MainActivity> startInLobby() throws Exception {
		ActivityController<MainActivity> app = TestApp.start();
		MainActivity main = app.get();
		// Waits for both the lobby and the authenticated chat login, so messages sent next can
		// reach the app.
		TestApp.waitFor( () -> main.gui.lobbyLayout.isShown() && main.thr.xConnection != null && main.thr.xConnection.isAuthenticated() );
		return app;
	}

	/** The other guest's own chat client, logged in with the account their device is given. */
	static XMPPConnection chatClient( String[] other ) throws Exception {
		// INITDEVICE with the other guest's keys returns their userProfile, which carries the chat
		// username and password.
		JSONObject profile = TestApp.call( "INITDEVICE", "dxos", "Android", "dxv", "35", "htv", "0.0.4", "did", other[ 0 ], "skey", other[ 1 ] )
				.getJSONObject( "obj" ).getJSONObject( "userProfile" );
		ConnectionConfiguration config = new ConnectionConfiguration( "localhost", 5223 );
		config.setSocketFactory( SSLSocketFactory.getDefault() );
		XMPPConnection xmpp = new XMPPConnection( config );
		xmpp.connect();
		// The username gets the "@localhost" domain the server was started with.
		xmpp.login( profile.getString( "im_username" ) + "@localhost", profile.getString( "im_password" ) );
		return xmpp;
	}

	static void send( XMPPConnection from, String toUid, String body ) {
		// The app's chat address for a user is "dranenor_" followed by the uid, at localhost.
		Message message = new Message( "dranenor_" + toUid + "@localhost", Message.Type.chat );
		message.setBody( body );
		from.sendPacket( message );
	}

	/** Uploads the stand-in's own placeholder JPEG as the user's profile picture. */
	static void givePicture( String[] user ) throws Exception {
		byte[] jpeg;
		// The picture URL is built from the backend's base URL by replacing "/ws/processor/" with
		// "/img/none.jpg".
		try ( InputStream in = new URL( TestApp.backend().baseUrl().replace( "/ws/processor/", "/img/none.jpg" ) ).openStream() ) {
			jpeg = in.readAllBytes();
		}
		HttpURLConnection connection = (HttpURLConnection) new URL( TestApp.backend().baseUrl() + "UPLOADPROFILEPHOTO" ).openConnection();
		connection.setDoOutput( true );
		connection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=b0" );
		StringBuilder form = new StringBuilder();
		String[] names = { "did", "skey", "uid" };
		// The form is built by hand with boundary b0. did, skey and uid come from user[0], user[1]
		// and user[2].
		for ( int i = 0; i < 3; i++ )
			form.append( "--b0\r\nContent-Disposition: form-data; name=\"" + names[ i ] + "\"\r\n\r\n" + user[ i ] + "\r\n" );
		form.append( "--b0\r\nContent-Disposition: form-data; name=\"p\"; filename=\"p.jpg\"\r\n\r\n" );
		try ( OutputStream out = connection.getOutputStream() ) {
			out.write( form.toString().getBytes( StandardCharsets.UTF_8 ) );
			// The file part "p" is written as raw JPEG bytes and is followed by the closing
			// boundary.
			out.write( jpeg );
			out.write( "\r\n--b0--\r\n".getBytes( StandardCharsets.UTF_8 ) );
		}
		// Reading the reply makes the request complete, and it throws if the server answers with
		// an error.
		connection.getInputStream().readAllBytes();
	}

	/** Opens the user's profile as a notification does, then taps chat. */
	static void openChat( MainActivity main, String uid ) throws Exception {
		// Asks the app's background thread for the profile directly, then waits until that user is
		// selected and the chat button is shown.
		main.thr.getUser( uid );
		TestApp.waitFor( () -> main.gui.userProfileChat.isShown() && uid.equals( main.selectedUser.id ) );
		main.gui.userProfileChat.performClick();
	}

	static String text( TextView view ) {
		return view.getText().toString().trim();
	}

	@Test
	public void messagesListShowsThePartnersNameAndPicture() throws Exception {
		String[] me = signedIn( "chatList", "Anna" ), other = TestApp.otherUser( "chatListB", "Bea" );
		givePicture( other );
		ActivityController<MainActivity> app = startInLobby();
		MainActivity main = app.get();
		XMPPConnection b = chatClient( other );
		send( b, me[ 2 ], "Hello from Bea" );
		TestApp.waitFor( () -> main.msgThreads.length == 1 );
		main.gui.lobbyFooterChat.performClick();
		// The background is set only once the partner's picture has loaded.
		TestApp.waitFor( () -> main.gui.messagesLayout.isShown() && main.gui.messagesPics[ 0 ].getBackground() != null );
		assertEquals( "Bea", text( main.gui.messagesNames[ 0 ] ) );
		assertEquals( "Hello from Bea", text( main.gui.messagesBodys[ 0 ] ) );
		// With a single conversation, the second row stays hidden.
		assertEquals( View.GONE, main.gui.messagesLayouts[ 1 ].getVisibility() );
		b.disconnect();
		TestApp.stop( app );
	}

	@Test
	public void chatFromAUsersProfileOpensTheConversation() throws Exception {
		signedIn( "chatProfile", "Anna" );
		String[] other = TestApp.otherUser( "chatProfileB", "Bertolf" );
		ActivityController<MainActivity> app = startInLobby();
		MainActivity main = app.get();
		main.gui.lobbyFooterAroundMe.performClick();
		TestApp.waitFor( () -> main.gui.aroundMeLayout.isShown() );
		// The search text narrows the nearby list, so the first row is the guest just created.
		main.gui.aroundMeSearch.setText( "Bertolf" );
		main.gui.aroundMeUsers[ 0 ].performClick();
		TestApp.waitFor( () -> main.gui.userProfileChat.isShown() && other[ 2 ].equals( main.selectedUser.id ) );
		main.gui.userProfileChat.performClick();
		assertTrue( main.gui.userChatsLayout.isShown() );
		assertEquals( "Bertolf", text( main.gui.userChatsText1 ) );
		assertEquals( other[ 2 ], main.selectedChatUser );
		TestApp.stop( app );
	}

	@Test
	public void typedMessageReachesTheOtherUsersChatClient() throws Exception {
		String[] me = signedIn( "chatSend", "Anna" ), other = TestApp.otherUser( "chatSendB", "Bo" );
		XMPPConnection b = chatClient( other );
		// The collector is made before the app starts, so no message sent by the app is missed.
		PacketCollector received = b.createPacketCollector( new MessageTypeFilter( Message.Type.chat ) );
		ActivityController<MainActivity> app = startInLobby();
		MainActivity main = app.get();
		openChat( main, other[ 2 ] );
		main.gui.userChatsEdit.setText( "Dinner at eight?" );
		main.gui.userChatsSend.performClick();
		// Waits up to 10 seconds; a null result fails the test at the cast or at getBody.
		Message message = (Message) received.nextResult( 10000 );
		assertEquals( "Dinner at eight?", message.getBody() );
		// The sender must be the signed-in user's own chat address; startsWith allows a resource
		// part after it.
		assertTrue( message.getFrom().startsWith( "dranenor_" + me[ 2 ] + "@localhost" ) );
		assertEquals( "", main.gui.userChatsEdit.getText().toString() );
		assertEquals( "Dinner at eight?", text( main.gui.userChatMeBodys[ 0 ] ) );
		b.disconnect();
		TestApp.stop( app );
	}

	@Test
	public void incomingMessageRaisesTheBadgeOrShowsInTheOpenChat() throws Exception {
		String[] me = signedIn( "chatIn", "Anna" ), other = TestApp.otherUser( "chatInB", "Cleo" );
		ActivityController<MainActivity> app = startInLobby();
		MainActivity main = app.get();
		XMPPConnection b = chatClient( other );
		send( b, me[ 2 ], "Are you at the bar?" );
		TestApp.waitFor( () -> main.gui.chatCount.isShown() );
		assertEquals( "1", text( main.gui.chatCount ) );
		main.gui.lobbyFooterChat.performClick();
		TestApp.waitFor( () -> main.gui.messagesLayout.isShown() );
		main.gui.messagesLayouts[ 0 ].performClick();
		assertTrue( main.gui.userChatsLayout.isShown() );
		// Opening the conversation marks its message read, and the badge disappears.
		assertEquals( View.GONE, main.gui.chatCount.getVisibility() );
		send( b, me[ 2 ], "I am by the window." );
		// The open chat shows the new message as row 1, below the first one.
		TestApp.waitFor( () -> main.gui.userChatYouLayouts[ 1 ].getVisibility() == View.VISIBLE );
		assertEquals( "I am by the window.", text( main.gui.userChatYouBodys[ 1 ] ) );
		// onMessagesUpdated counts a message for the open chat as read, so the badge stays hidden.
		assertEquals( View.GONE, main.gui.chatCount.getVisibility() );
		b.disconnect();
		TestApp.stop( app );
	}

	@Test
	public void conversationsAreStillThereAfterARestart() throws Exception {
		String[] me = signedIn( "chatKeep", "Anna" ), other = TestApp.otherUser( "chatKeepB", "Dag" );
		ActivityController<MainActivity> app = startInLobby();
		openChat( app.get(), other[ 2 ] );
		app.get().gui.userChatsEdit.setText( "See you tomorrow" );
		app.get().gui.userChatsSend.performClick();
		// Stopping the app ends its chat session before the other guest sends.
		TestApp.stop( app );
		XMPPConnection b = chatClient( other );
		send( b, me[ 2 ], "Sent while you were away" );

		ActivityController<MainActivity> again = startInLobby();
		MainActivity main = again.get();
		// The badge after the restart shows that the message sent while the app was stopped was
		// received.
		TestApp.waitFor( () -> main.gui.chatCount.isShown() );
		main.gui.lobbyFooterChat.performClick();
		TestApp.waitFor( () -> main.gui.messagesLayout.isShown() );
		assertEquals( "Dag", text( main.gui.messagesNames[ 0 ] ) );
		assertEquals( "Sent while you were away", text( main.gui.messagesBodys[ 0 ] ) );
		main.gui.messagesLayouts[ 0 ].performClick();
		// The reloaded conversation keeps both messages in order: the user's own message first,
		// the reply second.
		assertEquals( "See you tomorrow", text( main.gui.userChatMeBodys[ 0 ] ) );
		assertEquals( "Sent while you were away", text( main.gui.userChatYouBodys[ 1 ] ) );
		b.disconnect();
		TestApp.stop( again );
	}

	@Test
	public void badgeCountsUnreadMessagesOfEveryConversation() throws Exception {
		signedIn( "chatBadge", "Anna" );
		ActivityController<MainActivity> app = startInLobby();
		MainActivity main = app.get();
		// These calls go straight to addMessage, so no chat server is involved.
		main.addMessage( "901", "one", true );
		main.addMessage( "901", "two", true );
		main.addMessage( "902", "three", true );
		// An outgoing message does not count, so the badge shows 3.
		main.addMessage( "902", "my answer", false );
		assertEquals( "3", text( main.gui.chatCount ) );
		main.gui.lobbyFooterChat.performClick();
		TestApp.waitFor( () -> main.gui.messagesLayout.isShown() );
		main.gui.messagesLayouts[ 0 ].performClick();
		// The badge can only fall to 1 if the conversation opened held two of the three unread
		// messages.
		assertEquals( "1", text( main.gui.chatCount ) );
		TestApp.stop( app );
	}

	@Test
	public void profileUpdateReloadsConversationsWithoutCountingTwice() throws Exception {
		signedIn( "chatReload", "Anna" );
		ActivityController<MainActivity> app = startInLobby();
		MainActivity main = app.get();
		main.addMessage( "903", "first", true );
		// The old array reference is kept so the wait below can tell when loadAllMessages has
		// replaced it.
		UserMessages[] before = main.msgThreads;
		main.gui.myProfileEdit.performClick();
		// Saving the profile sends an update, and its reply reloads the conversations.
		main.gui.createNext.performClick();
		TestApp.waitFor( () -> main.msgThreads != before && main.gui.lobbyLayout.isShown() );
		assertEquals( 1, main.msgThreads.length );
		main.addMessage( "903", "second", true );
		assertEquals( 2, main.getMessages( "903" ).readMessages( false ).length );
		// Each of the two incoming messages must count once. If the reload added to the old total
		// instead of starting again, the first message would be counted twice.
		assertEquals( "2", text( main.gui.chatCount ) );
		TestApp.stop( app );
	}
}
