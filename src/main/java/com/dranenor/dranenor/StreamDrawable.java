/*
 * Draws a bitmap as a round picture. Whenever the bounds change, the bitmap is rescaled into a
 * shader, and each draw fills a circle with that shader.
 */
package com.dranenor.dranenor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn as a round picture: the largest circle that fits the bounds, filled with the
 * bitmap scaled to them.
 */
public class StreamDrawable extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );

	public StreamDrawable( Bitmap bitmap ) {
		this.bitmap = bitmap;
	}

	@Override
	protected void onBoundsChange( Rect bounds ) {
		super.onBoundsChange( bounds );
		// The bitmap is rescaled on every bounds change. Math.max keeps each side at least 1,
		// because createScaledBitmap rejects a size of 0.
		BitmapShader shader = new BitmapShader( Bitmap.createScaledBitmap( bitmap, Math.max( 1, bounds.width() ), Math.max( 1, bounds.height() ), true ), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
		Matrix matrix = new Matrix();
		// The shader starts at the canvas origin, so it is shifted to the bounds' corner to line
		// up with the circle.
		matrix.setTranslate( bounds.left, bounds.top );
		shader.setLocalMatrix( matrix );
		paint.setShader( shader );
	}

	@Override
	public void draw( Canvas canvas ) {
		Rect bounds = getBounds();
		// For bounds of 100 by 80, the circle has radius 40 and is centred in the rectangle.
		canvas.drawCircle( bounds.exactCenterX(), bounds.exactCenterY(), Math.min( bounds.width(), bounds.height() ) / 2f, paint );
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha( int alpha ) {
		paint.setAlpha( alpha );
	}

	@Override
	public void setColorFilter( ColorFilter colorFilter ) {
		paint.setColorFilter( colorFilter );
	}

	@Override
	public int getOpacity() {
		// The pixels outside the circle are left transparent, so the result is never opaque.
		return PixelFormat.TRANSLUCENT;
	}
}
