/*
 * Finishes the activity's startup when a message arrives, storing every result straight on shared
 * MainActivity fields. It creates the bitmap loader, the background threads and a hidden GUI, then
 * wires the listeners and clears the starting flag. It then records the screen size and a gesture
 * detector, and collects every gallery image path into allPics.
 */
package com.dranenor.dranenor;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;

class InitHandler extends Handler {
	final MainActivity mainActivity;
	
	InitHandler( MainActivity mainActivity ) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void handleMessage( Message msg ) {
		this.mainActivity.loader = new BitmapLoader( this.mainActivity );
		this.mainActivity.thr = new BackgroundThreads( this.mainActivity );

		System.gc();
		
		// Initialize GUI
		this.mainActivity.gui = new Gui( this.mainActivity );
		this.mainActivity.gui.hideAll();

		System.gc();
		
		// Setup Listeners
		this.mainActivity.setupListeners();
		this.mainActivity.starting = false;
		
		DisplayMetrics metrics = this.mainActivity.getResources().getDisplayMetrics();
		this.mainActivity.screenWidth = metrics.widthPixels;
		this.mainActivity.screenHeight = metrics.heightPixels;

		// Initialize Gesture Detector
		this.mainActivity.mDetector = new GestureDetectorCompat( mainActivity, mainActivity );
		
		// GET all pics in gallery
		ContentResolver cr = this.mainActivity.getContentResolver();
		String[] projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE
		};
		
		try {
			Cursor cur = cr.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection,
					null,
					null,
					null );
		
			int numberOfPics = cur.getCount();
			this.mainActivity.allPics = new String[ numberOfPics ];
			int cnt;
			for ( cnt = 0; cnt < numberOfPics; cnt++ ) {
				cur.moveToPosition( cnt );
				// Index 2 is MediaStore DATA, the third entry of the projection, which holds the
				// image's file path.
				this.mainActivity.allPics[ cnt ] = cur.getString( 2 );
			}
			cur.close();
		} catch ( Exception ex ) {
			// A failed query, including a null cursor, leaves allPics as an empty array rather
			// than null.
			this.mainActivity.allPics = new String[ 0 ];
		}
	}
}
