/*
 * Runs MainActivity's background work on two polling threads and talks to a JSON web service that
 * takes form posts. Public request methods such as getHomePosts or addKudo only set a flag or
 * store an id. LowThread checks those fields every 20 ms, clears each one before acting, and calls
 * the matching *Comm method. That method posts to baseURL plus an action name through getJSON,
 * writes the parsed result into fields of main, and hands screen changes to the UI thread with
 * runOnUiThread. MidThread fills a four-slot drawable cache from local files, decodes queued
 * pictures into views, fetches the profile picture and runs the loader's tasks. The login steps
 * end in processUserUpdate, which picks the first screen, and they also open the XMPP chat
 * connection that feeds main.addMessage.
 */
package com.dranenor.dranenor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one activity. Field initializers run before the constructor body, so both
 * threads it starts already see the empty defaults declared below, such as zero-length queues and
 * "" request slots.
 */
@SuppressLint("DefaultLocale")
public class BackgroundThreads {
	/**
	 * Only queues the bytes. LowThread sees a non-null profilePic on its next pass, clears it and
	 * uploads it with setProfilePicture(byte[]). A second call before that pass replaces the first
	 * image, so only the newer one is sent.
	 */
	public void uploadProfilePic(byte[] image) {
		profilePic = image;
	}

	/**
	 * Every endpoint is this prefix plus an upper-case action name, e.g. baseURL + "ADDPOST". A
	 * system property of that name overrides the default; it is read once, when the class loads.
	 */
	private static final String baseURL =
			System.getProperty("dranenor.baseURL", "https://api.backend.example/ws/processor/");
	/**
	 * The owning activity. Nearly every method reads its session fields (skey, did, myProfile) and
	 * writes its result fields, so both threads and the UI thread share this object without a
	 * common lock.
	 */
	private MainActivity main = null;
	
    /**
     * Starts LowThread at the lowest priority and MidThread at normal priority right away. Neither
     * thread stops until doRun is set false.
     */
    public BackgroundThreads(MainActivity parent) {
    	main = parent;
    	myLowThread = new LowThread();
    	myLowThread.setPriority(Thread.MIN_PRIORITY);
    	myLowThread.start();
    	myMidThread = new MidThread();
		myMidThread.setPriority(Thread.NORM_PRIORITY);
		myMidThread.start();
    }
    
    // drawable cache code
    public String[] cachedFileNames = new String[4];
    /**
     * Parallel to cachedFileNames: slot i holds the decoded drawable for the file named in slot i.
     * It is null while MidThread has not yet decoded that file.
     */
    public BitmapDrawable[] cachedDrawables = new BitmapDrawable[4];
    /**
     * The next slot to overwrite when a new name is added. It wraps from 3 back to 0, so the
     * oldest inserted entry is evicted first, however recently it was read.
     */
    public int drawableCachePtr = 0;
    /**
     * Busy flag guarding both cache arrays. A caller waits in 10 ms sleeps while it is true, sets
     * it, works on the arrays and clears it before every return. Being volatile makes one thread's
     * write visible to the other threads' wait loops.
     */
    public volatile boolean updatingCache = false;
    
    /**
     * True only when slot pickAt has both a name and a decoded drawable, and the name equals
     * urlString. An index outside 0..3 throws, is caught, and gives false.
     */
    private boolean checkDrawableInCache(int pickAt, String urlString) {
    	try {
    		if (cachedFileNames[pickAt] != null &&
    			cachedDrawables[pickAt] != null &&
    			cachedFileNames[pickAt].equals(urlString)) {
    			return true;
    		}
    	} catch (Exception e) {
    	}
    	return false;
    }
    
    /**
     * Returns the decoded drawable stored under urlString, or null when urlString is null, absent,
     * or not decoded yet. A name that is registered but still pending reads as a miss until
     * MidThread decodes it.
     */
    public BitmapDrawable getCachedDrawable(String urlString) {
    	BitmapDrawable tmp = null;
    	synchronized (this) {		// so that only one thread passes the wait and sets the flag
    		try {
    			// The sleep happens while holding the monitor, so other callers block on the
    			// monitor instead of spinning too. An interrupt ends the wait early, and the flag
    			// is then taken anyway.
    			while (updatingCache) {
    				Thread.sleep(10);
    			}
    		} catch (Exception e) {
    		}
    		updatingCache = true;
    	}
    	if (urlString != null) {
    		try {
    			for (int cnt = 0;cnt < cachedFileNames.length;cnt++) {
    				if (checkDrawableInCache(cnt,urlString)) {
    					tmp = cachedDrawables[cnt];
    					// The flag is cleared before each return; if it stayed true, every later
    					// cache call and MidThread's store would wait forever.
    					updatingCache = false;
    					return tmp;
    				}
    			}
    		} catch (Exception e) {
    		}
    	}
    	updatingCache = false;
    	return null;
    }
    
    /**
     * Registers a file name with no image, so MidThread decodes it later. A null or empty name is
     * ignored, and a name already present leaves the arrays unchanged. Otherwise the slot at
     * drawableCachePtr is overwritten and its old drawable dropped.
     */
    public void cacheDrawable(String urlString) {
    	synchronized (this) {		// so that only one thread passes the wait and sets the flag
    		try {
    			while (updatingCache) {
    				Thread.sleep(10);
    			}
    		} catch (Exception e) {
    		}
    		updatingCache = true;
    	}
    	if (urlString != null && !urlString.equals("")) {
    		try {
    			for (int cnt = 0;cnt < cachedFileNames.length;cnt++) {
    				if (cachedFileNames[cnt] != null &&
    					cachedFileNames[cnt].equals(urlString)) {
    					updatingCache = false;
    					return;
    				}
    			}
    			// A null drawable marks the slot as pending for MidThread's next pass. For
    			// example, with the pointer at 3, the name goes into slot 3 and the pointer wraps
    			// to 0.
    			cachedDrawables[drawableCachePtr] = null;
    			cachedFileNames[drawableCachePtr] = urlString;
    			drawableCachePtr++;
    			if (drawableCachePtr >= cachedFileNames.length) {
    				drawableCachePtr = 0;
    			}
    		} catch (Exception e) {
    		}
    	}
    	updatingCache = false;
    }
    
    /**
     * Like the one-argument form, but stores a ready image. For a name already cached, a non-null
     * image replaces the old one and a null image keeps it. A new name takes the pointer slot even
     * with a null image, which leaves that slot pending for MidThread.
     */
    public void cacheDrawable(String urlString, BitmapDrawable newImage) {
    	synchronized (this) {		// so that only one thread passes the wait and sets the flag
    		try {
    			while (updatingCache) {
    				Thread.sleep(10);
    			}
    		} catch (Exception e) {
    		}
    		updatingCache = true;
    	}
    	if (urlString != null && !urlString.equals("")) {
    		try {
    			for (int cnt = 0;cnt < cachedFileNames.length;cnt++) {
    				if (cachedFileNames[cnt] != null &&
    					cachedFileNames[cnt].equals(urlString)) {
    					if (newImage != null) {
    						cachedDrawables[cnt] = newImage;
    					}
    					updatingCache = false;
    					return;
    				}
    			}
    			cachedDrawables[drawableCachePtr] = newImage;
    			cachedFileNames[drawableCachePtr] = urlString;
    			drawableCachePtr++;
    			if (drawableCachePtr >= cachedFileNames.length) {
    				drawableCachePtr = 0;
    			}
    		} catch (Exception e) {
    		}
    	}
    	updatingCache = false;
    }
	
	
	// load data background threads
	
    private MidThread myMidThread = null;
	/**
	 * Queue of picture file paths waiting to be decoded into views; viewList holds the target view
	 * at the same index. MidThread takes index 0 and rebuilds both arrays one element shorter, so
	 * the two must keep equal lengths.
	 */
	public String[] picList = new String[0];
	public View[] viewList = new View[0];
	/**
	 * Set while MidThread rebuilds the queue arrays. Dequeuing is skipped while it is true.
	 */
	public boolean syncLoad = false;
	/**
	 * Target size in pixels for every queued picture. Decoding samples down toward this size, and
	 * the result is scaled to exactly this size. The crop math divides by both values.
	 */
	public int viewWidth = 0;
	public int viewHeight = 0;
	/**
	 * Holds the item just taken from the queue, for the UI-thread runnable to read later. Because
	 * loadProc stays set until that runnable ends, no second item can replace these values in the
	 * meantime.
	 */
	private View currentView;
	private String currentPic;
	/**
	 * Each pass does four jobs in order: decodes pending cache slots from files, hands the next
	 * queued picture to the UI thread, fetches a requested profile picture, and runs loader tasks
	 * for about 180 ms. It then sleeps 20 ms.
	 */
	public class MidThread extends Thread {
		@Override 
		public void run() {
			while (doRun) {
				for (int cnt = 0;cnt < cachedFileNames.length;cnt++) {
					if (cachedFileNames[cnt] != null) {
						try {
							// Only pending slots are decoded. The name is opened with
							// openFileInput, so it must be a file name in the app's private files
							// directory. A failure is caught and leaves the slot pending, so it is
							// tried again on the next pass.
							if (cachedDrawables[cnt] == null) {
								String urlString = 
										cachedFileNames[cnt];
								FileInputStream is = 
										main.openFileInput(urlString);
								// The slow decode runs before the flag is taken, so cache lookups
								// from other threads are not held up while it runs.
								BitmapDrawable newImage1 = 
										new BitmapDrawable(
												BitmapFactoryInstrumentation.decodeStream(is));
								is.close();
					    		
					    		// The flag is taken only around the store, using the same
					    		// wait-and-set pattern as the cache methods.
					    		synchronized (BackgroundThreads.this) {
					    			while (updatingCache) {
					    				Thread.sleep(10);
					    			}
					    			updatingCache = true;
					    		}
						    	// The slot may have been given to another name while the file was
						    	// decoding. The image is stored only if the slot still holds the
						    	// same name; otherwise it is discarded.
						    	if (urlString.equals(cachedFileNames[cnt])) {
						    		cachedDrawables[cnt] = newImage1;
						    	}
						    	updatingCache = false;
							}
						} catch (Exception e) {
						}
					}
				}
				
				try {
					// A new item is taken only when the previous one has finished on the UI thread
					// (loadProc false), no rebuild is under way, and the queue is not empty.
					if (!loadProc && !syncLoad && picList.length > 0) {
						syncLoad = true;
						
						currentPic = picList[0];
						currentView = viewList[0];
						String[] tmpPicList = picList;
						View[] tmpViewList = viewList;
						// Drops the head by copying the rest one place to the left; for example,
						// paths [a, b, c] become [b, c]. If viewList is shorter than picList, the
						// index error is caught below and syncLoad is reset.
						picList = new String[tmpPicList.length - 1];
						viewList = new View[tmpViewList.length - 1];
						for (int cnt = 0;cnt < picList.length;cnt++) {
							picList[cnt] = tmpPicList[cnt+1];
							viewList[cnt] = tmpViewList[cnt+1];
						}
						syncLoad = false;
						// Set before posting, so later passes skip dequeuing until the runnable
						// clears it.
						loadProc = true;
						main.runOnUiThread(new Runnable() {
							public void run() {
								try {
									BitmapFactory.Options opts =
											new BitmapFactory.Options();
									// This first decode reads only the image's width and height
									// into opts; no pixels are allocated.
									opts.inJustDecodeBounds = true;
									BitmapFactoryInstrumentation.decodeFile(
											currentPic,opts);
									int width = opts.outWidth;
									int height = opts.outHeight;
									int sScale = 1;
									// Doubles the sample size while both halved sides still exceed
									// the view. For a 4000x3000 image and a 720x1280 view: 2000 >
									// 720 and 1500 > 1280, so the scale becomes 2. Next, 1000 >
									// 720 but 750 <= 1280, so the loop stops and the bitmap
									// decodes at about 2000x1500.
									while (true) {
							            if ((width>>>1) <= viewWidth ||
							            	(height>>>1) <= viewHeight) {
							                break;
							            }
							            sScale *= 2;
							            width >>>= 1;
							            height >>>= 1;
									}
									opts.inJustDecodeBounds = false;
						            opts.inSampleSize = sScale;
						            // RGB_565 uses two bytes per pixel and has no alpha, which
						            // halves memory compared with ARGB_8888.
						            opts.inPreferredConfig =
						            		Bitmap.Config.RGB_565;
						            Bitmap tmpBmp =
						            		BitmapFactoryInstrumentation.decodeFile(
						            				currentPic,opts);
						            int nWidth = tmpBmp.getWidth();
						            int nHeight = tmpBmp.getHeight();
						            // Center crop: the smaller of the two image-to-view ratios
						            // sets a crop box that has the view's aspect ratio and fits
						            // inside the bitmap. For a 2000x1500 bitmap and a 720x1280
						            // view the factors are 2.78 and 1.17. 1.17 wins, giving an
						            // 844x1500 crop starting at x 578, which is then scaled to
						            // 720x1280.
						            double factor0 = 
						            		(double)nWidth / viewWidth; 
						            double factor1 = 
						            		(double)nHeight / viewHeight;
						            
						            if (factor1 < factor0) {
						            	factor0 = factor1;
						            }
						            nWidth = (int)Math.round(viewWidth*factor0);
						            nHeight = (int)Math.round(viewHeight*factor0);
						            int xStart = (tmpBmp.getWidth() - nWidth)/2;
						            int yStart = (tmpBmp.getHeight() - nHeight)/2;
						            tmpBmp = Bitmap.createBitmap(tmpBmp, xStart, yStart, nWidth, nHeight);
						            currentView.setBackgroundDrawable(new BitmapDrawable(
						            		Bitmap.createScaledBitmap(tmpBmp,viewWidth,viewHeight,true)));
						            // The tag records which file the view now shows.
						            currentView.setTag(currentPic);
									currentView.setVisibility(View.VISIBLE);
								} catch (Exception e) {
								}
								// Cleared after the try block, so a failed decode still lets the
								// queue move on.
								loadProc = false;
							}
						});
					}
				} catch (Exception e) {
					// Resets the rebuild flag so that one failed dequeue does not block every
					// later one.
					syncLoad = false;
				}
				
				// getProfileURL is set by getFacebookPicture, mostly from the login calls on
				// LowThread. MidThread downloads the picture here. Setting gotUserDetails releases
				// processUserUpdate, which waits for it on LowThread. If a login is in progress,
				// setting updateUser makes LowThread run loginExternalUserComm.
				if (!getProfileURL.equals("")) {
					MainActivity.dOut("loading picture: " + getProfileURL);
					main.myProfileUrl = getProfileURL;
					main.loader.load(getProfileURL,0);
					getProfileURL = "";
					main.gotUserDetails = true;
					MainActivity.dOut("downloaded picture");
					if (main.loggingIn) {
						MainActivity.dOut("calling update user");
						main.loggingIn = false;
						updateUser = true;
					}
				}
				
				// Gives the loader a slice of about 180 ms per pass, calling executeTasks over and
				// over. An exception ends the slice early.
				try {
					long startTimer = System.currentTimeMillis();
					while ((System.currentTimeMillis() - startTimer) < 180) {
						main.loader.executeTasks();
					}
				} catch (Exception e) {
				}
				
				doSleep(20);
			}
		}

		/**
		 * Sleeps and ignores interruption, so the loop just continues.
		 */
		private void doSleep(int i) {
			try {
				sleep(i);
			} catch (Exception e) {
			}
		}
	}
	
	
	// low data background threads
	
    private LowThread myLowThread = null;
	public byte[] profilePic = null;
	/**
	 * Count from the latest successful home-posts response. prevNotificationsCount keeps the value
	 * before it, so the UI thread plays a sound only when the count rises.
	 */
	public int notificationsCount = 0;
	public int prevNotificationsCount = 0;
	/**
	 * Pending-request slots: a request method sets one, and LowThread clears it before running the
	 * call. A request made while that call is running is therefore kept for the next pass, not
	 * lost. String slots use "" for nothing pending.
	 */
	private boolean doGetHomePosts = false;
	private boolean doGetMoreHomePosts = false;
	private boolean doDeleteUser = false;
	private String doAddKudo = "";
	private String doRemoveKudo = "";
	private String doAddComment = "";
	private boolean doGetFavorites = false;
	private boolean doKudosSelectedUser = false;
	private boolean doFavoriteSelectedUser = false;
	private boolean doUnfavoriteSelectedUser = false;
	private boolean doBlockSelectedUser = false;
	private boolean doGetPartners = false;
	private String deletePostId = "";
	/**
	 * Holds the status text waiting to be posted. Besides that, a non-null value gates the first
	 * group of requests in LowThread's loop, so setting it to null skips that whole group.
	 */
	private String statusText = "";
	private boolean doGetNotifications = false;
	/**
	 * Both thread loops test this at the top of each pass; setting it false ends them after their
	 * current pass.
	 */
	public boolean doRun = true;
	public int loginScreenIndex = 0;
	private String getProfileURL = "";
	private String getUserID = "";
	/**
	 * True from the moment MidThread hands a picture to the UI thread until that runnable
	 * finishes.
	 */
	private boolean loadProc = false;
	public boolean isConnected = false;
	/**
	 * True until LowThread's first pass reaches its final step. initDevice then runs exactly once.
	 */
	private boolean firstRun = true;
	public boolean updateUser = false;
	private boolean updateUserFull = false;
	private boolean doGetAroundMe = false;
	/**
	 * "no_id" means no check-in is pending; selectVenue also falls back to it when the index is
	 * bad.
	 */
	private String selectedVenueId = "no_id";
	private boolean doGetVenue = false;
	/**
	 * Server msg text from the latest failed login step. processUserUpdate shows it, and falls
	 * back to a fixed text when it is null or shorter than 5 characters.
	 */
	public String errorMessage = "";

    /**
     * Runs the queued network requests in a fixed order each pass, then sleeps 20 ms. Each call is
     * synchronous, so one slow request delays every request after it in the pass.
     */
    public class LowThread extends Thread {
        @Override 
        public void run() {
    		while (doRun) {

                if (statusText != null) {
                    
                	if (!doAddComment.equals("")) {
                		// Copy, then clear, then call: an id set during the slow request is
                		// deferred to the next pass instead of being wiped.
                		String tmpAddComment = doAddComment;
                		doAddComment = "";
                		addCommentComm(tmpAddComment);
                	}
                	
                	if (!doAddKudo.equals("")) {
                		String tmpAddKudo = doAddKudo;
                		doAddKudo = "";
                		addKudoComm(tmpAddKudo);
                	}
                	
                	if (!doRemoveKudo.equals("")) {
                		String tmpRemoveKudo = doRemoveKudo;
                		doRemoveKudo = "";
                		removeKudoComm(tmpRemoveKudo);
                	}

        			if (profilePic != null) {
        				byte[] tmpArray = profilePic;
        				profilePic = null;
        				setProfilePicture(tmpArray);
        			}
        			
        			if (doGetPartners) {
        				doGetPartners = false;
        				getPartnersComm();
        				// The partners are fetched here on LowThread. Only the redraw of the
        				// message list goes to the UI thread, because views can be changed only
        				// from that thread.
        				main.runOnUiThread(new Runnable() {
        		            @Override
        		            public void run() {
        		                main.gui.showMessages();
        		            }
        				});
        			}
        			
        			if (doBlockSelectedUser) {
        				doBlockSelectedUser = false;
        				blockSelectedUserComm();
        			}
        			
        			if (doDeleteUser) {
        				doDeleteUser = false;
        				deleteUserComm();
        			}
        			
        			if (doKudosSelectedUser) {
        				doKudosSelectedUser = false;
        				kudosSelectedUserComm();
        			}
        			
        			if (doFavoriteSelectedUser) {
        				doFavoriteSelectedUser = false;
        				favoriteSelectedUserComm();
        			}
        			
        			if (doUnfavoriteSelectedUser) {
        				doUnfavoriteSelectedUser = false;
        				unfavoriteSelectedUserComm();
        			}
        			
        			if (doGetNotifications) {
        				doGetNotifications = false;
        				getNotificationsComm();
        				main.runOnUiThread(new Runnable() {
        		            @Override
        		            public void run() {
        		            	main.gui.showNotifications();
        		            }
        				});
        			}
                	
        			// Loads the next page, starting after the last post's id. An empty homePosts
        			// array throws at the index, is caught, and only the loading flag is reset.
        			// The list is redrawn only when lastPostNumber is above zero.
        			if (doGetMoreHomePosts) {
        				try {
        					doGetMoreHomePosts = false;
            				String curPostId = 
            						main.homePosts[main.homePosts.length - 1].id;
            				if (getHomePostsComm(
            						curPostId)) {
            					if (main.lastPostNumber > 0) {
                					main.runOnUiThread(new Runnable() {
                			            @Override
                			            public void run() {
                			            	main.gui.updateHomePosts();
                			            }
                					});
            					}
                			}
        				} catch (Exception e) {
        				}
        				// Cleared whatever the outcome, so the UI can request another page.
        				main.gettingHomePosts = false;
        			}
        			
        			if (doGetHomePosts) {
        				doGetHomePosts = false;
        				// "0" asks for the first page and makes getHomePostsComm replace the list
        				// instead of appending. On failure, the UI thread simulates a back key
        				// press.
        				if (getHomePostsComm("0")) {
        					main.runOnUiThread(new Runnable() {
        			            @Override
        			            public void run() {
        			            	main.gui.showLobby();
        			            }
        					});
        				} else {
        					main.runOnUiThread(new Runnable() {
        			            @Override
        			            public void run() {
        			            	main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        			            }
        					});
        				}
        				main.gettingHomePosts = false;
        			}
        			
                    // The status post comes last in the gated group, so the other requests queued
                    // in this pass go first.
                    if (!statusText.equals("")) {
                        String tmp = statusText;
                        statusText = "";
                        postStatusComm(tmp);
                    }
                }
                
                // Profile lookups run outside the statusText gate, so they work even while
                // statusText is null.
                if (getUserID != null && !getUserID.equals("")) {
                    String tmpId = getUserID;
                    getUserID = "";
                    MainActivity.dOut("we are getting a new user id");
                    getUserComm(tmpId);
                }
                
                if (deletePostId != null && !deletePostId.equals("")) {
					String tmpDelete = deletePostId;
					deletePostId = "";
					deletePostComm(tmpDelete);
				}
                
                // main.getPostId is a request slot kept on the activity itself. It is cleared here
                // in the same way as the local slots.
                if (main.getPostId.length() > 0) {
                	String tmpPostId = main.getPostId;
                	main.getPostId = "";
                	getPostWithTagsComm(tmpPostId);
                }
                
                try {
	                // Check-in can wait a long time for a location fix inside selectVenueComm. The
	                // try block keeps an exception there from ending the thread.
	                if (!selectedVenueId.equals("no_id")) {
	                	String tmpId = selectedVenueId;
	                	selectedVenueId = "no_id";
	                	if (selectVenueComm(tmpId)) {
	        				main.runOnUiThread(new Runnable() {
	        		            @Override
	        		            public void run() {
	        		            	main.gui.showCreate(true);
	        		            }
	        				});
	            		}
	                }
                } catch (Exception e) {
                }
                
                if (doGetAroundMe) {
                	doGetAroundMe = false;
                	if (getAroundMeComm()) {
                		main.runOnUiThread(new Runnable() {
        		            @Override
        		            public void run() {
        		            	try {
        		            		main.gui.showAroundMe();
        		            	} catch (Exception e) {
        		            	}
        		            }
        				});
                	}
                }
                
                if (doGetFavorites) {
                	doGetFavorites = false;
                	if (getFavoritesComm()) {
                		main.runOnUiThread(new Runnable() {
        		            @Override
        		            public void run() {
        		            	try {
        		            		main.gui.showFavorites();
        		            	} catch (Exception e) {
        		            	}
        		            }
        				});
                	}
                }
                
                if (doGetVenue) {
            		doGetVenue = false;
                	if (getVenueListComm()) {
                		MainActivity.dOut("venue list success");
                		main.runOnUiThread(new Runnable() {
        		            @Override
        		            public void run() {
        		            	try {
        		            		if (main.gui.searchHLayout.getVisibility() == View.VISIBLE) {
        		            			main.gui.showChooseHS();
        		            		}
        		            	} catch (Exception e) {
        		            	}
        		            }
        				});
                	} else {
                		MainActivity.dOut("venue list fail");
                		main.runOnUiThread(new Runnable() {
        		            @Override
        		            public void run() {
        		            	try {
        		            		if (main.gui.searchHLayout.getVisibility() == View.VISIBLE) {
        		            			main.gui.showSearchN();
        		            		}
        		            	} catch (Exception e) {
        		            	}
        		            }
        				});
                	}
            	}
                
                // A full update also clears updateUser, so a single pass never runs both the full
                // update and the external login.
                if (updateUserFull) {
                	updateUser = false;
                	updateUserFull = false;
            		processUserUpdate(updateUserComm(true));
            	}
            	
        		// Often set by MidThread after it downloads the profile picture during login.
        		if (updateUser) {
        			MainActivity.dOut("got update user event");
        			updateUser = false;
        			processUserUpdate(loginExternalUserComm());
        		}

                // On the first pass only, waits up to about one second (ten 100 ms sleeps) for
                // main.loggedUndefined to clear, forcing it false after that. It then registers
                // the device and routes to the first screen.
                if (firstRun) {
            		int cnt = 10;
                	while (main.loggedUndefined) {
                		try {
                			sleep(100);
                			cnt--;
                			if (cnt == 0) {
                				main.loggedUndefined = false;
                			}
                		} catch (Exception e) {
                		}
                	}
            		firstRun = false;
            		processUserUpdate(initDevice());
            	}

                doSleep(20);
    		}
        }
		private void doSleep(int i) {
			try {
				sleep(i);
			} catch (Exception e) {
			}
		}
    }
    
	public long swapTime = System.currentTimeMillis() + 4000;
	
	private void processUserUpdate(boolean success) {
		if (success) {
			MainActivity.dOut("Process User Update success = true");
			if (main.isLoggedIn) {
				MainActivity.dOut("We are logged into facebook.");
				
				// Blocks LowThread in 100 ms sleeps with no limit. gotUserDetails is set by
				// MidThread once it has downloaded the picture requested through
				// getFacebookPicture.
				while (!main.gotUserDetails) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				MainActivity.dOut("We got user details");
				
				if (main.myProfile.status.equals("B")) {
					MainActivity.dOut("user is blocked.");
					main.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	Toast toast = Toast.makeText(
			            			main.getApplicationContext(), 
			            			"This account is blocked.", Toast.LENGTH_LONG);
			            	toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							main.finish();
			            }
					});
				} else {
					MainActivity.dOut("user isn't blocked.");
					if (main.myProfile.state.equals("I")) {
						// state I is treated as a new account
						main.myProfile.status = "N";
					}
					if (main.myProfile.status.equals("N")) {
						MainActivity.dOut("new account");
						main.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	main.gui.showCreate(true);
				            	main.findViewById(R.id.splashLayout).setVisibility(View.GONE);
				            	main.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
				            }
						});
					} else {
						MainActivity.dOut("not new account");
						// CO and OK are checked separately. A CO profile opens the search screen
						// and also logs its state, because it is not OK.
						if (main.myProfile.state.equals("CO")) {
							MainActivity.dOut("we need to check in");
							// show the check in screen (search page).
							main.runOnUiThread(new Runnable() {
					            @Override
					            public void run() {
					            	main.gui.showSearchH();
					            }
							});
						}
						if (main.myProfile.state.equals("OK")) {
							MainActivity.dOut("we need to show the lobby");
							// We get the home posts and then show the lobby.
		        			if (getHomePostsComm("0")) {
		        				main.runOnUiThread(new Runnable() {
		        		            @Override
		        		            public void run() {
		        		            	main.gui.showLobby();
		        		            }
		        				});
		        			} else {
		        				MainActivity.dOut("FAILED TO GET HOME POSTS!");
		        			}
						} else {
							MainActivity.dOut("state wasn't ok. state was: " + main.myProfile.state);
						}
					}
				}
			}
			else {
				// not logged in: show the login screen
				main.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	main.gui.showLogin1();
		            	main.findViewById(R.id.splashLayout).setVisibility(View.GONE);
		            	main.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
		            }
				});
			}
		}
		else {
			// Something went wrong and we want to show
			// the error message and exit the app.
			main.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
					// Runs later on the UI thread, so it reads errorMessage as it is at that
					// moment. For example, a msg of "Err" (3 characters) is replaced by the fixed
					// connection text.
					if (errorMessage == null) {
		        		errorMessage = "Unable to connect to web service.";
					} else if (errorMessage.length() < 5) {
		        		errorMessage = "Unable to connect to web service.";
					}
					Toast toast = Toast.makeText(
							main.getApplicationContext(), 
							errorMessage, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					main.finish();
	            }
			});
		}
	}

	// data requests
	
	public void getMoreHomePosts() {
		// The activity's flag is set here, at once, so the UI sees a load in progress before
		// LowThread starts. LowThread clears it when the load ends.
		doGetMoreHomePosts = true;
		main.gettingHomePosts = true;
	}
	
	public void getPartners() {
		doGetPartners = true;
	}
	
	public void deleteUser() {
		doDeleteUser = true;
	}
	
	public void blockSelectedUser() {
		doBlockSelectedUser = true;
	}
	
	public void kudosSelectedUser() {
		doKudosSelectedUser = true;
	}
	
	public void favoriteSelectedUser() {
		doFavoriteSelectedUser = true;
	}
	
	public void unfavoriteSelectedUser() {
		doUnfavoriteSelectedUser = true;
	}
	
	public void getFavorites() {
		doGetFavorites = true;
	}
	
	/**
	 * Queues the post id only when the comment box has text. The text itself is read later by
	 * addCommentComm, so whatever the box holds at send time is what gets posted.
	 */
	public void addComment(String theId) {
		try {
			if (main.gui.commentsEdit.getText().toString().length() > 0) {
				doAddComment = theId;
			}
		} catch (Exception e) {
		}
	}
	
	public void getNotifications() {
		doGetNotifications = true;
	}
	
	public void addKudo(String theId) {
		// A second call before LowThread's next pass replaces the first id, so only the latest
		// kudo request is sent.
		doAddKudo = theId;
	}
	
	public void removeKudo(String theId) {
		doRemoveKudo = theId;
	}
	
	public void getHomePosts() {
		doGetHomePosts = true;
		main.gettingHomePosts = true;
	}

	
    public void newStatus(String text) {
        statusText = text;
    }
    
    public void getUser(String id) {
  	  // The profile screen opens only after getUserComm succeeds; on failure, LowThread simulates
  	  // a back key press.
  	  getUserID = id;
    }
    
    public void deletePost(String id) {
  	  // LowThread sends the delete on its next pass. The local home list is not touched.
  	  deletePostId = id;
    }
    
    /**
     * Uploads the given bytes as a multipart form with the session fields. If obj.photoURL is
     * longer than 5 characters, it becomes the profile image URL and is loaded into the
     * create-screen picture, sized by gui.getCoord(1080) on both sides. A shorter URL only logs, a
     * null response skips everything, and a response without obj throws and is logged.
     */
    public void setProfilePicture(byte[] image) {
		String solicitation = "UPLOADPROFILEPHOTO";
		String url = baseURL + solicitation;
		String photoURL = "";
		
		try {
			MainActivity.dOut("SENT IMAGE TO SERVER!");
			MultipartEntity multiPart = new MultipartEntity();
			multiPart.addPart("skey", new StringBody(main.skey));
			multiPart.addPart("uid", new StringBody(main.myProfile.id));
			multiPart.addPart("did", new StringBody(main.did));
			
			// add photo here as image
			ByteArrayBody bab = 
					new ByteArrayBody(image, "profile_pic.jpg");
			multiPart.addPart("p",bab);
			
			JSONObject resp = getJSON(url, multiPart);
			if (resp != null) {
				JSONObject obj = resp.getJSONObject("obj");
				photoURL = JSONGet.getString("photoURL", obj);
				
				if (photoURL.length() > 5) {
					main.myProfile.profileImageUrl = photoURL;
					main.myProfileUrl = photoURL;
					main.loader.loadToView(main.myProfileUrl,main.gui.createPic,
							main.gui.getCoord(1080),main.gui.getCoord(1080),
							false,null,0,false);
					MainActivity.dOut("new image URL = " + photoURL);
				} else {
					MainActivity.dOut("purl too short");
				}
			}
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
    }
    
    /**
     * Re-uploads the cached local copy of main.myProfileUrl when it differs from the profile's
     * image URL. If the comparison throws, for example on a null profileImageUrl, the upload still
     * goes ahead. If the loader has no file name for the URL, the upload is skipped.
     */
    public void setProfilePicture() {
		String solicitation = "UPLOADPROFILEPHOTO";
		String url = baseURL + solicitation;
		String photoURL = "";
		
		boolean doImage = true;
		
		try {
			
			if (main.myProfile.profileImageUrl.equals(
					main.myProfileUrl)) {
				doImage = false;
			}
		} catch (Exception e) {
		}
		
		if (doImage) {
			MainActivity.dOut("uploading photo");
			MainActivity.dOut(main.myProfile.profileImageUrl);
			MainActivity.dOut(main.myProfileUrl);
			FileInputStream file = null;
			try {
				String fileName =
						main.loader.getFileName(main.myProfileUrl);
				MainActivity.dOut("filename = " + fileName);
				
				if (!fileName.equals("")) {
					file = main.openFileInput(fileName);
					byte[] image = new byte[file.available()];
					file.read(image);
					file.close();

					MainActivity.dOut("SENT IMAGE TO SERVER!");
					MultipartEntity multiPart = new MultipartEntity();
					multiPart.addPart("skey", new StringBody(main.skey));
					multiPart.addPart("uid", new StringBody(main.myProfile.id));
					multiPart.addPart("did", new StringBody(main.did));
					
					// add photo here as image
					ByteArrayBody bab = 
							new ByteArrayBody(image, "profile_pic.jpg");
					multiPart.addPart("p",bab);
					
					JSONObject resp = getJSON(url, multiPart);
					if (resp != null) {
						JSONObject obj = resp.getJSONObject("obj");
						photoURL = JSONGet.getString("photoURL", obj);
						
						if (photoURL.length() > 5) {
							main.myProfile.profileImageUrl = photoURL;
							main.myProfileUrl = photoURL;
							// Unlike the byte[] form, this reloads the new URL through the loader
							// with the profile's rotation instead of loading it into a view.
							main.loader.load(main.myProfileUrl,main.myProfile.rotation);
							MainActivity.dOut("new image URL = " + photoURL);
						} else {
							MainActivity.dOut("purl too short");
						}
					}
				}
			} catch (Exception e) {
				MainActivity.eOut(e);
			}
		}
    }
    
    public void getFacebookPicture(String uri) {
    	// Hands the URL to MidThread, which downloads it, records it as myProfileUrl and sets
    	// gotUserDetails.
    	getProfileURL = uri;
    }
    
    public void getAroundMe() {
    	doGetAroundMe = true;
    }
    
    public void sendUpdateUser() {
    	updateUserFull = true;
    }
    
    public void selectVenue(int venuePos) {
    	try {
    		// An index outside main.venues, or a null array, throws here and leaves "no_id", so no
    		// check-in is sent.
    		selectedVenueId = main.venues[venuePos].id;
    	} catch (Exception e) {
    		selectedVenueId = "no_id";
    	}
    }
	
	/**
	 * Every form value goes through Java string escaping before URL encoding. Quotes, backslashes,
	 * control characters and non-ASCII characters therefore reach the server as escape sequences;
	 * for example, a"b is sent as a\"b.
	 */
	private class MyNameValuePair extends BasicNameValuePair {

    	public MyNameValuePair(String name, String value) {
			super(name, StringEscapeUtils.escapeJava(value));
		}

	}
	
    @SuppressLint("NewApi")
	public static int getRotation(String filePath) {
    	int degree = 0;
    	if(Build.VERSION.SDK_INT >= 5){
    		try {
    			ExifInterface exif = new ExifInterface(filePath);
    			int orientation =
    					exif.getAttributeInt(
    							ExifInterface.TAG_ORIENTATION, 1);
    			if (orientation == 6) {
    				degree = 90;
    			}
    			else if (orientation == 3) {
    				degree = 180;
    			}
    			else if (orientation == 8) {
    				degree = -90;
    			}
    		}
    		catch (IOException e) {
    		}
    	}
    	return degree;
    }
    
    /**
     * Posts the status text with the location and an optional photo; main.cameraPic takes
     * precedence over the main.selectedPic file. The audience code tc is E when statusToAll is
     * set, otherwise V. On DONE it reloads the first page and shows the lobby; if the server
     * reports anything else, it simulates a back key press.
     */
    private void postStatusComm(String status) {
		String solicitation = "ADDPOST";
		String url = baseURL + solicitation;
		
		try {
			MultipartEntity multiPart = new MultipartEntity();
			multiPart.addPart("skey", new StringBody(main.skey));
			multiPart.addPart("uid", new StringBody(main.myProfile.id));
			if (main.statusToAll) {
				multiPart.addPart("tc", new StringBody("E"));
			} else {
				multiPart.addPart("tc", new StringBody("V"));
			}
			// Only the body is given an explicit UTF-8 charset; the other parts use the default
			// charset of the one-argument StringBody.
			multiPart.addPart("b", new StringBody(status, java.nio.charset.Charset.forName("UTF-8")));
			multiPart.addPart("lat", new StringBody(main.lat));
			multiPart.addPart("lon", new StringBody(main.lon));
			multiPart.addPart("did", new StringBody(main.did));
			MainActivity.dOut("checking file");
			ByteArrayBody bab = null;
			if (main.cameraPic != null) {
				BitmapFactory.Options options =
						new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactoryInstrumentation.decodeByteArray(main.cameraPic,0,main.cameraPic.length,options);
				int division = 1;
				int width1 = options.outWidth;
				int height1 = options.outHeight;
				// Halves both sides until the pixel count is at most 2,000,000, doubling
				// inSampleSize each time. For 4000x3000 (12 M): 2000x1500 (3 M) is still too
				// large, 1000x750 is not, so the sample size is 4.
				while ((width1*height1) > 2000000) {
					width1 /= 2;
					height1 /= 2;
					division *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = division;
				Bitmap tmp0 = BitmapFactoryInstrumentation.decodeByteArray(main.cameraPic,0,main.cameraPic.length,options);
				// cameraRotation is in degrees and produces a rotated copy of the decoded bitmap.
				if (main.cameraRotation != 0) {
					Matrix matrix = new Matrix();
			        matrix.setRotate(main.cameraRotation);
			        tmp0 = Bitmap.createBitmap(
			        		tmp0, 0, 0, 
			        		tmp0.getWidth(), tmp0.getHeight(), matrix, false);
				}
	            ByteArrayOutputStream os = new ByteArrayOutputStream();
	            // What is uploaded is this JPEG at quality 50, not the original bytes.
	            tmp0.compress(Bitmap.CompressFormat.JPEG, 50, os);    
	            byte[] array = os.toByteArray();
				bab = new ByteArrayBody(array, "profile_pic.jpg");
				multiPart.addPart("p", bab);
			} else if (!main.selectedPic.equals("")) {
				BitmapFactory.Options options =
						new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Rotation for a picked file comes from its EXIF orientation, read before
				// decoding.
				int rotation = getRotation(main.selectedPic);
				BitmapFactoryInstrumentation.decodeFile(main.selectedPic,options);
				int division = 1;
				int width1 = options.outWidth;
				int height1 = options.outHeight;
				while ((width1*height1) > 2000000) {
					width1 /= 2;
					height1 /= 2;
					division *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = division;
				Bitmap tmp = BitmapFactoryInstrumentation.decodeFile(main.selectedPic,options);
		        if (rotation != 0) {
			        Matrix matrix = new Matrix();
			        matrix.setRotate(rotation);
			        tmp = Bitmap.createBitmap(
			        		tmp, 0, 0, 
			        		tmp.getWidth(), tmp.getHeight(), matrix, false);
		        }
	            ByteArrayOutputStream os = new ByteArrayOutputStream();
	            tmp.compress(Bitmap.CompressFormat.JPEG, 50, os);    
	            byte[] array = os.toByteArray();
				bab = new ByteArrayBody(array, "profile_pic.jpg");
				multiPart.addPart("p", bab);
			}
			MainActivity.dOut("added multipart");
			
			JSONObject resp = getJSON(url, multiPart);
			
			String status1 = JSONGet.getString("status", resp);
			// Only DONE leads to the lobby; any other status, including an empty one, sends the UI
			// back.
			if (status1.equals("DONE")) {
    			if (getHomePostsComm("0")) {
					main.runOnUiThread(new Runnable() {
						@Override
			            public void run() {
			            	main.gui.showLobby();
			            }
					});
    			} else {
    				main.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			            }
					});
    			}
			} else {
				main.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		            }
				});
			}
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
    }
    
    /**
     * Sends a K tag for the given post with empty b and pid. On DONE, the returned post replaces
     * matching entries in main.homePosts and main.singlePost, and both views are redrawn on the UI
     * thread.
     */
    private void addKudoComm(String id) {
		String solicitation = "TAGPOST";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair(
            			"upid", id));
	        nameValuePairs.add(new MyNameValuePair("ttc", "K"));
	        nameValuePairs.add(new MyNameValuePair("b", ""));
	        nameValuePairs.add(new MyNameValuePair("pid", ""));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("TAGPOST request: " + nameValuePairs.toString());
            
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				JSONObject obj = resp.getJSONObject("obj");
				JSONObject pwt = obj.getJSONObject("postWithTags");
    			Post tmpPost = new Post(pwt);
    			// Replaces every home post with the returned post's id, so the list shows the new
    			// tag; the single post view too when it shows that post.
    			for (int cnt = 0;cnt < main.homePosts.length;cnt++) {
    				if (tmpPost.id.equals(main.homePosts[cnt].id)) {
    					main.homePosts[cnt] = tmpPost;
    				}
    			}
    			if (main.singlePost != null && tmpPost.id.equals(main.singlePost.id)) {
    				main.singlePost = tmpPost;
    			}
    			
    			main.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		main.gui.updateHomePosts();
		            		// This is a reference comparison, so the single-post view redraws only
		            		// when it was replaced above and still holds that same object.
		            		if (main.singlePost == tmpPost) main.gui.updateSinglePost();
		            	} catch (Exception e) {
		            	}
		            }
				});
			}
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}
    
    /**
     * Tags main.selectedUser. On DONE, the returned tag_id is stored in that profile's kudosTagId;
     * any other status leaves it unchanged.
     */
    private void kudosSelectedUserComm() {
		String solicitation = "TAGUSER";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair(
            			"tuid", main.selectedUser.id));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("TAGUSER request: " + nameValuePairs.toString());
            
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				JSONObject obj = resp.getJSONObject("obj");
    			main.selectedUser.kudosTagId =
    					JSONGet.getInt("tag_id", obj);
				MainActivity.dOut("tag id = " + 
    					main.selectedUser.kudosTagId);

    		}
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}
    
    /**
     * The response is not checked, and nothing on main changes.
     */
    private void favoriteSelectedUserComm() {
		String solicitation = "FAVORITEUSER";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair(
            			"tuid", main.selectedUser.id));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("FAVORITEUSER request: " + nameValuePairs.toString());
			getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}
    
    /**
     * Like favoriteSelectedUserComm: the response is ignored, and nothing local changes.
     */
    private void unfavoriteSelectedUserComm() {
		String solicitation = "UNFAVORITEUSER";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair(
            			"tuid", main.selectedUser.id));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("UNFAVORITEUSER request: " + nameValuePairs.toString());
			
			getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}
    
    /**
     * Sends the block, then sets the home-posts request flag. LowThread checks that flag later in
     * this same pass, because the home-posts check comes after the block check in its loop. The
     * toast appears whatever the server answered.
     */
    private void blockSelectedUserComm() {
		String solicitation = "BLOCKUSER";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair(
            			"tuid", main.selectedUser.id));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("BLOCKUSER request: " + nameValuePairs.toString());
			
			getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			getHomePosts();
			// A toast needs a Looper thread: it is shown from the UI thread.
			main.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
    		Toast toast = Toast.makeText(
    				main.getApplicationContext(),
    				"User was added to your blocklist.", 
    				Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
	            }
			});
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}

    /**
     * Finishes the activity once getJSON returns, even when it returns null. Only an exception
     * while building the request keeps the app open.
     */
    private void deleteUserComm() {
		String solicitation = "DELETEUSER";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("DELETEUSER request: " + nameValuePairs.toString());
			
			getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			main.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	main.finish();
	            }
			});

		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}

    /**
     * Sends a C tag whose body is read from the comment box at send time. On DONE, the returned
     * post replaces matching home posts; then the box is cleared and the home footer tab is
     * clicked so the list shows again.
     */
    private void addCommentComm(String id) {
		String solicitation = "TAGPOST";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair(
            			"upid", id));
	        nameValuePairs.add(new MyNameValuePair("ttc", "C"));
	        nameValuePairs.add(new MyNameValuePair(
	        		"b", main.gui.commentsEdit.getText().toString()));
	        nameValuePairs.add(new MyNameValuePair("pid", ""));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("TAGPOST request: " + nameValuePairs.toString());
            
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				JSONObject obj = resp.getJSONObject("obj");
				JSONObject pwt = obj.getJSONObject("postWithTags");
    			Post tmpPost = new Post(pwt);
    			for (int cnt = 0;cnt < main.homePosts.length;cnt++) {
    				if (tmpPost.id.equals(main.homePosts[cnt].id)) {
    					main.homePosts[cnt] = tmpPost;
    				}
    			}
    			
    			main.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		main.gui.commentsEdit.setText("");
		            		main.gui.lobbyFooterHome.performClick();
		            	} catch (Exception e) {
		            	}
		            }
				});
			}
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}

    /**
     * tid is the id of a tag, not of a post. The outcome is only logged.
     */
    private void removeKudoComm(String id) {
		String solicitation = "DELETETAG";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair(
            			"tid", id));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("DELETETAG request: " + nameValuePairs.toString());
            
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				MainActivity.dOut("Tag deleted successfuly!");
			} else {
				MainActivity.dOut("Tag delete failed!");
			}
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}
    
    /**
     * The outcome is only logged; main.homePosts keeps the deleted post until the next reload.
     */
    private void deletePostComm(String id) {
		String solicitation = "DELETEPOST";
		String url = baseURL + solicitation;
		
		try {
	        List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        nameValuePairs.add(new MyNameValuePair(
	        			"uid", main.myProfile.id));
	        nameValuePairs.add(new MyNameValuePair(
            			"upid", id));
	        nameValuePairs.add(new MyNameValuePair("did", main.did));
    		
        	MainActivity.dOut("DELETEPOST request: " + nameValuePairs.toString());
            
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				MainActivity.dOut("Post deleted successfuly!");
			} else {
				MainActivity.dOut("Post delete failed!");
			}
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}
    
    // fetches partner profiles for message threads that don't have one yet.
    private void getPartnersComm() {
    	// Sends one GETUSERPROFILE request for each thread that has no partner yet, in order. An
    	// exception for any thread, such as a DONE response without obj.userProfile, ends the
    	// whole loop, so the threads after it stay unset until the next getPartners call.
    	try {
    		for (int cnt = 0;cnt < main.msgThreads.length;cnt++) {
    			if (!main.msgThreads[cnt].isPartnerSet) {
    				String sol = "GETUSERPROFILE";
    				String id = main.msgThreads[cnt].partnerId;
    				MainActivity.dOut("partnerid converted to: " + id);

    				String url = baseURL + sol;
    				List<NameValuePair> nameValuePairs = 
    		        		new ArrayList<NameValuePair>();
            		nameValuePairs.add(new MyNameValuePair(
            				"skey", main.skey));
            		nameValuePairs.add(new MyNameValuePair(
                			"did", main.did));
                	nameValuePairs.add(new MyNameValuePair(
                			"uid", main.myProfile.id));
                	nameValuePairs.add(new MyNameValuePair(
                			"tuid", id));

    				JSONObject resp = getJSON(url, 
    						new UrlEncodedFormEntity(nameValuePairs));
    				String status = JSONGet.getString("status", resp);
    				if (status.equals("DONE")) {
    					MainActivity.dOut("status was done");
    					JSONObject obj = resp.getJSONObject("obj");
    	    			JSONObject userprofile =
    	    					obj.getJSONObject("userProfile");
    	    			UserProfile tmpUser = new UserProfile();
    	    			tmpUser.parse(userprofile);
    	    			main.msgThreads[cnt].setPartner(tmpUser);
    				}
        		}
    		}  		
    	} catch (Exception e) {
    		MainActivity.eOut(e);
    	}
    }
    
    /**
     * On DONE, replaces main.selectedUser, opens the profile screen and returns. Every other
     * outcome falls through to a simulated back key press, which leaves the screen that was
     * waiting for the profile.
     */
    private void getUserComm(String id) {
    	try {
    		String sol = "GETUSERPROFILE";
    		String url = baseURL + sol;
    		
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
    		nameValuePairs.add(new MyNameValuePair(
    				"skey", main.skey));
    		nameValuePairs.add(new MyNameValuePair(
        			"did", main.did));
        	nameValuePairs.add(new MyNameValuePair(
        			"uid", main.myProfile.id));
        	nameValuePairs.add(new MyNameValuePair(
        			"tuid", id));

        	MainActivity.dOut("GETUSERPROFILE request: " + nameValuePairs.toString());
			
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				MainActivity.dOut("status was done");
				JSONObject obj = resp.getJSONObject("obj");
				JSONObject userprofile =
						obj.getJSONObject("userProfile");
    			main.selectedUser = new UserProfile();
    			main.selectedUser.parse(userprofile);
				MainActivity.dOut("we parsed the new user profile");
				main.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		main.gui.showUserProfile();
		            	} catch (Exception e) {
		            	}
		            }
				});
				return;
			}
			MainActivity.dOut("status wasnt done!");
    	} catch (Exception e) {
    		MainActivity.eOut(e);
    	}
		main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
            		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            	} catch (Exception e) {
            	}
            }
		});
	}
    
    /**
     * Replaces main.singlePost and redraws it with its back control shown. Returns true on DONE,
     * though the only caller ignores the result. Exceptions are swallowed without logging.
     */
    private boolean getPostWithTagsComm(String id) {
		boolean retVal = false;
		try {
    		String sol = "GETPOSTWITHTAGS";
    		String url = baseURL + sol;
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
    		nameValuePairs.add(new MyNameValuePair(
    				"skey", main.skey));
        	nameValuePairs.add(new MyNameValuePair(
        			"uid", main.myProfile.id));
        	nameValuePairs.add(new MyNameValuePair(
        			"did", main.did));
        	nameValuePairs.add(new MyNameValuePair(
        			"upid", id));

        	MainActivity.dOut("GETPOSTWITHTAGS request: " + nameValuePairs.toString());
			
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			if (resp == null) {
				return false;
			}
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				JSONObject obj = resp.getJSONObject("obj");
    			JSONObject post =
    					obj.getJSONObject("postWithTags");
    			main.singlePost = new Post(post);
    			retVal = true;
    			main.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		main.gui.updateSinglePost();
		            		main.gui.singlePostBack.setVisibility(View.VISIBLE);
		            	} catch (Exception e) {
		            	}
		            }
				});
			}
    	} catch (Exception e) {
    	}
		return retVal;
    }
    
    /**
     * Fills main.nearbyUsers from obj.appUserList, filtered by main.nearbyFilter. A count of 0 or
     * below gives an empty array without reading items; with a positive count, the array length
     * follows items, not count. Returns true only for DONE.
     */
    private boolean getAroundMeComm() {
		boolean success = false;
		try {
    		String sol = "GETNEARBYUSERS";
    		String url = baseURL + sol;
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
    		nameValuePairs.add(new MyNameValuePair(
    				"skey", main.skey));
        	nameValuePairs.add(new MyNameValuePair(
        			"uid", main.myProfile.id));
        	nameValuePairs.add(new MyNameValuePair(
        			"did", main.did));
        	nameValuePairs.add(new MyNameValuePair(
        			"pfc", main.nearbyFilter));

        	MainActivity.dOut("GETNEARBYUSERS request: " + nameValuePairs.toString());
			
			JSONObject resp = getJSON(url,
					new UrlEncodedFormEntity(nameValuePairs));
			
			if (resp == null) {
				return false;
			}
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				JSONObject obj = resp.getJSONObject("obj");
    			JSONObject userlist =
    					obj.getJSONObject("appUserList");
    			int count = JSONGet.getInt("count", userlist);
    			if (count > 0) {
        			JSONArray jsonArray = 
        					userlist.getJSONArray("items");
        			main.nearbyUsers = 
        					new UserProfile[jsonArray.length()];
        			for (int cnt = 0;
        					cnt < jsonArray.length();cnt++) {
        				main.nearbyUsers[cnt] = 
        						new UserProfile();
        				main.nearbyUsers[cnt].parse(
        						jsonArray.getJSONObject(cnt));
        			}
    			} else {
    				main.nearbyUsers =
    						new UserProfile[0];
    			}
    			success = true;
    		}
    	} catch (Exception e) {
    		MainActivity.eOut(e);
    	}
		return success;
	}
    
    /**
     * Same as getAroundMeComm, but reads obj.appUserFavoriteList into main.favoriteUsers and sends
     * no filter.
     */
    private boolean getFavoritesComm() {
		boolean success = false;
		try {
    		String sol = "GETFAVORITEUSERS";
    		String url = baseURL + sol;
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
    		nameValuePairs.add(new MyNameValuePair(
    				"skey", main.skey));
        	nameValuePairs.add(new MyNameValuePair(
        			"uid", main.myProfile.id));
        	nameValuePairs.add(new MyNameValuePair(
        			"did", main.did));

        	MainActivity.dOut("GETFAVORITEUSERS request: " + nameValuePairs.toString());
			
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			if (resp == null) {
				return false;
			}
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				JSONObject obj = resp.getJSONObject("obj");
    			JSONObject userlist =
    					obj.getJSONObject("appUserFavoriteList");
    			int count = JSONGet.getInt("count", userlist);
    			if (count > 0) {
        			JSONArray jsonArray = 
        					userlist.getJSONArray("items");
        			main.favoriteUsers = 
        					new UserProfile[jsonArray.length()];
        			for (int cnt = 0;
        					cnt < jsonArray.length();cnt++) {
        				main.favoriteUsers[cnt] = 
        						new UserProfile();
        				main.favoriteUsers[cnt].parse(
        						jsonArray.getJSONObject(cnt));
        			}
    			} else {
    				main.favoriteUsers =
    						new UserProfile[0];
    			}
    			success = true;
    		}
    	} catch (Exception e) {
    		MainActivity.eOut(e);
    	}
		return success;
	}
    
    public void getVenueList() {
    	// LowThread shows the venue chooser or the no-results screen, but only if the search
    	// layout is still visible when the request ends.
    	doGetVenue = true;
    }
    
    /**
     * Fetches one page of posts and refreshes the notification badge. A lastPostId of "0" replaces
     * main.homePosts; any other id appends the page, so 20 posts plus a page of 10 gives 30.
     * Filter U asks for posts by main.lobbyUser; other filters ask for nearby posts by lat and
     * lon. A null response empties homePosts and returns false.
     */
    private boolean getHomePostsComm(String lastPostId) {
		boolean success = false;
		try {
    		String sol = "GETHOMEPOSTS";
    		String url = baseURL + sol;
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
    		
    		if (main.lobbyFilter.equals("U")) {
    			sol = "GETUSERPOSTS";
    			url = baseURL + sol;
				nameValuePairs = 
		        		new ArrayList<NameValuePair>();
        		nameValuePairs.add(new MyNameValuePair(
        				"skey", main.skey));
            	nameValuePairs.add(new MyNameValuePair(
            			"uid", main.myProfile.id));
            	nameValuePairs.add(new MyNameValuePair(
            			"tuid", main.lobbyUser));
            	nameValuePairs.add(new MyNameValuePair(
            			"lpid", lastPostId));
            	nameValuePairs.add(new MyNameValuePair(
            			"did", main.did));

            	MainActivity.dOut("GETUSERPOSTS request: " + nameValuePairs.toString());
    		} else {
    			nameValuePairs = 
		        		new ArrayList<NameValuePair>();
    			nameValuePairs.add(new MyNameValuePair(
            			"skey", main.skey));
            	nameValuePairs.add(new MyNameValuePair(
            			"uid", main.myProfile.id));
            	nameValuePairs.add(new MyNameValuePair(
            			"pfc", main.lobbyFilter));
            	nameValuePairs.add(new MyNameValuePair(
            			"lpid", lastPostId));
            	nameValuePairs.add(new MyNameValuePair(
            			"lat", main.lat));
            	nameValuePairs.add(new MyNameValuePair(
            			"lon", main.lon));
            	nameValuePairs.add(new MyNameValuePair(
            			"did", main.did));

            	MainActivity.dOut("GETHOMEPOSTS request: " + nameValuePairs.toString());
    		}
    		
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			if (resp == null) {
				main.homePosts = new Post[0];
				return false;
			}
			
			try {
				String status = JSONGet.getString("status", resp);
				if (status.equals("DONE")) {
					// success is set before parsing, so a parse error later still returns true,
					// with homePosts emptied by the inner catch.
					success = true;
					
	    			JSONObject obj =
	    					resp.getJSONObject("obj");
	    			
	    			// The old count is saved before it is overwritten so the UI thread can compare
	    			// the two. The runnable reads both fields later, when it runs.
	    			prevNotificationsCount = notificationsCount;
	    			notificationsCount = 
	    					obj.getInt("notificationsCount");
	    			
	    			main.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	try {
			        			// Plays the sound only on an increase and only when not muted; 3
			        			// then 5 plays it, 5 then 5 does not. Each sound gets its own
			        			// MediaPlayer.
			        			if (notificationsCount > prevNotificationsCount &&
			        				!main.muteNotifications) {
			        				MediaPlayer mPlayer1 = 
			        				        MediaPlayer.create(main,
			        				        		R.raw.notification);
			        				// Each sound has its own player, released once it has played.
			        				mPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			        					@Override
			        					public void onCompletion(MediaPlayer mp) {
			        						mp.release();
			        					}
			        				});
			        				mPlayer1.start();
			        			}
			            	} catch (Exception e) {
			            	}	
			            	
			            	try {
				    			// The badge shows the count when it is above zero and is hidden
				    			// otherwise.
				    			if (notificationsCount > 0) {
			            			main.gui.notificationCount.setText(
			            					Integer.toString(notificationsCount));
			            			main.gui.notificationCount.setGravity(Gravity.CENTER);
			            			main.gui.notificationCount.setVisibility(View.VISIBLE);
				    			} else {
				        			main.gui.notificationCount.setVisibility(View.GONE);
				    			}
			            	} catch (Exception e) {
			            	}
			            }
					});
	    			
	    			JSONArray rposts =
	    					obj.getJSONArray("postsWithTags");
	    			if (lastPostId.equals("0")) {
	    				main.homePosts = 
	    						new Post[rposts.length()];
	    				for (int cnt = 0;cnt < rposts.length();cnt++) {
	    					main.homePosts[cnt] = new Post(
	    							rposts.getJSONObject(cnt));
	    				}
	    			} else {
	    				// Appending copies the old array into a new one of the combined length,
	    				// then adds the parsed page after the old posts.
	    				Post[] tmpPosts = main.homePosts;
	    				main.homePosts = new Post[
	    						tmpPosts.length + rposts.length()];
	    				for (int cnt = 0;cnt < tmpPosts.length;cnt++) {
	    					main.homePosts[cnt] = tmpPosts[cnt];
	    				}
	    				for (int cnt = 0;cnt < rposts.length();cnt++) {
	    					main.homePosts[cnt + tmpPosts.length] = new Post(
	    							rposts.getJSONObject(cnt));
	    				}
	    			}
	    			// lastPostNumber records the page size only for lobby filters other than U.
	    			// LowThread uses it to decide whether to redraw after loading more posts.
	    			if (!main.lobbyFilter.equals("U")) {
	    				main.lastPostNumber = rposts.length();
	    			}
				}
			} catch (Exception e) {
				main.homePosts = new Post[0];
    			MainActivity.eOut(e);
			}
    	} catch (Exception e) {
			try {
				main.homePosts = new Post[0];
			} catch (Exception e1) {
			}
    		MainActivity.eOut(e);
    		success = false;
    	}
		return success;
    }
    
    /**
     * A null response or a parse error leaves main.notifications as an empty array; a status other
     * than DONE leaves it unchanged.
     */
    private void getNotificationsComm() {
		try {
    		String sol = "GETNOTIFICATIONS";
    		String url = baseURL + sol;
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
    		nameValuePairs.add(new MyNameValuePair(
    				"skey", main.skey));
        	nameValuePairs.add(new MyNameValuePair(
        			"uid", main.myProfile.id));
        	nameValuePairs.add(new MyNameValuePair(
        			"lnid", "0"));
        	nameValuePairs.add(new MyNameValuePair(
        			"did", main.did));

        	MainActivity.dOut("GETNOTIFICATIONS request: " + nameValuePairs.toString());
			
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			if (resp == null) {
				main.notifications = new Notification[0];
				return;
			}
			
			try {
				String status = JSONGet.getString("status", resp);
				if (status.equals("DONE")) {
	    			JSONArray jsonArray = 
	    					resp.getJSONObject("obj").getJSONObject(
	    							"notifications").getJSONArray("items");
	    			main.notifications = 
	    					new Notification[jsonArray.length()];
	    			for (int cnt = 0;
	    					cnt < jsonArray.length();cnt++) {
	    				main.notifications[cnt] = 
	    						new Notification(
	    								jsonArray.getJSONObject(cnt));
	    			}
				}
			} catch (Exception e) {
				main.notifications = new Notification[0];
    			MainActivity.eOut(e);
			}
    	} catch (Exception e) {
    		main.notifications = new Notification[0];
    		MainActivity.eOut(e);
    	}
    }
    
    private boolean selectVenueComm(String venueId) {
    	boolean success = false;
    	try {
			int latCnt = 0;
		    // Waits in 100 ms steps until both main.lat and main.lon differ from "0", toasting a
		    // no-signal hint every 300 steps (about 30 s). There is no limit, so LowThread stays
		    // here until a location arrives.
		    while (main.lat.equals("0") || main.lon.equals("0")) {
		    	latCnt++;
		    	if (latCnt == 300) {
		    		latCnt = 0;
		    		try {
		    			main.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	Toast toast = Toast.makeText(main.getApplicationContext(), 
				            			"No GPS signal found. Try going outside.", Toast.LENGTH_LONG);
						    	toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
				            }
						});
		    		} catch (Exception e1) {
		    			continue;
		    		}
		    	}
		    	try {
		    		Thread.sleep(100);
		    	} catch (Exception e) {
		    	}
		    }
    		
    		// Sends the check-in with the current coordinates. Returns true only for DONE; a null
    		// response returns false.
    		String sol = "APPUSERVENUECHECKIN";
    		String url = baseURL + sol;
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
    		nameValuePairs.add(new MyNameValuePair(
    				"skey", main.skey));
        	nameValuePairs.add(new MyNameValuePair(
        			"uid", main.myProfile.id));
        	nameValuePairs.add(new MyNameValuePair(
        			"vid", venueId));
        	nameValuePairs.add(new MyNameValuePair(
        			"did", main.did));
        	nameValuePairs.add(new MyNameValuePair(
        			"lat", main.lat));
        	nameValuePairs.add(new MyNameValuePair(
        			"lon", main.lon));

        	MainActivity.dOut("APPUSERVENUECHECKIN request: " + nameValuePairs.toString());
			
			JSONObject resp = getJSON(url,
					new UrlEncodedFormEntity(nameValuePairs));
			
			if (resp == null) {
				return false;
			}
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				success = true;
			}
    	} catch (Exception e) {
    		MainActivity.eOut(e);
    	}
    	return success;
    }
    
    /**
     * Uses the same location wait as selectVenueComm, then loads main.venues. Unlike the user
     * lists, success also needs a positive count: a count of 0 gives an empty venue array and
     * false, which makes LowThread show the no-results search screen.
     */
    private boolean getVenueListComm() {
    	boolean success = false;
    	try {
			int latCnt = 0;
		    while (main.lat.equals("0") || main.lon.equals("0")) {
		    	latCnt++;
		    	if (latCnt == 300) {
		    		latCnt = 0;
		    		try {
		    			main.runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	Toast toast = Toast.makeText(main.getApplicationContext(), 
				            			"No GPS signal found. Try going outside.", Toast.LENGTH_LONG);
						    	toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
				            }
						});
		    		} catch (Exception e1) {
		    			continue;
		    		}
		    	}
		    	try {
		    		Thread.sleep(100);
		    	} catch (Exception e) {
		    	}
		    }
    		
    		String sol = "GETVENUELIST";
    		String url = baseURL + sol;
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
        	nameValuePairs.add(new MyNameValuePair(
        			"did", main.did));
        	nameValuePairs.add(new MyNameValuePair(
        			"skey", main.skey));
        	nameValuePairs.add(new MyNameValuePair(
        			"uid", main.myProfile.id));
        	nameValuePairs.add(new MyNameValuePair(
        			"lat", main.lat));
        	nameValuePairs.add(new MyNameValuePair(
        			"lon", main.lon));

        	MainActivity.dOut("GETVENUELIST request: " + nameValuePairs.toString());
			
			JSONObject resp = getJSON(url, 
					new UrlEncodedFormEntity(nameValuePairs));
			
			String status = JSONGet.getString("status", resp);
			if (status.equals("DONE")) {
				JSONObject obj = resp.getJSONObject("obj");
    			JSONObject venues =
    					obj.getJSONObject("venues");
    			// Here count arrives as a string. strToInt turns a missing, empty or non-numeric
    			// value into 0, so "12" gives 12 and "abc" gives 0.
    			int count = strToInt(JSONGet.getString("count", venues));
    			if (count > 0) {
        			JSONArray venuesa = 
        					venues.getJSONArray("items");
        			main.venues = 
        					new Venue[venuesa.length()];
        			for (int cnt = 0;
        					cnt < main.venues.length;cnt++) {
        				main.venues[cnt] = 
        						new Venue(venuesa.getJSONObject(cnt));
        			}
        			success = true;
    			} else {
    				main.venues =
    						new Venue[0];
    			}
    		}
    	} catch (Exception e) {
    		MainActivity.eOut(e);
    	}
    	return success;
    }
    
    /**
     * Parses a decimal int. Returns 0 for null, empty or unparsable input, such as "3.5" or a
     * value outside int range.
     */
    private int strToInt(String input) {
    	int retVal = 0;
    	if (input != null && input.length() > 0) {
    		try {
    			retVal = Integer.parseInt(input);
    		} catch (Exception e) {
    		}
    	}
		return retVal;
	}

	/**
	 * Sends the external account fields, with "" for any that are null. With getServerData it also
	 * sends uid and the editable profile fields, with utc F; without it, only a different utc
	 * code. On DONE it reparses main.myProfile, reloads messages, requests the picture, connects
	 * chat and re-uploads the picture if it changed. Otherwise msg goes into errorMessage.
	 */
	private boolean updateUserComm(boolean getServerData) {
		boolean success = false;
    	String solicitation = "UPDATEUSERPROFILE";
    	String url = baseURL + solicitation;
    	
    	try {
	    	List<NameValuePair> nameValuePairs = 
	    			new ArrayList<NameValuePair>();
	    	MainActivity.dOut("Sending device id = " + main.did);
	    	nameValuePairs.add(new MyNameValuePair(
	    			"did", main.did));
	    	nameValuePairs.add(new MyNameValuePair(
	    			"skey", main.skey));
	    	// Null account fields are sent as empty strings; type and token are passed through as
	    	// they are.
	    	if (main.thisUser.id == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"uxid", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"uxid", main.thisUser.id));
	    	}
	    	nameValuePairs.add(new MyNameValuePair(
	    			"uxtc", main.thisUser.type));
	    	nameValuePairs.add(new MyNameValuePair(
	    			"uxat", main.thisUser.token));
	    	if (main.thisUser.firstName == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"fn", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"fn", main.thisUser.firstName));
	    	}
	    	if (main.thisUser.lastName == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"ln", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"ln", main.thisUser.lastName));
	    	}
	    	if (main.thisUser.email == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"e", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"e", main.thisUser.email));
	    	}
	    	if (main.thisUser.birthday == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"ubd", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"ubd", main.thisUser.birthday));
	    	}
	    	nameValuePairs.add(new MyNameValuePair(
	    			"uo","")); // occupation
	    	nameValuePairs.add(new MyNameValuePair(
	    			"g","")); // gender
	    	if (getServerData) {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"uid", main.myProfile.id));	    	
		    	
		    	nameValuePairs.add(new MyNameValuePair(
		    			"dntc", main.myProfile.displayNameType));
		    	
		    	nameValuePairs.add(new MyNameValuePair(
		    			"udesc", main.myProfile.description));
		    	
		    	nameValuePairs.add(new MyNameValuePair(
		    			"pcd", main.myProfile.purpose));

			    nameValuePairs.add(new MyNameValuePair(
		    			"nc", "N"));
			    
			    nameValuePairs.add(new MyNameValuePair(
		    			"atc", main.myProfile.acceptedTermsConditionsVersion));
			    
			    nameValuePairs.add(new MyNameValuePair(
		    			"utc", "F"));
	    	} else {
			    nameValuePairs.add(new MyNameValuePair(
		    			"utc", "FBONLY"));
	    	}
	    	
	    	MainActivity.dOut("request = " + nameValuePairs.toString());
	    	
	    	JSONObject resp = getJSON(url,
	    		new UrlEncodedFormEntity(nameValuePairs));
	    	
			String status = JSONGet.getString("status", resp);
			String msg = JSONGet.getString("msg", resp);
			if (status.equals("DONE")) {
				// load UserProfile from server data
    			JSONObject userprofile =
    					resp.getJSONObject("obj").getJSONObject("userProfile");
    			main.myProfile.parse(userprofile);
    			main.loadAllMessages();
    			
    			// The picture is requested only for a URL longer than 5 characters that ends in
    			// .jpg in any case; .../me.JPG qualifies, .../me.png does not.
    			if (main.myProfile.profileImageUrl.length() > 5 &&
    				main.myProfile.profileImageUrl.toLowerCase().endsWith(".jpg")) {
    				getFacebookPicture(main.myProfile.profileImageUrl);
    			}
    			
    			// Chat is connected before the picture upload. connectToIm does nothing once a
    			// connection object exists.
    			connectToIm();
    			
    			setProfilePicture();
    			success = true;
			} else {
	    		errorMessage = msg;
			}
		} catch (Exception e) {
    		MainActivity.dOut("Communication: general exception.");
		}
		return success;
	}
	
	/**
	 * Sends the same account fields as updateUserComm, plus the stored occupation and gender,
	 * without utc or profile fields. On DONE it runs the same profile, message, picture, chat and
	 * upload steps; otherwise msg goes into errorMessage. Exceptions are swallowed.
	 */
	private boolean loginExternalUserComm() {
		boolean success = false;
    	String solicitation = "LOGINEXTERNALUSER";
    	String url = baseURL + solicitation;
    	
    	try {
    		MainActivity.dOut("Starting loginExternalUserComm");
	    	List<NameValuePair> nameValuePairs = 
	    			new ArrayList<NameValuePair>();
	    	MainActivity.dOut("Sending device id = " + main.did);
	    	nameValuePairs.add(new MyNameValuePair(
	    			"did", main.did));
	    	nameValuePairs.add(new MyNameValuePair(
	    			"skey", main.skey));
	    	if (main.thisUser.id == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"uxid", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"uxid", main.thisUser.id));
	    	}
	    	nameValuePairs.add(new MyNameValuePair(
	    			"uxtc", main.thisUser.type));
	    	nameValuePairs.add(new MyNameValuePair(
	    			"uxat", main.thisUser.token));
	    	if (main.thisUser.firstName == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"fn", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"fn", main.thisUser.firstName));
	    	}
	    	if (main.thisUser.lastName == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"ln", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"ln", main.thisUser.lastName));
	    	}
	    	if (main.thisUser.email == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"e", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"e", main.thisUser.email));
	    	}
	    	if (main.thisUser.birthday == null) {
		    	nameValuePairs.add(new MyNameValuePair(
			    			"ubd", ""));
	    	} else {
		    	nameValuePairs.add(new MyNameValuePair(
		    			"ubd", main.thisUser.birthday));
	    	}
	    	nameValuePairs.add(new MyNameValuePair(
	    			"uo", main.thisUser.occupation)); // occupation
	    	nameValuePairs.add(new MyNameValuePair(
	    			"g", main.thisUser.gender)); // gender
	    	
	    	MainActivity.dOut("service = " + url);
	    	MainActivity.dOut("request = " + nameValuePairs.toString());
	    	
	    	JSONObject resp = getJSON(url,
	    		new UrlEncodedFormEntity(nameValuePairs));
	    	String status = JSONGet.getString("status", resp);
	    	String msg = JSONGet.getString("msg", resp);
	    	if (status.equals("DONE")) {
    			JSONObject userprofile =
    					resp.getJSONObject("obj").getJSONObject("userProfile");
    			main.myProfile.parse(userprofile);
    			main.loadAllMessages();
    			
    			if (main.myProfile.profileImageUrl.length() > 5 &&
    				main.myProfile.profileImageUrl.toLowerCase().endsWith(".jpg")) {
    				getFacebookPicture(main.myProfile.profileImageUrl);
    			}
    			
    			connectToIm();
    			
    			setProfilePicture();
    			success = true;
			} else {
	    		errorMessage = msg;
			}
		} catch (Exception e) {
		}
		return success;
	}

	// for backend initialization and login
    private boolean initDevice() {
		// Registers the device: sends the OS name and SDK level, plus the stored did and skey only
		// when both are non-empty, so a fresh install gets new ones. On DONE, the returned ids
		// replace main.did and main.skey before the profile is parsed. It connects chat but does
		// not re-upload the picture.
		boolean success = false;
		String solicitation = "INITDEVICE";
		String url = baseURL + solicitation;
		
		try {
			// The SDK level is sent as the string form of the API number.
			String osVer = android.os.Build.VERSION.SDK;
			
			List<NameValuePair> nameValuePairs = 
	        		new ArrayList<NameValuePair>();
	        nameValuePairs.add(new MyNameValuePair("dxos", "Android"));
	        nameValuePairs.add(new MyNameValuePair("dxv", osVer));
	        nameValuePairs.add(new MyNameValuePair("htv", "0.0.4"));
	        if (main.did.equals("") || main.skey.equals("")) {
	        	MainActivity.dOut("did or skey was 0");
	        } else {
	        	MainActivity.dOut("sent did and skey to server");
	        	nameValuePairs.add(new MyNameValuePair("did", main.did));
	        	nameValuePairs.add(new MyNameValuePair("skey", main.skey));
	        }
	        MainActivity.dOut("request = " + nameValuePairs.toString());
	        
	        JSONObject resp = getJSON(url,
	        		new UrlEncodedFormEntity(nameValuePairs));
			if (resp != null) {
				MainActivity.dOut("response wasn't null");
				String status = JSONGet.getString("status", resp);
				String msg = JSONGet.getString("msg", resp);
				if (status.equals("DONE")) {
					MainActivity.dOut("status was done");
					JSONObject obj = resp.getJSONObject("obj");
	    			JSONObject dprof =
	    					obj.getJSONObject("deviceProfile");
	    			
	    			main.did = JSONGet.getString("deviceId", dprof);
	    			main.skey = JSONGet.getString("securityKey", dprof);
					// An empty returned id ends the call with false before writeSharedPrefs runs,
					// although main.did and main.skey already hold the returned values.
					if (main.did.equals("") || main.skey.equals("")) {
						return false;
					}
					
					main.writeSharedPrefs();

	    			JSONObject userprofile =
	    					obj.getJSONObject("userProfile");
	    			main.myProfile.parse(userprofile);
	    			main.loadAllMessages();

	    			if (main.myProfile.profileImageUrl.length() > 5 &&
	    				main.myProfile.profileImageUrl.toLowerCase().endsWith(".jpg")) {
	    				MainActivity.dOut("we are getting the image from the server!");
	    				getFacebookPicture(main.myProfile.profileImageUrl);
	    			}
	    			
	    			connectToIm();
	    			
	    			success = true;
				} else {
					MainActivity.dOut("status wasnt done");
		    		errorMessage = msg;
				}
			} else {
				MainActivity.dOut("response was null");
			}
		} catch (Exception e) {
    		MainActivity.dOut("Communication: general exception.");
		}
		return success;
	}
    
    /**
     * POSTs the entity with a new client and returns the body parsed as a JSON object. It returns
     * null when the request, the read or the parse throws, for example on a timeout or a body that
     * is not a JSON object.
     */
    private JSONObject getJSON(String url, HttpEntity entity) {
    	HttpClient httpClient = null;
        try {
    		String json = "";
        	HttpResponse response = null;

        	httpClient = getNewHttpClient();
            HttpPost httpPost = new HttpPost(url);

            httpPost.setEntity(entity);

			response =
		    		HttpInstrumentation.execute(httpClient, httpPost);
        	
            InputStream in =
            		response.getEntity().getContent();

            InputStreamReader inread = 
            		new InputStreamReader(in);

            BufferedReader buffreader =
            		new BufferedReader(inread, 65536);

            // The response text collects in this 262144-character buffer and is appended to json
            // in chunks.
            char[] buffer = new char[262144];
            
            int read = buffreader.read(buffer);

            int pos = read;

            int len = 262144 - pos;
            
            while (read > 0) {
                // Once fewer than 16384 free characters remain, the filled part is appended to
                // json and reading restarts at the start of the buffer. For example, pos 250000
                // leaves 12144 free, so the 250000 characters are flushed first.
                if (len < 16384) {
                	json = json + String.copyValueOf(buffer, 0, pos);
                	pos = 0;
                	len = 262144;
                }
                read = buffreader.read(buffer, pos, len);
    			pos = pos + read;
                len = 262144 - pos;
            }
            
            // The last read gives -1, so pos is one short of the characters left in the buffer.
        	if (pos >= 0) {
            	json = json + String.copyValueOf(buffer, 0, pos+1);
        	}

    		MainActivity.dOut("response = " + json);
            return JSONObjectInstrumentation.init(json);
        
        } catch (Exception e) {
			MainActivity.eOut(e);
        } finally {
        	// Each request has a client of its own: shutting its manager down closes the connection.
        	if (httpClient != null)
        		httpClient.getConnectionManager().shutdown();
        }
    	return null;
    }

	/**
	 * Adapts a TLS SSLContext to HttpClient's SSLSocketFactory. Both socket methods below create
	 * sockets from this context instead of from the superclass's own setup.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		
		/**
		 * The truststore goes only to the superclass; the sockets this class returns come from
		 * sslContext.
		 */
		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException,
				KeyManagementException,
				KeyStoreException,
				UnrecoverableKeyException {
			super(truststore);
			
			// default trust managers validate the server certificate
			sslContext.init(null, null, null);
		}
  
		/**
		 * Wraps an already connected socket in TLS for the given host and port.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket,
				host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

	} 
	
	/**
	 * Builds a client with its own thread-safe connection manager: http on 80, https on 443
	 * through MySSLSocketFactory, HTTP/1.1, UTF-8, and 60 s connect and read timeouts. If any step
	 * throws, it returns a default client with the same timeouts.
	 */
	public HttpClient getNewHttpClient() {
		HttpClient retVal = null;
		try {
            KeyStore trustStore = 
            		KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore; a keystore must be loaded before it can
            // be used.
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(
            		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(
            		new Scheme("http",
            				PlainSocketFactory.getSocketFactory(), 80));
            registry.register(
            		new Scheme("https",
            				sf, 443));

            ClientConnectionManager ccm =
            		new ThreadSafeClientConnManager(params, registry);

            retVal =
            		new DefaultHttpClient(ccm, params);

            HttpParams httpParameters = retVal.getParams();
            
            // Both the connect timeout and the read timeout are 60000 ms, so a stalled request can
            // hold LowThread for up to a minute per phase.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            HttpConnectionParams.setTcpNoDelay(httpParameters, true);
            
		} catch (Exception e) {
			retVal = new DefaultHttpClient();
            HttpParams httpParameters = retVal.getParams();
            
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		}
        return retVal;
    }

	/*================================XMPP===============================*/

	public XMPPConnection xConnection = null;
	
	/**
	 * Opens the chat connection once; it is skipped when a connection object exists or when the IM
	 * user name or password is empty. It connects on port 5223 over TLS, logs in as user@host,
	 * announces presence, and routes incoming chat messages with a body to main.addMessage. Errors
	 * are only printed, and xConnection stays set.
	 */
	public void connectToIm() {
		if (xConnection == null && !main.myProfile.imUserName.equals("")
				&& !main.myProfile.imPassword.equals("")) {

			final String username = main.myProfile.imUserName;
			final String password = main.myProfile.imPassword;

			MainActivity.dOut("imusername = " + username);
			MainActivity.dOut("imhosturl = " + main.myProfile.imHostUrl);

			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					main.myProfile.imHostUrl, 5223);
			// The platform's default TLS socket factory, so the connection on port 5223 is
			// encrypted from the start.
			connConfig.setSocketFactory(javax.net.ssl.SSLSocketFactory.getDefault());
			connConfig.setDebuggerEnabled(false);

			// Index 0 puts PLAIN first in the preference order, so it is tried first.
			SASLAuthentication.supportSASLMechanism("PLAIN", 0);
			xConnection = new XMPPConnection(connConfig);
			try {
				xConnection.connect();
				
				// The listener only logs. It is added after connect, so it sees closures and
				// reconnects from then on.
				xConnection.addConnectionListener(new ConnectionListener(){
	                @Override
	                public void connectionClosed(){
	                	MainActivity.dOut("Connection was closed.");
	                }
	                
	                public void connectionClosedOnError(Exception ex){
	                	MainActivity.dOut("Connection was closed on error.");
	                	MainActivity.eOut(ex);
	                }
	                
	                public void reconnectingIn(int seconds){
	                	MainActivity.dOut("Reconnecting in: " + seconds);
	                }
	                
	                public void reconnectionFailed(Exception ex){
	                	MainActivity.dOut("Reconnection failed.");
	                	MainActivity.eOut(ex);
	                }
	                
	                public void reconnectionSuccessful() {
	                	MainActivity.dOut("Reconnection was successful.");
	                }
				});

				MainActivity.dOut("username = " + username + "@" + main.myProfile.imHostUrl);
				xConnection.login(username + "@" + main.myProfile.imHostUrl, password);
				MainActivity.dOut("login completed!");

				Presence presence = new Presence(Presence.Type.available);
				xConnection.sendPacket(presence);
				MainActivity.dOut("sent presence");

				PacketFilter filter = new MessageTypeFilter(
						Message.Type.chat);
				
                // The filter lets only chat-type messages through, which is why the cast to
                // Message holds.
                xConnection.addPacketListener(new PacketListener(){
                	public void processPacket(Packet packet) {
	                    Message message = (Message)packet;
	                    String body = message.getBody();
	                    String fromName;
	                    if(body != null){
	                    	fromName = message.getFrom();
	                    	
		                    MainActivity.dOut("GOT MESSAGE!");
		                    MainActivity.dOut("from: " + fromName);
		                    MainActivity.dOut("body: " + body);
		                    // sender id sits between the first '_' and the '@'
		                    fromName =  fromName.split("_")[1].split("@")[0];
		                    MainActivity.dOut("from fixed: " + fromName);
	                    	// The short sender id and the body are handed to the activity, which
	                    	// stores them as a received message.
	                    	main.addMessage(fromName,body,true);
	                    }
	                }
	            }, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
