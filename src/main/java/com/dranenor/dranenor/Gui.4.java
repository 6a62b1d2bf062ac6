package com.dranenor.dranenor;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

/**
 * Screen switching for MainActivity. Each show method fills its views, calls hideAll, shows its
 * own layouts and ends with freeMem.
 */
@SuppressLint("HandlerLeak")
public class Gui implements SurfaceHolder.Callback {
	/**
	 * Screen history stack. histLen entries are in use, the top one is at histLen-1, and the
	 * capacity is 1024.
	 */
	public int[] screenHistory=new int[1024];
	public int histLen=0;
	public int aroundMePage=0;
	public final MainActivity main;
	private int screenWidth,screenHeight;
	public RelativeLayout searchNLayout;
	public View searchNProfile;
	public RelativeLayout lobbyFooterLayout;
	public Button lobbyFooterHome,lobbyFooterAroundMe,lobbyFooterChat,lobbyFooterNotifications,lobbyFooterMyProfile;
	private BitmapDrawable postMailIconDrawable,postMailIconDrawable2;
	public TextView userProfileText1;
	public View userProfileProfilePic;
	public TextView userProfileName,userProfileVenue,userProfileHereFor;
	public View userProfileIcon;
	private TextView userProfileAbout;
	public TextView userProfileNotes;
	public View userProfileFavorite;
	public RelativeLayout myProfileLayout;
	public View myProfileProfilePic;
	public TextView myProfileName,myProfileVenue,myProfileHereFor;
	public View myProfileIcon;
	private TextView myProfileAbout;
	public TextView myProfileNotes;
	public RelativeLayout aroundMeLayout;
	public TextView aroundMeOpt1,aroundMeOpt2;
	public EditText aroundMeSearch;
	public RelativeLayout[] aroundMeUsers;
	public View[] aroundMeUserPics,aroundMeUserMasks;
	public TextView[] aroundMeUserNames;
	private BitmapDrawable userMaskDrawableSA,userMaskDrawableSI,userMaskDrawableBA,userMaskDrawableBI;
	public TextView aroundMePageTextView;
	public RelativeLayout statusUpdateLayout;
	public View statusUpdatePreview;
	public RelativeLayout favoritesLayout;
	public RelativeLayout[] favoritesUsers;
	public View[] favoritesUserPics;
	public TextView[] favoritesUserNames;
	public RelativeLayout progressLayout;
	public ProgressBar progressBar;

	private class Coords {
		public int Width,Height,Top,Left;
		// scales values given for a 1080 px wide screen to the actual screen width; -1 and -2 (layout constants) are kept
		public Coords(int width,int height,int top,int left) {
			this.Width=width;
			this.Height=height;
			if (Width!=-1 && Width!=-2)
				Width=(Width*screenWidth+540)/1080;
			// Height is scaled by the screen width too, so a square design box stays square on any
			// aspect ratio.
			if (Height!=-1 && Height!=-2)
				Height=(Height*screenWidth+540)/1080;
			// Top and Left are always scaled, so -1 or -2 given here are not kept.
			this.Top=(top*screenWidth+540)/1080;
			this.Left=(left*screenWidth+540)/1080;
		}
	}
	
	public void showStatusUpdate() {
		main.loader.resetPriorities();
		// Any failure while decoding or scaling is swallowed. The preview keeps its previous state
		// and the screen switch below still runs.
		try {
	    	// The preview box is full width and a third of the screen height. A decoded picture
	    	// then resizes it to fit.
	    	RelativeLayout.LayoutParams rlParams= new RelativeLayout.LayoutParams(screenWidth,screenHeight/3);
	        // Coords is used here only to scale the 147 bottom margin.
	        rlParams.bottomMargin=new Coords(0,0,147,0).Top;
	        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        if (main.cameraPic!=null) {
	    		BitmapFactory.Options opts = new BitmapFactory.Options();
	 			// This first pass reads only the image size, so no pixels are allocated.
	 			opts.inJustDecodeBounds = true;
	 			BitmapFactoryInstrumentation.decodeByteArray(main.cameraPic, 0, main.cameraPic.length, opts);
	 			int viewWidth=screenWidth;
	 			int viewHeight=screenHeight/3;
	 			int reduce=1;
	 			int fileWidth=opts.outWidth, fileHeight=opts.outHeight;
	 			// At ±90 degrees the image is turned, so its on-screen width is the file's height.
	 			// The bounds are swapped before they are compared with the view.
	 			if (main.cameraRotation==90 || main.cameraRotation==-90) {
	 				fileWidth=opts.outHeight;
	 				fileHeight=opts.outWidth;
	 			}
		        // Halves both sides while each half would still exceed the view, so sampling never
		        // shrinks the image below the view. Example: a 4000x3000 photo into a 1080x640
		        // view gives reduce 2, because 2000 > 1080 and 1500 > 640 but 1000 <= 1080.
		        while (true) {
		            if (fileWidth>>>1 <= viewWidth || fileHeight>>>1 <= viewHeight) 
		        	       break;
		            reduce *=2;
		            fileWidth>>>=1;
		            fileHeight>>>=1;
		        }
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = reduce;
				// RGB_565 uses two bytes per pixel and has no alpha.
				opts.inPreferredConfig=Bitmap.Config.RGB_565;
				Bitmap bmp=BitmapFactoryInstrumentation.decodeByteArray(main.cameraPic, 0, main.cameraPic.length, opts);
	    		if (main.cameraRotation!=0) {
	    			Matrix matrix=new Matrix();
	    			matrix.setRotate(main.cameraRotation);
	    			bmp=Bitmap.createBitmap(bmp,0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
	    		}
	    		int dWidth=bmp.getWidth();
	    		int dHeight=bmp.getHeight();
	    		// The larger of the two ratios makes both sides fit inside the view with the
	    		// aspect kept. Example: 2000x1500 into 1080x640 gives 2.34375, so the result is
	    		// 853x640. A bitmap smaller than the view gets a ratio below 1 and is enlarged.
	    		double sf0=(double)dWidth/(double)viewWidth;
	    		double sf1=(double)dHeight/(double)viewHeight;
	    		if (sf1>sf0) sf0=sf1;
	    		rlParams.width=(int) Math.round(dWidth/sf0);
	    		rlParams.height=(int) Math.round(dHeight/sf0);
	    		bmp=Bitmap.createScaledBitmap(bmp, rlParams.width, rlParams.height, true);
				statusUpdatePreview.setBackgroundDrawable(new BitmapDrawable(bmp));
				statusUpdatePreview.setLayoutParams(rlParams);
	    		statusUpdatePreview.setVisibility(View.VISIBLE);
	    	} else if (!main.selectedPic.equals("")) {
	    		BitmapFactory.Options opts = new BitmapFactory.Options();
	 			opts.inJustDecodeBounds = true;
	 			BitmapFactoryInstrumentation.decodeFile(main.selectedPic, opts);
	 			int viewWidth=screenWidth;
	 			int viewHeight=screenHeight/3;
	 			int reduce=1;
	 			int fileWidth=opts.outWidth, fileHeight=opts.outHeight;
	 			if (main.cameraRotation==90 || main.cameraRotation==-90) {
	 				fileWidth=opts.outHeight;
	 				fileHeight=opts.outWidth;
	 			}
		        while (true) {
		            if (fileWidth>>>1 <= viewWidth || fileHeight>>>1 <= viewHeight) 
		        	       break;
		            reduce *=2;
		            fileWidth>>>=1;
		            fileHeight>>>=1;
		        }
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = reduce;
				opts.inPreferredConfig=Bitmap.Config.RGB_565;
				Bitmap bmp=BitmapFactoryInstrumentation.decodeFile(main.selectedPic, opts);
	    		if (main.cameraRotation!=0) {
	    			Matrix matrix=new Matrix();
	    			matrix.setRotate(main.cameraRotation);
	    			bmp=Bitmap.createBitmap(bmp,0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
	    		}
	    		int dWidth=bmp.getWidth();
	    		int dHeight=bmp.getHeight();
	    		double sf0=(double)dWidth/(double)viewWidth;
	    		double sf1=(double)dHeight/(double)viewHeight;
	    		if (sf1>sf0) sf0=sf1;
	    		rlParams.width=(int) Math.round(dWidth/sf0);
	    		rlParams.height=(int) Math.round(dHeight/sf0);
	    		bmp=Bitmap.createScaledBitmap(bmp, rlParams.width, rlParams.height, true);
				statusUpdatePreview.setBackgroundDrawable(new BitmapDrawable(bmp));
				statusUpdatePreview.setLayoutParams(rlParams);
	    		statusUpdatePreview.setVisibility(View.VISIBLE);
	    	} else {
	    		statusUpdatePreview.setVisibility(View.GONE);
	    	}    
	    } catch (Exception e) { }
    	hideAll();
    	lobbyFooterLayout.setVisibility(View.VISIBLE);
        statusUpdateLayout.setVisibility(View.VISIBLE);
		// Pops at most one entry, and only when the history is non-empty and its top is 4.
		if (histLen>0 && screenHistory[histLen-1]==4) histLen--;
		freeMem();
	}
    public void showSplash() {
      	progressLayout.setVisibility(View.VISIBLE);
    	// A clickable overlay consumes touches, so views beneath it don't receive them. Background
    	// 0 makes it transparent.
    	progressLayout.setClickable(true); 
    	progressLayout.setBackgroundColor(0);
    	progressBar.setVisibility(View.GONE);
    	// progressHandler receives an empty message after 1000 ms.
    	progressHandler.sendMessageDelayed(new Message(), 1000);
    	freeMem();
    }
    public void showAroundMe() {
		main.loader.resetPriorities();
    	// The page is reset before updateAroundMeUsers, which reads it.
    	aroundMePage=0;
    	updateAroundMeUsers();
    	aroundMeOpt2.setText(main.myProfile.venueName);
	    hideAll();
    	lobbyFooterLayout.setVisibility(View.VISIBLE);
        aroundMeLayout.setVisibility(View.VISIBLE);
    	aroundMeOpt1.requestFocus(); 
		if (histLen>0 && screenHistory[histLen-1]==2) histLen--;
	    lobbyFooterHome.setVisibility(View.VISIBLE);
		lobbyFooterAroundMe.setVisibility(View.GONE);
	    lobbyFooterChat.setVisibility(View.VISIBLE);
	    lobbyFooterNotifications.setVisibility(View.VISIBLE);
	    lobbyFooterMyProfile.setVisibility(View.VISIBLE);
	    freeMem();
    }
	public void showFavorites() {
		main.loader.resetPriorities();
		updateFavoritesUsers();
	    hideAll();
    	lobbyFooterLayout.setVisibility(View.VISIBLE);
	    favoritesLayout.setVisibility(View.VISIBLE);
		if (histLen>0 && screenHistory[histLen-1]==6) histLen--;
	    freeMem();
	}
    @SuppressLint("DefaultLocale")
	private void updateAroundMeUsers() {
    	// The page count is (n-1)/33+1. With 0 users it shows 1/1 because -1/33 truncates to 0; 33
    	// users give 1 page and 34 give 2.
    	aroundMePageTextView.setText("page: "+Integer.toString(aroundMePage+1)+"/"+Integer.toString((main.nearbyUsers.length-1)/33+1));
    	boolean hasFilter=false;
    	try {
        	if (!aroundMeSearch.getText().toString().equals("")) hasFilter=true;
        } catch (Exception e) { }
    	// A non-empty filter ignores aroundMePage and shows the first 33 case-insensitive name
    	// matches across all users. Here the tag holds the index into nearbyUsers.
    	if (hasFilter) {
    		int shown=0;
    		for (int cnt=0;cnt<main.nearbyUsers.length;cnt++) {
    			// If a user fails, for example one with a null name, it is skipped and its slot
    			// goes to the next match.
    			try {
    				if (shown<33 && (main.nearbyUsers[cnt].displayName.toLowerCase().contains(aroundMeSearch.getText().toString().toLowerCase()))) {
    					aroundMeUserNames[shown].setText(main.nearbyUsers[cnt].displayName);
    			        // Users active within 20 minutes get the ...A masks and the rest get the
    			        // ...I ones. Any purpose other than "S" gets the B variant.
    			        if (main.nearbyUsers[cnt].minutesSinceActive<=20) {
    			        	if (main.nearbyUsers[cnt].purpose.equals("S"))
        			        	aroundMeUserMasks[shown].setBackgroundDrawable(userMaskDrawableSA);
    			        	else
        			        	aroundMeUserMasks[shown].setBackgroundDrawable(userMaskDrawableBA);
    			        } else {
    			        	if (main.nearbyUsers[cnt].purpose.equals("S"))
        			        	aroundMeUserMasks[shown].setBackgroundDrawable(userMaskDrawableSI);
    			        	else
        			        	aroundMeUserMasks[shown].setBackgroundDrawable(userMaskDrawableBI);
    			        }    				
    			        if (main.nearbyUsers[cnt].profileImageUrl.length()>0) {
	    				    main.loader.loadToView(main.nearbyUsers[cnt].profileImageUrl, aroundMeUserPics[shown], (new Coords(258,258,0,0)).Width, (new Coords(258,258,0,0)).Height,false,null,main.nearbyUsers[cnt].rotation,true);
    			        } else {
	    				    aroundMeUserPics[shown].setBackgroundDrawable(getScaledBitmap(new Coords(258,258,0,0),R.drawable.no_profile_pic));    			        	
    			        }
	    				aroundMeUsers[shown].setVisibility(View.VISIBLE);
	    				aroundMeUsers[shown].setTag(cnt);
	    				shown++;
    				}
    			} catch (Exception e) { }
    		}
    		// There are 33 fixed slots, so the arrays must hold at least 33 entries. Unused slots
    		// are hidden.
    		for (int cnt=shown;cnt<33;cnt++) aroundMeUsers[cnt].setVisibility(View.GONE);
    		return;
    	}
    	// The count is clamped to 0..33. With 70 users, page 2 starts at 66 and shows 4, and a
    	// page past the end shows none.
    	int cnt,shown,pageDel=aroundMePage*33;
    	shown=main.nearbyUsers.length-pageDel;
    	if (shown<0) shown=0;
    	if (shown>33) shown=33;
    	for (cnt=0;cnt<shown;cnt++) {
            if (main.nearbyUsers[cnt+pageDel].minutesSinceActive<=20) {
            	if (main.nearbyUsers[cnt+pageDel].purpose.equals("S"))
            		aroundMeUserMasks[cnt].setBackgroundDrawable(userMaskDrawableSA);
            	else
            		aroundMeUserMasks[cnt].setBackgroundDrawable(userMaskDrawableBA);
            } else {
            	if (main.nearbyUsers[cnt+pageDel].purpose.equals("S"))
            		aroundMeUserMasks[cnt].setBackgroundDrawable(userMaskDrawableSI);
            	else
            		aroundMeUserMasks[cnt].setBackgroundDrawable(userMaskDrawableBI);
            }    				
	        aroundMeUserNames[cnt].setText(main.nearbyUsers[cnt+pageDel].displayName);
	    	if (main.nearbyUsers[cnt+pageDel].profileImageUrl.length()>0) {
		        main.loader.loadToView(main.nearbyUsers[cnt+pageDel].profileImageUrl, aroundMeUserPics[cnt], (new Coords(258,258,0,0)).Width, (new Coords(258,258,0,0)).Height,true,null,main.nearbyUsers[cnt+pageDel].rotation,true);
	    	} else {
		        aroundMeUserPics[cnt].setBackgroundDrawable(getScaledBitmap(new Coords(258,258,0,0),R.drawable.no_profile_pic));
	    	}
	        aroundMeUsers[cnt].setVisibility(View.VISIBLE);
			aroundMeUsers[cnt].setTag(cnt);
        }
    	for (cnt=shown;cnt<33;cnt++) aroundMeUsers[cnt].setVisibility(View.GONE);
    }
    @SuppressLint("DefaultLocale")
	private void updateFavoritesUsers() {
    	// Only the first 33 favorites are shown, with no paging.
    	int cnt,shown=main.favoriteUsers.length;
    	if (shown>33) shown=33;
    	for (cnt=0;cnt<shown;cnt++) {
    		favoritesUserNames[cnt].setText(main.favoriteUsers[cnt].displayName);

	    	if (main.favoriteUsers[cnt].profileImageUrl.length()>0) {
		        main.loader.loadToView(main.favoriteUsers[cnt].profileImageUrl, favoritesUserPics[cnt], (new Coords(258,258,0,0)).Width, (new Coords(258,258,0,0)).Height,true,null,main.favoriteUsers[cnt].rotation,true);
	    	} else {
		        favoritesUserPics[cnt].setBackgroundDrawable(getScaledBitmap(new Coords(258,258,0,0),R.drawable.no_profile_pic));
	    	}
    		favoritesUsers[cnt].setVisibility(View.VISIBLE);
			favoritesUsers[cnt].setTag(cnt);
    	}
    	for (cnt=shown;cnt<33;cnt++) favoritesUsers[cnt].setVisibility(View.GONE);
    	
    }
    public void showMyProfile() {
		main.loader.resetPriorities();
    	myProfileName.setText(main.myProfile.firstName+" "+main.myProfile.lastName);
    	myProfileVenue.setText(Html.fromHtml("Checked into: <b>"+main.myProfile.venueName+"</b>"));
    	if (main.myProfile.purpose.equals("B")) {
        	myProfileHereFor.setText(Html.fromHtml("Here for <b>Business</b>"));
        	myProfileIcon.setBackgroundDrawable(postMailIconDrawable);
    	} else {
    		myProfileHereFor.setText(Html.fromHtml("Here for <b>Social</b>"));
        	myProfileIcon.setBackgroundDrawable(postMailIconDrawable2);
    	}
    	myProfileAbout.setText("About "+main.myProfile.firstName);
    	// A description of 0 to 2 characters counts as empty and shows the placeholder text.
    	if (main.myProfile.description.length()>2)
        	myProfileNotes.setText(main.myProfile.description);
    	else
        	myProfileNotes.setText("This user has not filled out any information yet.");
    	// A null or empty URL gets the bundled placeholder picture.
    	if (main.myProfileUrl!=null) { 
    		if (main.myProfileUrl.length()>0)
	    		main.loader.loadToView(main.myProfileUrl, myProfileProfilePic, (new Coords(1080,1080,172,0)).Width,  (new Coords(1080,1080,172,0)).Height,false,null,0,false);
    		else
	    		myProfileProfilePic.setBackgroundDrawable(getScaledBitmap(new Coords(1080,1080,0,0),R.drawable.no_profile_pic));
    	} else		
    		myProfileProfilePic.setBackgroundDrawable(getScaledBitmap(new Coords(1080,1080,0,0),R.drawable.no_profile_pic));
	    hideAll();
	    myProfileLayout.setVisibility(View.VISIBLE);
	    lobbyFooterLayout.setVisibility(View.VISIBLE);
	    if (histLen>0 && screenHistory[histLen-1]==1) histLen--;
	    lobbyFooterHome.setVisibility(View.VISIBLE);
		lobbyFooterAroundMe.setVisibility(View.VISIBLE);
	    lobbyFooterChat.setVisibility(View.VISIBLE);
	    lobbyFooterNotifications.setVisibility(View.VISIBLE);
	    lobbyFooterMyProfile.setVisibility(View.GONE);
	    freeMem();
    }
    public void showUserProfile() {
		main.loader.resetPriorities();
    	userProfileText1.setText(main.selectedUser.displayName);
    	userProfileName.setText(main.selectedUser.displayName);
    	userProfileVenue.setText(Html.fromHtml("Checked into: <b>"+main.selectedUser.venueName+"</b>"));
    	userProfileAbout.setText("About "+main.selectedUser.displayName);
    	if (main.selectedUser.purpose.equals("B")) {
        	userProfileHereFor.setText(Html.fromHtml("Here for <b>Business</b>"));
        	userProfileIcon.setBackgroundDrawable(postMailIconDrawable);
    	} else {
    		userProfileHereFor.setText(Html.fromHtml("Here for <b>Social</b>"));
        	userProfileIcon.setBackgroundDrawable(postMailIconDrawable2);
    	}
    	// A description of 0 to 2 characters counts as empty and shows the placeholder text.
    	if (main.selectedUser.description.length()>2)
        	userProfileNotes.setText(main.selectedUser.description);
    	else
        	userProfileNotes.setText("This user has not filled out any information yet.");    
    	if (main.selectedUser.profileImageUrl.length()>0) {
    		MainActivity.dOut("Loading profile picture with url = "+main.selectedUser.profileImageUrl);
	    	main.loader.loadToView(main.selectedUser.profileImageUrl, userProfileProfilePic, (new Coords(1080,1080,172,0)).Width,  (new Coords(1080,1080,172,0)).Height,false,null,main.selectedUser.rotation,false);
    	} else {
	    	userProfileProfilePic.setBackgroundDrawable(getScaledBitmap(new Coords(1080,1080,0,0),R.drawable.no_profile_pic));
    	}
    	if (main.selectedUser.isFavorite)
    		userProfileFavorite.setBackgroundDrawable(getScaledBitmap(new Coords(540,134,0,0),R.drawable.user_profile_favorite_s));
    	else
    		userProfileFavorite.setBackgroundDrawable(getScaledBitmap(new Coords(540,134,0,0),R.drawable.user_profile_favorite));
	    // previousFilter is saved only when leaving a filter other than "U". Opening one user
	    // profile from another therefore keeps the filter from before the first.
	    if (!main.lobbyFilter.equals("U"))
	    	main.previousFilter=main.lobbyFilter;
    	// lobbyFilter and lobbyUser are set before getHomePosts is called.
    	main.lobbyFilter="U";
    	main.lobbyUser=main.selectedUser.id;
		main.thr.getHomePosts();
		freeMem();
    }
    public void showSearchN() {
		main.loader.resetPriorities();
    	// With no URL, searchNProfile keeps whatever background it already had.
    	if (main.myProfileUrl!=null) { 
    		if (main.myProfileUrl.length()>0)
    			main.loader.loadToView(main.myProfileUrl, searchNProfile, (new Coords(403,403,523,185)).Width,  (new Coords(403,403,523,185)).Height,false,null,0,true);
    	}
     	hideAll();
     	searchNLayout.setVisibility(View.VISIBLE);
     	freeMem();
    }
}
