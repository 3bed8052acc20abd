/*
 * Runs the live camera screen: it opens a hardware camera, picks a preview size and hands the
 * camera to an OverlayView that draws the chosen effect over the preview. Button listeners set up
 * in onCreate step through effects, save a JPEG from the overlay's bitmap, switch camera by
 * restarting this activity with a CAM_ID extra, toggle the torch, or open EffectsActivity. The
 * current effect index lives in the "funnyfree" preferences under "effectindex"; the buttons write
 * it and initCamera reads it back. onStart and onResume open the camera through initCamera,
 * onPause releases it through stopCamera, and a once-a-day background version check may post an
 * update dialog.
 */
package com.norlero.funnycamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Registers itself as the SurfaceHolder callback of the preview surface, so surfaceChanged can
 * attach the open camera to the holder and start the preview once the surface has a size.
 */
public class FunnyCameraLiveActivity extends Activity 
								 implements SurfaceHolder.Callback
{
	/**
	 * Null whenever the camera is released; onResume uses that to decide whether initCamera must
	 * run again.
	 */
	private Camera mCam = null;
	private SurfaceView mCamSV;
	private SurfaceHolder mCamSH;
	
	private OverlayView mOverSV;
	
	/**
	 * True while a preview started by surfaceChanged is running; reset in initCamera and
	 * stopCamera so the next surfaceChanged does not stop a preview that was never started.
	 */
	private boolean mPreview = false;
	/**
	 * Supported preview sizes of the camera that is open; initCamera indexes into this list, so it
	 * must come from the same camera whose parameters are then set.
	 */
	private List<Camera.Size> previewSizes;
	/**
	 * Screen-dim wake lock held from onCreate until onDestroy, keeping the screen on while the
	 * preview runs.
	 */
	private PowerManager.WakeLock mLock;
    private static final String LOGTAG = "Coolpix";
    private static final int MENU_CONFIG = -863493630;
    private static final int MENU_EXIT = -863493631;
    private static final int MENU_ABOUT = -863493629;
    public static final String EFFECT_INDEX = "EFFECT_IDX";
    public static final String CURRENT_EFFECT_INDEX = "CURRENT_EFFECT_INDEX";
    public static final int PARAMETERS = 2;
    public static final int WHICH_EFFECT = 1;
    private ImageButton cameraButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton chooseEffectButton;
    private ImageButton switchCameraButton;
    private ImageButton flashButton;
    /**
     * Camera id in use, 0 for REAR_CAMERA and 1 for FRONT_CAMERA; taken from the CAM_ID extra in
     * onCreate and confirmed in initCamera.
     */
    private int mSelectedCamera = 0;
    /**
     * Preview size picked from the rear camera's list in initCamera, even when another camera is
     * opened afterwards; passed to the overlay's initResources and, for the height, to
     * freeEffectResources.
     */
    private int largeWidth;
	private int largeHeight;
	public static int firstTime=1;
	
	boolean bHLayoutVisible = false;
	boolean bLayoutVisible = false;
	
	private boolean bAnimationStarted = false;
	private boolean bStartRotation = true;
	/**
	 * Holds the mode the next press of the flash button will apply, not the mode in force:
	 * FLASH_TORCH means the torch is off now and FLASH_OFF means it is on. onResume reapplies the
	 * matching mode to a freshly opened camera.
	 */
	private int nCurrentFlashState=FLASH_TORCH;
	public int effectIndex;
	public static final int FRONT_CAMERA = 1;
    public static final int REAR_CAMERA = 0;
    
    public static final int FLASH_ON = 0;
    public static final int FLASH_OFF = 1;
    public static final int FLASH_AUTO = 2;
    public static final int FLASH_TORCH = 3;
    
    /**
     * Created on the UI thread in onCreate, so runnables posted to it from the update thread run
     * on the UI thread.
     */
    private Handler mHandler;
    
	/**
	 * Index into previewSizes of the size actually set on the open camera, forwarded to the
	 * overlay.
	 */
	private int selectedPreview;
        
    
    /**
     * Shows the label for an effect index from 0 to 27 in the effectName view; any other index
     * leaves the previous text in place.
     */
    public void showEffectName(int effectIndex)
    {
    	TextView sampleTextView = (TextView) findViewById(R.id.effectName);
        if (effectIndex == 0) sampleTextView.setText("Без эффекта");
        else if (effectIndex == 1) sampleTextView.setText("Туннель");
        else if (effectIndex == 2) sampleTextView.setText("Щипок");
        else if (effectIndex == 3) sampleTextView.setText("Квадрат");
        else if (effectIndex == 4) sampleTextView.setText("Выпуклость");
        else if (effectIndex == 5) sampleTextView.setText("Сдавливание");
        else if (effectIndex == 6) sampleTextView.setText("Растягивание");
        else if (effectIndex == 7) sampleTextView.setText("Вертикальное отражение");
        else if (effectIndex == 8) sampleTextView.setText("Горизонтальное отражение");
        else if (effectIndex == 9) sampleTextView.setText("Вращение");
        else if (effectIndex == 10) sampleTextView.setText("Рыбий глаз");
        else if (effectIndex == 11) sampleTextView.setText("Груша");
        else if (effectIndex == 12) sampleTextView.setText("Старение");
        else if (effectIndex == 13) sampleTextView.setText("Сломанная камера");
        else if (effectIndex == 14) sampleTextView.setText("Матрица");
        else if (effectIndex == 15) sampleTextView.setText("Цвет грани");
        else if (effectIndex == 16) sampleTextView.setText("Грани");
        else if (effectIndex == 17) sampleTextView.setText("Инверсия");
        else if (effectIndex == 18) sampleTextView.setText("Оттенки серого");
        else if (effectIndex == 19) sampleTextView.setText("Сепия");
        else if (effectIndex == 20) sampleTextView.setText("Тепловизор");
        else if (effectIndex == 21) sampleTextView.setText("Рентген");
        else if (effectIndex == 22) sampleTextView.setText("Кросс-обработка");
        else if (effectIndex == 23) sampleTextView.setText("Хромирование");
        else if (effectIndex == 24) sampleTextView.setText("Цвет грани II");
        else if (effectIndex == 25) sampleTextView.setText("Пятьдесят на пятьдесят");
        else if (effectIndex == 26) sampleTextView.setText("Халк");
        else if (effectIndex == 27) sampleTextView.setText("Сирень");
    }
    
    
    /**
     * Set to this instance in onCreate and used by the listeners and the update dialog as their
     * Context; each new instance replaces it.
     */
    public static Activity currentActivity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	currentActivity = this;
        // Window features must be requested before setContentView below, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                  
        mHandler = new Handler();
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	mLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
    						   "FunnyCameraLive");
    	// Released only in onDestroy, so its lifetime matches this instance.
    	mLock.acquire();
    	setContentView(R.layout.main);
    	// Defaults to REAR_CAMERA, which is camera id 0.
    	mSelectedCamera = getIntent().getIntExtra("CAM_ID", REAR_CAMERA);
        
    	cameraButton = (ImageButton) findViewById( R.id.camerabutton );
    	switchCameraButton = (ImageButton) findViewById( R.id.switchcamerabutton);
    	flashButton = (ImageButton) findViewById( R.id.flashButton );

    	// Flash state.
    	// 0 - ON
    	// 1 - OFF
    	// 2 - Auto
    	// 3 - Torch
    	
    	nextButton = (ImageButton) findViewById(R.id.nextbutton);
    	previousButton = (ImageButton) findViewById(R.id.previousbutton);
    	chooseEffectButton = (ImageButton) findViewById(R.id.chooseeffectbutton);
  	
    	// Stops the preview, then writes the overlay's current bitmap, which carries the effect,
    	// as a JPEG at quality 100 and opens PictureActivity with the file path in the "filename"
    	// extra.
    	cameraButton.setOnClickListener( new Button.OnClickListener()
    	{
        	public void onClick(View v) 
        	{    		
        		mCam.stopPreview(); 		
        		
        		// mkdir creates only the FunnyCamera folder itself, not any missing parent, and
        		// its result is not checked.
        		File f = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/FunnyCamera");
        		   
        			if(!f.exists()){
        			  f.mkdir();
        			}
        		
        		String strFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/FunnyCamera/";				
        		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                Date now = new Date();
                // The name is the timestamp followed directly by "IMG.jpg", so two shots in the
                // same second get the same path and the later one replaces the earlier.
                String filename= strFolder + formatter.format(now) + "IMG" + ".jpg";
                Log.v("msg", filename);
                FileOutputStream cFile;
				// If writing fails, the trace is printed and PictureActivity does not open.
				try
				{
	                cFile = new FileOutputStream(filename);
	                mOverSV.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, cFile);		
	                
	                cFile.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
                
                // Reached only after the file was written and closed, so PictureActivity gets a
                // complete file.
                Intent i = new Intent(currentActivity, PictureActivity.class);
                i.putExtra("filename", filename);
                
                startActivity(i);                

        	}
        });
    	
    	// Steps the overlay back one effect and saves the index it then reports, so initCamera
    	// restores that effect after a restart or camera switch.
    	previousButton.setOnClickListener( new Button.OnClickListener()
    	{
    		
        	public void onClick(View v) 
        	{
        		mOverSV.previousEffect();
        		
        		SharedPreferences prefs = currentActivity.getApplicationContext().getSharedPreferences(
                        "funnyfree", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = prefs.edit();
		    	
		    	int currentEffectIndex = mOverSV.getCurrentEffectIndex(); 
		    	
		    	editor.putInt("effectindex", currentEffectIndex);
		    	// commit writes synchronously, so the index is stored before any later restart
		    	// reads it.
		    	editor.commit();
        		
        	}
        	
        });
    	
    	// Mirror of the previous button: advances one effect and persists the index the overlay
    	// reports afterwards.
    	nextButton.setOnClickListener( new Button.OnClickListener()
    	{
        	public void onClick(View v) 
        	{
        		mOverSV.nextEffect();
        		
        	    SharedPreferences prefs = currentActivity.getApplicationContext().getSharedPreferences(
        	                "funnyfree", Context.MODE_PRIVATE);
        	    SharedPreferences.Editor editor = prefs.edit();
        	    
        	    int currentEffectIndex = mOverSV.getCurrentEffectIndex();      	    
        	    
        	    editor.putInt("effectindex", currentEffectIndex);
        	    editor.commit();
        		
        	}
        	
        });
    	
    	// Hands control to EffectsActivity with the camera id in the "camera" extra and finishes,
    	// so this instance is not kept on the back stack.
    	chooseEffectButton.setOnClickListener( new Button.OnClickListener()
    	{
        	public void onClick(View v) 
        	{
        		
        		Intent intent = new Intent(currentActivity.getApplicationContext(), EffectsActivity.class);
        		intent.putExtra("camera", mSelectedCamera);
        		startActivity(intent);
    		    finish();
        		
        	}
        });
    	
    	 // Switching restarts this activity with the other id instead of reopening the camera in
    	 // place, and resets the stored effect to 0 first so the new instance starts with no
    	 // effect.
    	 switchCameraButton.setOnClickListener( new Button.OnClickListener()
    	    {
    	         public void onClick(View v)
    	         {
    	        	
    	        	 SharedPreferences prefs = currentActivity.getApplicationContext().getSharedPreferences(
    		                "funnyfree", Context.MODE_PRIVATE);
    	        	 SharedPreferences.Editor editor = prefs.edit();
    	        	 editor.putInt("effectindex", 0);
    	        	 editor.commit();
    	        	
    	        	 // Any id other than REAR_CAMERA switches back to the rear camera.
    	        	 if (mSelectedCamera == REAR_CAMERA)
    	        	 {
    	        		 Intent intent = new Intent(currentActivity.getApplicationContext(), FunnyCameraLiveActivity.class);
    	        		 intent.putExtra("CAM_ID", FRONT_CAMERA);
    	        		 startActivity(intent);
    	        		 finish();
    	        	 }
    	        	 else
    	        	 {
    	        		 Intent intent = new Intent(currentActivity.getApplicationContext(), FunnyCameraLiveActivity.class);
    	        		 intent.putExtra("CAM_ID", REAR_CAMERA);
    	        		 startActivity(intent);
    	        		 finish();
    	        	 }
    	         }
    	     });
    	      
    	    flashButton.setOnClickListener( new Button.OnClickListener()
    	    {
    	         public void onClick(View v)
    	         {
    	        	// Toggles between torch and off; each branch stores the opposite of the mode
    	        	// it applies, matching the meaning of nCurrentFlashState. Only FLASH_TORCH and
    	        	// FLASH_OFF are ever assigned here.
    	        	if(nCurrentFlashState==FLASH_OFF)
    	        	{
    	        		nCurrentFlashState=FLASH_TORCH;
    	        		// Torch is on in this state: turn it off and show the off icon.
    	        		Camera.Parameters params = mCam.getParameters();
    	    	        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    	    	        mCam.setParameters(params);
    	        		
    	        		flashButton.setBackgroundResource(R.drawable.flash_button_off);
    	        		Toast.makeText(currentActivity.getApplicationContext(), "Вспышка: выкл", Toast.LENGTH_SHORT).show();

    	        	}
    	        	else 
    	        	{
    	        		if(nCurrentFlashState==FLASH_TORCH)
    	        		{
    	        		  	nCurrentFlashState=FLASH_OFF;
    	        		  	
    	        		  	// Torch is off in this state: turn it on and show the on icon.
    	        		  	Camera.Parameters params = mCam.getParameters();
    	    	        	params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    	    	        	mCam.setParameters(params);
    	    	        	
    	        		  	flashButton.setBackgroundResource(R.drawable.flash_button_on);
    	        		  	Toast.makeText(currentActivity.getApplicationContext(), "Вспышка: вкл", Toast.LENGTH_SHORT).show();
    	        		  	
    	        		}
    	        	}
    	         }
    	    });
    	     
    		 // With a single camera there is nothing to switch to, so the button is hidden and
    		 // made unclickable.
    		 if (Camera.getNumberOfCameras() < 2)
    	    {
    	    	switchCameraButton.setVisibility(View.INVISIBLE);
    	    	switchCameraButton.setClickable(false);
    	    }
    	    
        	SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                     "update", Context.MODE_PRIVATE);
    	    // Limits the version check to once per 86400000 ms (24 hours); a missing timestamp
    	    // reads as 0, so the first launch always checks.
    	    long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
    	    if (lastUpdateTime + 86400000 < System.currentTimeMillis())
        	{
    	    	// The time is stored before the thread runs, so a failed or offline check still
    	    	// waits a full day before the next try.
    	    	lastUpdateTime = System.currentTimeMillis();
    		    prefs = getSharedPreferences("update", MODE_PRIVATE);
    		    SharedPreferences.Editor editor = prefs.edit();
    	        editor.putLong("lastUpdateTime", lastUpdateTime);
    		    editor.commit(); 	 
        		// A Thread can be started only once; this field belongs to the instance and is
        		// started only here, in onCreate.
        		checkUpdate.start();
        	}
    	
    }
    
    /**
     * Background version check: reads the whole response byte by byte, takes the first run of
     * digits as a version number and compares it with this package's versionCode. Any failure,
     * including a response with no digits, is caught and only printed.
     */
    private Thread checkUpdate = new Thread() 
    {
        public void run() 
        {
            try 
            {
        		Log.e("started", "started");
                URL updateURL = new URL("http://updates.example/updatePaid");
                URLConnection conn = updateURL.openConnection();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1)
                {
                	Log.e("0", Integer.toString(current));
                    baf.append((byte) current);
                }
                bis.close();

                /* Convert the Bytes read to a String. */
                String s = new String(baf.toByteArray());
                // Non-digits act as delimiters, so a body such as "v 42;" yields 42; with no
                // digits at all nextInt throws and the catch below handles it.
                Scanner s1 = new Scanner(s).useDelimiter("[^0-9]+");
                int newVersion = s1.nextInt();
                
                
         		PackageInfo pInfo = getPackageManager().getPackageInfo("com.norlero.funnycamera", 0);
        		int curVersion = pInfo.versionCode;
        		Log.e("curVersion", Integer.toString(curVersion));
        		Log.e("newVersion", Integer.toString(newVersion));
        		// The dialog must be built on the UI thread, so it is posted to mHandler rather
        		// than shown from this thread.
        		if (newVersion > curVersion)
        		{
        			Log.e("showUpdate", "showUpdate");
        			mHandler.post(showUpdate);
        			
        		}
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Builds and shows the update dialog from the custom_dialog layout; the positive button opens
     * the store's details page for this package without a history entry, the negative one only
     * dismisses.
     */
    private Runnable showUpdate = new Runnable() {
    	public void run() {
    		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		    View layout = inflater.inflate(R.layout.custom_dialog,
    		                               (ViewGroup)findViewById(R.id.layout_root));

    		    TextView text = (TextView) layout.findViewById(R.id.text);
    		    text.setText("Доступно обновление для Camera Live.\nOpen Android Market and показать детали?");
    		    
    		    AlertDialog.Builder builder;
    		    // Uses currentActivity, an Activity context, because an AlertDialog needs a window
    		    // token that the application context lacks.
    		    builder = new AlertDialog.Builder(currentActivity);
    		    builder.setView(layout);
    		    builder.setIcon(R.drawable.icon)
    		    .setTitle("Обновление")
    		    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface d, int which) {
    		        	Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.norlero.funnycamera"));
		                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		                startActivity(goToMarket);    		        }})
		        .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface d, int which) {}});
    		    
    		    AlertDialog alertDialog = builder.create();
    		    alertDialog.show();
    	}
    };
    
    
    
    @Override
    public void onDestroy()
    {
    	// Balances the acquire in onCreate.
    	mLock.release();
    	super.onDestroy();
    }
    
    @Override
    public void onStart()
    {
    	// Opens the camera each time the activity becomes visible; onPause releases it.
    	initCamera(mSelectedCamera);
    	super.onStart();  	
    	
    }
    
    
    
    @Override
    public void onResume()
    {
    	// After a pause without a stop, onStart does not run, so the camera released in onPause is
    	// reopened here.
    	if (mCam == null)
    	{
    		initCamera(mSelectedCamera);
    	}
    	// A freshly opened camera does not keep the earlier flash mode, so the mode tracked in
    	// nCurrentFlashState is applied again along with its icon.
    	if (nCurrentFlashState == FLASH_TORCH)
    	{
    		Camera.Parameters params = mCam.getParameters();
	        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        mCam.setParameters(params);
    		
    		flashButton.setBackgroundResource(R.drawable.flash_button_off);
    		
    	}
    	else if (nCurrentFlashState == FLASH_OFF)
    	{
    		Camera.Parameters params = mCam.getParameters();
    		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        	mCam.setParameters(params);
    		
    		flashButton.setBackgroundResource(R.drawable.flash_button_on);
    	}
    	
    	super.onResume();
    }
    
    @Override
    public void onPause()
    {
    	// Releases the camera while paused; mCam becomes null, which onResume checks.
    	stopCamera();
    	
    	// Detaching the callback keeps a later surfaceChanged from touching the released camera;
    	// initCamera registers it again.
    	mCamSH.removeCallback(this);
    	mCamSH = null;
    	
    	super.onPause();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	data.hasExtra(EFFECT_INDEX);
    }
    
    @Override
    public void onBackPressed()
    {
    	// Frees the overlay's effect resources, then lets AppRater decide: when app_launched
    	// returns false the activity finishes and the whole process is killed, otherwise the app
    	// stays open.
    	mOverSV.freeEffectResources(largeHeight);
		if (!AppRater.app_launched(this))
		{
			finish();
    		android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
    
    public void surfaceCreated(SurfaceHolder holder)
    {
    // viene invocato quando la surface viene creata...
    }

    /**
     * Runs once the surface has its size and again on each change: stops a running preview, points
     * the camera at this holder and starts the preview. Does nothing while no camera is open.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) 
    {
        
    	
    	if(mCam!=null)
        {
            if ( mPreview )
                mCam.stopPreview();
                
            // Exceptions from setPreviewDisplay are swallowed, so startPreview is called either
            // way.
            try { 
                mCam.setPreviewDisplay(holder);
            }catch (Exception e) {}
            mCam.startPreview();
            mPreview = true;
        }       
    }

   public void surfaceDestroyed(SurfaceHolder holder)
    {        
        
    }
    
    /**
     * Binds the preview and overlay views, restores the saved effect, opens the camera, sets its
     * preview size and focus mode, then hands it to the overlay. The rear camera is always opened
     * first to size the overlay's resources; for any other id it is released, the requested camera
     * opened, and only the preview size index is recomputed for it.
     */
    private void initCamera(int camType)
    {
    	mCamSV = (SurfaceView) findViewById(R.id.surface_camera);
    	mCamSH = mCamSV.getHolder();
    	// addCallback runs on every initCamera; onPause balances it with removeCallback.
    	mCamSH.addCallback(this);
    	mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	
    	mOverSV = (OverlayView)findViewById(R.id.surface_overlay);
    	mOverSV.getHolder().setFormat(PixelFormat.OPAQUE);
    	
    	Display display = getWindowManager().getDefaultDisplay();
   
    	SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "funnyfree", Context.MODE_PRIVATE);
        int effectIndex= prefs.getInt("effectindex", 0);
        mOverSV.setCurrentEffectIndex(effectIndex);
        showEffectName(effectIndex);
    	
    	mCam = Camera.open(REAR_CAMERA); // Инициализация с задней камерой

    	previewSizes = this.mCam.getParameters().getSupportedPreviewSizes();
		// Scans from the end for the first size at least as wide and as tall as the display; e.g.
		// a display of 800x480 with sizes [1280x720, 800x480, 640x480] tries 640x480 (too narrow)
		// and stops at index 1, 800x480. If none fits, index 0 is used.
		int i = previewSizes.size() - 1;

		// Search from the end for the first preview size that covers the display
		while (i >= 0)
		{
			if ((previewSizes.get(i).width < display.getWidth())
					|| (previewSizes.get(i).height < display.getHeight()))
				;
			else
				break;
			i--;
		}

		if (i == -1)
			i = 0;
    	
    	// These rear-camera dimensions stay in largeWidth and largeHeight after a switch; only i
    	// is recomputed below.
    	largeWidth = previewSizes.get(i).width;
    	largeHeight = previewSizes.get(i).height;  
    	
    	mOverSV.initResources(largeWidth, largeHeight);
    	
    	if (camType != REAR_CAMERA) // Камера, выбранная пользователем - не задняя
    	{
    		// The rear camera is still held here, so it is released before the requested id is
    		// opened.
    		mCam.release();
    		mCam = Camera.open(camType); 
    		previewSizes = this.mCam.getParameters()
				.getSupportedPreviewSizes();
		    i = previewSizes.size() - 1;

		while (i >= 0)
		{
			if ((previewSizes.get(i).width < display.getWidth())
					|| (previewSizes.get(i).height < display.getHeight()))
				;
			else
				break;
			i--;
		}

		if (i == -1)
			i = 0;

    	 
    	}
    	mSelectedCamera = camType;
    	
    	// The overlay gets display size, camera id, preview index and camera before
    	// setRunning(true).
    	mOverSV.setScreenSize(display.getWidth(), display.getHeight());
    	mOverSV.setSelectedCamera(mSelectedCamera);
    	
    	Camera.Parameters params = mCam.getParameters();
        params.setPreviewSize(previewSizes.get(i).width ,previewSizes.get(i).height);
        selectedPreview = i;
        
        List<String> focusModes = params.getSupportedFocusModes();
        
        // Prefers continuous video focus, falls back to auto, and otherwise keeps the camera's
        // default mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) 
        {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }        
        else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
        	params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        
        mCam.setParameters(params);
        
        mOverSV.setPreviewIndex(selectedPreview);
        mOverSV.setCamera(mCam);
        mOverSV.setRunning(true);              
        
        // getSupportedFlashModes returns null on a camera without flash control, so null is
        // checked before size.
        List<String> modes = mCam.getParameters().getSupportedFlashModes();        
        // The flash button is hidden when no flash modes exist and whenever id 1 (FRONT_CAMERA) is
        // selected.
        if ((modes == null)||(modes.size() == 0) || mSelectedCamera == FRONT_CAMERA)
        {
        	flashButton.setVisibility(View.INVISIBLE);
        	flashButton.setClickable(false);
        }
        
        // The preview is not running yet; surfaceChanged starts it.
        mPreview = false;

    }
    
    /**
     * Stops the preview, drops any preview callback and releases the camera; mCam becomes null so
     * onResume reopens it. Needs a non-null mCam.
     */
    private void stopCamera()
    {
    	mCam.stopPreview();
    	mPreview = false;
    	mCam.setPreviewCallback(null);
    	mCam.release();
    	mCam = null;
    }
    
}
