package com.dranenor.dranenor;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Picture selector and camera screen: building their layouts, taking a photo,
 * and paging through pictures.
 */
@SuppressLint("HandlerLeak")
public class Gui implements SurfaceHolder.Callback
{
	
	// Scales sizes given for a 1080 wide screen to the actual screen width
	private class Coords {

		public int Width;
		public int Height;
		public int Top;
		public int Left;
		
		
		public Coords(int width, int height, int top, int left) {
			
			Width = width;
			Height = height;
			
			if(Width != -1 && Width != -2) {
				// -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT, so they pass through
				// unscaled. Adding 540 rounds to nearest: at a 720 wide screen, 256 becomes
				// (256*720+540)/1080 = 171.
				Width = (Width * screenWidth + 540) / 1080;
			}
			
			if(Height != -1 && Height != -2) {
				// Height is scaled by the screen width, not the height, so a box keeps its
				// 1080-basis aspect ratio on any screen.
				Height = (Height * screenWidth + 540) / 1080;
			}
			
			// Top and Left have no sentinel check; they are always scaled.
			Top = (screenWidth * top + 540) / 1080;
			Left = (screenWidth * left + 540) / 1080;
		}
		
	}
	
	// layout
	public RelativeLayout picSelLayout;

	public int picSelWidth;
	public int picSelHeight;
	public RelativeLayout picSelFooter;
	public RelativeLayout picSelArea;
	public View picSelLeft;
	public View picSelRight;
	public View picSelCamera;
	public View psMark0;
	public RelativeLayout[] psq0;
	public RelativeLayout[] psq1;
	public View[] psMarks;
	public View[] picSelPic;
	private boolean isProfilePicUpdate = false;
	private int picPage = 0;
	public final MainActivity main;
	private int screenWidth;
	private int screenHeight;
	
	private void generatePicSelector(MainActivity main, RelativeLayout base) {
		
		// main layout
		picSelLayout = newRelativeLayout(base, new Coords(-1, -1, 0, 0), 0, Color.BLACK, main);

		// set footer
		picSelFooter = new RelativeLayout(main);
		picSelLayout.addView(picSelFooter);
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(new Coords(0, 147, 0, 0)).Height
				);
		
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		picSelFooter.setLayoutParams(rlParams);
		
		picSelFooter.setBackgroundColor(Color.WHITE);
		
		// The area below is placed ABOVE this id, so the footer keeps this id for as long as that
		// rule refers to it.
		picSelFooter.setId(303300608);
		
		// set area
		picSelArea = new RelativeLayout(main);
		picSelLayout.addView(picSelArea);
		
		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
				);
		
		rlParams1.addRule(RelativeLayout.ABOVE, 303300608);
		
		picSelArea.setLayoutParams(rlParams1);
		
		// quadrants 0 setup
		psMark0 = new View(main);
		picSelArea.addView(psMark0);
		
		// The zero-size marker sits at the centre, so views placed LEFT_OF/RIGHT_OF and
		// ABOVE/BELOW it each fill one quarter of the area.
		RelativeLayout.LayoutParams rlParams2 =
			new RelativeLayout.LayoutParams(
					0, 0);
		rlParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		psMark0.setLayoutParams(rlParams2);
		
		psMark0.setId(303300609);

		int cnt;
		
		psq0 = new RelativeLayout[4];
		psq0[0] = new RelativeLayout(main);
		picSelArea.addView(psq0[0]);
		
		RelativeLayout.LayoutParams rlParams3 =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParams3.addRule(RelativeLayout.LEFT_OF, 303300609);
		rlParams3.addRule(RelativeLayout.ABOVE, 303300609);

		psq0[0].setLayoutParams(rlParams3);
		
		psq0[1] = new RelativeLayout(main);
		picSelArea.addView(psq0[1]);
		
		RelativeLayout.LayoutParams rlParams4 =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParams4.addRule(RelativeLayout.RIGHT_OF, 303300609);
		rlParams4.addRule(RelativeLayout.ABOVE, 303300609);

		psq0[1].setLayoutParams(rlParams4);
		
		psq0[2] = new RelativeLayout(main);
		picSelArea.addView(psq0[2]);
		
		RelativeLayout.LayoutParams rlParams5 =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParams5.addRule(RelativeLayout.LEFT_OF, 303300609);
		rlParams5.addRule(RelativeLayout.BELOW, 303300609);

		psq0[2].setLayoutParams(rlParams5);
		
		psq0[3] = new RelativeLayout(main);
		picSelArea.addView(psq0[3]);
		
		RelativeLayout.LayoutParams rlParams6 =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParams6.addRule(RelativeLayout.RIGHT_OF, 303300609);
		rlParams6.addRule(RelativeLayout.BELOW, 303300609);

		psq0[3].setLayoutParams(rlParams6);
		
		psMarks = new View[4];
		
		// quadrant 1 setup
		psq1 = new RelativeLayout[16];
		picSelPic = new View[16];
		
		for(cnt = 0; cnt < 4; cnt++) {
			psMarks[cnt] = new View(main);
			psq0[cnt].addView(psMarks[cnt]);
			
			RelativeLayout.LayoutParams rlParams7 =
				new RelativeLayout.LayoutParams(
						0, 0);
			rlParams7.addRule(RelativeLayout.CENTER_IN_PARENT);
			psMarks[cnt].setLayoutParams(rlParams7);
			
			psMarks[cnt].setId(303300610 + cnt);
			
			// Maps quadrant cnt to the top-left cell of a 4x4 row-major grid: 0, 2, 8, 10. cni++
			// and cni += 3 then give cnt 0 the cells 0,1,4,5 and cnt 3 the cells 10,11,14,15, so
			// picSelPic[i] is row i/4, column i%4.
			int cni = cnt * 4;
			
			if(cni == 4) { cni = 2; }
			if(cni == 12) { cni = 10; }
			
			// quad 0
			
			psq1[cni] = new RelativeLayout(main);
			psq0[cnt].addView(psq1[cni]);
			
			RelativeLayout.LayoutParams rlParams8 =
				new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// 303300610 + cnt gives each quadrant's marker its own id, so the four rules in this
			// pass only refer to the marker inside the same quadrant.
			rlParams8.addRule(RelativeLayout.LEFT_OF, 303300610 + cnt);
			rlParams8.addRule(RelativeLayout.ABOVE, 303300610 + cnt);

			psq1[cni].setLayoutParams(rlParams8);
			
			cni++;
			
			// quad 1
			
			psq1[cni] = new RelativeLayout(main);
			psq0[cnt].addView(psq1[cni]);
			
			RelativeLayout.LayoutParams rlParams9 =
				new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParams9.addRule(RelativeLayout.RIGHT_OF, 303300610 + cnt);
			rlParams9.addRule(RelativeLayout.ABOVE, 303300610 + cnt);

			psq1[cni].setLayoutParams(rlParams9);
			
			cni += 3;
			
			// quad 2
			
			psq1[cni] = new RelativeLayout(main);
			psq0[cnt].addView(psq1[cni]);
			
			RelativeLayout.LayoutParams rlParams10 =
				new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParams10.addRule(RelativeLayout.LEFT_OF, 303300610 + cnt);
			rlParams10.addRule(RelativeLayout.BELOW, 303300610 + cnt);

			psq1[cni].setLayoutParams(rlParams10);
			
			cni++;
			
			// quad 3
			
			psq1[cni] = new RelativeLayout(main);
			psq0[cnt].addView(psq1[cni]);
			
			RelativeLayout.LayoutParams rlParams11 =
				new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParams11.addRule(RelativeLayout.RIGHT_OF, 303300610 + cnt);
			rlParams11.addRule(RelativeLayout.BELOW, 303300610 + cnt);

			psq1[cni].setLayoutParams(rlParams11);
		}
		
		// pictures

		int picHeight = (screenHeight - 2 * (new Coords(0, 147, 0, 0)).Height) / 4;
		
		for(cnt = 0; cnt < 16; cnt++) {
			
			psq1[cnt].setTag(Integer.toString(cnt));
			
			picSelPic[cnt] = new View(main);
			psq1[cnt].addView(picSelPic[cnt]);
			
			RelativeLayout.LayoutParams rlParams7 =
				new RelativeLayout.LayoutParams(
						(new Coords(256, 0, 0, 0)).Width,
						picHeight);
			rlParams7.addRule(RelativeLayout.CENTER_IN_PARENT);
			picSelPic[cnt].setLayoutParams(rlParams7);
			
			picSelPic[cnt].setBackgroundColor(Color.BLACK);
			picSelPic[cnt].setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	try {
				    	if(isProfilePicUpdate == true) {
				    		
				    		// The clicked view's tag is read as a file path. Any failure here,
				    		// including a missing tag, is swallowed and leaves the selector open.
				    		String selectedPic = view.getTag().toString();
				    		
					        BitmapFactory.Options opts = new BitmapFactory.Options();
					        // First pass reads only the dimensions, so the sample size is chosen
					        // before any pixels are allocated.
					        opts.inJustDecodeBounds = true;
					        
					        int rotation = BackgroundThreads.getRotation(selectedPic);
					
					        BitmapFactoryInstrumentation.decodeFile(selectedPic, opts);
					
					        // halve the sample size until the image is at most about 2 megapixels
					        int scale = 1;
					        int bmpWidth = opts.outWidth;
					        int bmpHeight = opts.outHeight;
					
					        // Example: 4000x3000 (12M) -> 2000x1500 (3M) -> 1000x750, giving
					        // inSampleSize 4.
					        while(bmpWidth * bmpHeight > 2000000) {
					            bmpWidth /= 2;
					            bmpHeight /= 2;
					            scale *= 2;
					        }
					
					        opts.inJustDecodeBounds = false;
					        opts.inSampleSize = scale;
					        
					        Bitmap bmp = BitmapFactoryInstrumentation.decodeFile(selectedPic, opts);
	
					        if(rotation != 0) {
						        Matrix matrix = new Matrix();
						        matrix.setRotate(rotation);
	
						        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
					        }
					        
					        ByteArrayOutputStream os = new ByteArrayOutputStream();
					        // The upload is re-encoded as quality-50 JPEG whatever the source
					        // format.
					        bmp.compress(Bitmap.CompressFormat.JPEG, 50, os);
					        
					        main.thr.uploadProfilePic(os.toByteArray());

							// A synthetic back key with a null event is how this screen is left
							// after a choice.
							main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				    	}
				    	else {
							// A gallery choice clears cameraPic, and a camera shot sets
							// selectedPic to "", so only one source is set at a time.
							main.selectedPic = view.getTag().toString();
							main.cameraPic = null;
		
							main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				    	}
					}
					catch (Exception e) {
					}
			    }
			});

			picSelWidth = (new Coords(256, 0, 0, 0)).Width;
			picSelHeight = picHeight;
			
			MainActivity.dOut("pic width = " + picSelWidth);
			MainActivity.dOut("pic height = " + picSelHeight);
		}
		
		// bar buttons
		picSelLeft = newView(picSelFooter,
				new Coords(58, 83, 33, 64), R.drawable.my_profile_back, 0, main);
		picSelRight = newView(picSelFooter,
				new Coords(58, 83, 33, 958), R.drawable.my_profile_forward, 0, main);
	
		picSelCamera = newView(picSelFooter,
				new Coords(136, 116, 0, 472), R.drawable.icon_camera, 0, main);
		
		picSelLeft.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	previousPicPage();
		    }
		});
		
		picSelRight.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	nextPicPage();
		    }
		});
		
		picSelCamera.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	showCamera();
		    }
		});
		
		// camera layout
		cameraLayout = newRelativeLayout(base, new Coords(-1, -1, 0, 0), 0, Color.BLACK, main);
		cameraLayout.setVisibility(RelativeLayout.GONE);
		cameraSurface = null;
	}

	// camera
	public RelativeLayout cameraLayout;
	public View cameraCamera;
	public SurfaceView cameraSurface;
	public SurfaceHolder surfaceHolder;
	public Camera camera;
	private PictureCallback rawCallback;
	private ShutterCallback shutterCallback;
	private PictureCallback jpegCallback;

	@SuppressLint("NewApi")
	private void showCamera() {
		
		// The surface, shutter button and callbacks are built once and reused on later visits; the
		// camera itself is reopened on every call.
		if(cameraSurface == null) {
			cameraSurface = new SurfaceView(main);
			cameraLayout.addView(cameraSurface);
			
			RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT
					);

			cameraSurface.setLayoutParams(rlParams1);
			
			surfaceHolder = cameraSurface.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			cameraCamera = newView(cameraLayout,
					new Coords(136, 116, 64, 64), R.drawable.icon_camera, 0, main);
			
			cameraCamera.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	try {
			    		// The rotation is captured at the moment of the press, so the later JPEG
			    		// callback uses the orientation the picture was taken in.
			    		main.cameraRotation = main.currentRotation;
			    		camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			    	}
			    	catch(Exception e) {
			    	}
			    }
			});
			
			rawCallback = new PictureCallback() {
			    public void onPictureTaken(byte[] data, Camera camera) {
			    }
			};

			shutterCallback = new ShutterCallback() {
			    public void onShutter() {
			    }
			};

			jpegCallback = new PictureCallback() {
			    public void onPictureTaken(byte[] data, Camera camera) {

			    	try {
						// The camera is released after every shot, so taking another picture needs
						// another showCamera call to reopen it.
						camera.stopPreview();
						camera.release();
			    	}
			    	catch(Exception e) {
			    	}
				    	
				    try {
						cameraLayout.setVisibility(RelativeLayout.GONE);
						picSelLayout.setVisibility(RelativeLayout.VISIBLE);
	
						if(isProfilePicUpdate == true) {
							
					        BitmapFactory.Options opts = new BitmapFactory.Options();
					        opts.inJustDecodeBounds = true;
					
					        BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, opts);
					
					        // halve the sample size until the image is at most about 2 megapixels
					        int scale = 1;
					        int bmpWidth = opts.outWidth;
					        int bmpHeight = opts.outHeight;
					
					        while(bmpWidth * bmpHeight > 2000000) {
					            bmpWidth /= 2;
					            bmpHeight /= 2;
					            scale *= 2;
					        }
					
					        opts.inJustDecodeBounds = false;
					        opts.inSampleSize = scale;

					        Bitmap bmp = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, opts);
	
					        if(main.cameraRotation != 0) {
						        Matrix matrix = new Matrix();
						        matrix.setRotate(main.cameraRotation);
	
						        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
					        }
					        
					        ByteArrayOutputStream os = new ByteArrayOutputStream();
					        bmp.compress(Bitmap.CompressFormat.JPEG, 50, os);
					        
					        main.thr.uploadProfilePic(os.toByteArray());
						}
						else {
							main.selectedPic = "";
							main.cameraPic = data;
						}
	
						main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
					catch (Exception e) {
					}
			    }
			};
		}

		picSelLayout.setVisibility(RelativeLayout.GONE);
		cameraLayout.setVisibility(RelativeLayout.VISIBLE);

		try {
			// Fallback preview size, kept when the platform is older than API 5 or no supported
			// width exceeds the screen width.
			int width = 176;
			int height = 144;
			
			camera = Camera.open();
			
			// setDisplayOrientation needs API 8; the preview is turned 90 degrees for portrait
			// use.
			if (Build.VERSION.SDK_INT >= 8) {
		        // device >= 8
		        camera.setDisplayOrientation(90);
			}
			
	        Camera.Parameters param;
	        param = camera.getParameters();
	        
	        if (Build.VERSION.SDK_INT >= 5) {
				List<Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		        Size optimalSize = null;
		        
		        int targetWidth = screenWidth;
		        
		        if (optimalSize == null){
		            double minDiff = Double.MAX_VALUE;
		            
		            int minWidthDiff = 0;
		            
		            // pick the preview size whose width is closest above the screen width
		            for (Size size : sizes){
		                // Keeps the supported width nearest above the screen width: with a 720
		                // wide screen and widths 640, 800 and 1280, 800 is chosen. Widths equal to
		                // or below the screen width are never picked.
		                if (Math.abs(size.width - targetWidth) < minDiff && size.width > screenWidth) {
		                    if(minWidthDiff == 0) {
		                    	minWidthDiff = size.width - screenWidth;
		                    	optimalSize = size;
		                    }
		                    else {
		                    	if(Math.abs(size.width - targetWidth) < minWidthDiff) {
		                    		minWidthDiff = size.width - screenWidth;
		                    		optimalSize = size;
		                    	}
		                    }
	                        minDiff = Math.abs(size.width - targetWidth);
		                }
		            }
		        }

		        if(optimalSize != null) {
					width = optimalSize.width;
					height = optimalSize.height;
		        }
	        }
	        
	        param.setPreviewSize(width, height);
	
	        // Any exception while opening or configuring the camera is logged and the camera
	        // layout stays shown without a preview.
	        param.setPreviewFrameRate(20);
	        
	        camera.setParameters(param);
	        
	        camera.setPreviewDisplay(surfaceHolder);
	        camera.startPreview();
		}
        catch (Exception e) {
			MainActivity.eOut(e);
        }

		camHandler.sendMessageDelayed(new Message(), 250);
		camHandler.sendMessageDelayed(new Message(), 2500);

		freeMem();
    }
	
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	public void showPicSel(boolean isProfileUpdate) {
		isProfilePicUpdate = isProfileUpdate;
		
		updatePics();

		hideAll();

		picSelLayout.setVisibility(RelativeLayout.VISIBLE);

		freeMem();
	}

	private void nextPicPage() {
		// find out page total
		int numberOfPages = (int)Math.floor(main.allPics.length / 16);
		
		picPage = picPage + 1;
		
		if(picPage > numberOfPages) {
			picPage = 0;
		}
		
		updatePics();
	}
	
	private void previousPicPage() {
		// find out page total
		int numberOfPages = (int)Math.floor(main.allPics.length / 16);
		
		picPage = picPage - 1;
		
		if(picPage < 0) {
			picPage = numberOfPages - 1;
		}
		
		// With fewer than 16 pictures numberOfPages is 0, so the wrap above yields -1; this keeps
		// the page at 0.
		if(picPage < 0) {
			picPage = 0;
		}
		
		updatePics();
	}
	
	private void updatePics() {
		
		try
		{
			// update pics
			int numberOfPics = main.allPics.length;
			// The count is clamped to one page of 16; on the last page it is the remainder, e.g.
			// 20 pictures on page 1 gives 4.
			int picsInThisPage = numberOfPics - picPage * 16;
	
			if(picsInThisPage > 16) {
				picsInThisPage = 16;
			}
	
			// syncLoad stays true while viewList and picList are replaced together.
			main.thr.syncLoad = true;
			
			main.thr.viewWidth = picSelWidth;
			main.thr.viewHeight = picSelHeight;
			
			main.thr.viewList = new View[picsInThisPage];
			main.thr.picList = new String[picsInThisPage];
	
			int cnt;
	
			for(cnt = 0; cnt < 16; cnt++) {
				// All 16 slots are hidden first, so slots past the end of a short page stay
				// hidden.
				picSelPic[cnt].setVisibility(View.GONE);
			}
	
			for(cnt = 0; cnt < picsInThisPage; cnt++) {
				// add pic
				main.thr.viewList[cnt] = picSelPic[cnt];
				main.thr.picList[cnt] = main.allPics[(picPage * 16) + cnt];
			}
		}
		catch(Exception e) {
		}
		
		// Reset outside the try so the flag is cleared even when filling the lists throws.
		main.thr.syncLoad = false;
	}
}
