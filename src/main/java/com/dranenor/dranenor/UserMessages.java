/*
 * Keeps the chat history between the local user and one partner, loading it from a private file in
 * the constructor and rewriting that file after each change. addMessage appends a message and runs
 * the OnMessagesUpdated listener on the UI thread, which decides the unread count. It then saves
 * and reports the change in that count through OnPostMessagesUpdated. readMessages returns the
 * history and, when the chat screen is shown, clears the count. The volatile isUpdating flag makes
 * background callers wait until the callback they posted has finished.
 */
package com.dranenor.dranenor;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserMessages {

	public interface OnMessagesUpdated {
		/**
		 * Return true when the update was seen, which resets the unread count; false lets incoming
		 * messages add to it.
		 */
		public boolean onMessagesUpdated( String partnerId );
	}
	
	public interface OnPostMessagesUpdated {
		/**
		 * unreadDelta is the change since the last report, so it may be negative.
		 */
		public void onPostMessagesUpdated( String partnerId, int unreadDelta );
	}
	
	private final String		myId;
	public final String			partnerId;
	
	public boolean				isPartnerSet = false;
	public String				partnerName = "";
	public String				partnerUrl = "";
	
	private boolean				isLastIncoming = false;
	private OnMessagesUpdated 	onMessagesUpdated = null; 
	private OnPostMessagesUpdated onPostMessagesUpdated = null; 
	
	private final Activity		context;
	private UserMessage[]		messages = new UserMessage[ 0 ];
	
	public int					unreadNum = 0;
	/**
	 * Unread count last passed to OnPostMessagesUpdated, used as the baseline for the next delta.
	 */
	private int					previousNum = 0;
	
	/**
	 * True while a callback posted to the UI thread has not yet run; that callback clears it.
	 */
	private volatile boolean	isUpdating = false;
	
	public UserMessages( String myId, String partnerId, Activity context, OnMessagesUpdated mupdated, OnPostMessagesUpdated pmupdated ) {
		this.myId = myId;
		this.partnerId = partnerId;
		this.context = context;
		this.onMessagesUpdated = mupdated;
		this.onPostMessagesUpdated = pmupdated;
		
		this.loadFromFile();
	}
	
	public void setPartner( UserProfile profile ) {
		this.partnerName = profile.displayName;
		this.partnerUrl = profile.profileImageUrl;
		this.isPartnerSet = true;
	}
	
	private String getFileName() {
		// For myId 7 and partnerId 9 the file is htsm_7_9.msg.
		return( "htsm_" + this.myId + "_" + this.partnerId + ".msg" );
	}

	/**
	 * Every int in the file takes 4 big-endian bytes. The file holds the message count, then for
	 * each message a length-prefixed UTF-8 body, a length-prefixed UTF-8 date and an int flag, and
	 * finally the unread count. A missing or unreadable file lands in the catch and gives an empty
	 * history with no unread messages.
	 */
	private void loadFromFile() {
		try {
			FileInputStream input = context.openFileInput( this.getFileName() );
			int numberOfMessages = readInt( input );
			// Load Messages
			this.messages = new UserMessage[ numberOfMessages ];
			int cnt;
			for ( cnt = 0; cnt < numberOfMessages; cnt++ ) {
				String message = readString( input );
				String date = readString( input );
				Boolean isIncoming = readBoolean( input );
				this.messages[ cnt ] = new UserMessage( message, date, isIncoming );
			}
			this.unreadNum = readInt( input );
			
			input.close();
		} catch ( Exception ex ) {
			this.messages = new UserMessage[ 0 ];
			this.unreadNum = 0;
		}
 	}
	
	private void saveToFile() {
		try {
			// Removes the old file before writing. Any error while writing is ignored, and the
			// in-memory history is left unchanged.
			context.deleteFile( this.getFileName() );
		} catch ( Exception ex )
		{}
		try {
			FileOutputStream output = context.openFileOutput( this.getFileName(), Context.MODE_PRIVATE );
			writeInt( output, messages.length );
			int cnt;
			for ( cnt = 0; cnt < messages.length; cnt++ ) {
				writeString( output, messages[ cnt ].body );
				writeString( output, messages[ cnt ].date );
				writeBoolean( output, messages[ cnt ].isIncoming );
			}
			writeInt( output, this.unreadNum );
			output.close();
		} catch ( Exception ex )
		{}
	}

	private void writeString( FileOutputStream output, String string ) throws IOException {
		byte[] stringBytes = string.getBytes( "UTF-8" );
		writeInt( output, stringBytes.length );
		
		output.write( stringBytes, 0, stringBytes.length );
	}
	
	private void writeInt( FileOutputStream output, int val ) throws IOException {
		byte[] integerBytes = new byte[4];
		// Big-endian, so 300 is written as the bytes 0, 0, 1, 44.
		integerBytes[0] = (byte)(val >> 24);
		integerBytes[1] = (byte)(val >> 16);
		integerBytes[2] = (byte)(val >> 8);
		integerBytes[3] = (byte)val;
		output.write( integerBytes, 0, 4 );
	}

	private void writeBoolean( FileOutputStream output, Boolean value ) throws IOException {
		if ( value == true )
			writeInt( output, 1 );
		else
			writeInt( output, 0 );
	}
	
	private boolean readBoolean( FileInputStream input ) throws IOException {
		return( this.readInt( input ) == 1 );
	}
	
	private String readString( FileInputStream input ) throws IOException {
		int length = this.readInt( input );
		MainActivity.dOut( "length found = " + length );
		byte[] stringBytes = new byte[ length ];
		input.read( stringBytes, 0, length );
		
		return( new String( stringBytes, "UTF-8" ) );
	}
	
	private int readInt( FileInputStream input ) throws IOException {
		byte[] integerBytes = new byte[ 4 ];
		input.read( integerBytes, 0, 4 );
		// The top byte is left unmasked so its sign carries into the result and negative values
		// are restored; the lower three are masked to stop sign extension. The bytes 0, 0, 1, 44
		// give 300.
		return( ( integerBytes[0] << 24 ) + ( ( integerBytes[1] & 0xFF ) << 16 ) + ( ( integerBytes[2] & 0xFF ) << 8 ) + ( integerBytes[3] & 0xFF ) );
	}
	
	public void addMessage( String body, String date, Boolean isIncoming ) {
		int currLen = this.messages.length;
		// Below 100 messages the array is replaced by a copy one longer; at 100 the existing array
		// is shifted in place.
		if ( currLen < 100 ) {
			UserMessage[] tmp = this.messages;
			this.messages = new UserMessage[ currLen + 1 ];
			int cnt;
			for ( cnt = 0; cnt < currLen; cnt++ ) {
				this.messages[ cnt ] = tmp[ cnt ];
			}
			this.messages[ currLen ] = new UserMessage( body, date, isIncoming );
		} else {
			// history is full: drop the oldest message and append at the last slot
			int cnt;
			for ( cnt = 0; cnt < 99; cnt++ ) {
				this.messages[ cnt ] = this.messages[ cnt + 1 ];
			}
			this.messages[ 99 ] = new UserMessage( body, date, isIncoming );
		}
		
		// Set before notifying, because sendMessagesUpdated reads it to decide whether to count an
		// unread message.
		this.isLastIncoming = isIncoming;
		
		if ( Looper.myLooper() != Looper.getMainLooper() ) {
			// The wait and the set are one step, so two threads cannot both pass.
			synchronized ( this ) {
				while ( this.isUpdating ) {
					try {
						Thread.sleep( 50 );
					} catch ( Exception ex ) {}
				}
				
				this.isUpdating = true;
			}
			
			// The listener runs on the UI thread, and this thread waits below until the callback
			// clears isUpdating. That way saveToFile stores the unread count the listener
			// produced.
			context.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					try {
						sendMessagesUpdated();
					} catch ( Exception e ) {
					}
					isUpdating = false;
				}
			});
			
			while ( this.isUpdating ) {
				try {
					Thread.sleep( 50 );
				} catch ( Exception ex ) {}
			}
		} else {
			// Already on the UI thread, so the listener is called directly without the wait.
			this.sendMessagesUpdated();
		}
		
		this.saveToFile();
		
		this.postMessagesUpdated();
	}
	
	/**
	 * Returns the internal array itself. Passing true zeroes the unread count, saves it and
	 * reports the drop, for example a delta of -3 when 3 were unread.
	 */
	public UserMessage[] readMessages( boolean chatScreen ) {
		if ( chatScreen == true ) {
			MainActivity.dOut( "chatScreen is visible!" );
			this.unreadNum = 0;
			this.saveToFile();
			this.postMessagesUpdated();
		} else {
			MainActivity.dOut( "chatScreen is not visible!" );
		}
		return( this.messages );
	}
	
	private void sendMessagesUpdated() {
		if ( this.onMessagesUpdated != null ) {
			// A true return means the message was seen, so the count resets. Otherwise only an
			// incoming message adds one, and an outgoing one leaves the count unchanged.
			if ( this.onMessagesUpdated.onMessagesUpdated( this.partnerId ) == true ) {
				this.unreadNum = 0;
			} else {
				if ( this.isLastIncoming == true )
					this.unreadNum++;
			}
		} else {
			if ( this.isLastIncoming == true )
				this.unreadNum++;
		}
	}
	
	private void postMessagesUpdated() {
		if ( Looper.myLooper() != Looper.getMainLooper() ) {
			// The wait and the set are one step, so two threads cannot both pass.
			synchronized ( this ) {
				while ( this.isUpdating ) {
					try {
						Thread.sleep( 50 );
					} catch ( Exception ex ) {}
				}
				
				this.isUpdating = true;
			}
			
			context.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					try {
						sendPostMessagesUpdated();
					} catch ( Exception e ) {
					}
					isUpdating = false;
				}
			});
			
			while ( this.isUpdating ) {
				try {
					Thread.sleep( 50 );
				} catch ( Exception ex ) {}
			}
		} else {
			this.sendPostMessagesUpdated();
		}
	}
	
	private void sendPostMessagesUpdated() {
		if ( this.onPostMessagesUpdated != null ) {
			MainActivity.dOut( "SENDING POST MESSAGES UPDATED!" );
			MainActivity.dOut( "unreadnum = " + Integer.toString( this.unreadNum ) );
			MainActivity.dOut( "previousnum = " + Integer.toString( this.previousNum ) );
			// With 2 previously reported and 5 unread now, the delta is 3 and 5 becomes the new
			// baseline.
			int countDelta = this.unreadNum - this.previousNum;
			this.previousNum = this.unreadNum;
			this.onPostMessagesUpdated.onPostMessagesUpdated( this.partnerId, countDelta );
		}
	}
	
}
