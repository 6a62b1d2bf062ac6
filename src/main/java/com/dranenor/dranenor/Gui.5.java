package com.dranenor.dranenor;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("HandlerLeak")
public class Gui implements SurfaceHolder.Callback{	
	
	// Private class used to scale views according to screen size
	private class Coords {
		public int Width, Height, Top, Left;
		public Coords (int BaseWidth, int BaseHeight, int BaseTop, int BaseLeft) {
			Width = BaseWidth; Height = BaseHeight;
			// MATCH_PARENT and WRAP_CONTENT are negative sentinels, so they pass through unscaled;
			// Top and Left are always scaled.
			if (Width != ViewGroup.LayoutParams.MATCH_PARENT && Width != ViewGroup.LayoutParams.WRAP_CONTENT)
				Width = (Width * screenWidth + 540)/1080;
			if (Height != ViewGroup.LayoutParams.MATCH_PARENT && Height != ViewGroup.LayoutParams.WRAP_CONTENT)
				Height = (Height * screenWidth + 540)/1080;
			Top = (BaseTop * screenWidth + 540)/1080;
			Left = (BaseLeft * screenWidth + 540)/1080;
		}
	}
		
	public boolean check1 = false, check2 = false;
	
	public int histLen = 0;
	private boolean goingBack = false;
	
	// Main activity
	public final MainActivity main;
	
	// Login layouts
	public RelativeLayout login1Layout, login2Layout, login3Layout;
	public DScrollView login4Layout;	
	
	// Create layout
	public RelativeLayout createLayout;
	public View createPic;
	public Button createName1, createName2, createFor1, createFor2;
	public EditText createTell;
	public View createCamera, createCheck1, createCheck2;
	
	// Search layout
	public RelativeLayout searchHLayout;
	public View searchHProfile;
	
	// Venue choice layout
	public RelativeLayout chooseHSLayout;
	public TextView chooseHSTitle;
	public EditText chooseHSEdit;
	public RelativeLayout[] chooseHItemLayout;
	public TextView[] chooseHName;
	public TextView[] chooseHCity;
	public TextView[] chooseHDistance;
	public Button[] chooseHButton;
	
	// Post layouts
	public RelativeLayout[] postLayouts;
	public View[] postProfilePicture;
	public TextView[] postDisplayNames;
	public View[] postMailIcons;
	public TextView[] postPlaces;
	public TextView[] postMessages;
	public PictureView[] postImage;
	public TextView[] postKudosComments;
	public RelativeLayout[] postFooterLayouts;
	public View[] postKudosIcons;
	public View[] postCommentsIcons;
	public View[] postDeleteIcons;
	
	private BitmapDrawable postMailIconDrawable, postKudosIconsDrawable, postKudosIconsPinkDrawable, postCommentsIconsDrawable, postDeleteIconsDrawable;
	private BitmapDrawable postMailIconDrawable2, postKudosIconsDrawable2, postKudosIconsPinkDrawable2, postCommentsIconsDrawable2, postDeleteIconsDrawable2;
	private BitmapDrawable bdPostFooterB, bdPostFooterS;
	
	// Single post layout
	public View singlePostProfilePicture;
	public TextView singlePostDisplayName;
	public View singlePostMailIcon;
	public TextView singlePostPlace;
	public TextView singlePostMessage;
	public PictureView singlePostImage;
	public TextView singlePostKudosComments;
	public RelativeLayout singlePostFooterLayout;
	public View singlePostKudosIcon, singlePostCommentsIcon, singlePostDeleteIcon;
	
	// Settings layout
	public RelativeLayout settingsLayout;	
	
	/*
	 * Show venue choice layout
	 */
	@SuppressLint("DefaultLocale")
	public void showChooseHS() {
		main.loader.resetPriorities();
		
		int visible = 0; boolean didSearch = false;
		String search = chooseHSEdit.getText().toString();
		if (search != null && search.length() > 0) {
			didSearch = true;
			CharSequence cs = search.toLowerCase();
			MainActivity.dOut("char sequence for search: " + cs);
			if (main.venues != null)
				for (int cnt = 0; cnt < main.venues.length; cnt++) {
					try {
						if (visible < 100)
							if (main.venues[cnt].name.toLowerCase().contains(cs)) {
								chooseHName[visible].setText(main.venues[cnt].name.trim());
								chooseHCity[visible].setText(main.venues[cnt].city.trim() + ", " + main.venues[cnt].state_province.trim());
								chooseHDistance[visible].setText(main.venues[cnt].distance + " miles");
								chooseHItemLayout[visible].setVisibility(View.VISIBLE);
								// The tag is the index into main.venues as a string, not the row
								// index, since filtering makes the two differ.
								chooseHButton[visible].setTag(Integer.toString(cnt));
								// visible is incremented last, so if any setter above throws, the
								// row is not counted and the next match reuses it.
								visible++;
							}
					} catch(Exception e) {}
				}
		}
		// An empty search field lists every venue in array order, with the same 100-row cap.
		if (!didSearch)
			for (int cnt = 0; cnt < main.venues.length; cnt++)
				if (visible < 100)
					try {
						chooseHName[visible].setText(main.venues[cnt].name.trim());
						chooseHCity[visible].setText(main.venues[cnt].city.trim() + ", " + main.venues[cnt].state_province.trim());
						chooseHDistance[visible].setText(main.venues[cnt].distance + " miles");
						chooseHItemLayout[visible].setVisibility(View.VISIBLE);
						chooseHButton[visible].setTag(Integer.toString(cnt));
						visible++;
					} catch(Exception e) {}
		// Rows left over from an earlier, longer result are hidden here.
		for (int cnt = visible; cnt < 100; cnt++)
			chooseHItemLayout[cnt].setVisibility(View.GONE);
		// Only the first call while the layout is hidden resets the screen and clears the field.
		// Repeated calls while it is visible just refilter, keeping the typed text.
		if (chooseHSLayout.getVisibility() != View.VISIBLE) {
			hideAll();
			chooseHSLayout.setVisibility(View.VISIBLE);
			chooseHSEdit.setText("");
			chooseHSTitle.setVisibility(View.VISIBLE);
		}
		
		freeMem();
	}
	
	/*
	 * Show search layout
	 */
	public void showSearchH() {
		main.loader.resetPriorities();
		
		// The profile picture is requested at the scaled 403x403 size.
		main.loader.loadToView(main.myProfileUrl, searchHProfile, new Coords(403, 403, 523, 185).Width, new Coords(403, 403, 523, 185).Height, false, null, 0, true);
		
		hideAll();
		searchHLayout.setVisibility(View.VISIBLE);
		main.thr.getVenueList();
		
		freeMem();
	}
	
	/*
	 * Show settings layout
	 */
	public void showSettings() {
		main.loader.resetPriorities();
		
		hideAll();
		settingsLayout.setVisibility(View.VISIBLE);
		
		freeMem();
	}
	
	/*
	 * Scale a width to the screen size
	 */
	public int getCoord(int width) {
		// Only the width is scaled; the other arguments are zero placeholders.
		return new Coords(width, 0, 0, 0).Width;
	}
	
	/*
	 * Show create layout
	 */
	public void showCreate(boolean first) {
		// On first start both checkboxes begin checked; otherwise both begin unchecked, and
		// check1/check2 mirror the drawn state.
		if (main.firstStart) { check1 = check2 = true;
		createCheck1.setBackgroundDrawable(getScaledBitmap(new Coords(92, 92, 0, 0), R.drawable.checkbox_on));
		createCheck2.setBackgroundDrawable(getScaledBitmap(new Coords(92, 92, 0, 0), R.drawable.checkbox_on));
		}
		else { check1 = check2 = false;
		createCheck1.setBackgroundDrawable(getScaledBitmap(new Coords(92, 92, 0, 0), R.drawable.checkbox_off));
		createCheck2.setBackgroundDrawable(getScaledBitmap(new Coords(92, 92, 0, 0), R.drawable.checkbox_off));
		}
		
		main.loader.resetPriorities();
		// Each block has its own try so that a missing profile or user field only skips that
		// block, not the rest of the screen.
		try {
		if (main.myProfileUrl != null) {
			if (main.myProfileUrl.length() > 0)
				main.loader.loadToView(main.myProfileUrl, createPic, new Coords(1080, 1080, 125, 0).Width, new Coords(1080, 1080, 125, 0).Height, false, null, 0, false);
			else
				createPic.setBackgroundDrawable(getScaledBitmap(new Coords(1080, 1080, 0, 0), R.drawable.no_profile_pic));
		} else
			createPic.setBackgroundDrawable(getScaledBitmap(new Coords(1080, 1080, 0, 0), R.drawable.no_profile_pic));
		} catch (Exception e1) {}
		
		try {
			createName1.setText(main.thisUser.firstName);
			// The second name option is the first name plus the last-name initial, e.g. "Ann B.".
			createName2.setText(main.thisUser.firstName + " " + main.thisUser.lastName.charAt(0) + ".");
		} catch (Exception e1) {}
		
		try {
			// "FN" highlights the first-name-only button; any other value highlights the initial
			// variant.
			if (main.myProfile.displayNameType.equals("FN")) {
				createName1.setBackgroundDrawable(getScaledBitmap(new Coords(482, 100, 0, 0), R.drawable.create_button));
				createName2.setBackgroundColor(0x00000000);	
				createName1.setTextColor(0xFFFFFFFF);
				createName2.setTextColor(0xFFFFFFFF);
			} else {
				createName1.setBackgroundColor(0x00000000);	
				createName2.setBackgroundDrawable(getScaledBitmap(new Coords(482, 100, 0, 0), R.drawable.create_button));
				createName1.setTextColor(0xFFFFFFFF);
				createName2.setTextColor(0xFFFFFFFF);
			}
		} catch (Exception e1) {}
		
		try {
			// "S" highlights the first purpose button; any other value highlights the second.
			if (main.myProfile.purpose.equals("S")) {
				createFor1.setBackgroundDrawable(getScaledBitmap(new Coords(482, 100, 0, 0), R.drawable.create_button));
				createFor2.setBackgroundColor(0x00000000);
				createFor1.setTextColor(0xFFFFFFFF);
				createFor2.setTextColor(0xFFFFFFFF);
			} else {
				createFor1.setBackgroundColor(0x00000000);
				createFor2.setBackgroundDrawable(getScaledBitmap(new Coords(482, 100, 0, 0), R.drawable.create_button));
				createFor1.setTextColor(0xFFFFFFFF);
				createFor2.setTextColor(0xFFFFFFFF);
			}
		} catch (Exception e1) {}
		
		try {
			createTell.setText(main.myProfile.description);
		} catch (Exception e1) {}
		
		// A first showing resets histLen to 0 and sets goingBack.
		if (first) {
			histLen = 0;
			goingBack = true;
		}
		
		hideAll();
		createLayout.setVisibility(View.VISIBLE);
		createCamera.setVisibility(View.VISIBLE);
		
		freeMem();
	}
	
	/*
	 * Show login layout one
	 */
	public void showLogin1() {
		hideAll();
		login1Layout.setVisibility(View.VISIBLE);
	}
	
	/*
	 * Show login layout two
	 */
	public void showLogin2() {
		hideAll();
		login2Layout.setVisibility(View.VISIBLE);
	}
	
	/*
	 * Show login layout three
	 */
	public void showLogin3() {
		hideAll();
		login3Layout.setVisibility(View.VISIBLE);
	}
	
	/*
	 * Show login layout four
	 */
	public void showLogin4() {
		hideAll();
		login4Layout.scrollView.setVisibility(View.VISIBLE);
	}
	
	/*
	 * Update posts in the home feed
	 */
	public void updateHomePosts() {
		// The exception is kept and logged after the loop, so the trailing rows are still hidden
		// even when filling stops early.
		int visible = 0; Exception e = null;
		try {
			for (int cnt = 0; cnt < main.homePosts.length; cnt++)
				if (visible < 250) {
					boolean doAsync = true;
					// The first 10 rows load synchronously so the visible top of the feed appears
					// at once; later rows load asynchronously.
					if (visible < 10) doAsync = false;
					main.loader.loadToView(main.homePosts[cnt].profile_image_url, postProfilePicture[visible], new Coords(99, 99, 33, 30).Width, new Coords(99, 99, 33, 30).Height, doAsync, null, main.homePosts[cnt].profile_image_rotation, true);
					if (main.homePosts[cnt].image_url != null)
						if (main.homePosts[cnt].image_url.length() > 4) {
							RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(new Coords(986, 986, 0, 0).Width, new Coords(986, 986, 0, 0).Height);
							rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							// Each row's anchor id is a fixed base plus the row index, so those
							// view ids must be consecutive per row.
							rlParams.addRule(RelativeLayout.BELOW, 303185920 + visible);
							main.loader.loadToView(main.homePosts[cnt].image_url, postImage[visible], new Coords(986, 986, 0, 0).Width, new Coords(986, 986, 0, 0).Height, doAsync, rlParams, main.homePosts[cnt].image_rotation, false);
						} else
							postImage[visible].setVisibility(View.GONE);
					else
						postImage[visible].setVisibility(View.GONE);
					// Posts with purpose "S" use the alternate footer and icon set; all other
					// values use the default set.
					if (main.homePosts[cnt].purpose_cd.equals("S")) {
						postFooterLayouts[visible].setBackgroundDrawable(bdPostFooterS);
						postMailIcons[visible].setBackgroundDrawable(postMailIconDrawable2);
						postCommentsIcons[visible].setBackgroundDrawable(postCommentsIconsDrawable2);
						postDeleteIcons[visible].setBackgroundDrawable(postDeleteIconsDrawable2);
					} else {
						postFooterLayouts[visible].setBackgroundDrawable(bdPostFooterB);
						postMailIcons[visible].setBackgroundDrawable(postMailIconDrawable);
						postCommentsIcons[visible].setBackgroundDrawable(postCommentsIconsDrawable);
						postDeleteIcons[visible].setBackgroundDrawable(postDeleteIconsDrawable);
					}
					if (main.homePosts[cnt].app_user_id.equals(main.myProfile.id))
						postDeleteIcons[cnt].setVisibility(View.VISIBLE);
					else
						postDeleteIcons[cnt].setVisibility(View.GONE);
					postDisplayNames[visible].setText(main.homePosts[cnt].display_name);
					postPlaces[visible].setText("@" + main.homePosts[cnt].venue_name + ", " + DateConverter.getDeltaDate(main.homePosts[cnt].date));
					postMessages[visible].setText(main.homePosts[cnt].body);
					postKudosComments[visible].setText(main.homePosts[cnt].kudos.length + " Kudos | " + main.homePosts[cnt].comments.length + " Comments");
					postLayouts[visible].setVisibility(View.VISIBLE);
					// myKudo is true when the current user appears among the post's kudos; it
					// selects the pink icon.
					boolean myKudo = false;
					for (int cni = 0; cni < main.homePosts[cnt].kudos.length; cni++)
						if (!myKudo && main.homePosts[cnt].kudos[cni].app_user_id.equals(main.myProfile.id)) myKudo = true;
					if (myKudo)
						if (main.homePosts[cnt].purpose_cd.equals("S"))
							postKudosIcons[visible].setBackgroundDrawable(postKudosIconsPinkDrawable2);
						else
							postKudosIcons[visible].setBackgroundDrawable(postKudosIconsPinkDrawable);
					else
						if (main.homePosts[cnt].purpose_cd.equals("S"))
							postKudosIcons[visible].setBackgroundDrawable(postKudosIconsDrawable2);
						else
							postKudosIcons[visible].setBackgroundDrawable(postKudosIconsDrawable);
					visible++;
					
				}
		} catch (Exception e1) { e = e1; }
		
		if (e != null)
			MainActivity.eOut(e);
		
		for (int cnt = visible; cnt < 250; cnt++)
			postLayouts[cnt].setVisibility(View.GONE);
	}
	
	/*
	 * Update single post view
	 */
	public void updateSinglePost() {
		// Any exception stops the remaining updates and leaves the view partly filled.
		try {
			// The single post always loads synchronously.
			main.loader.loadToView(main.singlePost.profile_image_url, singlePostProfilePicture, new Coords(99, 99, 33, 30).Width, new Coords(99, 99, 33, 30).Height, false, null, main.singlePost.profile_image_rotation, true);
			if (main.singlePost.image_url != null)
				if (main.singlePost.image_url.length() > 4) {
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(new Coords(986, 986, 0, 0).Width, new Coords(986, 986, 0, 0).Height);
					rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rlParams.addRule(RelativeLayout.BELOW, 303251456);
					main.loader.loadToView(main.singlePost.image_url, singlePostImage, new Coords(986, 986, 0, 0).Width, new Coords(986, 986, 0, 0).Height, false, rlParams, main.singlePost.image_rotation, false);
				} else
					singlePostImage.setVisibility(View.GONE);
			else
				singlePostImage.setVisibility(View.GONE);
			if (main.singlePost.purpose_cd.equals("S")) {
				singlePostFooterLayout.setBackgroundDrawable(bdPostFooterS);
				singlePostMailIcon.setBackgroundDrawable(postMailIconDrawable2);
				singlePostCommentsIcon.setBackgroundDrawable(postCommentsIconsDrawable2);
				singlePostDeleteIcon.setBackgroundDrawable(postDeleteIconsDrawable2);
			} else {
				singlePostFooterLayout.setBackgroundDrawable(bdPostFooterB);
				singlePostMailIcon.setBackgroundDrawable(postMailIconDrawable);
				singlePostCommentsIcon.setBackgroundDrawable(postCommentsIconsDrawable);
				singlePostDeleteIcon.setBackgroundDrawable(postDeleteIconsDrawable);
			}
			if (main.singlePost.app_user_id.equals(main.myProfile.id))
				singlePostDeleteIcon.setVisibility(View.VISIBLE);
			else
				singlePostDeleteIcon.setVisibility(View.GONE);
			singlePostDisplayName.setText(main.singlePost.display_name);
			singlePostPlace.setText("@" + main.singlePost.venue_name + ", " + DateConverter.getDeltaDate(main.singlePost.date));
			singlePostMessage.setText(main.singlePost.body);
			singlePostKudosComments.setText(main.singlePost.kudos.length + " Kudos | " + main.singlePost.comments.length + " Comments");
			boolean myKudo = false;
			for (int cni = 0; cni < main.singlePost.kudos.length; cni++)
				if (!myKudo && main.singlePost.kudos[cni].app_user_id.equals(main.myProfile.id)) myKudo = true;
			if (myKudo)
				if (main.singlePost.purpose_cd.equals("S"))
					singlePostKudosIcon.setBackgroundDrawable(postKudosIconsPinkDrawable2);
				else
					singlePostKudosIcon.setBackgroundDrawable(postKudosIconsPinkDrawable);
			else
				if (main.singlePost.purpose_cd.equals("S"))
					singlePostKudosIcon.setBackgroundDrawable(postKudosIconsDrawable2);
				else
					singlePostKudosIcon.setBackgroundDrawable(postKudosIconsDrawable);
			
		} catch (Exception e) {
			MainActivity.eOut(e);
		}
	}
}
