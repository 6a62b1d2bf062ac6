/*
 * Loads images from URLs into Android views. Downloaded files are kept in app-private storage,
 * indexed by two parallel arrays that are saved to shared preferences, and circle images are also
 * kept in a ten-slot memory ring. loadToView first checks whether the view already shows the url,
 * then the memory ring, then the disk index; from disk it decodes with a sample size, rotates,
 * then crops or fits before setting the view background, and a miss queues a SingleTask.
 * executeTasks drains that queue: it picks high, then low priority tasks, downloads missing files,
 * records them with addFileToCache and calls loadToView again with displayLoading off. Callers on
 * a non-UI thread reach views through the shared prepared fields, handed over under the
 * processingBitmap flag with 100 ms polling.
 */
package com.dranenor.dranenor;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Keeps the disk index, the task queue, the memory ring and the UI handoff fields as instance
 * state. The constructor fills the index before it starts the download threads.
 */
@SuppressLint("DefaultLocale")
public class BitmapLoader {

   /**
    * Set while the task queue array is being replaced. executeTasks skips its whole pass while
    * it is true.
    */
   private boolean lock = false;
   /**
    * Eight slots whose state values executeTasks polls. Each slot in the idle or completed state
    * lets executeTasks take and run one queued task per pass on the calling thread.
    */
   private DownloadThread[] downloadThread = new DownloadThread[8];
   
   /**
    * Activity used to open and delete private files, read and write shared preferences and post
    * work with runOnUiThread. DownloadThread also reads main.thr.doRun through it.
    */
   public MainActivity main;
   
   public static final int MODE_DEFAULT = 0;
   public static final int MODE_POSTIMAGE = 1;

   /**
    * Handoff flag for the prepared fields below. A non-UI caller sleeps in 100 ms steps until it
    * is false, sets it, fills the fields and posts a runnable that applies them and resets it.
    */
   private boolean processingBitmap = false;
   
   /**
    * Pending work queue. Each add copies it into an array one longer and each take into one
    * shorter, with lock set while the field is reassigned, so no slot in the array is ever null.
    */
   private SingleTask[] tasks = new SingleTask[0];
       
   /**
    * Disk index: fileNames[i] is the private file that holds the download of urls[i], and both
    * arrays always change together. moveFileUp puts an entry at index 0 when it is shown, and
    * addFileToCache appends new entries at the end.
    */
   private String[] fileNames;
   private String[] urls;
   /**
    * Counter for downloaded file names. executeTasks increments it before each download, giving
    * 1.chf, 2.chf and so on, and saveCache stores it so numbering continues after a restart.
    */
   private int lastIndex;

   /**
    * Next memCache slot to write. It advances only after a circle image is stored and wraps to 0
    * at memCache.length, so the eleventh circle image overwrites the first.
    */
   private int memCachePtr = 0;
   /**
    * Set by moveFileUp and cleared at the end of an executeTasks pass, which then saves. A
    * reordering after a display therefore costs at most one write per pass.
    */
   private boolean needSave = false;
   /**
    * Ring of recently decoded drawables with their display size. Only the isCircle branches of
    * loadToView store here, so only circle images are ever served from memory.
    */
   private CachedImage[] memCache = new CachedImage[10];
   
   /**
    * Largest number of entries the disk index may hold. addFileToCache and loadCache evict from
    * the last index until the count is below it.
    */
   private static final int cacheSize = 500;
      
   /**
    * loadCache runs first, so urls and fileNames are set before any other method reads them.
    */
   public BitmapLoader(MainActivity mainBase){
      
      this.main = mainBase;
      
      loadCache();
      
      // Every memory slot starts empty, so the first lookups in loadToView all miss.
      for(int cnt = 0; cnt < memCache.length; cnt++){
         
         memCache[cnt] = null;
         
      }
      
      // Starts the eight download threads. Each waits until main.thr is set before its loop
      // begins.
      createThreads();

   }
   
   /**
    * Linear search of the disk index using equals. It returns the stored file name, or null when
    * the url is absent or the arrays cannot be read, for example when the index is null or an
    * entry is null.
    */
   public String getCacheName(String url){
      
      try{

         for(int cnt = 0; cnt < urls.length; cnt++){
            
            if(urls[cnt].equals(url)){
               
               return fileNames[cnt];
               
            }
            
         }

         return null;
         
      }catch(Exception ex){
         
         return null;
         
      }
      
   }

   /**
    * Prefetch request with no view. Urls that are null or shorter than 10 characters are ignored,
    * as are urls already in the disk index. Otherwise a view-less task is queued, or an existing
    * task for the same url is set to low priority.
    */
   public void load(String url, int rotation){
      
      if(url == null){
         
         return;
         
      }
      
      if(url.length() < 10){

         return;
         
      }
      
      // Any exception during the scan, such as a null index, leaves inCache false, and the url is
      // queued.
      boolean inCache = false;
      
      try{

         for(int cnt = 0; cnt < urls.length; cnt++){
            
            if(!inCache){
               
               if(urls[cnt].equals(url)){
                  
                  inCache = true;
                  
               }
               
            }
            
         }
         
      }catch(Exception ex){}

      if(!inCache){
         
         int taskNum = -1;
         // Matches on url alone, so a task queued by loadToView for a view also counts. When
         // several tasks match, the last index wins.
         for(int cnt = 0; cnt < tasks.length; cnt++){

            if(tasks[cnt].url.equals(url)){
               
               taskNum = cnt;
               
            }

         }

         // While lock is set, executeTasks skips its pass, so it never reads tasks during the swap
         // to the longer array.
         lock = true;
         if(taskNum < 0){

            int aLen = tasks.length;
            SingleTask[] aTasks = tasks;
            tasks = new SingleTask[aLen + 1];
            
            for(int cnt = 0; cnt < aLen; cnt++){
               
               tasks[cnt] = aTasks[cnt];
               
            }

            // The null view makes the SingleTask constructor give this task low priority, and
            // executeTasks then only downloads the file and loads no view.
            tasks[aLen] = new SingleTask(null, url, 0, 0, null, rotation, false);
            
         }else{
            
            // This also lowers a task that loadToView had marked high, so that task now waits
            // behind any high priority task.
            tasks[taskNum].priority = SingleTask.PRIORITY_LOW;
            
         }
         lock = false;
         
      }

      
   }
   
   /**
    * Touches the view only on the main looper's thread. Called from another thread, it leaves the
    * view as it is.
    */
   private void hideView(View view){
      
      if (Looper.myLooper() == Looper.getMainLooper()) {
      
         view.setVisibility(View.GONE);
         
      }
      
   }
   
   /**
    * Same lookup as getCacheName, but a miss or a failure returns an empty string instead of null,
    * and a failure is logged through MainActivity.eOut. With a null url and a non-empty index, the
    * equals call throws and is handled as a failure.
    */
   public String getFileName(String url){

      try{
         
         for(int cnt = 0; cnt < urls.length; cnt++){
            
            if(url.equals(urls[cnt])){
               
               return fileNames[cnt];
               
            }
            
         }

         return "";
         
      }catch(Exception ex){
         
         MainActivity.eOut(ex);
         
         return "";
         
      }
      
   }
   
   /**
    * Shared handoff fields, written by the calling thread and read by a posted runnable. They are
    * meaningful only while processingBitmap is true.
    */
   private View preparedView;
   private String preparedUrl;
   private Drawable preparedDrawable;
   
   /**
    * Layout params carried to the UI runnable along with preparedView. Null leaves the view's
    * params unchanged.
    */
   private RelativeLayout.LayoutParams processingParams;
   
   /**
    * Shows url on view as its background. Lookup order: already shown (the tag equals url), then
    * the memory ring, then the disk index, otherwise a task is queued. maxWidth and maxHeight give
    * the target size. When rlParams is given, the image is fitted inside that box and
    * rlParams.width and height are overwritten with the result; otherwise the image is
    * center-cropped to exactly that size. rotation is in degrees, and isCircle selects a
    * StreamDrawable that is also kept in memory.
    */
   @SuppressLint("DefaultLocale")
   public void loadToView(String url, View view, int maxWidth, int maxHeight, boolean displayLoading, RelativeLayout.LayoutParams rlParams, int rotation, boolean isCircle){
      
      if(url == null){
         
         if(view != null){
            
            hideView(view);
            
         }
         return;
         
      }
      
      if(url.length() < 10){
         
         if(view != null){
            
            hideView(view);
            
         }
         
         return;
         
      }

      // Only urls with the graph prefix, or ending in .jpg in any letter case, are shown. A .png
      // url, for example, hides the view and returns without queuing anything.
      if(!url.startsWith("https://graph.facebook.com/") && !url.toLowerCase().endsWith(".jpg")){
         
         if(view != null){
            
            hideView(view);
            
         }

         return;
         
      }
      
      boolean imageExposed = false;
      
      // The tag check must read the view on the UI thread, so a background caller posts it and
      // waits. The runnable clears preparedView only when the tag matches, so a null preparedView
      // afterwards means the url is already shown. A missing tag throws inside the runnable and
      // counts as not shown.
      if(Looper.myLooper() != Looper.getMainLooper()){
         
         // Waits for any earlier handoff to finish before reusing the shared prepared fields.
         while(processingBitmap){

            try{

               Thread.sleep(100);
               
            }catch(Exception ex){}
            
         }

         processingBitmap = true;
         
         preparedView = view;
         preparedUrl = url;

         main.runOnUiThread(new Runnable(){
            public void run(){
               
               try{
               
                  if(preparedUrl.equals(preparedView.getTag().toString())){
                      
                     preparedView = null;
                     
                  }
                  
               }catch(Exception ex){}
               
               processingBitmap = false;
               
            }
         });
         
         // Blocks this thread until the posted runnable has run and reset processingBitmap, so
         // preparedView is read only after the UI thread has decided.
         while(processingBitmap){

            try{

               Thread.sleep(100);

            }catch(Exception ex){}

         }
         
         if(preparedView == null){
            
            imageExposed = true;
            
         }
         // Cleared so the field no longer holds a reference to the view after the handoff.
         preparedView = null;
         
      }else{

         // On the UI thread the tag is read directly. A null tag throws and is treated as not
         // shown.
         try{
         
            if(url.equals(view.getTag().toString())){
               
               imageExposed = true;
               
            }

         }catch(Exception ex){}
         
      }
      
      if(!imageExposed){

         try{
            
            // With rlParams, a cached entry matches when either its width or its height equals the
            // one in rlParams, and the entry's size is then copied into rlParams. Without
            // rlParams, both must equal maxWidth and maxHeight. For example, an entry of 120 by 80
            // matches rlParams of 120 by 100 and turns them into 120 by 80.
            for(int cnt = 0; cnt < memCache.length; cnt++){

               if(memCache[cnt] != null && memCache[cnt].url.equals(url)){

                  if(rlParams != null){

                     if(memCache[cnt].width == rlParams.width || memCache[cnt].height == rlParams.height){

                        rlParams.width = memCache[cnt].width;
                        rlParams.height = memCache[cnt].height;
                        
                     }else{
                        
                        continue;
                        
                     }
                     
                  }else{
                     
                     if(memCache[cnt].width != maxWidth || memCache[cnt].height != maxHeight){
                        
                        continue;
                        
                     }
                     
                  }
                  
                  // On the UI thread the cached drawable is applied at once. The tag is set to
                  // url, so a later call with the same url takes the already-shown path.
                  if (Looper.myLooper() == Looper.getMainLooper()) {
   
                     view.setTag(url);
                     
                     view.setBackgroundDrawable(memCache[cnt].drawable);
                     
                     view.setVisibility(View.VISIBLE);
                     
                     if(rlParams != null){

                        view.setLayoutParams(rlParams);
                        
                     }
   
                     return;
                     
                  }else{
                     
                     // Off the UI thread the cached drawable goes through the handoff, and the
                     // method returns without waiting for the runnable to apply it.
                     while(processingBitmap){
   
                        try{

                           Thread.sleep(100);

                        }catch(Exception ex){}

                     }

                     processingBitmap = true;

                     preparedView = view;
                     preparedUrl = url;
                     preparedDrawable = memCache[cnt].drawable;
                     processingParams = rlParams;

                     main.runOnUiThread(new Runnable(){
                        public void run(){
                        
                           try{

                              preparedView.setTag(preparedUrl);
                              preparedView.setBackgroundDrawable(preparedDrawable);
                              preparedView.setVisibility(View.VISIBLE);
                              if(processingParams != null){

                                 preparedView.setLayoutParams(processingParams);

                              }

                           }catch(Exception ex){}

                           // Clearing the fields drops the references to the view and drawable
                           // once they are applied. Resetting processingBitmap lets the next
                           // waiting caller reuse the fields.
                           preparedDrawable = null;
                           preparedView = null;
                           processingBitmap = false;
                           processingParams = null;

                        }
                     });

                     return;
                     
                  }
                     
               }
               
            }
            
         }catch(Exception ex){}

         // the image was not in the cache, so we need to show it
         MainActivity.dOut("we need to show the image");

         try{

            // The view is hidden while the image is decoded or downloaded. Off the UI thread,
            // hiding again goes through the handoff.
            if (Looper.myLooper() != Looper.getMainLooper()) {

               MainActivity.dOut("we are not in main thread!");
               
               while(processingBitmap){

                  try{

                     Thread.sleep(100);
                     
                  }catch(Exception ex){}

               }
               
               processingBitmap = true;
               
               preparedView = view;

               main.runOnUiThread(new Runnable(){
                  public void run(){
                     
                     try{
                        
                        // The view itself: this thread clears preparedView before this runs.
                        view.setVisibility(View.GONE);
                        
                     }catch(Exception ex){}
                     
                     preparedView = null;
                     processingBitmap = false;
                     
                  }
               });
               
               if(preparedView == null){
                  
                  imageExposed = true;
                  
               }
               preparedView = null;

               MainActivity.dOut("view is invisible");

               
            }else{
               
               MainActivity.dOut("we are in main thread!");

               // On the UI thread the view is hidden directly. A null view throws, and the
               // exception is ignored here.
               try{
                  
                  view.setVisibility(View.GONE);
                  
               }catch(Exception ex){}

               // On the UI thread with displayLoading set, the disk lookup is skipped and the work
               // is queued for executeTasks. A task is identified by url, view, size, rotation
               // and shape. A repeat request only raises its priority to high.
               if(displayLoading){

                  int taskNum = -1;
                  for(int cnt = 0; cnt < tasks.length; cnt++){
   
                     if(
                           tasks[cnt].url.equals(url) && tasks[cnt].view == view && 
                              tasks[cnt].width == maxWidth && tasks[cnt].height == maxHeight && 
                              tasks[cnt].rotation == rotation && tasks[cnt].isCircle == isCircle 
                           ){
                        
                        taskNum = cnt;                           

                     }
   
                  }
   
                  lock = true;
                  if(taskNum < 0){
   
                     int aLen = tasks.length;
                     SingleTask[] aTasks = tasks;
                     tasks = new SingleTask[aLen + 1];
                     
                     for(int cnt = 0; cnt < aLen; cnt++){
                        
                        tasks[cnt] = aTasks[cnt];
                        
                     }
   
                     tasks[aLen] = new SingleTask(view, url, maxWidth, maxHeight, rlParams, rotation, isCircle);
                     
                  }else{
                     
                     tasks[taskNum].priority = SingleTask.PRIORITY_HIGH;
                     
                  }
                  lock = false;
   
                  return;
                  
               }
               
            }

            MainActivity.dOut("searching for image");
            
            // From here on this is the found-on-disk flag. It ends the search after the first hit
            // and decides at the end whether a task is queued.
            imageExposed = false;
            
            // Only the first matching entry is used. Once it is shown, imageExposed skips the
            // remaining entries, even though moveFileUp has shifted the arrays.
            for(int cnt = 0; cnt < urls.length; cnt++){
               
               if(!imageExposed){
            
                  if(urls[cnt].equals(url)){
   
                     MainActivity.dOut("image found!");
   
                     // A file that cannot be opened leaves is null, and the entry is then dropped
                     // from the index.
                     FileInputStream is;
                     try{
   
                        is = main.openFileInput(fileNames[cnt]);
                        
                     }catch(Exception ex){
                        
                        is = null;
                        
                     }
                     
                     if(is != null){
                        
                        // padding and options serve both the bounds pass and the real decode.
                        // options is switched from a bounds-only read to a full decode once the
                        // sample size is known.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Rect padding = new Rect();
                        
                        // With inJustDecodeBounds set, decodeStream reads only the header into
                        // outWidth and outHeight and decodes no pixels.
                        options.inJustDecodeBounds = true;
   
                        // FileInputStream does not support mark, so in practice the stream is
                        // closed and reopened after the bounds pass. The real decode below reads
                        // from it.
                        if (is.markSupported()) {
                            is.mark(Integer.MAX_VALUE);
                        }
                        BitmapFactoryInstrumentation.decodeStream(is, padding, options);
                        if (is.markSupported()) {
                            try {
                                is.reset();
                            } catch (Exception ex) {
                                is.close();
                                is = main.openFileInput(fileNames[cnt]);
                            }
                        } else {
                            is.close();
                            is = main.openFileInput(fileNames[cnt]);
                        }
                        int width = options.outWidth;
                        int height = options.outHeight;
                        
                        // For a quarter turn, the target box is compared against the rotated size,
                        // since rotation is applied after decoding. For example, 1500 by 2000 at
                        // rotation 90 is treated as 2000 by 1500.
                        if(rotation == 90 || rotation == -90){
                           
                           width = options.outHeight;
                           height = options.outWidth;
                           
                        }
   
                        // Doubles the sample size while halving both sides would still leave each
                        // larger than its limit. For example, 2000 by 1500 against 400 by 300:
                        // 1000 by 750 and 500 by 375 both still exceed, giving sample size 4;
                        // halving again to 250 fits the width, so the loop stops at about 500 by
                        // 375. Sampling therefore never shrinks the image below the target size.
                        int sampleSize = 1;
                        
                        while(!((width >>> 1) <= maxWidth || (height >>> 1) <= maxHeight)){
                           
                           sampleSize *= 2;
                           width = width >>> 1;
                           height = height >>> 1;
                           
                        }
                        
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = sampleSize;
                        // RGB_565 stores each pixel in two bytes with no alpha channel, half the
                        // size of ARGB_8888.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        
                        Bitmap loaded;
                        // On OutOfMemoryError the decode is retried once, from a freshly opened
                        // stream, with double the sample size. If that also fails, a 2 by 2 bitmap
                        // built from bMap is used, so running out of memory still yields a bitmap
                        // for the steps below.
                        try{
   
                           loaded = BitmapFactoryInstrumentation.decodeStream(is, padding, options);
                           
                        }catch(java.lang.OutOfMemoryError ex){
                           
                           System.gc();
   
                           try{
                              options.inSampleSize = sampleSize * 2;
                              // The failed decode has already consumed part of the stream, so the
                              // file is reopened before the retry.
                              is.close();
                              is = main.openFileInput(fileNames[cnt]);
                              loaded = BitmapFactoryInstrumentation.decodeStream(is, padding, options);
                              
                           }catch(java.lang.OutOfMemoryError ex2){
                              
                              int[] bMap = new int[16];
                                 
                              int rVal = 0xff7f7f7f;
                              int gVal = 0x0ff7f7f7;
                              
                              bMap[0] = gVal;
                              bMap[1] = rVal;
                              bMap[2] = rVal;
                              bMap[3] = rVal;
   
                              bMap[4] = gVal;
                              bMap[5] = rVal;
                              bMap[6] = rVal;
                              bMap[7] = rVal;
   
                              bMap[8] = gVal;
                              bMap[9] = rVal;
                              bMap[10] = rVal;
                              bMap[11] = rVal;
                              
                              bMap[12] = gVal;
                              bMap[13] = rVal;
                              bMap[14] = rVal;
                              bMap[15] = rVal;
                              
                              loaded = Bitmap.createBitmap(bMap, 2, 2, Bitmap.Config.RGB_565);
                              
                           }
                           
                        }
                        
                        // createBitmap with the rotation matrix returns a bitmap sized to the
                        // rotated bounds, so a quarter turn swaps width and height.
                        if(rotation != 0){
                           
                           Matrix matrix = new Matrix();
                           
                           matrix.setRotate(rotation);
                           
                           loaded = Bitmap.createBitmap(loaded, 0, 0, loaded.getWidth(), loaded.getHeight(), matrix, false);

                        }

                        // The stream stays open until here. The full decodes above read from it.
                        is.close();
                        
                        int newStartX = 0;
                        int newStartY = 0;
                        
                        int newWidth = loaded.getWidth();
                        int newHeight = loaded.getHeight();
                        
                        // Fit mode: scaleFactor is the larger of the two ratios, so the scaled
                        // image fits inside maxWidth by maxHeight with its aspect kept, and the
                        // result is written into rlParams. For example, 500 by 375 in 400 by 400
                        // gives ratios 1.25 and 0.9375, so rlParams becomes 400 by 300 and nothing
                        // is cropped.
                        if(rlParams != null){
                           
                           double scaleFactor = (((double)newWidth) / maxWidth);
                           
                           double newScaleFactor = (((double)newHeight) / maxHeight);
                           
                           if(newScaleFactor > scaleFactor){
                              
                              scaleFactor = newScaleFactor;
                              
                           }
                           
                           rlParams.width = (int) Math.round(newWidth / scaleFactor);
                           rlParams.height = (int) Math.round(newHeight / scaleFactor);
                           
                           MainActivity.dOut("new width = " + rlParams.width);
                           MainActivity.dOut("new height = " + rlParams.height);
                           
                        }else{
                           
                           // Crop mode: scaleFactor is the smaller ratio, and a region with the
                           // target's aspect, scaled by that ratio, is cut from the center. For
                           // example, 500 by 375 into 200 by 200 gives ratios 2.5 and 1.875; the
                           // region is 375 by 375, starting at x 62, y 0.
                           double scaleFactor = (((double) newWidth) / maxWidth);
                           
                           double newScaleFactor = (((double) newHeight) / maxHeight);
                           
                           if (newScaleFactor < scaleFactor) {
                           
                              scaleFactor = newScaleFactor;
                              
                           }
                           
                           newWidth = (int) Math.round(maxWidth * scaleFactor);
                           newHeight = (int) Math.round(maxHeight * scaleFactor);
                           newStartX = (loaded.getWidth() - newWidth) / 2;
                           newStartY = (loaded.getHeight() - newHeight) / 2;
                           
                        }
                        
                        // In fit mode this copies the whole bitmap, since the start is 0 and the
                        // size is unchanged.
                        loaded = Bitmap.createBitmap(loaded, newStartX, newStartY, newWidth, newHeight);
                        
                        BitmapDrawable drawable = null;

                        // ptr keeps the slot from before memCachePtr advances, so the drawable
                        // applied below is the one just stored.
                        int ptr = memCachePtr;

                        // Either branch scales to the final display size: rlParams after fitting,
                        // or exactly maxWidth by maxHeight after cropping. Circle images become a
                        // StreamDrawable stored in memCache with that size and url. Other images
                        // become a BitmapDrawable that is not kept in memory.
                        if(rlParams != null){

                           if(isCircle){

                              memCache[ptr] = new CachedImage(new StreamDrawable(Bitmap.createScaledBitmap(loaded, rlParams.width, rlParams.height, true)), rlParams.width, rlParams.height, url);

                           }else{

                              drawable = new BitmapDrawable(Bitmap.createScaledBitmap(loaded, rlParams.width, rlParams.height, true));

                           }
                           
                        }else{

                           if(isCircle){

                              memCache[ptr] = new CachedImage(new StreamDrawable(Bitmap.createScaledBitmap(loaded, maxWidth, maxHeight, true)), maxWidth, maxHeight, url);
                              
                           }else{
                              
                              drawable = new BitmapDrawable(Bitmap.createScaledBitmap(loaded, maxWidth, maxHeight, true));
                              
                           }
                           
                        }
                        
                        if(isCircle){

                           memCachePtr++;
                           if(memCachePtr >= memCache.length){
                              
                              memCachePtr = 0;
                              
                           }

                        }
                        
                        // Off the UI thread the drawable is handed over as in the memory path. The
                        // method does not wait for the runnable before it marks the entry as used.
                        if (Looper.myLooper() != Looper.getMainLooper()) {

                           while(processingBitmap){
         
                              try{

                                 Thread.sleep(100);
                                 
                              }catch(Exception ex){}

                           }

                           processingBitmap = true;

                           if(isCircle){
                              
                              preparedDrawable = memCache[ptr].drawable;
                              
                           }else{
                           
                              preparedDrawable = drawable;
                              
                           }
                           
                           preparedView = view;
                           preparedUrl = url;
                           processingParams = rlParams;
                           
                           main.runOnUiThread(new Runnable(){
                              public void run(){
                                 
                                 try{
                                 
                                    preparedView.setTag(preparedUrl);
                                    preparedView.setBackgroundDrawable(preparedDrawable);
                                    preparedView.setVisibility(View.VISIBLE);
                                    if(processingParams != null){
                                       
                                       preparedView.setLayoutParams(processingParams);
                                       
                                    }

                                 }catch(Exception ex){}
                                 preparedDrawable = null;
                                 preparedView = null;
                                 processingBitmap = false;
                                 processingParams = null;
                                 
                              }
                           });
                           
                        }else{
      
                           view.setTag(url);
                           
                           if(isCircle){
                              
                              view.setBackgroundDrawable(memCache[ptr].drawable);
                              
                           }else{
                              
                              view.setBackgroundDrawable(drawable);

                           }
                           
                           view.setVisibility(View.VISIBLE);
                           
                           if(rlParams != null){
   
                              view.setLayoutParams(rlParams);
                              
                           }
                           
                        }
                        // moveFileUp puts this entry at index 0 and sets needSave, so a shown file
                        // moves away from the end of the index, where eviction happens.
                        imageExposed = true;
                        moveFileUp(cnt);
   
                     }else{

                        // The file could not be opened, so the entry is dropped and the index
                        // saved. cnt is stepped back so that the entry which moved into this index
                        // is checked next.
                        deleteEntry(cnt, true);
                        cnt--;

                     }
   
                  }

               }
               
            }
            
         }catch(Exception ex){
            
            // Any failure in decoding or display is logged here, including a null result from the
            // decoder that is later dereferenced. If nothing was shown, the code below queues a
            // task.
            MainActivity.eOut(ex);
            
         }

         // Nothing was shown from disk, so a task is queued, or the identical queued task is
         // raised to high priority. The match uses url, view, size, rotation and shape, so the
         // same url for another view gets its own task.
         if(!imageExposed){
            
            int taskNum = -1;
            for(int cnt = 0; cnt < tasks.length; cnt++){

               if(
                     tasks[cnt].url.equals(url) && tasks[cnt].view == view && 
                        tasks[cnt].width == maxWidth && tasks[cnt].height == maxHeight && 
                        tasks[cnt].rotation == rotation && tasks[cnt].isCircle == isCircle 
                     ){
                  
                  taskNum = cnt;
                  
               }

            }

            lock = true;
            
            if(taskNum < 0){
               
               int aLen = tasks.length;
               SingleTask[] aTasks = tasks;
               tasks = new SingleTask[aLen + 1];
               
               for(int cnt = 0; cnt < aLen; cnt++){
                  
                  tasks[cnt] = aTasks[cnt];
                  
               }
   
               tasks[aLen] = new SingleTask(view, url, maxWidth, maxHeight, rlParams, rotation, isCircle);
               
            }else{
               
               tasks[taskNum].priority = SingleTask.PRIORITY_HIGH;
               
            }
            
            lock = false;

         }
         
      }else{
         
         // The url is already on the view, so only visibility is restored and the background is
         // left as it is.
         if (Looper.myLooper() != Looper.getMainLooper()) {
            
            while(processingBitmap){

               try{

                  Thread.sleep(100);
                  
               }catch(Exception ex){}

            }

            processingBitmap = true;
            preparedView = view;
            main.runOnUiThread(new Runnable(){
               public void run(){
                  
                  try{
                  
                     preparedView.setVisibility(View.VISIBLE);
                     
                  }catch(Exception ex){}
                  
                  preparedView = null;
                  processingBitmap = false;
                  
               }
            });
         
         }else{
         
            view.setVisibility(View.VISIBLE);
            
         }
         
      }
      
   }
   
   public class DecodeThread extends Thread{

      public static final int DCSTATE_IDLE = 0;
      public static final int DCSTATE_START = 1;
      public static final int DCSTATE_COMPLETED = 2;
      public static final int DCSTATE_FAILED = 3;
      
      public int state = DCSTATE_IDLE;
      
      public Bitmap bitmap = null;
      
      /**
       * Polls every 100 ms while main.thr.doRun is true. A pass that throws sets DCSTATE_FAILED;
       * otherwise the state becomes DCSTATE_COMPLETED.
       */
      public void run(){
         
         while(main.thr.doRun){
            
            try{
               
               if(state == DCSTATE_START){

                  processTask();
                  
               }
               
               state = DCSTATE_COMPLETED;
               
            }catch(Exception ex){
               
               state = DCSTATE_FAILED;
               
            }

            try{

               Thread.sleep(100);
               
            }catch(Exception ex){}

         }
         
      }
      
      private void processTask(){
         

      }

   }
   
   /**
    * Background downloader whose state value executeTasks reads. addTask stores a url and sets
    * DTSTATE_START. run then copies that url into a private file named after the slot and ends in
    * DTSTATE_COMPLETED or DTSTATE_FAILED.
    */
   public class DownloadThread extends Thread{

      public static final int DTSTATE_IDLE = 0;
      public static final int DTSTATE_START = 1;
      public static final int DTSTATE_COMPLETED = 2;
      public static final int DTSTATE_FAILED = 3;
      
      public int state = DTSTATE_IDLE;
      
      private String url = "";
      /**
       * Reused for every copy, reading up to 4096 bytes at a time.
       */
      private byte[] buffer = new byte[4096];
      private int threadIndex;
      
      public DownloadThread(int threadIndex){
         
         this.threadIndex = threadIndex;
         
      }
      
      public void addTask(String url){
         
         this.url = url;
         this.state = DTSTATE_START;
         
      }
      
      public void run(){

         // Reading main.thr.doRun needs main.thr, so the thread waits in 100 ms steps until it is
         // non-null.
         while(main.thr == null){
            
            try{

               Thread.sleep(100);
               
            }catch(Exception ex){}
            
         }
         
         while(main.thr.doRun){
            
            // The start state lasts for one download only. Success or failure replaces it, so each
            // addTask triggers a single copy.
            if(state == DTSTATE_START){
               
               try {

                  URL imageURL = new URL(url);
                  InputStream is = HttpInstrumentation.openConnection(imageURL.openConnection()).getInputStream();
               
                  // Each slot index has its own temporary file, so two slots never write the same
                  // file. A later download in the same slot overwrites it.
                  String fileName = "tmp" + Integer.toString(threadIndex) + ".chf";

                  FileOutputStream fos = main.openFileOutput(fileName, android.content.Context.MODE_PRIVATE);

                  // Both streams are closed on an error too.
                  try{

                     while (true) {

                        int readBytes = is.read(buffer);
                        if (readBytes == -1) {

                           break;
                        
                        }

                        fos.write(buffer, 0, readBytes);

                     }

                  }finally{

                     fos.close();
                     is.close();

                  }

                  state = DTSTATE_COMPLETED;
                  
               }catch (Exception ex) {
                  state = DTSTATE_FAILED;
               }

            }

            
            try{
               
               Thread.sleep(100);
               
            }catch(Exception ex){}
            
            
         }
         
      }
      
   }

   /**
    * Drains at most one task per download slot per call, running both the download and the view
    * load on the calling thread. A slot in DTSTATE_COMPLETED takes a task in the first block. A
    * slot in DTSTATE_FAILED is reset to idle and then takes one in the second block, as does an
    * idle slot. With eight slots, one pass handles at most eight tasks.
    */
   public void executeTasks(){
      
      if(!lock){
         
         try{

            for(int thr = 0; thr < downloadThread.length; thr++){
            
               if(downloadThread[thr].state == DownloadThread.DTSTATE_COMPLETED){
               
                  if(tasks.length > 0){
               
                     lock = true;
                     
                     // Selection order: the first high priority task, else the first low priority
                     // task, else index 0. The last case covers tasks that resetPriorities set to
                     // 0.
                     int taskNum = -1;
                     for(int cnt = 0; cnt < tasks.length; cnt++){
                        
                        if(taskNum < 0){
                           
                           if(tasks[cnt].priority == SingleTask.PRIORITY_HIGH){
                              
                              taskNum = cnt;
                              
                           }
                           
                        }
                        
                     }

                     if(taskNum < 0){
                        for(int cnt = 0; cnt < tasks.length; cnt++){
                           
                           if(taskNum < 0){
                              
                              if(tasks[cnt].priority == SingleTask.PRIORITY_LOW){
                                 
                                 taskNum = cnt;
                                 
                              }
                              
                           }
                           
                        }
                        
                     }
                     
                     if(taskNum < 0){
                        
                        taskNum = 0;
                        
                     }
                     
                     SingleTask currentTask = tasks[taskNum];
   
                     // Builds the queue without the chosen task. For example, with three tasks and
                     // taskNum 1, the new array holds old entry 0, then old entry 2.
                     int aLen = tasks.length - 1;
                     SingleTask[] aTasks = tasks;
                     tasks = new SingleTask[aLen];
                     
                     // drop the chosen task from the queue
                     for(int cnt = 0; cnt < aLen; cnt++){
                        
                        tasks[cnt] = aTasks[cnt < taskNum ? cnt : cnt + 1];
                        
                     }

                     MainActivity.dOut("new task length = " + aLen);
                     
                     // lock is released before the download, so load and loadToView can queue more
                     // tasks while it runs.
                     lock = false;
   
                     // check if the file already exist locally
                     boolean fileExist = false;
                     
                     // A url added to the index since the task was queued, for example by an
                     // earlier task for the same url, is not downloaded again.
                     for(int cnt = 0; cnt < urls.length; cnt++){
                        
                        if(currentTask.url.equals(urls[cnt])){
                           
                           fileExist = true;
                           
                        }
                        
                     }
                     
                     if(!fileExist){
            
                        // get the file from server URL
                        URL imageURL = new URL(currentTask.url);
                     
                        MainActivity.dOut("downloading image with url = " + currentTask.url);
                        
                        InputStream is = HttpInstrumentation.openConnection(imageURL.openConnection()).getInputStream();
   
                        // save that file
                        lastIndex++;
                        // The file name comes from the incremented counter, which is saved when
                        // addFileToCache writes the index.
                        String fileName = Integer.toString(lastIndex) + ".chf";
   
                        FileOutputStream fos = main.openFileOutput(fileName, android.content.Context.MODE_PRIVATE);
                        
                        int bufferLen = 1024;
                        byte[] buffer = new byte[bufferLen];
   
                        // Both streams are closed on an error too.
                        try{

                           while (true) {
   
                              int readBytes = is.read(buffer);
                              if (readBytes == -1) {
   
                                 break;
                              
                              }
   
                              fos.write(buffer, 0, readBytes);
   
                           }

                        }finally{

                           fos.close();
                           is.close();

                        }
                        
                        // Appends the entry, first evicting from the end if the index is full, and
                        // saves at once.
                        addFileToCache(currentTask.url, fileName);
                        
                     }else{
                        
                        MainActivity.dOut("file already exists");
                        
                     }
                     
                     // Tasks from load have no view and end here after the download. For the
                     // others, loadToView runs with displayLoading false, so it decodes from disk
                     // instead of queuing the task again.
                     if(currentTask.view != null){
                        
                        MainActivity.dOut("loading image to view. image url = " + currentTask.url);
                        loadToView(currentTask.url, currentTask.view, currentTask.width, currentTask.height, false, currentTask.rlParams, currentTask.rotation, currentTask.isCircle);
   
                        
                     }else{
                        
                        MainActivity.dOut("view was null for image url = " + currentTask.url);
                        
                     }
                     
                  }
                  
               }
      
               // A failed slot is made idle, so the block below can give it a task in this same
               // pass.
               if(downloadThread[thr].state == DownloadThread.DTSTATE_FAILED){
                  
                  downloadThread[thr].state = DownloadThread.DTSTATE_IDLE;
                  
               }
      
   
               if(downloadThread[thr].state == DownloadThread.DTSTATE_IDLE){
   
                  if(tasks.length > 0){
                     
                     lock = true;
                     
                     int taskNum = -1;
                     for(int cnt = 0; cnt < tasks.length; cnt++){
                        
                        if(taskNum < 0){
                           
                           if(tasks[cnt].priority == SingleTask.PRIORITY_HIGH){
                              
                              taskNum = cnt;
                              
                           }
                           
                        }
                        
                     }
                     
                     if(taskNum < 0){
                        for(int cnt = 0; cnt < tasks.length; cnt++){
                           
                           if(taskNum < 0){
                              
                              if(tasks[cnt].priority == SingleTask.PRIORITY_LOW){
                                 
                                 taskNum = cnt;
                                 
                              }
                              
                           }
                           
                        }
                        
                     }
                     
                     if(taskNum < 0){

                        taskNum = 0;
                        
                     }
                     
                     SingleTask currentTask = tasks[taskNum];
   
                     int aLen = tasks.length - 1;
                     SingleTask[] aTasks = tasks;
                     tasks = new SingleTask[aLen];
                     
                     // drop the chosen task from the queue
                     for(int cnt = 0; cnt < aLen; cnt++){
                        
                        tasks[cnt] = aTasks[cnt < taskNum ? cnt : cnt + 1];
                        
                     }
   
                     MainActivity.dOut("new task length = " + aLen);
                     
                     lock = false;
   
                     // check if the file already exist locally
                     boolean fileExist = false;
                     
                     for(int cnt = 0; cnt < urls.length; cnt++){
                        
                        if(currentTask.url.equals(urls[cnt])){
                           
                           fileExist = true;
                           
                        }
                        
                     }
                     
                     if(!fileExist){
            
                        // get the file from server URL
                        URL imageURL = new URL(currentTask.url);
                     
                        MainActivity.dOut("downloading image with url = " + currentTask.url);
                        
                        InputStream is = HttpInstrumentation.openConnection(imageURL.openConnection()).getInputStream();   
                        
                        // save that file
                        lastIndex++;
                        String fileName = Integer.toString(lastIndex) + ".chf";
   
                        FileOutputStream fos = main.openFileOutput(fileName, android.content.Context.MODE_PRIVATE);
                        
                        int bufferLen = 1024;
                        byte[] buffer = new byte[bufferLen];
                        
                        // Both streams are closed on an error too.
                        try{

                           while (true) {
   
                              int readBytes = is.read(buffer);
                              if (readBytes == -1) {
   
                                 break;
                              
                              }
   
                              fos.write(buffer, 0, readBytes);
   
                           }

                        }finally{

                           fos.close();
                           is.close();

                        }
                     
                        addFileToCache(currentTask.url, fileName);
                        
                     }else{
                        
                        MainActivity.dOut("file already exists");
                        
                     }
                     
                     if(currentTask.view != null){
                        
                        MainActivity.dOut("loading image to view. image url = " + currentTask.url);
                        loadToView(currentTask.url, currentTask.view, currentTask.width, currentTask.height, false, currentTask.rlParams, currentTask.rotation, currentTask.isCircle);

                        
                     }else{
                        
                        MainActivity.dOut("view was null for image url = " + currentTask.url);
                        
                     }
                     
                  }
                     
               }  
               
            }

            // Saves an index reordered by moveFileUp once per pass rather than on every display.
            if (needSave) {

               needSave = false;

               saveCache();
               System.gc();

            }

         }catch(Exception ex){
            
            // failed downloading the file
            
            MainActivity.eOut(ex);
            
         }
         
      }
   
   }
   
   /**
    * Queued request. A null view marks a prefetch from load. rlParams is the caller's object, and
    * loadToView writes the fitted size into it.
    */
   private class SingleTask{
    
      public static final int PRIORITY_LOW = 1;
      public static final int PRIORITY_HIGH = 2;
      
      public View view;
      public String url;
      public int width;
      public int height;
      public int rotation;
      public RelativeLayout.LayoutParams rlParams;
      public int priority;
      public boolean isCircle;

      public SingleTask(View view, String url, int width, int height, RelativeLayout.LayoutParams rlParams, int rotation, boolean isCircle){

         this.view = view;
         this.url = url;
         this.width = width;
         this.height = height;
         this.rlParams = rlParams;
         this.rotation = rotation;
         this.isCircle = isCircle;

         // Priority comes from the view: null gives low and any view gives high, so requests with
         // a view are served first.
         if(view == null){
            
            priority = PRIORITY_LOW;
            
         }else{
            
            priority = PRIORITY_HIGH;
            
         }

      }

   }
   
   /**
    * memCache entry. width and height are the display size the drawable was scaled to, which
    * loadToView uses to match a request.
    */
   private class CachedImage{
      
      public Drawable drawable;
      public int width;
      public int height;
      public String url;
      
      public CachedImage(Drawable prDrawable, int prWidth, int prHeight, String prUrl){
         
         drawable = prDrawable;
         width = prWidth;
         height = prHeight;
         url = prUrl;
         
      }
      
   }
   
   /**
    * Joins the parallel arrays with the <br> separator and stores them, with lastIndex, in the
    * DraneNorCache preferences; commit writes synchronously. A null or empty index stores no
    * entries. A url or file name that contains the separator would be split into extra entries by
    * loadCache.
    */
   private void saveCache() {

      SharedPreferences sp = main.getSharedPreferences("DraneNorCache", 0);
      SharedPreferences.Editor ed = sp.edit();
      
      String cmUrls = "";
      String cmFileNames = "";
      
      if (urls != null) {
         
         if (urls.length > 0) {
            
            // The first entry has no leading separator and each later one is prefixed, so [a, b]
            // becomes a<br>b.
            cmUrls = urls[0];
            cmFileNames = fileNames[0];
            
            for (int cnt = 1; cnt < urls.length; cnt++) {
               
               cmUrls = cmUrls + "<br>" + urls[cnt];
               cmFileNames = cmFileNames + "<br>" + fileNames[cnt];
               
            }
            
         }
         
      }

      ed.putString("urls", cmUrls);
      ed.putString("filenames", cmFileNames);
      ed.putInt("lastindex", lastIndex);
      
      ed.commit();

   }
   
   /**
    * Moves entry num to index 0 and shifts entries 0 to num minus 1 down by one, keeping urls and
    * fileNames aligned. For example, with [a, b, c, d] and num 3 the order becomes [d, a, b, c].
    * needSave is set even for num 0.
    */
   private void moveFileUp(int num) {
      
      if (num > 0) {
         
         String mfUrl = urls[num];
         String mfFileName = fileNames[num];
         
         for (int cnt = 0; cnt < num; cnt++) {
            
            urls[num - cnt] = urls[num - cnt - 1];
            fileNames[num - cnt] = fileNames[num - cnt - 1];
            
         }
         
         urls[0] = mfUrl;
         fileNames[0] = mfFileName;
         
      }
      
      needSave = true;
      
   }
   
   /**
    * Makes room first: while the index holds cacheSize or more entries, the last entry's file is
    * deleted and its entry removed without saving. The new entry is then appended at the last
    * index and everything is saved. For example, at 500 entries, entry 499 and its file are
    * removed and the new url becomes entry 499.
    */
   private void addFileToCache(String url, String fileName) {

      while (urls.length >= cacheSize) {

         try{
            main.deleteFile(fileNames[urls.length - 1]);
         }catch(Exception ex){
         }
         
         deleteEntry(urls.length - 1, false);
         
      }

      String[] tmpUrls = urls;
      String[] tmpFileNames = fileNames;
      
      urls = new String[tmpUrls.length + 1];
      fileNames = new String[tmpFileNames.length + 1];
      
      for (int cnt = 0; cnt < tmpUrls.length; cnt++) {
         
         urls[cnt] = tmpUrls[cnt];
         fileNames[cnt] = tmpFileNames[cnt];
         
      }
      
      urls[tmpUrls.length] = url;
      fileNames[tmpFileNames.length] = fileName;
      
      saveCache();

   }
   
   /**
    * Removes index from both arrays by copying into arrays one shorter, skipping that index. The
    * file itself stays, so callers delete it first when needed. allowSave chooses whether the
    * shortened index is written at once, and a failure such as an empty index is swallowed.
    */
   private void deleteEntry(int index, boolean allowSave) {

      try {
         String[] tmpUrls = urls;
         String[] tmpFileNames = fileNames;

         urls = new String[tmpUrls.length - 1];
         fileNames = new String[tmpFileNames.length - 1];

         for (int cnt = 0; cnt < index; cnt++) {
            urls[cnt] = tmpUrls[cnt];
            fileNames[cnt] = tmpFileNames[cnt];
         }

         // Entries after index move up by one; with index 1, [a, b, c] becomes [a, c].
         for (int cnt = index; cnt < (tmpUrls.length - 1); cnt++) {
            urls[cnt] = tmpUrls[cnt + 1];
            fileNames[cnt] = tmpFileNames[cnt + 1];
         }

         if (allowSave) {
            saveCache();
         }

      } catch (Exception ex) {

      }

   }
   
   /**
    * Rebuilds the index from preferences, splitting on the separator that saveCache used. Entries
    * whose file cannot be opened are dropped, and cnt is stepped back so the entry that slides
    * into that index is also checked. Any failure resets to an empty index; then the size cap is
    * applied and the result saved.
    */
   private void loadCache() {

      try{
         SharedPreferences sp = main.getSharedPreferences("DraneNorCache", 0);
   
         String cmUrls = sp.getString("urls", "");
         String cmFileNames = sp.getString("filenames", "");
         
         lastIndex = sp.getInt("lastindex", 0);
         
         // No stored urls means an empty index rather than the result of a split.
         if (cmUrls.equals("")) {
            urls = new String[0];
            fileNames = new String[0];
         } else {
            urls = cmUrls.split("<br>");
            fileNames = cmFileNames.split("<br>");
         }
         
         for (int cnt = 0; cnt < urls.length; cnt++) {
            FileInputStream is;
            try {
               is = main.openFileInput(fileNames[cnt]);
               is.close();
            } catch (Exception ex) {
               deleteEntry(cnt, false);
               cnt--;
            }
         }

      }catch(Exception ex){
         
         urls = new String[0];
         fileNames = new String[0];

      }
      
      while (urls.length >= cacheSize) {

         try{
            main.deleteFile(fileNames[urls.length - 1]);
         }catch(Exception ex){
         }
         
         deleteEntry(urls.length - 1, false);
         
      }

      saveCache();

   }
   
   /**
    * Sets every queued task to 0, which is neither LOW nor HIGH. executeTasks then picks them
    * only through its fallback to index 0, in queue order.
    */
   public void resetPriorities(){
      
      try{
         
         for(int cnt = 0; cnt < tasks.length; cnt++){
            
            tasks[cnt].priority = 0;
            
         }
         
      }catch(Exception ex){
         
         MainActivity.eOut(ex);
         
         return;
         
      }
      
   }
   
   /**
    * Creates one thread per slot, passing the slot index, at minimum thread priority. Each starts
    * at once and waits for main.thr.
    */
   private void createThreads(){
      
      for (int thr = 0; thr < downloadThread.length; thr++) {

         downloadThread[thr] = new DownloadThread(thr);

         downloadThread[thr].setPriority(Thread.MIN_PRIORITY);

         downloadThread[thr].start();
         
      }

   }
   
}
