package com.dranenor.dranenor;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.widget.LoginButton;

/**
 * Builds every screen of the app once, up front, as hidden children of R.id.mainLayout. Rows are
 * fixed pools of prebuilt views: 100 hotels, 250 posts, 50 comments, 150 notifications, 33 users
 * per page and 7 settings. The HandlerLeak suppression covers the handler inner classes this class
 * refers to, such as chooseHSHandler.
 */
@SuppressLint("HandlerLeak")
public class Gui implements SurfaceHolder.Callback {

	// general
	private View deleteView;
	/**
	 * Set by the post image click handlers just before showPicView, together with
	 * selectedPicRotation.
	 */
	private String selectedPicUrl;
	public RelativeLayout sideBarLayout;
	/**
	 * Acceptance flags for the two checkboxes on the create screen. Each flag is toggled together
	 * with its checkbox picture.
	 */
	public boolean check1 = false, check2 = false;

	/**
	 * Created lazily by the first custom scroll view to draw, then shared by all three.
	 */
	public BitmapDrawable scrollBack = null;				// scroll backgrounds	

	/**
	 * The progress background drawable picked by screen width. It is used as the panel background
	 * on several screens.
	 */
	private int pbRes = 0;

	/**
	 * RGB_565 stores 2 bytes per pixel and has no alpha, while ARGB_8888 stores 4. A 1080x1920
	 * bitmap takes 4,147,200 bytes in the first and 8,294,400 in the second. Dithering softens the
	 * banding that comes from fewer colour bits.
	 */
	private BitmapFactory.Options opaqueOptions = new BitmapFactory.Options(), transparentOptions = new BitmapFactory.Options();
	private int selectedPicRotation = 0;
	private int plen=0;		// previous length in commentsEdit
	/**
	 * An index into main.homePosts, or -1 when the comments belong to main.singlePost.
	 */
	private int commentsIndex = -1;
	/**
	 * The zero-based Around Me page. The first user shown on a page is at aroundMePage*33.
	 */
	public int aroundMePage = 0;

	// screen
	public final MainActivity main;
	private Resources res;
	private int screenWidth, screenHeight;
	private float fScreenWidth;

	// login screen - 1
	public RelativeLayout login1Layout;
	public TextView login1TextView1, login1TextView2;
	public View login1View, login1Circles;
	public Button login1Button, login1ButtonLI;

	public LoginButton loginButton;		// Facebook login button (for hidden use)

	// login screen - 2
	public RelativeLayout login2Layout;
	public TextView login2TextView1, login2TextView2;
	public View login2View, login2Circles;
	public Button login2Button, login2ButtonLI;

	// login screen - 3
	public RelativeLayout login3Layout;
	public TextView login3TextView1, login3TextView2;
	public View login3View, login3Circles;
	public Button login3Button, login3ButtonLI;

	// login screen - 4
	public DScrollView login4Layout;	// main layout
	public Button login4Close, login4Button, login4ButtonLI;
	public TextView login4Text1, login4Text2, login4Text3, login4Text4, login4Text5, login4Text6;
	public View login4Circle1, login4Circle2, login4Circle3, login4Logo, login4Ext;	
	public Button login4Contact;

	// create details screen
	public RelativeLayout createLayout;
	public DScrollView createScroll;
	public View createPic;
	public TextView createText1, createText2, createText3, createCount, createCheckT1, createCheckT2;
	public Button createName1, createName2, createFor1, createFor2, createNext;
	public EditText createTell;
	public View createCamera, createCheck1, createCheck2, createLogo;

	// search for hotel screen
	public RelativeLayout searchHLayout, searchHInner;
	public View searchHLogo, searchHScan, searchHAnim, searchHProfile;
	public TextView searchHText;

	// choose hotel screen
	public RelativeLayout chooseHSLayout;
	public View chooseHSSearchView;
	public TextView chooseHSTitle;
	public EditText chooseHSEdit;
	public ScrollView chooseHScroll;
	public LinearLayout chooseHList;
	public RelativeLayout[] chooseHItemLayout;
	public View[] chooseHIconDistance, chooseHSeparator;
	public TextView[] chooseHName, chooseHCity, chooseHDistance;
	public Button[] chooseHButton;

	// search nearby hotel screen
	public RelativeLayout searchNLayout, searchNInner;
	public View searchNLogo, searchNScan, searchNProfile, searchNButton;
	public TextView searchNText;

	// lobby screen
	public RelativeLayout lobbyLayout;
	public ScrollView postsScroll;
	View topShadow;
	// header
	public RelativeLayout lobbyHeaderLayout;
	public View lobbyTitleView;
	public Button lobbyMenuButton, lobbyHeaderPost;
	public HorizontalScrollView lobbyHeaderHScroll;
	public RelativeLayout lobbyHeaderHLayout;
	public TextView lobbyHeaderOpt1, lobbyHeaderOpt2, lobbyHeaderOpt3, lobbyHeaderOpt4;
	public View lobbyHeaderFill;
	// footer
	public RelativeLayout lobbyFooterLayout;		
	public Button lobbyFooterHome, lobbyFooterAroundMe, lobbyFooterChat, lobbyFooterNotifications, lobbyFooterMyProfile;
	public TextView chatCount, notificationCount;
	// posts
	public LinearLayout postsLayout;
	View postView;
	public RelativeLayout[] postLayouts;
	public View[] postProfilePicture, postMailIcons, postKudosIcons, postCommentsIcons, postDeleteIcons;
	public TextView[] postDisplayNames, postPlaces, postMessages, postKudosComments, postKudosText, postCommentsText;
	public PictureView[] postImage;
	public RelativeLayout[] postFooterLayouts;
	private BitmapDrawable postMailIconDrawable, postKudosIconsDrawable, postKudosIconsPinkDrawable, postCommentsIconsDrawable;


	/**
	 * constructor
	 * 
	 * @param m             reference to main activity
	 */
	@SuppressWarnings("deprecation")
	public Gui(MainActivity m) {
		// Must run on the UI thread, since it creates and attaches views. It also needs
		// R.id.mainLayout to be present in the activity's current layout.
		main = m;
		// The try covers the whole build, so an OutOfMemoryError at any step leads to the restart
		// below.
		try {
			opaqueOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			opaqueOptions.inDither = true;
			transparentOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			res = m.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			screenWidth = dm.widthPixels; 
			screenHeight = dm.heightPixels;
			fScreenWidth = (float)screenWidth;
			// get best matching progress bar
			int dmin = Math.abs(screenWidth-240);
			pbRes = R.drawable.pb_240;
			if (Math.abs(screenWidth-320)<dmin) {
				dmin = Math.abs(screenWidth-320);
				pbRes = R.drawable.pb_320;
			} if (Math.abs(screenWidth-400)<dmin) {
				dmin = Math.abs(screenWidth-400);
				pbRes = R.drawable.pb_400;
			} if (Math.abs(screenWidth-480)<dmin) {
				dmin = Math.abs(screenWidth-480);
				pbRes = R.drawable.pb_480;
			} if (Math.abs(screenWidth-540)<dmin) {
				dmin = Math.abs(screenWidth-540);
				pbRes = R.drawable.pb_540;
			} if (Math.abs(screenWidth-600)<dmin) {
				dmin = Math.abs(screenWidth-600);
				pbRes = R.drawable.pb_600;
			} if (Math.abs(screenWidth-640)<dmin) {
				dmin = Math.abs(screenWidth-640);
				pbRes = R.drawable.pb_640;
			} if (Math.abs(screenWidth-720)<dmin) {
				dmin = Math.abs(screenWidth-720);
				pbRes = R.drawable.pb_720;
			} if (Math.abs(screenWidth-768)<dmin) {
				dmin = Math.abs(screenWidth-768);
				pbRes = R.drawable.pb_768;
			} if (Math.abs(screenWidth-800)<dmin) {
				dmin = Math.abs(screenWidth-800);
				pbRes = R.drawable.pb_800;
			} if (Math.abs(screenWidth-900)<dmin) {
				dmin = Math.abs(screenWidth-900);
				pbRes = R.drawable.pb_900;
			} if (Math.abs(screenWidth-1080)<dmin) {
				dmin = Math.abs(screenWidth-1080);
				pbRes = R.drawable.pb_1080;
			} if (Math.abs(screenWidth-1200)<dmin) {
				dmin = Math.abs(screenWidth-1200);
				pbRes = R.drawable.pb_1200;
			} if (Math.abs(screenWidth-1600)<dmin) {
				dmin = Math.abs(screenWidth-1600);
				pbRes = R.drawable.pb_1600;
			}

			RelativeLayout mLayout = (RelativeLayout) main.findViewById(R.id.mainLayout);
			mLayout.setBackgroundResource(R.drawable.post_scroll_back);

			// login screen - 1
			login1Layout = this.newCenteredRelativeLayout(mLayout,new Coords(-1,-2,0,0),0,0,main);
			login1TextView1 = this.newTextView(login1Layout,new Coords(1080,-2,0,0),0,0,main,0xFFFFFFFF,37,"Check into your hotel to start<br>making connections.");
			login1View = this.newView(login1Layout,new Coords(481,840,136,299),R.drawable.login_tel_1,0,main);
			login1Circles = this.newView(login1Layout,new Coords(244,56,1027,418),R.drawable.login_circles_1,0,main);
			login1Button = this.newButton(login1Layout,new Coords(624,109,1152,228),R.drawable.login_button,0,main,0,1,"");
			login1ButtonLI = this.newButton(login1Layout,new Coords(624,109,1280,228),R.drawable.login_button_linkedin,0,main,0,1,"");
			login1TextView2 = this.newTextView(login1Layout,new Coords(1080,-2,1448,0),0,0,main,0xFFFFFFFF,28,"<u>We will never post to Facebook for you.<br><b>Ever!</b></u>");
			loginButton = this.createLoginButton(login1Layout,new Coords(1,1,1,1),0,0,main);
			loginButton.setVisibility(View.GONE);

			// login screen - 2
			login2Layout = this.newCenteredRelativeLayout(mLayout,new Coords(-1,-2,0,0),0,0,main);
			login2TextView1 = this.newTextView(login2Layout,new Coords(1080,-2,0,0),0,0,main,0xFFFFFFFF,37,"See what\u2019s happening nearby<br>or in your hotel.");
			login2View = this.newView(login2Layout,new Coords(481,840,136,299),R.drawable.login_tel_2,0,main);
			login2Circles = this.newView(login2Layout,new Coords(244,56,1027,418),R.drawable.login_circles_2,0,main);
			login2Button = this.newButton(login2Layout,new Coords(624,109,1152,228),R.drawable.login_button,0,main,0,1,"");
			login2ButtonLI = this.newButton(login2Layout,new Coords(624,109,1280,228),R.drawable.login_button_linkedin,0,main,0,1,"");
			login2TextView2 = this.newTextView(login2Layout,new Coords(1080,-2,1448,0),0,0,main,0xFFFFFFFF,28,"<u>We will never post to Facebook for you.<br><b>Ever!</b></u>");

			// login screen - 3
			login3Layout = this.newCenteredRelativeLayout(mLayout,new Coords(-1,-2,0,0),0,0,main);
			login3TextView1 = this.newTextView(login3Layout,new Coords(1080,-2,0,0),0,0,main,0xFFFFFFFF,37,"Kudos or comment on public posts, or<br>privately message individual users.");
			login3View = this.newView(login3Layout,new Coords(481,840,136,299),R.drawable.login_tel_3,0,main);
			login3Circles = this.newView(login3Layout,new Coords(244,56,1027,418),R.drawable.login_circles_3,0,main);
			login3Button = this.newButton(login3Layout,new Coords(624,109,1152,228),R.drawable.login_button,0,main,0,1,"");
			login3ButtonLI = this.newButton(login3Layout,new Coords(624,109,1280,228),R.drawable.login_button_linkedin,0,main,0,1,"");
			login3TextView2 = this.newTextView(login3Layout,new Coords(1080,-2,1448,0),0,0,main,0xFFFFFFFF,28,"<u>We will never post to Facebook for you.<br><b>Ever!</b></u>");

			// login screen - 4
			login4Layout = new DScrollView(mLayout,new Coords(-1,-2,0,0),0,0xFFC9ECFB,main);
			login4Close = this.newButton(login4Layout.relativeLayout,new Coords(104,71,0,488),R.drawable.login_close,0,main,0,1,"");
			login4Button = this.newButton(login4Layout.relativeLayout,new Coords(624,109,118,228),R.drawable.login_button,0,main,0,1,"");
			login4ButtonLI = this.newButton(login4Layout.relativeLayout,new Coords(624,109,246,228),R.drawable.login_button_linkedin,0,main,0,1,"");
			login4Text1 = this.newTextView(login4Layout.relativeLayout,new Coords(1080,-2,398,0),0,0,main,0xFFFFFFFF,39,"Why do we use Facebook and LinkedIn?");
			login4Circle1 = this.newView(login4Layout.relativeLayout,new Coords(76,76,507,163),R.drawable.login_4_circle_1,0,main);
			login4Circle2 = this.newView(login4Layout.relativeLayout,new Coords(76,76,665,163),R.drawable.login_4_circle_2,0,main);
			login4Circle3 = this.newView(login4Layout.relativeLayout,new Coords(76,76,823,163),R.drawable.login_4_circle_3,0,main);
			login4Text2 = this.newTextViewL(login4Layout.relativeLayout,new Coords(-2,-2,518,269),0,0,main,0xFFFFFFFF,25,"Adds an extra layer of security,<br>ensuring users are using their real identity.");
			login4Text3 = this.newTextViewL(login4Layout.relativeLayout,new Coords(-2,-2,674,269),0,0,main,0xFFFFFFFF,25,"Users can easily create a profile with their<br>name, age and profile picture.");
			login4Text4 = this.newTextViewL(login4Layout.relativeLayout,new Coords(-2,-2,847,269),0,0,main,0xFFFFFFFF,25,"Keeps fake spam accounts off DraneNor.");
			login4Text5 = this.newTextView(login4Layout.relativeLayout,new Coords(1080,-2,978,0),0,0,main,0xFFFFFFFF,39,"We will never post to your LinkedIn or Facebook.");
			login4Text6 = this.newTextView(login4Layout.relativeLayout,new Coords(1080,-2,1062,0),0,0,main,0xFFFFFFFF,25,"When we say never, we mean never.<br>We are only taking your public information.<br>DraneNor will not be visible on your profile.");
			login4Logo = this.newView(login4Layout.relativeLayout,new Coords(405,117,1242,337),R.drawable.create_logo,0,main);
			login4Contact = this.newButton(login4Layout.relativeLayout,new Coords(484,101,1458,298),R.drawable.login_contact,0,main,0,1,"");
			login4Ext = this.newView(login4Layout.relativeLayout,new Coords(128,128,1559,0),0,0,main);
			// The chooser lets the user pick a mail app each time the button is pressed.
			login4Contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, "info@site.example");
					main.startActivity(Intent.createChooser(intent, "Send Email"));
				}
			});

			// create details screen
			createLayout = this.newRelativeLayout(mLayout,new Coords(-1,-1,0,0),0,0xFFFFFFFF,main);
			createScroll = new DScrollView(createLayout,new Coords(-1,-1,0,0),0,0xFFFFFFFF,main);
			createPic = this.newView(createScroll.relativeLayout,new Coords(960,960,246,60),0,0,main);
			createText2 = this.newTextView(createScroll.relativeLayout,new Coords(-2,-2,1305,49),0,0,main,0xFFFFFFFF,33,"Display Name");
			createText3 = this.newTextView(createScroll.relativeLayout,new Coords(-2,-2,1579,49),0,0,main,0xFFFFFFFF,33,"What are you here for?");
			View cpTT = this.newView(createScroll.relativeLayout,new Coords(1015,2398,218,32),0,0,main);
			cpTT.setBackgroundResource(pbRes);
			createText1 = this.newTextView(createScroll.relativeLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"Create your profile");
			View createBack = this.newView(createScroll.relativeLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			createBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On-screen back buttons go through the same onKeyDown path as the hardware
					// key. The event passed is null, so that path must not read it.
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			createText1.setVisibility(View.VISIBLE);
			// Replaces the layout params the helper set on the title.
			RelativeLayout.LayoutParams rlParams = getParams(new Coords(1015,128,29,32));
			createText1.setLayoutParams(rlParams);
			this.newView(createScroll.relativeLayout,new Coords(960,110,1374,60),R.drawable.create_select_back,0,main);
			createName1 = this.newButton(createScroll.relativeLayout,new Coords(475,100,1379,65),R.drawable.create_button,0,main,0xFFFFFFFF,34,"First");
			createName2 = this.newButton(createScroll.relativeLayout,new Coords(475,100,1379,540),0,1,main,0xFF0A5C6E,34,"First L.");
			this.newView(createScroll.relativeLayout,new Coords(960,110,1649,60),R.drawable.create_select_back,0,main);
			createFor1 = this.newButton(createScroll.relativeLayout,new Coords(475,100,1653,65),R.drawable.create_button,0,main,0xFFFFFFFF,34,"Social");
			createFor2 = this.newButton(createScroll.relativeLayout,new Coords(475,100,1653,540),0,1,main,0xFF0A5C6E,34,"Business");
			createTell = this.newEditText(createScroll.relativeLayout,new Coords(960,160,1829,60),R.drawable.create_tell,0,main,0xFFFFFFFF,29,"","Tell people about yourself.",
					InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
			createCount = this.newTextView(createScroll.relativeLayout,new Coords(94,-2,1953,938),0,0,main,0x7FFFFFFF,19,"100");
			createCamera = this.newView(createScroll.relativeLayout, new Coords(136,116,266,64), R.drawable.icon_camera, 0, main);
			createCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicSel(true);
				}
			});
			createTell.setHintTextColor(0x7FFFFFFF);
			createTell.setGravity(Gravity.LEFT);
			// The width and height of this Coords serve as the horizontal and vertical padding.
			Coords tmpCoords = new Coords(48,20,0,0);
			createTell.setPadding(tmpCoords.Width, tmpCoords.Height, tmpCoords.Width, tmpCoords.Height);
			createTell.setSingleLine(false);			// set carriage return to next line
			createTell.setMaxLines(3);
			createTell.setMinLines(1);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(100);
			createTell.setFilters(FilterArray);
			createTell.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					try {
						// LengthFilter(100) already blocks input past 100 characters, and this
						// trim is a second guard. The counter shows what is left: 37 characters
						// display as 63. The setText call re-enters this watcher, but by then the
						// length is 100 and nothing more is trimmed.
						int number = createTell.getText().toString().length();
						if (number>100) {
							createTell.setText(createTell.getText().toString().subSequence(0, 100));
							number = 100;
						}
						createCount.setText(Integer.toString(100-number));
					} catch(Exception e) {}
				}
			});
			createCheck1 = this.newView(createScroll.relativeLayout,new Coords(92,92,2041,92), R.drawable.checkbox_off, 0, main);
			createCheck2 = this.newView(createScroll.relativeLayout,new Coords(92,92,2169,92), R.drawable.checkbox_off, 0, main);
			createCheckT1 = this.newTextViewL(createScroll.relativeLayout,new Coords(712,92,2061,206),0,0,main,0xFFA5A4A9,28,"I accept the Terms & Conditions of this app");
			createCheckT2 = this.newTextViewL(createScroll.relativeLayout,new Coords(712,92,2189,206),0,0,main,0xFFA5A4A9,28,"I accept the Privacy Policy of this app");
			createCheck1.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (check1) {
						check1 = false;
						// A new scaled bitmap is decoded on every tap.
						createCheck1.setBackgroundDrawable(getScaledBitmap(new Coords(92,92,0,0),R.drawable.checkbox_off));
					} else {
						check1 = true;
						createCheck1.setBackgroundDrawable(getScaledBitmap(new Coords(92,92,0,0),R.drawable.checkbox_on));
					}
				}
			});
			createCheck2.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (check2) {
						check2 = false;
						createCheck2.setBackgroundDrawable(getScaledBitmap(new Coords(92,92,0,0),R.drawable.checkbox_off));
					} else {
						check2 = true;
						createCheck2.setBackgroundDrawable(getScaledBitmap(new Coords(92,92,0,0),R.drawable.checkbox_on));
					}
				}
			});
			createCheckT1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the checkbox label opens the shared terms WebView; the privacy label
					// does the same for the privacy view.
					termsView.setVisibility(View.VISIBLE);
				}
			});
			createCheckT2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					privacyView.setVisibility(View.VISIBLE);
				}
			});
			createNext = this.newButton(createScroll.relativeLayout,new Coords(482,100,2297,299),R.drawable.create_button,0,main,0xFFFFFFFF,49,"Next");
			createLogo = this.newView(createScroll.relativeLayout,new Coords(405,117,2466,337),R.drawable.create_logo,0,main);

			// search for hotel screen
			searchHLayout = this.newRelativeLayout(mLayout,new Coords(-1,-1,0,0),R.drawable.post_scroll_back,0,main);
			searchHInner = this.newCenteredRelativeLayout(searchHLayout,new Coords(773,-2,0,0),0,0,main);
			searchHLogo = this.newView(searchHInner,new Coords(405,117,0,184),R.drawable.create_logo,0,main);
			searchHScan = this.newView(searchHInner,new Coords(773,773,333,0),R.drawable.search_sweep,0,main);
			searchHAnim = this.newView(searchHInner,new Coords(773,773,333,0),R.drawable.search_sweep_radar,0,main);
			// Turns a full circle about its own centre every 3000 ms, at a steady speed and
			// without end. A repeat count of -1 equals Animation.INFINITE.
			RotateAnimation rotate = new RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotate.setDuration(3000);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatCount(-1);
			searchHAnim.startAnimation(rotate);
			searchHText = this.newTextView(searchHInner,new Coords(773,-2,1276,0),0,0,main,0xFF739998,43,"Finding hotels nearby...");
			searchHProfile = this.newView(searchHInner,new Coords(403,403,523,185),0,0xFF000000,main);

			// choose hotel screen
			chooseHSLayout = this.newRelativeLayout(mLayout,new Coords(-1,-1,0,0),R.drawable.post_scroll_back,0,main);
			chooseHSSearchView = this.newView(chooseHSLayout,new Coords(1015,124,186,32),R.drawable.choose_searchbar,0,main);
			// This id ties the search bar to the BELOW rule on the hotel list further down.
			chooseHSSearchView.setId(303173634);
			chooseHSTitle = this.newTextView(chooseHSLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"Find your hotel");
			chooseHSTitle.setVisibility(View.VISIBLE);
			chooseHSSearchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseHSHandler.sendMessageDelayed(new Message(), 5);
					chooseHSHandler.sendMessageDelayed(new Message(), 200);
				}
			});
			chooseHSEdit = this.newEditText(chooseHSLayout,new Coords(780,124,186,80),0,1,main,0xFFFFFFFF,50,"","Search...",
					InputType.TYPE_TEXT_VARIATION_PERSON_NAME,EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEARCH);
			chooseHSEdit.setHintTextColor(0x7FFFFFFF);
			chooseHSEdit.setPadding(0, 0, 0, 0);
			chooseHSEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					showChooseHS();	// update entries
				}
			});
			chooseHScroll = new ScrollView(main);
			chooseHSLayout.addView(chooseHScroll);
			// The list is 1015 wide, fills the remaining height and starts below the search bar.
			rlParams = new RelativeLayout.LayoutParams(new Coords(1015,0,0,0).Width, RelativeLayout.LayoutParams.FILL_PARENT);
			rlParams.leftMargin = new Coords(0,0,0,32).Left;
			rlParams.addRule(RelativeLayout.BELOW,303173634);
			chooseHScroll.setLayoutParams(rlParams);
			chooseHList = new LinearLayout(main);
			chooseHScroll.addView(chooseHList);
			FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			chooseHList.setLayoutParams(flParams);
			chooseHList.setOrientation(LinearLayout.VERTICAL);
			// hint
			TextView chooseHHint = new TextView(main);
			chooseHList.addView(chooseHHint);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			chooseHHint.setLayoutParams(llParams);
			chooseHHint.setTextSize(new Coords(28,0,0,0).Width);
			chooseHHint.setTextColor(0x7FFFFFFF);
			chooseHHint.setText(Html.fromHtml("Not currently traveling? Simply check-in<br>to a hotel nearby and join the conversation."));
			chooseHHint.setGravity(Gravity.CENTER);
			// hotel items
			chooseHItemLayout = new RelativeLayout[100];
			chooseHIconDistance = new View[100];
			chooseHSeparator = new View[100];
			chooseHName = new TextView[100];
			chooseHCity = new TextView[100];
			chooseHDistance = new TextView[100];
			chooseHButton = new Button[100];
			// Decoded once and shared by every row, instead of once per row.
			BitmapDrawable distanceIcon = getScaledBitmap(new Coords(66,88,0,0),R.drawable.choose_icon_distance);
			BitmapDrawable bdch0 = getScaledBitmap(new Coords(1015,208,0,0),R.drawable.choose_back_0);
			BitmapDrawable bdch1 = getScaledBitmap(new Coords(1015,208,0,0),R.drawable.choose_back_1);
			for (int cnt=0; cnt<100; cnt++) {
				chooseHItemLayout[cnt] = new RelativeLayout(main);
				chooseHList.addView(chooseHItemLayout[cnt]);
				llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				llParams.topMargin = new Coords(0,0,16,0).Top;
				chooseHItemLayout[cnt].setLayoutParams(llParams);
				// Even and odd rows alternate between two backgrounds.
				if (cnt%2==0) chooseHItemLayout[cnt].setBackgroundDrawable(bdch0);
				else chooseHItemLayout[cnt].setBackgroundDrawable(bdch1);
				chooseHIconDistance[cnt] = this.newView(chooseHItemLayout[cnt], new Coords(66,88,52,943), 0, 0, main);
				chooseHIconDistance[cnt].setBackgroundDrawable(distanceIcon);
				chooseHDistance[cnt] = this.newTextView(chooseHItemLayout[cnt],new Coords(198,-2,150,877),0,0,main,0xFFFFFFFF,16,"distance");
				chooseHName[cnt] = this.newTextViewL(chooseHItemLayout[cnt],new Coords(886,-2,32,54),0,0,main,0xFFFFFFFF,50,"Hotel Name");
				// The name and city bases are 4096 apart, so the 100 rows cannot collide. The row
				// button uses these ids to stretch from the name's top to the city's bottom across
				// the full row width.
				chooseHName[cnt].setId(-1162215424 + cnt);			// view ids used by the relative layout rules
				// The trailing 3 is the value of RelativeLayout.BELOW, passed with the name's id
				// so the city sits under the name.
				chooseHCity[cnt] = this.newTextViewL(chooseHItemLayout[cnt],new Coords(886,-2,0,54),0,0,main,0xFFFFFFFF,29,"City, ST",3,-1162215424 + cnt);
				chooseHCity[cnt].setLines(1);
				chooseHCity[cnt].setEllipsize(TruncateAt.END);
				chooseHCity[cnt].setId(-1162211328 + cnt);
				chooseHButton[cnt] = this.newButton(chooseHItemLayout[cnt],new Coords(1080,-1,0,0),0,1,main,0,1,"");
				rlParams = new RelativeLayout.LayoutParams(new Coords(1080,0,0,0).Width,RelativeLayout.LayoutParams.FILL_PARENT);
				rlParams.addRule(RelativeLayout.ALIGN_TOP,-1162215424+cnt);
				rlParams.addRule(RelativeLayout.ALIGN_BOTTOM,-1162211328+cnt);
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				chooseHButton[cnt].setLayoutParams(rlParams);
				// The tag holds the row index as a string, which is parsed back into the venue
				// index on click.
				chooseHButton[cnt].setTag(Integer.toString(cnt));
				chooseHButton[cnt].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.dOut("Hotel button click detected!");
						try {
							MainActivity.dOut("Hotel number selected: " + v.getTag());
							// A missing or malformed tag throws, and the catch turns the tap into
							// a no-op.
							main.thr.selectVenue(Integer.parseInt(v.getTag().toString()));
						} catch(Exception e){}
					}
				});
			}

			// search nearby hotel screen
			searchNLayout = this.newRelativeLayout(mLayout,new Coords(-1,-1,0,0),R.drawable.post_scroll_back,0,main);
			searchNInner = this.newCenteredRelativeLayout(searchNLayout,new Coords(773,-2,0,0),0,0,main);
			searchNLogo = this.newView(searchNInner,new Coords(405,119,0,184),R.drawable.search_logo,0,main);
			searchNScan = this.newView(searchNInner,new Coords(773,773,333,0),R.drawable.search_sweep,0,main);
			searchNProfile = this.newView(searchNInner,new Coords(403,403,523,185),0,0xFF000000,main);
			searchNText = this.newTextView(searchNInner,new Coords(773,-2,1276,0),0,0,main,0xFF739998,43,"No hotels found...");
			searchNButton = this.newView(searchNInner,new Coords(484,100,1356,144), R.drawable.choose_rescan,0,main);
			searchNButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearchH();				// search again for nearby hotels
				}
			});

			// lobby screen
			lobbyLayout = this.newRelativeLayout(mLayout,new Coords(-1,-1,0,0), 0, 0xFFE3E3E3, main,
	            RelativeLayout.ABOVE, 303177729);
			// scrollable posts view
			postsScroll = new ScrollView(main) {
				private Paint paint = null;
				private Rect bounds = new Rect();
				private Rect lastRect = new Rect();
				@SuppressWarnings("deprecation")
				@Override
				public void onDraw(Canvas canvas) {
					// scrollBack is a Gui field. Whichever of postsScroll, notificationsScroll and
					// settingsScroll draws first decodes it, and the other two reuse that same
					// bitmap.
					if (scrollBack==null) scrollBack = getScaledBitmap(new Coords(1080,1920,0,0),R.drawable.post_scroll_back);
					if (paint==null) paint = new Paint();
					// super.onDraw runs before the bitmap is drawn. The children are drawn
					// afterwards by dispatchDraw, so the posts still end up on top of this
					// background.
					super.onDraw(canvas);
					canvas.getClipBounds(bounds);
					// A clip narrower than the view means only part of it is being redrawn, and
					// that clip's top is not the scroll position. The last full-width top is
					// reused instead, so the background does not jump during partial redraws.
					if (bounds.width()!=this.getWidth()) bounds.top = lastRect.top;
					lastRect.top = bounds.top;
					int y = bounds.top / 2;
					y = y % scrollBack.getBitmap().getHeight();
					y = bounds.top-y;
					canvas.drawBitmap(scrollBack.getBitmap(),0, y,paint);
					canvas.drawBitmap(scrollBack.getBitmap(),0, y+scrollBack.getBitmap().getHeight(),paint);
				}
			};
			lobbyLayout.addView(postsScroll);
			RelativeLayout.LayoutParams rlP0 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rlP0.addRule(RelativeLayout.CENTER_HORIZONTAL);
			postsScroll.setLayoutParams(rlP0);
			postsScroll.setWillNotCacheDrawing(true);
			postsScroll.setDrawingCacheEnabled(false);
			// The black background also keeps the custom drawing alive. A ViewGroup without a
			// background skips onDraw, so without it the parallax code above would never run.
			postsScroll.setBackgroundColor(0xFF000000);
			topShadow = this.newView(lobbyLayout,new Coords(1080,550,0,0),R.drawable.top_shadow,0,main);
			// header
			lobbyHeaderLayout = this.newRelativeLayout(lobbyLayout,new Coords(1015,333,17,32),0,0,main);
			lobbyHeaderLayout.setId(303177728);
			lobbyTitleView = this.newView(lobbyHeaderLayout,new Coords(1015,182,0,0),R.drawable.topbar,0,main);
			lobbyMenuButton = this.newButton(lobbyHeaderLayout,new Coords(182,182,0,0),0,0x00FFFFFF,main,0,1,"");
			lobbyHeaderPost = this.newButton(lobbyHeaderLayout,new Coords(182,182,0,833),0,0x00FFFFFF,main,0,1,"");
			// horizontal scroll view inside
			lobbyHeaderHScroll = new HorizontalScrollView(main);
			lobbyHeaderLayout.addView(lobbyHeaderHScroll);
			RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(new Coords(1015,128,0,0).Width, new Coords(1015,128,0,0).Height);
			rlP.topMargin = new Coords(0,0,205,32).Top;
			lobbyHeaderHScroll.setLayoutParams(rlP);
			lobbyHeaderHScroll.setBackgroundDrawable(getScaledBitmap(new Coords(1015,128,0,0),R.drawable.toplocation));
			lobbyHeaderHScroll.setHorizontalScrollBarEnabled(false);
			lobbyHeaderHScroll.setVerticalScrollBarEnabled(false);
			lobbyHeaderHLayout = new RelativeLayout(main);
			lobbyHeaderHScroll.addView(lobbyHeaderHLayout);
			// A WRAP_CONTENT width lets the tab row grow past the 1015-wide scroll view so it can
			// scroll sideways.
			FrameLayout.LayoutParams lP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT);
			lobbyHeaderHLayout.setLayoutParams(lP);
			// options
			lobbyHeaderOpt1 = this.newTextView(lobbyHeaderHLayout, new Coords(253,128,0,0), 0, 0, main, 0xFFFFFFFF, 26, "Nearby");
			// The four tabs are each 253 wide, at lefts 0, 253, 506 and 759, for 1012 in total.
			lobbyHeaderOpt2 = this.newTextView(lobbyHeaderHLayout, new Coords(253,128,0,253), 0, 0, main, 0xFFC8D0D6, 26, "Belagio");
			lobbyHeaderOpt2.setLines(1);
			lobbyHeaderOpt2.setEllipsize(TruncateAt.END);
			lobbyHeaderOpt3 = this.newTextView(lobbyHeaderHLayout, new Coords(253,128,0,506), 0, 0, main, 0xFFC8D0D6, 26, "Social");
			lobbyHeaderOpt4 = this.newTextView(lobbyHeaderHLayout, new Coords(253,128,0,759), 0, 0, main, 0xFFC8D0D6, 26, "Business");
			lobbyHeaderFill = this.newView(lobbyHeaderHLayout, new Coords(0,128,0,1012), 0, 0, main);
			lobbyHeaderOpt1.setGravity(Gravity.CENTER);
			lobbyHeaderOpt2.setGravity(Gravity.CENTER);
			lobbyHeaderOpt3.setGravity(Gravity.CENTER);
			lobbyHeaderOpt4.setGravity(Gravity.CENTER);
			// option click handlers
			lobbyHeaderOpt1.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// nearby
					lobbyHeaderOpt1.setTextColor(0xFFFFFFFF);
					lobbyHeaderOpt2.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt3.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt4.setTextColor(0xFFC8D0D6);
					// Clicking the tab that is already active only recolours the tabs. The posts
					// reload through the Home button only when the filter value changes.
					if (!main.lobbyFilter.equals("A")) {
						main.lobbyFilter = "A";
						lobbyFooterHome.performClick();
					}
				}
			});
			lobbyHeaderOpt2.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// hotel venue
					lobbyHeaderOpt1.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt2.setTextColor(0xFFFFFFFF);
					lobbyHeaderOpt3.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt4.setTextColor(0xFFC8D0D6);
					if (!main.lobbyFilter.equals("V")) {
						main.lobbyFilter = "V";
						lobbyFooterHome.performClick();
					}
				}
			});
			lobbyHeaderOpt3.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// social
					lobbyHeaderOpt1.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt2.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt3.setTextColor(0xFFFFFFFF);
					lobbyHeaderOpt4.setTextColor(0xFFC8D0D6);
					if (!main.lobbyFilter.equals("S")) {
						main.lobbyFilter = "S";
						lobbyFooterHome.performClick();
					}
				}
			});
			lobbyHeaderOpt4.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// business
					lobbyHeaderOpt1.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt2.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt3.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt4.setTextColor(0xFFFFFFFF);
					if (!main.lobbyFilter.equals("B")) {
						main.lobbyFilter = "B";
						lobbyFooterHome.performClick();
					}
				}
			});

			// footer
			lobbyFooterLayout = this.newRelativeLayout(mLayout,new Coords(1080,153,0,0),R.drawable.lobby_footer_background2,0,main);
	        rlP = new RelativeLayout.LayoutParams(new Coords(1080,153,0,0).Width, new Coords(1080,153,0,0).Height);
	        rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        lobbyFooterLayout.setLayoutParams(rlP);
	        // The lobby, my profile, around me, status update, notifications and favorites screens
	        // all anchor ABOVE this id.
	        lobbyFooterLayout.setId(303177729);

	        // Five 216-wide buttons at lefts 0, 216, 432, 648 and 864 fill exactly 1080.
	        lobbyFooterHome = this.newButton(lobbyFooterLayout,new Coords(216,153,0,0),R.drawable.lobby_footer_home2,0,main,0x7FFFFFFF,1,"");
	        lobbyFooterHome.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {		// user pressed home
					try {
						// ObjectAnimator exists only from API 11. Older devices jump straight to
						// the top instead of animating.
						if (android.os.Build.VERSION.SDK_INT>=11) {			// for api 11+ devices, use ObjectAnimator
							ObjectAnimator objectAnimator = ObjectAnimator.ofInt(postsScroll,"scrollY",new int[]{ postsScroll.getScrollY(),0 }).setDuration(600);
							objectAnimator.start();						// scroll back to top
						} else postsScroll.scrollTo(0, 0);
					} catch(Exception e) {}
					showSplash();
					// Filter "U" matches none of the four tabs. From that state, Home clicks
					// "Nearby", which sets "A" and clicks Home again, and that second pass loads
					// the posts. showSplash therefore runs twice in this case.
					if (main.lobbyFilter.equals("U")) lobbyHeaderOpt1.performClick();
					else main.thr.getHomePosts();						// reload home screen posts
				}				
			});
	        lobbyFooterAroundMe = this.newButton(lobbyFooterLayout,new Coords(216,153,0,216),R.drawable.lobby_footer_around_me2,0,main,0x7FFFFFFF,1,"");
	        lobbyFooterAroundMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		// user pressed around me
					showSplash();
					main.thr.getAroundMe();	// load nearby users			
				}				
			});
	        lobbyFooterChat = this.newButton(lobbyFooterLayout,new Coords(216,153,0,432),R.drawable.lobby_footer_chat2,0,main,0x7FFFFFFF,1,"");
	        chatCount = this.newTextView(lobbyFooterLayout, new Coords(40,40,15,580), R.drawable.icon_notification, 0, main, 0xFFFFFFFF, 23, "1");
	        // The chat badge starts hidden. The notification badge below starts visible and is
	        // hidden when the notifications button is pressed.
	        chatCount.setVisibility(View.GONE);
	        lobbyFooterChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		// user pressed chat button
					showSplash();
					main.thr.getPartners();			// get partner info
				}				
			});
	        lobbyFooterNotifications = this.newButton(lobbyFooterLayout,new Coords(216,153,0,648),R.drawable.lobby_footer_notifications2,0,main,0x7FFFFFFF,1,"");
	        notificationCount = this.newTextView(lobbyFooterLayout, new Coords(40,40,15,796), R.drawable.icon_notification, 0, main, 0xFFFFFFFF, 23, "1");
	        lobbyFooterNotifications.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		// user pressed notifications
					notificationCount.setVisibility(View.GONE);
					showSplash();
					main.thr.getNotifications();	// load notifications			
				}				
			});
	        lobbyFooterMyProfile = this.newButton(lobbyFooterLayout,new Coords(216,153,0,864),R.drawable.lobby_footer_my_profile2,0,main,0x7FFFFFFF,1,"");
	        lobbyFooterMyProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		// user pressed my profile
					showMyProfile();
				}				
			});

	        // posts
	        postsLayout = new LinearLayout(main);
	        postsScroll.addView(postsLayout);
	        FrameLayout.LayoutParams flParams0 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			postsLayout.setLayoutParams(flParams0);
			postsLayout.setOrientation(LinearLayout.VERTICAL);

			// A 350-tall spacer at the head of the post list.
			postView = this.newView(postsLayout,new Coords(-1,350,0,0),0,0,main);

			// A pool of 250 prebuilt post rows. Every per-post array below is sized to match it.
			int maxposts = 250;
			postLayouts = new RelativeLayout[maxposts];
			postProfilePicture = new View[maxposts];
			postDisplayNames = new TextView[maxposts];
			postMailIcons = new View[maxposts];
			postPlaces = new TextView[maxposts];
			postMessages = new TextView[maxposts];
			postImage = new PictureView[maxposts];
			postKudosComments = new TextView[maxposts];
			postFooterLayouts = new RelativeLayout[maxposts];
			postKudosIcons = new View[maxposts];
			postKudosText = new TextView[maxposts];
			postCommentsIcons = new View[maxposts];
			postCommentsText = new TextView[maxposts];
			postDeleteIcons = new View[maxposts];
			
			// These drawables are decoded once and shared by every post row and both profile
			// screens.
			postMailIconDrawable = getScaledBitmap(new Coords(65,59,0,0),R.drawable.lobby_icon_mail);
			postKudosIconsDrawable = getScaledBitmap(new Coords(69,57,9,19),R.drawable.lobby_profile_kudos_b);
			postKudosIconsPinkDrawable = getScaledBitmap(new Coords(69,57,9,19),R.drawable.lobby_profile_kudos_pink_b);
			postCommentsIconsDrawable = getScaledBitmap(new Coords(55,51,12,218),R.drawable.lobby_profile_comments_b);
			postDeleteIconsDrawable = getScaledBitmap(new Coords(60,65,5,898),R.drawable.lobby_profile_delete_b);
			postMailIconDrawable2 = getScaledBitmap(new Coords(65,59,0,0),R.drawable.lobby_icon_people);
			postKudosIconsDrawable2 = getScaledBitmap(new Coords(69,57,9,19),R.drawable.lobby_profile_kudos_b);
			postKudosIconsPinkDrawable2 = getScaledBitmap(new Coords(69,57,9,19),R.drawable.lobby_profile_kudos_pink_b);
			postCommentsIconsDrawable2 = getScaledBitmap(new Coords(55,51,12,218),R.drawable.lobby_profile_comments_b);
			postDeleteIconsDrawable2 = getScaledBitmap(new Coords(60,65,5,898),R.drawable.lobby_profile_delete_b);

			// user profile screen
			userProfileLayout = this.newRelativeLayoutL(postsLayout,new Coords(-1,-2,0,0),0,0,main);
			userProfileText1 = this.newTextView(userProfileLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"My Profile");
			userProfileText1.setVisibility(View.VISIBLE);
			rlParams = getParams(new Coords(1015,128,29,32));
			userProfileText1.setLayoutParams(rlParams);
			userProfileBack = this.newView(userProfileLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			userProfileBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			View upTT = this.newView(userProfileLayout,new Coords(1015,1428,218,32),0,0,main);
			upTT.setBackgroundResource(pbRes);
			userProfileProfilePic = this.newView(userProfileLayout,new Coords(960,960,246,60),0,0,main);
			userProfileName = this.newTextView(userProfileLayout,new Coords(-2,-2,1240,56),0,0,main,0xFFFFFFFF,54,"Alex Doe");
			userProfileVenue = this.newTextViewL(userProfileLayout,new Coords(984,-2,1336,48),0,0,main,0xFFFFFFFF,30,"Checked into <b>Hotel Name</b>");
			userProfileVenue.setLines(1);
			userProfileVenue.setEllipsize(TruncateAt.END);
			userProfileHereFor = this.newTextViewL(userProfileLayout,new Coords(984,-2,1390,48),0,0,main,0xFFFFFFFF,30,"Here for <b>Business</b>");
			userProfileIcon = this.newView(userProfileLayout,new Coords(65,59,1380,360),0,0,main);
			userProfileIcon.setBackgroundDrawable(postMailIconDrawable);
			userProfileAbout = this.newTextViewL(userProfileLayout,new Coords(-2,-2,1448,48),0,0,main,0xFFFFFFFF,54,"About username:");
			userProfileNotes = this.newTextViewL(userProfileLayout,new Coords(984,-2,1522,48),0,0,main,0xFFFFFFFF,30,"Notes");
			userProfileNotes.setMinLines(1);
			userProfileNotes.setMaxLines(4);
			// The chat and favorite buttons belong to lobbyLayout, not the scrolled profile. Each
			// is 540 wide, anchored to a bottom corner.
			userProfileChat = this.newView(lobbyLayout,new Coords(540,134,0,0),R.drawable.user_profile_chat,0,main);
			rlP = new RelativeLayout.LayoutParams(new Coords(540,134,0,0).Width, new Coords(540,134,0,0).Height);
			rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			userProfileChat.setLayoutParams(rlP);
			userProfileChat.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					UserMessages msg = main.getMessages(main.selectedUser.id);
					msg.setPartner(main.selectedUser);
					showUserChat(msg);
				}
			});
			userProfileFavorite = this.newView(lobbyLayout,new Coords(540,134,0,0),R.drawable.user_profile_favorite,0,main);
			rlP = new RelativeLayout.LayoutParams(new Coords(540,134,0,0).Width, new Coords(540,134,0,0).Height);
			rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			userProfileFavorite.setLayoutParams(rlP);
			userProfileFavorite.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// The picture and main.selectedUser.isFavorite are updated locally before the
					// server call.
					if (main.selectedUser.isFavorite) {					// user is currently favorite
						userProfileFavorite.setBackgroundDrawable(getScaledBitmap(new Coords(540,137,0,0),R.drawable.user_profile_favorite));
						main.selectedUser.isFavorite = false;
						main.thr.unfavoriteSelectedUser();
					} else {
						userProfileFavorite.setBackgroundDrawable(getScaledBitmap(new Coords(540,137,0,0),R.drawable.user_profile_favorite_s));
						main.selectedUser.isFavorite = true;
						main.thr.favoriteSelectedUser();
					}
				}
			});
			userProfileBlock = this.newView(userProfileLayout,new Coords(174,186,0,906),R.drawable.user_profile_block,0,main);
			userProfileBlock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Blocking runs only after the user confirms in the dialog.
					new AlertDialog.Builder(main)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Block user")
					 .setMessage("Are you sure you want to block this user?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							showSplash();
							main.thr.blockSelectedUser();
						}
					})
					.setNegativeButton("No", null)
			         .show(); 
				}
			});
			bdPostFooterB = getScaledBitmap(new Coords(933,124,0,0),R.drawable.post_footer_back);
			bdPostFooterS = getScaledBitmap(new Coords(933,124,0,0),R.drawable.post_footer_back_s);
			for (int cnt=0; cnt<maxposts; cnt++) {
				postLayouts[cnt] = newRelativeLayoutL(postsLayout,new Coords(1015,-2,32,32),0,0,main);
				// The row index tag that the click handlers read back through getParent.
				postLayouts[cnt].setTag(Integer.toString(cnt));
				postLayouts[cnt].setBackgroundResource(pbRes);
				postProfilePicture[cnt] = this.newView(postLayouts[cnt],new Coords(99,99,33,30),0,0,main);
				postProfilePicture[cnt].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							MainActivity.dOut("clicked on user profile");
							int index = Integer.parseInt(((View)v.getParent()).getTag().toString());
							String userId = main.homePosts[index].app_user_id;
							showUser(userId);
						} catch(Exception e) {}
					}
				});
		        postDisplayNames[cnt] = this.newTextView(postLayouts[cnt],new Coords(-2,-2,42,148),0,0,main,0xFFFFFFFF,36,"Jamie Roe");
		        // Views in a post are chained through ids: the mail icon is RIGHT_OF the name, the
		        // image BELOW the message, the kudos line BELOW the image, and the footer BELOW
		        // the kudos line. Each view kind has its own base plus the row index. The bases
		        // are 4096 apart, so with 250 rows the ranges never overlap.
		        postDisplayNames[cnt].setId(303181824 + cnt);
		        postMailIcons[cnt] = this.newView(postLayouts[cnt],new Coords(65,59,27,25),0,0,main);
		        postMailIcons[cnt].setBackgroundDrawable(postMailIconDrawable);
		        rlParams = new RelativeLayout.LayoutParams(new Coords(65,59,27,25).Width, new Coords(65,59,27,25).Height);
		        rlParams.topMargin = new Coords(65,59,27,25).Top;
		        rlParams.leftMargin = new Coords(65,59,27,25).Left;
		        rlParams.addRule(RelativeLayout.RIGHT_OF,303181824 + cnt);
		        postMailIcons[cnt].setLayoutParams(rlParams);
		        postPlaces[cnt] = this.newTextView(postLayouts[cnt],new Coords(-2,-2,91,148),0,0,main,0xFFFFFFFF,22,"@Caesar's Palace - 10 min");
		        postMessages[cnt] = this.newTextViewL(postLayouts[cnt],new Coords(926,-2,154,30),0,0,main,0xFFFFFFFF,36,"Just arrived at Caesar's Palace!<br>Anyone down to grab a drink?");
		        postMessages[cnt].setId(303185920 + cnt);
		        postImage[cnt] = new PictureView(main,main.loader);
		        postLayouts[cnt].addView(postImage[cnt]);
		        rlParams = new RelativeLayout.LayoutParams(new Coords(986,463,0,0).Width, new Coords(986,463,0,0).Height);
		        rlParams.addRule(RelativeLayout.BELOW,303185920 + cnt);
		        postImage[cnt].setLayoutParams(rlParams);
		        postImage[cnt].setId(303190016 + cnt);
		        postImage[cnt].setVisibility(View.GONE);
		        postImage[cnt].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// The URL and rotation must be set before showPicView opens the
							// full-screen view.
							int index = Integer.parseInt(((View)v.getParent()).getTag().toString());
							selectedPicUrl = main.homePosts[index].image_url;
							selectedPicRotation = main.homePosts[index].image_rotation;
							showPicView();				// show post image in full screen view
						} catch(Exception e) {}
					}
		        });
		        postKudosComments[cnt] = this.newTextViewL(postLayouts[cnt],new Coords(926,-2,0,0),0,0,main,0xFF86C5DA,26,"5 Kudos | 4 Comments");
		        rlParams = new RelativeLayout.LayoutParams(new Coords(926,-2,0,0).Width, new Coords(926,-2,0,0).Height);
		        rlParams.topMargin = new Coords(0,0,8,0).Top;
		        rlParams.leftMargin = new Coords(0,0,0,30).Left;
		        rlParams.bottomMargin = new Coords(0,0,8,0).Top;
		        rlParams.addRule(RelativeLayout.BELOW,303190016 + cnt);
		        postKudosComments[cnt].setLayoutParams(rlParams);
		        postKudosComments[cnt].setId(303194112 + cnt);
		        postKudosComments[cnt].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int index = Integer.parseInt(((View)v.getParent()).getTag().toString());
						showComments(index);										// show comments for this post
					}
				});
				postFooterLayouts[cnt] = new RelativeLayout(main);
				postLayouts[cnt].addView(postFooterLayouts[cnt]);
				// The footer is 933 wide and 87 tall, placed below the kudos and comments line.
				rlParams = new RelativeLayout.LayoutParams(new Coords(933,127,0,0).Width, new Coords(933,87,0,0).Height);
				rlParams.addRule(RelativeLayout.BELOW,303194112 + cnt);
				rlParams.leftMargin = new Coords(41,16,0,0).Width;
				postFooterLayouts[cnt].setLayoutParams(rlParams);
				postFooterLayouts[cnt].setBackgroundDrawable(bdPostFooterB);
				postKudosIcons[cnt] = this.newView(postFooterLayouts[cnt],new Coords(69,57,4,19),0,0,main);
				postKudosIcons[cnt].setBackgroundDrawable(postKudosIconsDrawable);
		        postKudosText[cnt] = this.newTextView(postFooterLayouts[cnt],new Coords(-2,-2,15,96),0,0,main,0xFFFFFFFF,26,"<b>Kudos!</b>");
				postCommentsIcons[cnt] = this.newView(postFooterLayouts[cnt],new Coords(55,51,7,218),0,0,main);
				postCommentsIcons[cnt].setBackgroundDrawable(postCommentsIconsDrawable);
		        postCommentsText[cnt] = this.newTextView(postFooterLayouts[cnt],new Coords(-2,-2,15,281),0,0,main,0xFFFFFFFF,26,"<b>Comments</b>");
		        postDeleteIcons[cnt] = this.newView(postFooterLayouts[cnt],new Coords(60,65,0,844),0,0,main);
		        postDeleteIcons[cnt].setBackgroundDrawable(postDeleteIconsDrawable);
		        postDeleteIcons[cnt].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped icon is kept in deleteView because the Yes callback runs
						// later, from the dialog. The handler walks from that icon up two levels
						// to the post layout's index tag.
						deleteView = v;
						new AlertDialog.Builder(main)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Delete post")
						 .setMessage("Are you sure you want to delete your post?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								try {
									int index = Integer.parseInt(((View)((View)deleteView.getParent()).getParent()).getTag().toString());
									// The delete request uses the post id read while the index
									// still points at that post, before the array is rebuilt.
									main.thr.deletePost(main.homePosts[index].id);							// send delete post request
									// Rebuilds main.homePosts without the deleted entry. Example:
									// 5 posts with index 2 become 4 posts holding old entries 0,
									// 1, 3 and 4.
									Post[] tmpPosts = main.homePosts;										// create new posts array and copy all except deleted
									main.homePosts = new Post[tmpPosts.length-1];
									int cnt;
									for (cnt=0; cnt<index; cnt++) main.homePosts[cnt] = tmpPosts[cnt];
									for (cnt=index; cnt<main.homePosts.length; cnt++) main.homePosts[cnt] = tmpPosts[cnt+1];
									updateHomePosts();
								} catch(Exception e) {}
							}
						})
						.setNegativeButton("No", null)
				         .show(); 
					}
				});
				View.OnClickListener kudoListener = new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// The kudos icon and text sit in the footer layout, whose parent is
							// the post layout tagged with its row index. Two getParent calls reach
							// that tag.
							int index = Integer.parseInt(((View)((View)v.getParent()).getParent()).getTag().toString());
							String postId = main.homePosts[index].id;
							boolean myKudo = false;
							// Toggles the current user's kudo. If a kudo by main.myProfile.id
							// exists, it is removed locally and the kudo's own id is sent to
							// removeKudo. Otherwise the post id goes to addKudo.
							for (int cnt=0; cnt<main.homePosts[index].kudos.length; cnt++) {
								// Only the first matching kudo is removed; the myKudo guard skips
								// any later ones. Example: kudos [k0, mine, k2] become [k0, k2].
								if (!myKudo && main.homePosts[index].kudos[cnt].app_user_id.equals(main.myProfile.id)) {
									postId = main.homePosts[index].kudos[cnt].id;			// set post id
									Kudo[] tmpKudos = main.homePosts[index].kudos;			// create new kudos array and copy all except deleted
									main.homePosts[index].kudos = new Kudo[tmpKudos.length-1];
									int cni;
									for (cni=0; cni<cnt; cni++) main.homePosts[index].kudos[cni] = tmpKudos[cni];
									for (cni=cnt; cni<main.homePosts[index].kudos.length; cni++) main.homePosts[index].kudos[cni] = tmpKudos[cni+1];
									myKudo = true;		// this is my kudo
								}
							}
							// The local array is changed and the screen refreshed before the
							// server call, so the kudo count changes at once.
							updateHomePosts();		// refresh posts
							if (myKudo) main.thr.removeKudo(postId);	// remove previous system kudo
							else main.thr.addKudo(postId);				// add new system kudo
						} catch (Exception e) {}
					}
				};
				postKudosIcons[cnt].setOnClickListener(kudoListener);			
				postKudosText[cnt].setOnClickListener(kudoListener);
				View.OnClickListener commentListener = new View.OnClickListener() {
					public void onClick(View v) {
						try {
							int index = Integer.parseInt(((View)((View)v.getParent()).getParent()).getTag().toString());
							showComments(index);					// show comments for this post
						} catch (Exception e) {}
					}
				};
				postCommentsIcons[cnt].setOnClickListener(commentListener);			
				postCommentsText[cnt].setOnClickListener(commentListener);
				postLayouts[cnt].setDrawingCacheEnabled(false);
				postProfilePicture[cnt].setDrawingCacheEnabled(false);
				postDisplayNames[cnt].setDrawingCacheEnabled(false);
				postMailIcons[cnt].setDrawingCacheEnabled(false);
				postPlaces[cnt].setDrawingCacheEnabled(false);
				postMessages[cnt].setDrawingCacheEnabled(false);
				postImage[cnt].setDrawingCacheEnabled(false);
				postKudosComments[cnt].setDrawingCacheEnabled(false);
				postFooterLayouts[cnt].setDrawingCacheEnabled(false);
				postKudosIcons[cnt].setDrawingCacheEnabled(false);
				postKudosText[cnt].setDrawingCacheEnabled(false);
				postCommentsIcons[cnt].setDrawingCacheEnabled(false);
				postCommentsText[cnt].setDrawingCacheEnabled(false);
				postDeleteIcons[cnt].setDrawingCacheEnabled(false);
			}

	        // my profile screen
			myProfileLayout = newRelativeLayout(mLayout,new Coords(-1,-1,0,0),0,0xFFFFFFFF,main,RelativeLayout.ABOVE,303177729);
			DScrollView myProfileScroll = new DScrollView(myProfileLayout,new Coords(-1,-1,0,0),0,0xFFFFFFFF,main);
			myProfileText1 = this.newTextView(myProfileScroll.relativeLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"My Profile");
			myProfileText1.setVisibility(View.VISIBLE);
			rlParams = getParams(new Coords(1015,128,29,32));
			myProfileText1.setLayoutParams(rlParams);
			myProfileBack = this.newView(myProfileScroll.relativeLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			myProfileBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			myProfileEdit = this.newTextView(myProfileScroll.relativeLayout,new Coords(364,128,36,716),0,0,main,0xFFFFFFFF,38,"<b>Edit</b>");
			myProfileEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reuses the create screen for editing. The false argument is passed through
					// to showCreate.
					showCreate(false);						// show profile edit screen
				}
			});
			View mpTT = this.newView(myProfileScroll.relativeLayout,new Coords(1015,1528,218,32),0,0,main);
			mpTT.setBackgroundResource(pbRes);
			myProfileProfilePic = this.newView(myProfileScroll.relativeLayout,new Coords(960,960,246,60),0,0,main);
			myProfileName = this.newTextView(myProfileScroll.relativeLayout,new Coords(-2,-2,1240,56),0,0,main,0xFFFFFFFF,54,"Alex Doe");
			myProfileVenue = this.newTextViewL(myProfileScroll.relativeLayout,new Coords(984,-2,1336,48),0,0,main,0xFFFFFFFF,30,"Checked into <b>Hotel Name</b>");
			myProfileVenue.setLines(1);
			myProfileVenue.setEllipsize(TruncateAt.END);
			myProfileHereFor = this.newTextViewL(myProfileScroll.relativeLayout,new Coords(984,-2,1390,48),0,0,main,0xFFFFFFFF,30,"Here for <b>Business</b>");
			myProfileIcon = this.newView(myProfileScroll.relativeLayout,new Coords(65,59,1380,360),0,0,main);
			myProfileIcon.setBackgroundDrawable(postMailIconDrawable);
			myProfileAbout = this.newTextViewL(myProfileScroll.relativeLayout,new Coords(-2,-2,1478,48),0,0,main,0xFFFFFFFF,54,"About username:");
			myProfileNotes = this.newTextViewL(myProfileScroll.relativeLayout,new Coords(984,-2,1552,48),0,0,main,0xFFFFFFFF,30,"Notes");
			myProfileNotes.setMinLines(1);
			myProfileNotes.setMaxLines(4);

	        // around me screen
			aroundMeLayout = newRelativeLayout(mLayout,new Coords(-1,-1,0,0),0,0xFF000000,main,RelativeLayout.ABOVE, 303177729);
			aroundMeScroll = new DScrollView(aroundMeLayout,new Coords(-1,-1,0,0),0,0xFFFFFFFF,main);
			this.newView(aroundMeLayout,new Coords(1080,550,0,0),R.drawable.top_shadow,0,main);
			aroundMeText1 = this.newTextView(aroundMeLayout,new Coords(1015,182,0,32),R.drawable.topbar_empty,0,main,0xFFFFFFFF,58,"Around Me");
			aroundMeText1.setPadding(0, new Coords(0,0,32,0).Top, 0, 0);
			rlP = new RelativeLayout.LayoutParams(new Coords(1015,182,0,32).Width, new Coords(1015,182,0,32).Height);
			rlP.leftMargin = new Coords(1015,186,0,32).Left;
			rlP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			aroundMeText1.setLayoutParams(rlP);
			aroundMeMenuButton = this.newButton(aroundMeLayout,new Coords(182,182,0,0),0,0x00FFFFFF,main,0,1,"");
			aroundMeHScroll = new HorizontalScrollView(main) {
				private Rect boundRect = new Rect();
				@Override
				public void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					canvas.getClipBounds(boundRect);
					// Once the strip is scrolled past the search field's left edge, the field
					// drops focus and stops being focusable, and "Everyone" takes the focus. This
					// keeps a field that has scrolled away from holding focus. Scrolling back
					// makes it focusable again. The isFocusable checks stop this from repeating on
					// every redraw.
					if (boundRect.left>aroundMeSearch.getLeft()) {
						if (aroundMeSearch.isFocusable()) {
							aroundMeSearch.clearFocus();
							aroundMeOpt1.requestFocus();
							aroundMeSearch.setFocusable(false);
						}
					} else {
						if (!aroundMeSearch.isFocusable()) {
							aroundMeSearch.setFocusable(true);
							aroundMeSearch.setFocusableInTouchMode(true);
						}
					}
				}
			};
			aroundMeLayout.addView(aroundMeHScroll);
			rlP = new RelativeLayout.LayoutParams(new Coords(1018,128,0,0).Width, new Coords(1018,128,0,0).Height);
			rlP.topMargin = new Coords(0,0,205,31).Top;
			rlP.leftMargin =  new Coords(0,0,205,31).Left;
			aroundMeHScroll.setLayoutParams(rlP);
			aroundMeHScroll.setBackgroundColor(0xFF8699A6);
			aroundMeHScroll.setBackgroundResource(R.drawable.aroundme_scroll_back);
			aroundMeHScroll.setHorizontalScrollBarEnabled(false);
			aroundMeHScroll.setVerticalScrollBarEnabled(false);
			aroundMeHLayout = new RelativeLayout(main);
			aroundMeHScroll.addView(aroundMeHLayout);
			FrameLayout.LayoutParams lfParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.FILL_PARENT);
			aroundMeHLayout.setLayoutParams(lfParams);
			aroundMeOpt1 = this.newTextView(aroundMeHLayout, new Coords(264,128,0,450), 0, 0, main, 0xFFFFFFFF, 32, "Everyone");
			aroundMeOpt2 = this.newTextView(aroundMeHLayout, new Coords(264,128,0,734), 0, 0, main, 0xFFC2CCD2, 32, "Belagio");
			aroundMeOpt2.setLines(1);
			aroundMeOpt2.setEllipsize(TruncateAt.END);
			aroundMeOpt3 = this.newTextView(aroundMeHLayout, new Coords(264,128,0,1018), 0, 0, main, 0xFFC2CCD2, 32, "Social");
			aroundMeOpt4 = this.newTextView(aroundMeHLayout, new Coords(264,128,0,1302), 0, 0, main, 0xFFC2CCD2, 32, "Business");
			aroundMeFill = this.newView(aroundMeHLayout, new Coords(357,128,0,1586), 0, 0, main);
			aroundMeOpt1.setGravity(Gravity.CENTER);
			aroundMeOpt2.setGravity(Gravity.CENTER);
			aroundMeOpt3.setGravity(Gravity.CENTER);
			aroundMeOpt4.setGravity(Gravity.CENTER);
			aroundMeSearch = this.newEditText(aroundMeHLayout,new Coords(411,87,20,27),R.drawable.aroundme_search,0,main,0xFFFFFFFF,32,
				"","",InputType.TYPE_TEXT_VARIATION_PERSON_NAME,EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEARCH);
			aroundMeSearch.setPadding(new Coords(0,0,0,83).Left, 0, 0, 0);
			aroundMeSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					updateAroundMeUsers();
				}
			});
			aroundMeOpt1.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// everyone
					aroundMeOpt1.setTextColor(0xFFFFFFFF);
					aroundMeOpt2.setTextColor(0xFFC2CCD2);
					aroundMeOpt3.setTextColor(0xFFC2CCD2);
					aroundMeOpt4.setTextColor(0xFFC2CCD2);
					if (android.os.Build.VERSION.SDK_INT>=11) {			// for api 11+ devices, use ObjectAnimator
						// Each scroll target is the tab's left edge minus 377 (450→73, 734→357,
						// 1018→641, 1302→925). That brings every chosen tab to the same spot in
						// the strip.
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(aroundMeHScroll,"scrollX",new int[]{ aroundMeHScroll.getScrollX(),new Coords(0,0,0,73).Left }).setDuration(300);
						objectAnimator.start();
					} else aroundMeHScroll.scrollTo(new Coords(0,0,0,73).Left, 0);
					if (!main.nearbyFilter.equals("E")) {
						main.nearbyFilter = "E";
						lobbyFooterAroundMe.performClick();
					}
				}
			});
			aroundMeOpt2.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// hotel venue
					aroundMeOpt1.setTextColor(0xFFC2CCD2);
					aroundMeOpt2.setTextColor(0xFFFFFFFF);
					aroundMeOpt3.setTextColor(0xFFC2CCD2);
					aroundMeOpt4.setTextColor(0xFFC2CCD2);
					if (android.os.Build.VERSION.SDK_INT>=11) {			// for api 11+ devices, use ObjectAnimator
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(aroundMeHScroll,"scrollX",new int[]{ aroundMeHScroll.getScrollX(),new Coords(0,0,0,357).Left }).setDuration(300);
						objectAnimator.start();
					} else aroundMeHScroll.scrollTo(new Coords(0,0,0,357).Left, 0);
					if (!main.nearbyFilter.equals("V")) {
						main.nearbyFilter = "V";
						lobbyFooterAroundMe.performClick();
					}
				}
			});
			aroundMeOpt3.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// social
					aroundMeOpt1.setTextColor(0xFFC2CCD2);
					aroundMeOpt2.setTextColor(0xFFC2CCD2);
					aroundMeOpt3.setTextColor(0xFFFFFFFF);
					aroundMeOpt4.setTextColor(0xFFC2CCD2);
					if (android.os.Build.VERSION.SDK_INT>=11) {			// for api 11+ devices, use ObjectAnimator
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(aroundMeHScroll,"scrollX",new int[]{ aroundMeHScroll.getScrollX(),new Coords(0,0,0,641).Left }).setDuration(300);
						objectAnimator.start();
					} else aroundMeHScroll.scrollTo(new Coords(0,0,0,641).Left, 0);
					if (!main.nearbyFilter.equals("S")) {
						main.nearbyFilter = "S";
						lobbyFooterAroundMe.performClick();
					}
				}
			});
			aroundMeOpt4.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// business
					aroundMeOpt1.setTextColor(0xFFC2CCD2);
					aroundMeOpt2.setTextColor(0xFFC2CCD2);
					aroundMeOpt3.setTextColor(0xFFC2CCD2);
					aroundMeOpt4.setTextColor(0xFFFFFFFF);
					if (android.os.Build.VERSION.SDK_INT>=11) {			// for api 11+ devices, use ObjectAnimator
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(aroundMeHScroll,"scrollX",new int[]{ aroundMeHScroll.getScrollX(),new Coords(0,0,0,925).Left }).setDuration(300);
						objectAnimator.start();
					} else aroundMeHScroll.scrollTo(new Coords(0,0,0,925).Left, 0);
					if (!main.nearbyFilter.equals("B")) {
						main.nearbyFilter = "B";
						lobbyFooterAroundMe.performClick();
					}
				}
			});
			aroundMeExt = this.newView(aroundMeHLayout,new Coords(387,128,0,1645),0,0,main);
			
			// Around Me shows 33 users per page, matching the grid and the paging arithmetic.
			aroundMeUsers = new RelativeLayout[33];
			aroundMeUserPics = new View[33];
			aroundMeUserMasks = new View[33];
			aroundMeUserNames = new TextView[33];
			// The mask drawables are decoded once and shared. Every cell starts with
			// userMaskDrawableSI.
			userMaskDrawableSA = getScaledBitmap(new Coords(282,282,0,0),R.drawable.aroundme_mask_s);
			userMaskDrawableSI = getScaledBitmap(new Coords(282,282,0,0),R.drawable.aroundme_mask_s_i);
			userMaskDrawableBA = getScaledBitmap(new Coords(282,282,0,0),R.drawable.aroundme_mask_b);
			userMaskDrawableBI = getScaledBitmap(new Coords(282,282,0,0),R.drawable.aroundme_mask_b_i);
			for (int cnt=0; cnt<33; cnt++) {
				// Lays the cells out three to a row. Cell 7 is row 2, column 1, so its top is
				// 2*400+350 = 1150 and its left is 360. The 350 clears the tab strip, which ends
				// at 205+128 = 333. Eleven rows end at 11*400+350 = 4750, which is where the page
				// text and arrows below are placed.
				int cdy = (int)Math.floor((double)cnt/3.0);
				int cdx = cnt - cdy*3;
				aroundMeUsers[cnt] = newRelativeLayout(aroundMeScroll.relativeLayout,new Coords(360,400,cdy*400+350,cdx*360),0,0,main);
				aroundMeUserPics[cnt] = newView(aroundMeUsers[cnt],new Coords(258,258,44,51),0,0,main);
				aroundMeUserMasks[cnt] = newView(aroundMeUsers[cnt],new Coords(282,282,32,39),0,0,main);
				aroundMeUserMasks[cnt].setBackgroundDrawable(userMaskDrawableSI);
				aroundMeUserNames[cnt] = newTextView(aroundMeUsers[cnt],new Coords(3336,-2,336,12),0,0,main,0xFFFFFFFF,35,"Name");
				aroundMeUsers[cnt].setTag(Integer.toString(cnt));
				aroundMeUsers[cnt].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int index = Integer.parseInt(v.getTag().toString());
							// The tag is the cell position 0..32, and adding aroundMePage*33 turns
							// it into an index in main.nearbyUsers. A cell past the end of the
							// list throws here, and the catch turns the tap into a no-op.
							String userId = main.nearbyUsers[aroundMePage*33+index].id;
							showUser(userId);
						} catch(Exception e) {}
					}
				});	
			}
			// page number
			aroundMePageTextView = this.newTextView(aroundMeScroll.relativeLayout,new Coords(1080,128,4750,0),0,0,main,0xFFCFCFCF,35,"Page 1/1");
			aroundMePageTextView.setGravity(Gravity.CENTER);
			View aroundMeNext = this.newView(aroundMeScroll.relativeLayout,new Coords(89,128,4750,932),R.drawable.my_profile_forward,0,main);
			View aroundMePrevious = this.newView(aroundMeScroll.relativeLayout,new Coords(89,128,4750,20),R.drawable.my_profile_back,0,main);
			aroundMeNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each page holds 33 users. With 70 users the pages start at 0, 33 and 66. On
					// page 2, (2+1)*33 = 99 is not below 70, so Next wraps back to page 0.
					if ((aroundMePage+1)*33<main.nearbyUsers.length) aroundMePage++;
					else aroundMePage = 0;
					aroundMeScroll.scrollView.scrollTo(0, 0);
					updateAroundMeUsers();
				}
			});
			aroundMePrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (aroundMePage>0) aroundMePage--;
					else aroundMePage = (main.nearbyUsers.length-1)/33;
					aroundMeScroll.scrollView.scrollTo(0, 0);
					updateAroundMeUsers();
				}
			});
			// menu button
			aroundMeMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (sideBarLayout.getVisibility()==View.VISIBLE) {
						sideBarLayout.setVisibility(View.GONE);
					} else {
						sideBarLayout.setVisibility(View.VISIBLE);
					}
				}
			});
	        
	        // lobby header button listeners
			lobbyHeaderPost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears both picture sources so a new status never starts out carrying the
					// previous post's image.
					main.selectedPic = "";
					main.cameraPic = null;
					showStatusUpdate();			// show status update screen
				}				
			});
	        
	        // status update screen
			statusUpdateLayout = newRelativeLayout(mLayout,new Coords(-1,-1,0,0),R.drawable.post_scroll_back,0,main,RelativeLayout.ABOVE, 303177729);
			statusUpdateText1 = this.newTextView(statusUpdateLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"Share with");
			statusUpdateText1.setVisibility(View.VISIBLE);
			rlParams = getParams(new Coords(1015,128,29,32));
			statusUpdateText1.setLayoutParams(rlParams);
			statusUpdateBack = this.newView(statusUpdateLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			statusUpdateBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			statusUpdatePost = this.newTextView(statusUpdateLayout,new Coords(364,128,36,716),0,0,main,0xFFFFFFFF,38,"<b>Post</b>");
			statusUpdatePost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String newStatus = statusUpdateEdit.getText().toString();
						// A post needs text, a camera picture or a selected picture. If there is
						// only an image, a single space is sent as the status text.
						if (newStatus.length()>0||main.cameraPic!=null||!main.selectedPic.equals("")) {	// contains text or image
							if (newStatus.length()==0) newStatus=" ";
							// The keyboard is hidden before the splash shows. The edit box is
							// cleared only after newStatus has been handed the text.
							InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							showSplash();
							main.thr.newStatus(newStatus);
							statusUpdateEdit.setText("");
						}
					} catch(Exception e) {}
				}
			});
			statusUpdateAll = this.newTextView(statusUpdateLayout,new Coords(507,118,200,33),R.drawable.update_status_1_sel,0,main,0xFFFFFFFF,34,"<b>Nearby</b>");
			statusUpdateHotel = this.newTextView(statusUpdateLayout,new Coords(507,118,200,540),R.drawable.update_status_2_unsel,0,main,0xFF31717F,34,"<b>My Hotel</b>");
			rlParams = (RelativeLayout.LayoutParams)statusUpdateHotel.getLayoutParams();
			// The second tab's left edge is computed from the first tab's left plus its width
			// (33+507 = 540 before Coords), so the two tabs meet edge to edge.
			rlParams.leftMargin = new Coords(507,118,200,33).Left+new Coords(507,118,200,33).Width;
			statusUpdateHotel.setLayoutParams(rlParams);
			statusUpdateAll.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					main.statusToAll = true;
					statusUpdateAll.setBackgroundDrawable(getScaledBitmap(new Coords(507,118,0,0),R.drawable.update_status_1_sel));
					statusUpdateHotel.setBackgroundDrawable(getScaledBitmap(new Coords(507,118,0,0),R.drawable.update_status_2_unsel));
					statusUpdateAll.setTextColor(0xFFFFFFFF);
					statusUpdateHotel.setTextColor(0xFF31717F);
				}
			});
			statusUpdateHotel.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					main.statusToAll = false;
					statusUpdateAll.setBackgroundDrawable(getScaledBitmap(new Coords(507,118,0,0),R.drawable.update_status_1_unsel));
					statusUpdateHotel.setBackgroundDrawable(getScaledBitmap(new Coords(507,118,0,0),R.drawable.update_status_2_sel));
					statusUpdateAll.setTextColor(0xFF31717F);
					statusUpdateHotel.setTextColor(0xFFFFFFFF);
				}
			});
			View sutp = new View(main);
			statusUpdateLayout.addView(sutp);
			// A panel running from 380 down to 64 above the bottom, drawn with the progress
			// background.
			rlParams = new RelativeLayout.LayoutParams(new Coords(1015,16,0,0).Width, RelativeLayout.LayoutParams.FILL_PARENT);
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlParams.topMargin = new Coords(0,0,380,0).Top; 
			rlParams.leftMargin = new Coords(0,0,0,32).Left; 
			rlParams.bottomMargin = new Coords(0,0,0,64).Left; 
			sutp.setLayoutParams(rlParams);
			sutp.setBackgroundResource(pbRes);
			statusUpdateEdit = this.newEditText(statusUpdateLayout,new Coords(952,-2,396,64),0,0x00FFFFFF,main,0xFFFFFFFF,46,
				"","Update Status...",InputType.TYPE_TEXT_FLAG_MULTI_LINE,EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEND);
			statusUpdateEdit.setHintTextColor(0x7FFFFFFF);
			statusUpdateEdit.setGravity(Gravity.LEFT);
			statusUpdateEdit.setPadding(0, 0, 0, 0);
			statusUpdateEdit.setSingleLine(false);			// set carriage return to next line
			statusUpdateEdit.setMaxLines(3);
			statusUpdateEdit.setMinLines(1);
			statusUpdateEdit.setHintTextColor(0x7FFFFFFF);
			FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(100);
			statusUpdateEdit.setFilters(FilterArray);
			statusUpdateCamera = new View(main);
			statusUpdateLayout.addView(statusUpdateCamera);
			rlParams = new RelativeLayout.LayoutParams(new Coords(136,116,0,0).Width, new Coords(136,116,0,0).Height);
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlParams.bottomMargin = new Coords(0,0,0,64).Left;
			rlParams.leftMargin = new Coords(0,0,0,48).Left;
			statusUpdateCamera.setLayoutParams(rlParams);
			statusUpdateCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicSel(false);
				}
			});
			statusUpdateCamera.setBackgroundDrawable(getScaledBitmap(new Coords(136,116,0,0),R.drawable.icon_camera));
			statusUpdatePreview = new View(main);
			statusUpdateLayout.addView(statusUpdatePreview);
			// The preview is a full screen wide and a third of a screen tall: 1080x1920 gives
			// 1080x640.
			rlParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight/3);
			rlParams.bottomMargin = new Coords(0,0,147,0).Top;
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			statusUpdatePreview.setLayoutParams(rlParams);
			statusUpdatePreview.setVisibility(View.GONE);
			statusUpdateEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            // The keyboard's Send key hides the keyboard and runs the same path as the
		            // Post button.
		            if (actionId==EditorInfo.IME_ACTION_SEND) {
		            	InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						statusUpdatePost.performClick();
		            	return true;
		            }
		            return false;
		        }
		    });

			// comments screen
			commentsLayout = newRelativeLayout(mLayout,new Coords(-1,-1,0,0),R.drawable.post_scroll_back,0,main);
			commentsText1 = this.newTextView(commentsLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"comments");
			commentsBack = this.newView(commentsLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			commentsBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			commentsText2 = this.newTextViewL(commentsLayout,new Coords(-1,-2,200,247),0,0,main,0xFFFFFFFF,24,"You, Pat Moe and 5 others");
			commentsIcon = this.newView(commentsLayout,new Coords(76,76,187,71),R.drawable.comments_comments,0,main);
			commentsEdit = this.newEditText(commentsLayout,new Coords(890,225,0,49),R.drawable.create_tell,0,main,0xFFFFFFFF,52,
					"","add a comment",InputType.TYPE_TEXT_FLAG_MULTI_LINE,EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEND);
			rlParams = new RelativeLayout.LayoutParams(new Coords(890,225,0,49).Width, new Coords(890,225,0,49).Height);
			rlParams.leftMargin = new Coords(890,225,0,49).Left;
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			commentsEdit.setLayoutParams(rlParams);
			// The send button (ALIGN_TOP and RIGHT_OF) and the comments scroll (ABOVE) both
			// position themselves against this id.
			commentsEdit.setId(303235072);
			commentsEdit.setHintTextColor(0x7FFFFFFF);
			commentsEdit.setGravity(Gravity.LEFT);
			int pad = new Coords(0,0,8,0).Top;
			commentsEdit.setPadding(pad, pad, pad, pad);
			commentsEdit.setSingleLine(false);			// set carriage return to next line
			commentsEdit.setMaxLines(3);
			commentsEdit.setMinLines(1);
			FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(100);
			commentsEdit.setFilters(FilterArray);
			commentsEdit.setHintTextColor(0xFFBFBFBF);
			commentsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId==EditorInfo.IME_ACTION_SEND) {
		            	InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						commentsSend.performClick();
		            	return true;
		            }
		            return false;
		        }
		    });
			commentsEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

				@SuppressWarnings("deprecation")
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					try {
						// Swaps the send icon between its enabled and disabled drawing only when
						// the length actually changes. plen holds the last length seen, so edits
						// that keep the same length do not decode a bitmap.
						if (plen!=commentsEdit.getText().toString().length()) {
							if (commentsEdit.getText().toString().length()>0) commentsSend.setBackgroundDrawable(getScaledBitmap(new Coords(98,92,0,0),R.drawable.comments_send));
							else commentsSend.setBackgroundDrawable(getScaledBitmap(new Coords(98,92,0,0),R.drawable.comments_send_d));
							plen = commentsEdit.getText().toString().length();
						}
					} catch(Exception e) {}
				}
			});
			
			commentsSend = new View(main);
			commentsLayout.addView(commentsSend);
			rlParams = new RelativeLayout.LayoutParams(new Coords(98,92,0,0).Width, new Coords(98,92,0,0).Height);
			rlParams.addRule(RelativeLayout.ALIGN_TOP,303235072);
			rlParams.addRule(RelativeLayout.RIGHT_OF,303235072);
			commentsSend.setLayoutParams(rlParams);
			commentsSend.setBackgroundDrawable(getScaledBitmap(new Coords(98,92,0,0),R.drawable.comments_send_d));
			commentsSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// A commentsIndex of -1 means the open comments belong to main.singlePost
					// instead of a row of main.homePosts.
					if (commentsIndex>=0) main.thr.addComment(main.homePosts[commentsIndex].id);
					else main.thr.addComment(main.singlePost.id);
				}
			});
			commentsScroll = new ScrollView(main);
			commentsLayout.addView(commentsScroll);
	        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			rlParams.topMargin = new Coords(0,0,311,0).Top;
			rlParams.addRule(RelativeLayout.ABOVE,303235072);
			commentsScroll.setLayoutParams(rlParams);
			commentsLinearLayout = new LinearLayout(main);
			commentsScroll.addView(commentsLinearLayout);
	        flParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			commentsLinearLayout.setLayoutParams(flParams);
			commentsLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			// A pool of 50 comment rows.
			int maxComments = 50;											// this many comment views
			commentLayouts = new RelativeLayout[maxComments];
			commentNames = new TextView[maxComments];
			commentBodys = new TextView[maxComments];
			commentPics = new View[maxComments];
			commentSeparators = new View[maxComments];
			for (int cnt=0; cnt<maxComments; cnt++) {
				commentLayouts[cnt] = this.newRelativeLayoutL(commentsLinearLayout,new Coords(1015,269,0,32),0,0,main);
				commentLayouts[cnt].setBackgroundResource(pbRes);
				commentLayouts[cnt].setTag(Integer.valueOf(303239168 + cnt));
				commentPics[cnt] = this.newView(commentLayouts[cnt],new Coords(123,123,51,50),0,0,main);
				commentNames[cnt] = this.newTextViewL(commentLayouts[cnt],new Coords(-1,-2,57,236),0,0,main,0xFFFFFFFF,42,"Pat Moe");
				commentNames[cnt].setLines(1);
				commentNames[cnt].setEllipsize(TruncateAt.END);
				commentBodys[cnt] = this.newTextViewL(commentLayouts[cnt],new Coords(-1,-2,119,236),0,0,main,0xFFFFFFFF,30,"I am heading down to the lobby bar in 15!<br>Want to meet up?");
				commentBodys[cnt].setMinLines(1);
				commentBodys[cnt].setMaxLines(3);
			}

			// notifications screen
			notificationsLayout = newRelativeLayout(mLayout,new Coords(-1,-1,0,0),0,0,main,RelativeLayout.ABOVE, 303177729);
			notificationsScroll = new ScrollView(main) {
				private Paint paint = null;
				private Rect bounds = new Rect();
				private Rect lastRect = new Rect();
				@SuppressWarnings("deprecation")
				@Override
				public void onDraw(Canvas canvas) {
					if (scrollBack==null) scrollBack = getScaledBitmap(new Coords(1080,1920,0,0),R.drawable.post_scroll_back);
					if (paint==null) paint = new Paint();
					super.onDraw(canvas);
					canvas.getClipBounds(bounds);
					if (bounds.width()!=this.getWidth()) bounds.top = lastRect.top;
					lastRect.top = bounds.top;
					int y = bounds.top / 2;
					y = y % scrollBack.getBitmap().getHeight();
					y = bounds.top-y;
					canvas.drawBitmap(scrollBack.getBitmap(),0, y,paint);
					canvas.drawBitmap(scrollBack.getBitmap(),0, y+scrollBack.getBitmap().getHeight(),paint);
				}
			};
			notificationsLayout.addView(notificationsScroll);
	        rlParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rlParams.topMargin = new Coords(0,0,0,0).Top;
			notificationsScroll.setLayoutParams(rlParams);
			notificationsScroll.setWillNotCacheDrawing(true);
			notificationsScroll.setDrawingCacheEnabled(false);
			notificationsScroll.setBackgroundColor(0xFF000000);

	        // single post screen
			singlePostBack = this.newRelativeLayout(notificationsLayout,new Coords(-1,-1,0,0),0,0xEF000000,main);
			// Making the dimmed overlay clickable lets it swallow taps, so they do not reach the
			// notification list underneath.
			singlePostBack.setClickable(true);
			singlePostLayout =  newRelativeLayout(singlePostBack,new Coords(1015,-2,32,32),0,0,main);
			rlParams = new RelativeLayout.LayoutParams(new Coords(1015,0,0,0).Width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			singlePostLayout.setLayoutParams(rlParams);
			singlePostLayout.setBackgroundResource(pbRes);
			singlePostProfilePicture = this.newView(singlePostLayout,new Coords(99,99,33,30),0,0,main);
			singlePostProfilePicture.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						MainActivity.dOut("clicked on user profile");
						Integer.parseInt(((View)v.getParent()).getTag().toString());
						String userId = main.singlePost.app_user_id;
						showUser(userId);
					} catch(Exception e) {}
				}
			});
	        singlePostDisplayName = this.newTextView(singlePostLayout,new Coords(-2,-2,42,148),0,0,main,0xFFFFFFFF,36,"Jamie Roe");
	        singlePostDisplayName.setId(303247360);
	        singlePostMailIcon = this.newView(singlePostLayout,new Coords(65,59,27,25),0,0,main);
	        singlePostMailIcon.setBackgroundDrawable(postMailIconDrawable);
	        rlParams = new RelativeLayout.LayoutParams(new Coords(65,59,27,25).Width, new Coords(65,59,27,25).Height);
	        rlParams.topMargin = new Coords(65,59,27,25).Top;
	        rlParams.leftMargin = new Coords(65,59,27,25).Left;
	        rlParams.addRule(RelativeLayout.RIGHT_OF,303247360);
	        singlePostMailIcon.setLayoutParams(rlParams);
	        singlePostPlace = this.newTextView(singlePostLayout,new Coords(-2,-2,91,148),0,0,main,0xFFFFFFFF,22,"@Caesar's Palace - 10 min");
	        singlePostMessage = this.newTextViewL(singlePostLayout,new Coords(926,-2,154,30),0,0,main,0xFFFFFFFF,36,"Just arrived at Caesar's Palace!<br>Anyone down to grab a drink?");
	        singlePostMessage.setId(303251456);
	        singlePostImage = new PictureView(main,main.loader);
	        singlePostLayout.addView(singlePostImage);
	        rlParams = new RelativeLayout.LayoutParams(new Coords(986,463,0,0).Width, new Coords(986,463,0,0).Height);
	        rlParams.addRule(RelativeLayout.BELOW,303251456);
	        singlePostImage.setLayoutParams(rlParams);
	        singlePostImage.setId(303255552);
	        singlePostImage.setVisibility(View.GONE);
	        singlePostImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Integer.parseInt(((View)v.getParent()).getTag().toString());
						selectedPicUrl = main.singlePost.image_url;
						selectedPicRotation = main.singlePost.image_rotation;
						showPicView();									// show post image in full screen view
					} catch(Exception e) {}
				}
	        });
	        singlePostKudosComments = this.newTextViewL(singlePostLayout,new Coords(926,-2,0,0),0,0,main,0xFF86C5DA,26,"5 Kudos | 4 Comments");
	        rlParams = new RelativeLayout.LayoutParams(new Coords(926,-2,0,0).Width, new Coords(926,-2,0,0).Height);
	        rlParams.topMargin = new Coords(0,0,8,0).Top;
	        rlParams.leftMargin = new Coords(0,0,0,30).Left;
	        rlParams.bottomMargin = new Coords(0,0,8,0).Top;
	        rlParams.addRule(RelativeLayout.BELOW,303255552);
	        singlePostKudosComments.setLayoutParams(rlParams);
	        singlePostKudosComments.setId(303259648);
	        singlePostKudosComments.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSingleComment();
				}
			});
	        singlePostFooterLayout =  new RelativeLayout(main);
	        singlePostLayout.addView(singlePostFooterLayout);
			rlParams = new RelativeLayout.LayoutParams(new Coords(933,127,0,0).Width, new Coords(933,87,0,0).Height);
			rlParams.addRule(RelativeLayout.BELOW,303259648);
			rlParams.leftMargin = new Coords(41,16,0,0).Width;
			singlePostFooterLayout.setLayoutParams(rlParams);
			singlePostFooterLayout.setBackgroundDrawable(bdPostFooterB);
			singlePostKudosIcon = this.newView(singlePostFooterLayout,new Coords(69,57,4,19),0,0,main);
			singlePostKudosIcon.setBackgroundDrawable(postKudosIconsDrawable);
	        singlePostKudosText = this.newTextView(singlePostFooterLayout,new Coords(-2,-2,15,96),0,0,main,0xFFFFFFFF,26,"<b>Kudos!</b>");
			singlePostCommentsIcon = this.newView(singlePostFooterLayout,new Coords(55,51,7,218),0,0,main);
			singlePostCommentsIcon.setBackgroundDrawable(postCommentsIconsDrawable);
	        singlePostCommentsText = this.newTextView(singlePostFooterLayout,new Coords(-2,-2,15,281),0,0,main,0xFFFFFFFF,26,"<b>Comments</b>");
	        singlePostDeleteIcon = this.newView(singlePostFooterLayout,new Coords(60,65,0,844),0,0,main);
	        singlePostDeleteIcon.setBackgroundDrawable(postDeleteIconsDrawable);
	        singlePostDeleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(main)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Delete singlePost")
					 .setMessage("Are you sure you want to delete your singlePost?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							try {
								Integer.parseInt(((View)((View)deleteView.getParent()).getParent()).getTag().toString());
								main.thr.deletePost(main.singlePost.id);			// send delete singlePost request
								main.onKeyDown(KeyEvent.KEYCODE_BACK,null);			// just use back button to force refresh
							} catch(Exception e) {}
						}
					})
					.setNegativeButton("No", null)
			         .show(); 
				}
			});
			View.OnClickListener singleKudoListener = new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Integer.parseInt(((View)((View)v.getParent()).getParent()).getTag().toString());
						String singlePostId = main.singlePost.id;
						boolean myKudo = false;
						for (int cnt=0; cnt<main.singlePost.kudos.length; cnt++) {
							if (!myKudo && main.singlePost.kudos[cnt].app_user_id.equals(main.myProfile.id)) {
								singlePostId = main.singlePost.kudos[cnt].id;			// set post id
								Kudo[] tmpKudos = main.singlePost.kudos;			// create new kudos array and copy all except deleted
								main.singlePost.kudos = new Kudo[tmpKudos.length-1];
								int cni;
								for (cni=0; cni<cnt; cni++) main.singlePost.kudos[cni] = tmpKudos[cni];
								for (cni=cnt; cni<main.singlePost.kudos.length; cni++) main.singlePost.kudos[cni] = tmpKudos[cni+1];
								myKudo = true;		// this is my kudo
							}
						}
						updateSinglePost();		// refresh post
						if (myKudo) main.thr.removeKudo(singlePostId);	// remove previous system kudo
						else main.thr.addKudo(singlePostId);				// add new system kudo
					} catch (Exception e) {}
				}
			};
	        singlePostKudosIcon.setOnClickListener(singleKudoListener);
	        singlePostKudosText.setOnClickListener(singleKudoListener);
			View.OnClickListener commentListener = new View.OnClickListener() {
				public void onClick(View v) {
					try {
						int index = Integer.parseInt(((View)((View)v.getParent()).getParent()).getTag().toString());
						showComments(index);					// show comments for this post
					} catch (Exception e) {}
				}
			};
	        singlePostCommentsIcon.setOnClickListener(commentListener);
	        singlePostCommentsText.setOnClickListener(commentListener);
	        singlePostLayout.setDrawingCacheEnabled(false);
	        singlePostProfilePicture.setDrawingCacheEnabled(false);
	        singlePostDisplayName.setDrawingCacheEnabled(false);
	        singlePostMailIcon.setDrawingCacheEnabled(false);
	        singlePostPlace.setDrawingCacheEnabled(false);
	        singlePostMessage.setDrawingCacheEnabled(false);
	        singlePostImage.setDrawingCacheEnabled(false);
	        singlePostKudosComments.setDrawingCacheEnabled(false);
	        singlePostFooterLayout.setDrawingCacheEnabled(false);
	        singlePostKudosIcon.setDrawingCacheEnabled(false);
	        singlePostKudosText.setDrawingCacheEnabled(false);
	        singlePostCommentsIcon.setDrawingCacheEnabled(false);
	        singlePostCommentsText.setDrawingCacheEnabled(false);
	        singlePostDeleteIcon.setDrawingCacheEnabled(false);

			notificationsText1 = this.newTextView(notificationsLayout,new Coords(1015,182,0,32),R.drawable.topbar_empty,0,main,0xFFFFFFFF,58,"Notifications");
			notificationsText1.setPadding(0, new Coords(0,0,32,0).Top, 0, 0);
			rlP = new RelativeLayout.LayoutParams(new Coords(1015,182,0,32).Width, new Coords(1015,182,0,32).Height);
			rlP.leftMargin = new Coords(1015,186,0,32).Left;
			rlP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			notificationsText1.setLayoutParams(rlP);
			notificationsBack = this.newView(notificationsLayout,new Coords(182,182,0,0),0,0x00FFFFFF,main);
			notificationsBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sideBarLayout.getVisibility()==View.VISIBLE) {
						sideBarLayout.setVisibility(View.GONE);
					} else {
						sideBarLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			
	        notificationsLLayout = new LinearLayout(main);
	        notificationsScroll.addView(notificationsLLayout);
	        flParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			notificationsLLayout.setLayoutParams(flParams);
			View ntbl = new View(main);
			notificationsLLayout.addView(ntbl);
			// A 216-tall spacer, so the first notification starts below the header bar.
			llParams = new LinearLayout.LayoutParams(new Coords(10,216,0,0).Width, new Coords(10,216,0,0).Height);
			ntbl.setLayoutParams(llParams);
			notificationsLLayout.setOrientation(LinearLayout.VERTICAL);

			notificationsCommentDrawable = getScaledBitmap(new Coords(985,227,0,0),R.drawable.notifications_comment);
			notificationsKudosDrawable = getScaledBitmap(new Coords(985,227,0,0),R.drawable.notifications_kudos);
			notificationsFavoriteDrawable = getScaledBitmap(new Coords(985,227,0,0),R.drawable.notifications_favorite);
			// A pool of 150 notification rows. Each row's tag is its index into
			// main.notifications.
			notificationLayouts = new RelativeLayout[150];
			notificationImages = new View[150];
			notificationTexts = new TextView[150];
			for (int cnt=0; cnt<150; cnt++) {
				notificationLayouts[cnt] = this.newRelativeLayoutL(notificationsLLayout,new Coords(985,227,27,47),0,0xFFFFFFFF,main);
				notificationLayouts[cnt].setTag(Integer.toString(cnt));
				notificationLayouts[cnt].setBackgroundDrawable(notificationsFavoriteDrawable);
				notificationImages[cnt] = this.newView(notificationLayouts[cnt],new Coords(153,153,37,28),0,0,main);
				notificationImages[cnt].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							int index = Integer.parseInt(((View)v.getParent()).getTag().toString());
							showSplash();
							// Tapping the picture always loads the sender, whatever the
							// notification type.
							main.thr.getUser(main.notifications[index].id);		// show the user who sent notifications
						} catch(Exception e) {}
					}
		        });
				notificationLayouts[cnt].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int index = Integer.parseInt(v.getTag().toString());
						// A kudos ("K") or comment ("C") notification records its target post in
						// main.getPostId. Any other type loads the user who sent the notification.
						if (main.notifications[index].type.equals("K")) {			// for kudos, get the associated post
							main.getPostId = main.notifications[index].target;		// set up to retrieve single post from notification
						} else if (main.notifications[index].type.equals("C")) {	// for comments, get the associated post
							main.getPostId = main.notifications[index].target;		// set up to retrieve single post from notification
						} else {
							showSplash();
							main.thr.getUser(main.notifications[index].id);		// show the user who sent notifications
						}
					}
		        });
				notificationTexts[cnt] = this.newTextView(notificationLayouts[cnt],new Coords(656,227,0,221),0,0,main,0xFFFFFFFF,32,"<b>Alex Doe</b> has added you to his favorites.");
				notificationTexts[cnt].setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}

	        // generate screens
			generateUserChatScreen(mLayout,main);
			generateMessagesScreen(mLayout,main);

	        // favorites screen
	        favoritesLayout = newRelativeLayout(mLayout,new Coords(-1,-1,0,0),0,0xFF000000,main,RelativeLayout.ABOVE, 303177729);
			favoritesBack = this.newView(favoritesLayout,new Coords(128,128,20,0),R.drawable.button_back,0,main);
			favoritesBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			favoritesText1 = this.newTextView(favoritesLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"Favorites");
			favoritesText1.setVisibility(View.VISIBLE);
			rlParams = getParams(new Coords(1015,128,29,32));
			favoritesText1.setLayoutParams(rlParams);
			favoritesBack = this.newView(favoritesLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			favoritesBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});

			// favorites scroll view
			favoritesScroll = new DScrollView(favoritesLayout,new Coords(-1,-1,241,0),0,0,main);

			favoritesUsers = new RelativeLayout[33];
			favoritesUserPics = new View[33];
			favoritesUserMasks = new View[33];
			favoritesUserNames = new TextView[33];
			for (int cnt=0; cnt<33; cnt++) {
				int cdy = (int)Math.floor((double)cnt/3.0);
				int cdx = cnt - cdy*3;
				// Uses the same three-column grid as Around Me but without the 350 offset, since
				// favoritesScroll itself starts 241 down. The tag indexes main.favoriteUsers
				// directly because there is no paging.
				favoritesUsers[cnt] = newRelativeLayout(favoritesScroll.relativeLayout,new Coords(360,400,cdy*400,cdx*360),0,0,main);
				favoritesUserPics[cnt] = newView(favoritesUsers[cnt],new Coords(258,258,44,51),0,0,main);
				favoritesUserMasks[cnt] = newView(favoritesUsers[cnt],new Coords(282,282,32,39),0,0,main);
				favoritesUserMasks[cnt].setBackgroundDrawable(userMaskDrawableSI);
				favoritesUserNames[cnt] = newTextView(favoritesUsers[cnt],new Coords(3336,-2,336,12),0,0,main,0xFFCC33A8,35,"Name");
				favoritesUsers[cnt].setTag(Integer.toString(cnt));
				favoritesUsers[cnt].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int index = Integer.parseInt(v.getTag().toString());
							String userId = main.favoriteUsers[index].id;
							showUser(userId);
						} catch(Exception e) {}
					}
				});	
			}

			// picture view screen
			picViewLayout = this.newRelativeLayout(mLayout,new Coords(-1,-1,0,0),0,0xFF000000,main);
			picViewView = this.newView(picViewLayout,new Coords(-1,-1,0,0),0,0,main);
			maxPicWidth = ((RelativeLayout) main.findViewById(R.id.splashLayout)).getWidth();
			maxPicHeight = ((RelativeLayout) main.findViewById(R.id.splashLayout)).getHeight();

			// settings screen
			settingsLayout = this.newRelativeLayout(mLayout,new Coords(-1,-1,0,0),0,0xFF000000,main);
			settingsScroll = new ScrollView(main) {
				private Paint paint = null;
				private Rect bounds = new Rect();
				private Rect lastRect = new Rect();
				@SuppressWarnings("deprecation")
				@Override
				public void onDraw(Canvas canvas) {
					if (scrollBack==null) scrollBack = getScaledBitmap(new Coords(1080,1920,0,0),R.drawable.post_scroll_back);
					if (paint==null) paint = new Paint();
					super.onDraw(canvas);
					canvas.getClipBounds(bounds);
					if (bounds.width()!=this.getWidth()) bounds.top = lastRect.top;
					lastRect.top = bounds.top;
					int y = bounds.top / 2;
					y = y % scrollBack.getBitmap().getHeight();
					y = bounds.top-y;
					canvas.drawBitmap(scrollBack.getBitmap(),0, y,paint);
					canvas.drawBitmap(scrollBack.getBitmap(),0, y+scrollBack.getBitmap().getHeight(),paint);
				}
			};
			settingsLayout.addView(settingsScroll);
			rlParams = new RelativeLayout.LayoutParams(new Coords(1015,0,0,32).Width,RelativeLayout.LayoutParams.FILL_PARENT);
			rlParams.leftMargin = new Coords(1015,0,0,32).Left;
			settingsScroll.setLayoutParams(rlParams);
			settingsScroll.setBackgroundColor(0xFF000000);
			settingsText1 = this.newTextView(settingsLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"Settings");
			this.settingsBack = this.newView(settingsLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			this.settingsBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			settingsLinearLayout = new LinearLayout(main);
			settingsScroll.addView(settingsLinearLayout);
	        flParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			settingsLinearLayout.setLayoutParams(flParams);
			settingsLinearLayout.setOrientation(LinearLayout.VERTICAL);
			View settingsBar = new View(main);
			settingsLinearLayout.addView(settingsBar);
			// A 186-square spacer at the top of the settings list.
			settingsBar.setLayoutParams(new LinearLayout.LayoutParams(new Coords(186,186,0,0).Width,new Coords(186,186,0,0).Width));
			LinearLayout settingsBack = new LinearLayout(main);
			settingsLinearLayout.addView(settingsBack);
			// A vertical container drawn with the progress background. It holds the seven rows,
			// the logo row, and 16-tall spacers above and below.
			settingsBack.setLayoutParams(new LinearLayout.LayoutParams(new Coords(1015,16,0,0).Width,LinearLayout.LayoutParams.FILL_PARENT));
			settingsBack.setOrientation(LinearLayout.VERTICAL);
			settingsBack.setBackgroundResource(pbRes);
			View settingsTop = new View(main);
			settingsBack.addView(settingsTop);
			settingsTop.setLayoutParams(new LinearLayout.LayoutParams(new Coords(1015,16,0,0).Width,new Coords(1015,16,0,0).Height));
			
			settingLayouts = new RelativeLayout[7];
			settingNames = new TextView[7];
			settingPics = new View[7];
			settingSeparators = new View[7];
			for (int cnt=0; cnt<7; cnt++) {
				settingLayouts[cnt] = newRelativeLayoutL(settingsBack,new Coords(-1,172,0,0),0,0,main);
				// Rows 0 to 5 get an arrow. Row 6 gets the mute switch, drawn from the current
				// value of main.muteNotifications.
				if (cnt<6) settingPics[cnt] = newView(settingLayouts[cnt],new Coords(42,64,54,950),R.drawable.settings_arrow,0,main);
				else {
					if (main.muteNotifications) settingPics[cnt] = newView(settingLayouts[cnt],new Coords(165,76,48,765),R.drawable.settings_mute_on,0,main);
					else settingPics[cnt] = newView(settingLayouts[cnt],new Coords(165,76,48,765),R.drawable.settings_mute_off,0,main);
				}
				settingNames[cnt] = newTextViewL(settingLayouts[cnt],new Coords(-1,-2,58,152),0,0,main,0xFFFFFFFF,38,"Pat Moe");
				// Separators exist only for rows 1 to 6, so settingSeparators[0] stays null.
				if (cnt>0) settingSeparators[cnt] = newView(settingLayouts[cnt],new Coords(915,2,0,50),0,0xFFB6B6B6,main);
			}
			RelativeLayout sll = newRelativeLayoutL(settingsBack,new Coords(-1,172,0,0),0,0,main);
			View settingsLogo = newView(sll,new Coords(405,117,0,0),R.drawable.create_logo,0,main);
			rlParams = (RelativeLayout.LayoutParams)settingsLogo.getLayoutParams();
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			settingsLogo.setLayoutParams(rlParams);

			View settingsBottom = new View(main);
			settingsBack.addView(settingsBottom);
			settingsBottom.setLayoutParams(new LinearLayout.LayoutParams(new Coords(1015,16,0,0).Width,new Coords(1015,16,0,0).Height));

			// The text indexes here must stay aligned with the click handlers below: 0 contact, 1
			// log out, 2 terms, 3 privacy, 4 delete account, 5 share, 6 mute.
			settingNames[0].setText("Need help? Contact us");
			settingNames[1].setText("Log Out");
			settingNames[2].setText("Terms & Conditions");
			settingNames[3].setText("Privacy Policy");
			settingNames[4].setText("Delete Account");
			settingNames[5].setText("Share On Facebook");
			settingNames[6].setText("Mute notifications");
			settingLayouts[0].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, "info@site.example");
					main.startActivity(Intent.createChooser(intent, "Send Email"));
				}
			});
			settingLayouts[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(main)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Log out")
					 .setMessage("Are you sure you want to log out?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							// log out
							main.did = "";
							main.skey = "";
							main.thisUser.clear();
							main.writeSharedPrefs();
							main.finish();
							System.exit(0);
						}
					})
					.setNegativeButton("No", null)
			         .show(); 
				}
			});
			settingLayouts[2].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// show terms
					termsView.setVisibility(View.VISIBLE);
				}
			});
			settingLayouts[3].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// show privacy
					privacyView.setVisibility(View.VISIBLE);
				}
			});
			settingLayouts[4].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(main)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Delete profile")
					.setMessage("Are you sure you want to delete your profile?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							// delete user
							main.thr.deleteUser();
						}
					})
					.setNegativeButton("No", null)
			         .show(); 
				}
			});
			settingLayouts[5].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.shareOnFacebook();
				}
			});
			settingLayouts[6].setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Flips the mute flag and its picture together, then persists the new value
					// right away.
					if (main.muteNotifications) {
						settingPics[6].setBackgroundDrawable(getScaledBitmap(new Coords(165,76,0,0),R.drawable.settings_mute_off));
						main.muteNotifications = false;
					} else {
						settingPics[6].setBackgroundDrawable(getScaledBitmap(new Coords(165,76,0,0),R.drawable.settings_mute_on));
						main.muteNotifications = true;
					}
					main.writeSharedPrefs();
				}
			});

			// image selector screen
			generatePicSelector(main,mLayout);

			// generate side bar
			generateSideBar(main,mLayout);

			// progress layout
			progressLayout = this.newRelativeLayout(mLayout,new Coords(-1,-1,0,0),0,0x9F000000,main);
			progressBar = new ProgressBar(main);
			progressLayout.addView(progressBar);
			rlP0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlP0.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(rlP0); 

			// Terms
			termsView = new WebView(main);
			mLayout.addView(termsView);
			rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			termsView.setLayoutParams(rlParams);
			// Giving the view a WebViewClient keeps link navigation inside the WebView instead of
			// handing it to a browser.
			termsView.setWebViewClient(new WebViewClient());
			// The page loads while the app is starting and stays hidden until the create screen or
			// the settings screen shows it.
			termsView.loadUrl("http://site.example/terms-and-conditions/");
			termsView.setVisibility(View.GONE);

			// Privacy
			privacyView = new WebView(main);
			mLayout.addView(privacyView);
			rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			privacyView.setLayoutParams(rlParams);
			privacyView.setWebViewClient(new WebViewClient());
			privacyView.loadUrl("http://site.example/privacy-policy//");
			privacyView.setVisibility(View.GONE);
						
			// Requests a collection after the many bitmap decodes above.
			System.gc();
		} catch(OutOfMemoryError e) {
			// Building every screen can run out of memory while bitmaps are decoded. In that case
			// the activity is restarted with its own intent instead of being left with half-built
			// screens.
			Intent intent = main.getIntent();
		    main.finish();
		    main.startActivity(intent);
		}
	}

}
