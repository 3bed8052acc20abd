/*
 * Draws a whole bitmap scaled to fill its surface; EffectsActivity calls drawBitmap on each
 * preview frame. The paint uses SRC transfer mode, so each draw replaces the surface pixels
 * instead of blending them with the previous frame.
 */
package com.norlero.funnycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class EffectView extends SurfaceView implements SurfaceHolder.Callback {
	
	private Paint pt;
	public Canvas cOver = null;
	private SurfaceHolder mOverSH = getHolder();
	private Context actContext;
	private int index;
	private float oldTouchValue;
	
	public EffectView(Context context, AttributeSet attr) {
		super(context,attr);
		mOverSH.addCallback(this);
		pt = new Paint();
		pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		pt.setColor(Color.WHITE);
		pt.setAlpha(255);
		actContext = context;
	}	
	
	public void setIndex(int i) {
		index = i;
	}
	
	public void drawBitmap(Bitmap bmp) {
		// lockCanvas returns null while the surface is not ready, and that frame is then skipped
		// without drawing.
		cOver = mOverSH.lockCanvas(null);
		if (cOver != null) {
			Rect dst = new Rect();
			// With a null source rect and this destination, the full bitmap is stretched to the
			// surface size, whatever its own dimensions.
			dst.set(0, 0, cOver.getWidth(), cOver.getHeight());
			cOver.drawBitmap(bmp, null, dst, pt);
			mOverSH.unlockCanvasAndPost(cOver);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
