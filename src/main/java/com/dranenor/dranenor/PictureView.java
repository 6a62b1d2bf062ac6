/*
 * A View that draws a bitmap at its top-left corner and keeps that image in a private file while
 * it is not in memory. setBackgroundDrawable writes the drawable's image to a JPEG file and leaves
 * bitmap null. The next onDraw then calls forceLoad, which decodes the file back into memory. free
 * recycles the in-memory copy, so a later draw reloads it.
 */
package com.dranenor.dranenor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PictureView extends View {

	public	String			fileName;
	public	Bitmap			bitmap;
	private	Paint			paint;
	private BitmapLoader	loader;
	
	public PictureView( Context context, BitmapLoader loader ) {
		super( context );
		
		this.fileName = "";
		this.bitmap = null;
		this.paint = new Paint();
		this.loader = loader;
	}
 
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw( Canvas canvas ) {
		if ( this.bitmap != null ) {
			try {
				canvas.drawBitmap( this.bitmap, 0, 0, this.paint );
			} catch ( Exception ex )
			{ ex.printStackTrace(); }
		}
		else {
			// If fileName is empty or decoding fails, bitmap stays null and the draw below throws
			// into the empty catch, so nothing is drawn.
			this.forceLoad();
			try {
				canvas.drawBitmap( this.bitmap, 0, 0, this.paint );
			} catch ( Exception ex )
			{}
		}
	}
	
	public void free() {
		if ( this.bitmap != null ) {
			this.bitmap.recycle();
			this.bitmap = null;
			MainActivity.dOut( "Freed bitmap " + this.getTag().toString() );
			System.gc();
		}
	}
	
	public void forceLoad() {
		try {
			// Does nothing once a bitmap is loaded, so repeated draws decode the file only once.
			if ( ( this.fileName.equals( "" ) == false ) && ( this.bitmap == null ) ) {
				FileInputStream is = this.loader.main.openFileInput( this.fileName );
				this.bitmap = BitmapFactoryInstrumentation.decodeStream( is );
				is.close();
			}
		} catch ( Exception ex )
		{}
	}
	
	@Override
	public void setBackgroundDrawable ( Drawable drawable ) {
		try {
			if ( this.bitmap != null ) {
				try {
					this.bitmap.recycle();
				} catch ( Exception ex )
				{}
				this.bitmap = null;
			}
			
			// The view needs a tag here; without one getTag() throws and the catch below clears
			// fileName.
			this.fileName = this.loader.getCacheName( this.getTag().toString() );

			Bitmap tmpbmp = ((BitmapDrawable) drawable ).getBitmap();
			int picwidth = tmpbmp.getWidth();
			int picheight = tmpbmp.getHeight();
			
			// A 640x480 image with cache name abc is stored as 640x480_abc.
			this.fileName = Integer.toString( picwidth ) + "x" + Integer.toString( picheight ) + "_" + this.fileName;

			try {
				this.loader.main.deleteFile( this.fileName );
			} catch ( Exception ex )
			{}
			FileOutputStream os = this.loader.main.openFileOutput( this.fileName, Context.MODE_PRIVATE );
			// Quality 50 JPEG, so the stored copy is lossy. The source bitmap is recycled after
			// writing and is never drawn directly.
			tmpbmp.compress( Bitmap.CompressFormat.JPEG, 50, os );
			os.close();
			tmpbmp.recycle();
		} catch ( Exception ex ) {
			if ( this.bitmap != null ) {
				try {
					this.bitmap.recycle();
				} catch ( Exception ex2 )
				{}
				this.bitmap = null;
			}
			this.fileName = "";
		}
	}
}
