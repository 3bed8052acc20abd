/*
 * Draws camera preview frames, after a native library applies the selected effect, into a
 * transparent surface layered over the camera preview. setCamera installs a preview callback that,
 * while setRunning(true) is in effect, locks this surface's canvas for each frame, has native code
 * fill a shared bitmap from the frame, and draws that bitmap into a screen-centred rectangle.
 * setScreenSize and setPreviewIndex must be called before setCamera, because the rectangle is
 * computed once there; the effect index is read again on every frame.
 */
package com.norlero.funnycamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class OverlayView extends SurfaceView implements SurfaceHolder.Callback 
{
	static
	{
		// Runs when the class is first used, so the native methods below are bound before any
		// instance can call them.
		System.loadLibrary("funny-native");
	}

	private Camera.Size mFrameSize;
	private Bitmap bmp;
	private int top;
	private int left;
	private int bottom;
	private int right;
	
	private Paint paint = new Paint();
	
	private SurfaceHolder mOverSH;
	private Context context;
	private boolean mRunning;
	private Canvas cOver = null;
	
	private int mScreenWidth;
	private int mScreenHeight;
	private int previewWidth;
	private int previewHeight;
	private int pictureWidth;
	private int pictureHeight;

	
	private static final String LOGTAG = "Coolpix";
	
	private int nCurrentEffectIndex = 0;
	
	private Camera mCam;
	private int mSelectedCamera;  
	
	private final int numberOfEffects = 28;
	private int index = 0;
	
	private SharedPreferences mySharedPreference;
	private SharedPreferences.Editor editor;
	private Camera.Parameters parameters;
	
	private native void initNativeResources(int width, int height);
	
	public Bitmap getBitmap() {
		return bmp;
	}
	
	public void setPreviewIndex(int index) {
		this.index = index;
	}

	public int getCurrentEffectIndex() {
		return nCurrentEffectIndex;
	}

	public void setCurrentEffectIndex(int currentEffectIndex) {
		nCurrentEffectIndex = currentEffectIndex;
	}

	public void initResources(int width, int height) {
		initNativeResources(width, height);
	}

	public OverlayView(Context ctx, AttributeSet attrs) 
	{
		super(ctx, attrs);
		
		setDrawingCacheEnabled(true);		
		setZOrderMediaOverlay(true);
		
		context = ctx;
		mOverSH = getHolder();
		
		mOverSH.addCallback(this);

		// SRC mode makes each drawn frame replace the surface pixels, alpha included, instead of
		// blending over the previous frame.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
	}
	
	/**
	 * Steps forward through indices 0 to 27 with wrap-around, e.g. 27 becomes 0, then asks the
	 * hosting activity, which must be a FunnyCameraLiveActivity, to show the new effect's name.
	 */
	public void nextEffect() {
		if (nCurrentEffectIndex == numberOfEffects - 1) {
			nCurrentEffectIndex = 0;
		}
		else {
			nCurrentEffectIndex++;
		}
		((FunnyCameraLiveActivity)context).showEffectName(nCurrentEffectIndex);
	}
	public void previousEffect() {
		if (nCurrentEffectIndex == 0) {
			nCurrentEffectIndex = numberOfEffects - 1;
		}
		else {
			nCurrentEffectIndex--;
		}
		((FunnyCameraLiveActivity)context).showEffectName(nCurrentEffectIndex);
	}
	
	public void setCamera(Camera mCam) 
	{
		this.mCam = mCam;
		parameters = mCam.getParameters();
		mFrameSize=parameters.getPreviewSize();
		// The bitmap has the camera's current preview size, matching the width and height later
		// passed to applyEffect with each frame.
		bmp = Bitmap.createBitmap(mFrameSize.width, mFrameSize.height, Bitmap.Config.ARGB_8888);

		Camera.Parameters params = mCam.getParameters();
		// The on-screen rectangle uses the supported preview size at index, which can differ from
		// the bitmap size; drawBitmap scales to fit. For a 1280x720 screen and a 640x480 size, top
		// is (720-480)/2 = 120, bottom 600, left 320 and right 960.
		previewWidth = params.getSupportedPreviewSizes().get(index).width;
		previewHeight = params.getSupportedPreviewSizes().get(index).height;

		// Center the preview on the screen
		top = (mScreenHeight - previewHeight) / 2;
		bottom = top + previewHeight;
		
		left = (mScreenWidth - previewWidth) / 2;
		right = left + previewWidth;

		mCam.setPreviewCallback(new Camera.PreviewCallback() 
		{
			public void onPreviewFrame(byte[] data, Camera camera) 
			{
				// mRunning is tested again below because cOver is a field that keeps the last
				// canvas; without the second test a stale canvas could be drawn on and posted
				// while stopped.
				if(mRunning) 
				{
					cOver = mOverSH.lockCanvas(null);
				}
				if(mRunning && cOver != null) 
				{
					try 
					{ 
						applyEffect(data, bmp, mFrameSize.width, mFrameSize.height, mSelectedCamera, nCurrentEffectIndex); 
						Rect dst = new Rect(left, top, right, bottom);

						cOver.drawBitmap(bmp, null, dst, paint);						
					} 
					finally 
					{
						// Runs even if applyEffect or drawing throws, so the surface is unlocked
						// and the next lockCanvas can succeed.
						mOverSH.unlockCanvasAndPost(cOver);
					}
				} 
			}
		});
	}

	public void setRunning(boolean isRunning)
	{
		mRunning = isRunning;
	}	
	
	public void surfaceCreated(SurfaceHolder holder) 
	{
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}


	private native void applyEffect(byte[] data, Bitmap bitmap, int width, int height, int selectedCamera, int effectIndex);

	private native void freeNativeResources(int height);

	public void freeEffectResources(int height) {
		freeNativeResources(height);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	public void setSelectedCamera(int selectedCamera)
	{
		this.mSelectedCamera = selectedCamera;
	}

	public void setScreenSize(int width, int height) {
		this.mScreenWidth = width;
		this.mScreenHeight = height;
	}
}
