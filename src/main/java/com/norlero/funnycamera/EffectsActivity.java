/*
 * Runs a live camera preview through native code that renders four effect variants at once, each
 * shown in its own EffectView, and lets the user pick one. onStart opens the camera and picks a
 * preview size, and surfaceChanged installs the per-frame callback. onPause stops and releases the
 * camera, so onStart must run again before frames flow. Tapping a view stores the chosen effect
 * and page in the "funnyfree" preferences and hands control to FunnyCameraLiveActivity, while a
 * screen wake lock is held from onCreate until onDestroy.
 */
package com.norlero.funnycamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class EffectsActivity extends Activity implements SurfaceHolder.Callback {
	
	private EffectView ev1;
	private EffectView ev2;
	private EffectView ev3;
	private EffectView ev4;
	
	private Bitmap bmp1, bmp2, bmp3, bmp4;
	
	private SurfaceView mCamSV;
	private SurfaceHolder mCamSH;
	private Camera mCam = null;
	private boolean mPreview = false;
	private int previewWidth, previewHeight;
	
	private MyViewFlipper vf;
	/**
	 * Page of effects shown by the flipper; it is restored from preferences and passed to the
	 * native code as the page argument.
	 */
	public int currentView;
	
	private PowerManager.WakeLock mLock;
	
	private int selectedCamera;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, while previewing; it is released only in onDestroy.
		mLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FunnyCameraLive");
		mLock.acquire();
		
		// Falls back to the back camera when the launching intent carries no "camera" extra.
		selectedCamera = getIntent().getIntExtra("camera", Camera.CameraInfo.CAMERA_FACING_BACK);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.effects);
		
		mCamSV = (SurfaceView) findViewById(R.id.surface_camera);
		mCamSH = mCamSV.getHolder();
		mCamSH.addCallback(this);
		mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		ev1 = (EffectView) findViewById(R.id.surface11);
		// Puts this effect surface above the camera preview surface inside the window.
		ev1.setZOrderMediaOverlay(true);
		ev1.getHolder().setFormat(PixelFormat.OPAQUE);
		
		vf = (MyViewFlipper)findViewById(R.id.viewflipper);
		
		SharedPreferences nums = getApplicationContext().getSharedPreferences("funnyfree", Context.MODE_PRIVATE);
		currentView = nums.getInt("currentView", 0);
		vf.setCurrentView(currentView);
		
		ev1 = (EffectView) findViewById(R.id.surface11);
		ev1.setIndex(0);
		ev2 = (EffectView) findViewById(R.id.surface12);
		ev2.setIndex(1);
		ev3 = (EffectView) findViewById(R.id.surface13);
		ev3.setIndex(2);
		ev4 = (EffectView) findViewById(R.id.surface14);
		ev4.setIndex(3);
		
		// One listener serves all four views and maps the clicked view to its slot, 0 to 3, by
		// identity.
		View.OnClickListener ocl = new View.OnClickListener() {
			public void onClick(View v) {
				int index = 0;
				EffectView ev = (EffectView)v;
				if (ev == ev1) {
					index = 0;
				} else if (ev == ev2) {
					index = 1;
				} else if (ev == ev3) {
					index = 2;
				} else if (ev == ev4) {
					index = 3;
				}
				chooseEffect(index);
			}
		};
		
		ev1.setOnClickListener(ocl);
		ev2.setOnClickListener(ocl);
		ev3.setOnClickListener(ocl);
		ev4.setOnClickListener(ocl);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		if (mCam != null) {			
			if (mPreview) {
				mCam.stopPreview();
            }
			// A failure to attach the display is ignored, and the preview is started anyway.
			try {
				mCam.setPreviewDisplay(holder);
            } catch  (Exception e) {
            	
            }
			// Runs on each preview frame; the bitmaps are created on the first frame at the
			// preview size set in onStart and reused for every later frame.
			mCam.setPreviewCallback(new Camera.PreviewCallback() {

				public void onPreviewFrame(byte[] data, Camera camera) {
					
					if (bmp1 == null) {
						bmp1 = Bitmap.createBitmap(previewWidth,previewHeight,Bitmap.Config.ARGB_8888);
					}
					if (bmp2 == null) {
						bmp2 = Bitmap.createBitmap(previewWidth,previewHeight,Bitmap.Config.ARGB_8888);
					}
					if (bmp3 == null) {
						bmp3 = Bitmap.createBitmap(previewWidth,previewHeight,Bitmap.Config.ARGB_8888);
					}
					if (bmp4 == null) {
						bmp4 = Bitmap.createBitmap(previewWidth,previewHeight,Bitmap.Config.ARGB_8888);
					}
					
					// The native call fills all four bitmaps from the raw frame; mode is 0 and
					// currentView goes as page.
					applyEffect(data, bmp1, bmp2, bmp3, bmp4, previewWidth, previewHeight, 0, currentView);
					
					EffectView mView = (EffectView) findViewById(R.id.surface11);
                    mView.drawBitmap(bmp1);//pass last image to the view to display
                    
                    mView = (EffectView) findViewById(R.id.surface12);
                    mView.drawBitmap(bmp2);
                    
                    mView = (EffectView) findViewById(R.id.surface13);
                    mView.drawBitmap(bmp3);
                    
                    mView = (EffectView) findViewById(R.id.surface14);
                    mView.drawBitmap(bmp4);
				}
				
			});
			
			mCam.startPreview();
            mPreview = true;
        }
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	public void onPause() {
		// A pause after a resume without onStart finds the camera already released.
		if (mCam == null) {
			super.onPause();
			return;
		}
		mCam.stopPreview();
        mPreview = false;
        
        // The callback is cleared before release, so no frame is delivered to a released camera.
        mCam.setPreviewCallback(null);
        mCam.release();
        mCam = null;
        
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Returns to the main screen without a CAM_ID extra, unlike chooseEffect.
		Intent intent = new Intent(getApplicationContext(), FunnyCameraLiveActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onStart() {
		Display display = getWindowManager().getDefaultDisplay();
        // The preview target is a quarter of the display in each dimension.
        int devWidth = display.getWidth()/4;
        int devHeight = display.getHeight()/4;

		mCam = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        
        List<Camera.Size> sizes = mCam.getParameters().getSupportedPreviewSizes();
        int i;
        // Scans the supported sizes from the last entry backwards and stops at the first one at
        // least as large as the target in both dimensions; if none qualifies, entry 0 is used. For
        // a 1280x720 display the target is 320x180, so a trailing 176x144 is skipped and the next
        // size that meets 320x180 is taken.
        for (i = sizes.size()-1; i >= 0; i--) {
        	if (sizes.get(i).width >= devWidth && sizes.get(i).height >= devHeight) {
        		break;
        	}
        }
        if (i == -1) {
        	i = 0;
        }
        Camera.Parameters p = mCam.getParameters();
        previewHeight = sizes.get(i).height;
        previewWidth = sizes.get(i).width;
        
        // Gives the native code the preview dimensions before any frame arrives.
        initDimensions(previewWidth, previewHeight);		
		
		// For any camera other than the back one, the back camera is released first, the selected
		// camera is opened, and the same size search runs on that camera's own supported list.
		if (selectedCamera != Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCam.release();
			mCam = Camera.open(selectedCamera);
			
			sizes = mCam.getParameters().getSupportedPreviewSizes();
			for (i = sizes.size()-1; i >= 0; i--) {
	        	if (sizes.get(i).width >= devWidth && sizes.get(i).height >= devHeight) {
	        		break;
	        	}
	        }
	        if (i == -1) {
	        	i = 0;
	        }
			previewHeight = sizes.get(i).height;
			previewWidth = sizes.get(i).width;
			p = mCam.getParameters();
		}

        // p comes from whichever camera is open now, so the size applied is taken from that
        // camera's list.
        p.setPreviewSize(previewWidth, previewHeight);
        mCam.setParameters(p);
        
        Bitmap.createBitmap(previewHeight, previewHeight, Bitmap.Config.ARGB_8888);
        
        mCam.startPreview();

		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		mLock.release();
		super.onDestroy();
	}
	
	/**
	 * Encodes the choice as currentView*4+index, so page 2, slot 2 stores 10; the page is saved
	 * too, so the flipper reopens on it.
	 */
	public void chooseEffect(int index) {
		SharedPreferences nums = getApplicationContext().getSharedPreferences("funnyfree", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = nums.edit();
		editor.putInt("effectindex", currentView*4+index);
		editor.putInt("currentView", currentView);
		editor.commit();
		
		Intent intent = new Intent(getApplicationContext(), FunnyCameraLiveActivity.class);
		intent.putExtra("CAM_ID", selectedCamera);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Native routine called once per preview frame from the camera callback.
	 */
	private native void applyEffect(byte[] frame, Bitmap bmp1, Bitmap bmp2, Bitmap bmp3, Bitmap bmp4,
			int width, int height, int mode, int page);
	
	private native void initDimensions(int width, int height);
}
