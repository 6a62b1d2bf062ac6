/*
 * Builds and drives the app's screens in code for one activity. The constructor creates every
 * layout up front as a child of the activity's main layout, sizing each from a 1080-pixel-wide
 * design through Coords, and most show methods call hideAll before revealing one screen. Lists
 * such as posts, comments, chats, venues, users, notifications and messages are fixed pools of
 * pre-built rows; update methods fill them from arrays on MainActivity and hide the rows past the
 * end of the data. Navigation state lives in screenHistory and histLen: hideAll records the screen
 * being left unless goingBack is set, and goBack pops an entry and shows that screen again.
 * Drawables go through the getScaledBitmap cache, freeMem drops the pictures of hidden screens,
 * and network work is handed to main.thr while showSplash blocks input.
 */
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
	/**
	 * These limits fix how many rows each list screen builds in the constructor. The update
	 * methods fill at most that many rows and hide the rest, so a longer list is cut off rather
	 * than grown. chatLimit rows are built for each side of a conversation.
	 */
	private static final int	chatLimit		= 200;
	private static final int	postLimit		= 250;
	/**
	 * This is public and doubles as the page size of the around-me grid. Its 33 cells form 11 rows
	 * of 3, and the page arithmetic in the next and previous listeners and in updateAroundMeUsers
	 * divides by it.
	 */
	public static final int		aroundMeLimit	= 33;
	private static final int	hotelLimit		= 100;
	private static final int	commentsLimit	= 50;
	private static final int	messagesLimit	= 100;
	private static final int	notificationLimit	= 150;
	
	/**
	 * These equal Android's MATCH_PARENT (-1) and WRAP_CONTENT (-2). Coords and cachedDrawable
	 * test for them so that these flags pass through unscaled and are never used as pixel sizes.
	 */
	private static final int	FILL_PARENT		= -1;
	private static final int	WRAP_CONTENT	= -2;
	/**
	 * This view id is given to lobbyFooterLayout. Screens built with the RelativeLayout.ABOVE rule
	 * and this anchor end at the top edge of the footer instead of running under it.
	 */
	private static final int FOOTER			= 0x12122001;
	
	/**
	 * Each HST_ value equals the VIEW_ constant of the same screen further down (lobby 0, my
	 * profile 1, around me 2, user profile 3, status update 4, notifications 5, favorites 6,
	 * messages 7), so the two sets can be used interchangeably as history codes.
	 */
	public static final int HST_AROUNDME	= 0x2;
	public static final int HST_MYPROFILE	= 0x1;
	public static final int HST_FAVORITES	= 0x6;
	public static final int HST_LOBBY		= 0x0;
	public static final int HST_NOTIFICATIONS=0x5;
	public static final int HST_MESSAGES	= 0x7;
	public static final int HST_USERPROFILE	= 0x3;
	public static final int HST_STATUSUPDATE= 0x4;

	// screen
	// Main activity
	public final MainActivity	main;
	/**
	 * These are read once in the constructor. screenWidth is the base of all Coords scaling, while
	 * screenHeight is used directly only by a few views, such as the status preview, the picture
	 * cells and the chat spacer.
	 */
	private Resources			res;
	private int					screenWidth;
	// Globals
	private int					screenHeight;
	/**
	 * This float copy of the width keeps the text-size formulas in floating point. For example,
	 * with a design size of 36 on a 720-pixel screen, 720*45/1080 gives 30 px, and no integer
	 * division truncates the result.
	 */
	private float				fScreenWidth;

	/**
	 * showLobby sets this once, the first time it runs in user mode, after it has cleared the
	 * login screens' backgrounds. The flag stops that clearing from running again.
	 */
	public boolean				loginDestroyed	= false;
	/**
	 * These hold the states of the two agreement checkboxes on the create screen. The checkbox
	 * listeners toggle them, and showCreate resets both to match main.firstStart.
	 */
	public boolean				check1			= false;
	public boolean				check2			= false;
	/**
	 * Created lazily by the first custom scroll view to draw, then shared by all three.
	 */
	// scroll backgrounds
	public BitmapDrawable		scrollBack		= null;

	/**
	 * This is a stack of VIEW_ codes, and histLen counts its valid entries. addToHistory pushes
	 * onto it and drops the oldest entry once 1024 are held, and goBack pops from it. showLobby
	 * and a first showCreate reset it to empty.
	 */
	public int[]				screenHistory	= new int[1024];
	public int					histLen			= 0;
	// previous length in commentsEdit
	private int					plen			= 0;
	/**
	 * This holds the index into main.homePosts whose comments are shown. A value of -1 means the
	 * comments belong to main.singlePost, and commentsSend and showComments(-1) choose their
	 * source by testing it.
	 */
	private int					commentsIndex	= -1;
	/**
	 * goBack sets this to true while it shows a screen from the history. hideAll then skips
	 * recording the screen being left, so going back does not push it again.
	 */
	private boolean				goingBack		= false;
	public int					aroundMePage	= 0;
	boolean						isProfilePicUpdate	= false;
	/**
	 * This zero-based page of the picture selector is advanced and wrapped by nextPicPage and
	 * previousPicPage. updatePics reads it to choose 16 entries of main.allPics.
	 */
	private int					picPage			= 0;
	/**
	 * The post image listeners set these, and showPicView reads them to load the full-screen
	 * picture with its rotation.
	 */
	private String				selectedPicUrl;
	private int					selectedPicRotation	= 0;
	// general
	private View				deleteView;

	// login screen - 1
	// Login layouts
	public RelativeLayout		login1Layout;
	public TextView				login1TextView1;
	public View					login1View;
	public View					login1Circles;
	public Button				login1Button;
	public Button				login1ButtonLI;
	public TextView				login1TextView2;
	// Facebook login button (for hidden use)
	public LoginButton			loginButton;
	
	// login screen - 2
	public RelativeLayout		login2Layout;
	public TextView				login2TextView1;
	public View					login2View;
	public View					login2Circles;
	public Button				login2Button;
	public Button				login2ButtonLI;
	public TextView				login2TextView2;
	
	// login screen - 3
	public RelativeLayout		login3Layout;
	public TextView				login3TextView1;
	public View					login3View;
	public View					login3Circles;
	public Button				login3Button;
	public Button				login3ButtonLI;
	public TextView				login3TextView2;
	
	// login screen - 4
	// main layout
	public DScrollView 		login4Layout;	
	public Button 				login4Close;
	public Button 				login4Button;
	public Button 				login4ButtonLI;
	public TextView				login4Text1;
	public View					login4Circle1;
	public View					login4Circle2;
	public View					login4Circle3;
	public TextView				login4Text2;
	public TextView				login4Text3;
	public TextView				login4Text4;
	public TextView				login4Text5;
	public TextView				login4Text6;
	public View					login4Logo;
	public Button 				login4Contact;
	/**
	 * This view has no background. It is placed 1559 design units down, so the scrollable content
	 * extends past the contact button.
	 */
	public View					login4Ext;
	
	// create details screen
	// Create layout
	public RelativeLayout		createLayout;
	public DScrollView 		createScroll;
	public View					createPic;
	public TextView				createText2;
	public TextView				createText3;
	public TextView				createText1;
	public TextView				createText4;
	public Button				createName1;
	public Button				createName2;
	public Button				createFor1;
	public Button				createFor2;
	public EditText				createTell;
	public TextView				createCount;
	public View					createCamera;
	public View					createCheck1;
	public View					createCheck2;
	public TextView				createCheckT1;
	public TextView				createCheckT2;
	public Button				createNext;
	public View					createLogo;
	public View					createSpace;
	
	// search for hotel screen
	// Search layout
	public RelativeLayout		searchHLayout;
	public RelativeLayout		searchHInner;
	public View					searchHLogo;
	public View					searchHScan;
	public View					searchHAnim;
	public TextView				searchHText;
	public View					searchHProfile;
	
	// search nearby hotel screen
	public RelativeLayout		searchNLayout;
	public RelativeLayout		searchNInner;
	public View					searchNLogo;
	public View					searchNScan;
	public View					searchNProfile;
	public TextView				searchNText;
	public View					searchNButton;

	// lobby screen
	public RelativeLayout		lobbyLayout;
	public ScrollView		postsScroll;
	/**
	 * This shadow sits over the top of the posts scroll behind the header. showLobby hides it in
	 * user mode, where no header is shown.
	 */
	View						topShadow;
	// header
	public RelativeLayout		lobbyHeaderLayout;
	public View					lobbyTitleView;
	public Button				lobbyMenuButton;
	public Button				lobbyHeaderPost;
	
	public HorizontalScrollView lobbyHeaderHScroll;
	public RelativeLayout		lobbyHeaderHLayout;
	public TextView				lobbyHeaderOpt1;
	public TextView				lobbyHeaderOpt2;
	public TextView				lobbyHeaderOpt3;
	public TextView				lobbyHeaderOpt4;
	public View					lobbyHeaderFill;
	
	// footer
	public RelativeLayout		lobbyFooterLayout;
	public Button				lobbyFooterHome;
	public Button				lobbyFooterAroundMe;
	public Button				lobbyFooterChat;
	public TextView				chatCount;
	public Button				lobbyFooterNotifications;
	public TextView				notificationCount;
	public Button				lobbyFooterMyProfile;
	
	// posts
	public LinearLayout			postsLayout;
	/**
	 * This 350-unit spacer is the first child of postsLayout. It is shown only in filtered lobby
	 * mode, so the floating header does not cover the first post.
	 */
	View						postsTopSpacer;
	// Post layouts
	public RelativeLayout[]		postLayouts;
	public View[]				postProfilePicture;
	public TextView[]			postDisplayNames;
	public View[]				postMailIcons;
	public TextView[]			postPlaces;
	public TextView[]			postMessages;
	public PictureView[]		postImage;
	public TextView[]			postKudosComments;
	public RelativeLayout[]		postFooterLayouts;
	public View[]				postKudosIcons;
	public TextView[]			postKudosText;
	public View[]				postCommentsIcons;
	public TextView[]			postCommentsText;
	public View[]				postDeleteIcons;
	/**
	 * Each plain drawable is paired with a "2" variant that updateHomePosts uses for posts whose
	 * purpose is "S". Only the mail icon has a different image (the people icon); the kudos,
	 * comment and delete variants come from the same resource and size, so the cache returns the
	 * same object for both.
	 */
	private BitmapDrawable		postMailIconDrawable;
	private BitmapDrawable		postKudosIconsDrawable;
	private BitmapDrawable		postKudosIconsPinkDrawable;
	private BitmapDrawable		postCommentsIconsDrawable;
	private BitmapDrawable		postDeleteIconsDrawable;
	private BitmapDrawable		postMailIconDrawable2;
	private BitmapDrawable		postKudosIconsDrawable2;
	private BitmapDrawable		postKudosIconsPinkDrawable2;
	private BitmapDrawable		postCommentsIconsDrawable2;
	private BitmapDrawable		postDeleteIconsDrawable2;

	public RelativeLayout		myProfileLayout;
	public TextView				myProfileText1;
	public View					myProfileBack;
	public TextView				myProfileEdit;
	public View					myProfileProfilePic;
	public TextView				myProfileName;
	public TextView				myProfileVenue;
	public TextView				myProfileHereFor;
	public View					myProfileIcon;
	
	private TextView			myProfileAbout	= null;
	public TextView				myProfileNotes;
	
	
	public RelativeLayout		userProfileLayout;
	public TextView				userProfileText1;
	public View					userProfileBack;
	public View					userProfileProfilePic;
	public TextView				userProfileName;
	public TextView				userProfileVenue;
	public TextView				userProfileHereFor;
	public View					userProfileIcon;
	
	private TextView			userProfileAbout		= null;
	public TextView				userProfileNotes;
	public View					userProfileChat;
	public View					userProfileFavorite;
	public View					userProfileBlock;
	public View					userProfilePost;
	/**
	 * These are the post footer backgrounds, chosen by purpose code in updateHomePosts and
	 * updateSinglePost. The "S" code selects the _s image and any other code selects the plain
	 * one.
	 */
	private BitmapDrawable		bdPostFooterB;
	private BitmapDrawable		bdPostFooterS;

	public RelativeLayout		aroundMeLayout;
	public DScrollView 		aroundMeScroll;
	public TextView				aroundMeText1;
	public View					aroundMeMenuButton;

	public HorizontalScrollView	aroundMeHScroll;
	public RelativeLayout		aroundMeHLayout;
	public TextView				aroundMeOpt1;
	public TextView				aroundMeOpt2;
	public TextView				aroundMeOpt3;
	public TextView				aroundMeOpt4;
	public View					aroundMeFill;

	public EditText				aroundMeSearch;
	public View					aroundMeExt;
	public TextView				aroundMeShowMore;
	
	public RelativeLayout[]		aroundMeUsers;
	public View[]				aroundMeUserPics;
	public View[]				aroundMeUserMasks;
	public TextView[]			aroundMeUserNames;
	private BitmapDrawable		userMaskDrawableSA;
	private BitmapDrawable		userMaskDrawableSI;
	private BitmapDrawable		userMaskDrawableBA;
	private BitmapDrawable		userMaskDrawableBI;
	
	public RelativeLayout		statusUpdateLayout;
	public TextView				statusUpdateText1;
	public TextView				statusUpdateText2;
	public View					statusUpdateBack;
	public TextView				statusUpdatePost;
	public TextView 			statusUpdateAll;
	public TextView				statusUpdateHotel;
	public EditText 			statusUpdateEdit;
	public View					statusUpdateCamera;
	public View					statusUpdatePreview;
	
	public RelativeLayout		commentsLayout;
	public TextView				commentsText1;
	public View					commentsBack;
	public TextView				commentsText2;
	public View					commentsIcon;
	public EditText				commentsEdit;
	public View					commentsSend;
	public ScrollView		commentsScroll;
	public LinearLayout			commentsLinearLayout;
	public View[]				commentSeparators;
	public RelativeLayout[]		commentLayouts;
	public TextView[]			commentNames;
	public TextView[]			commentBodys;
	public View[]				commentPics;

	public RelativeLayout		notificationsLayout;
	public ScrollView 			notificationsScroll;
	
	/**
	 * This full-screen, nearly opaque layout sits inside the notifications screen and hosts the
	 * single post card over the list.
	 */
	public RelativeLayout 				singlePostBack;
	public RelativeLayout				singlePostLayout;
	// Single post layout
	public View							singlePostProfilePicture;
	public TextView						singlePostDisplayName;
	public View							singlePostMailIcon;
	public TextView						singlePostPlace;
	public TextView						singlePostMessage;
	public PictureView							singlePostImage;
	public TextView						singlePostKudosComments;
	public RelativeLayout				singlePostFooterLayout;
	public View							singlePostKudosIcon;
	public TextView						singlePostKudosText;
	public View							singlePostCommentsIcon;
	public TextView						singlePostCommentsText;
	public View							singlePostDeleteIcon;
	
	public TextView						notificationsText1;
	public View							notificationsMenuButton;
	public LinearLayout					notificationsLLayout;
	private BitmapDrawable				notificationsCommentDrawable;
	private BitmapDrawable				notificationsKudosDrawable;
	private BitmapDrawable				notificationsFavoriteDrawable;
	
	public RelativeLayout[]				notificationLayouts;
	public View[]						notificationImages;
	public TextView[]					notificationTexts;
	
	public RelativeLayout		favoritesLayout;
	public View					favoritesBack;
	public TextView				favoritesText1;
	public DScrollView 		favoritesScroll;
	public RelativeLayout[]		favoritesUsers;
	public View[]				favoritesUserPics;
	public View[]				favoritesUserMasks;
	public TextView[]			favoritesUserNames;
	
	// Settings layout
	public RelativeLayout settingsLayout;
	public ScrollView settingsScroll;
	public TextView settingsText1;
	public TextView settingsText2;
	public View	settingsBack;
	public View settingsIcon;
	public LinearLayout settingsLinearLayout;
	public RelativeLayout[] settingLayouts;
	public TextView[] settingNames;
	public TextView[] settingBodys;
	public View[] settingPics;
	public View[] settingSeparators;
	
	public RelativeLayout picViewLayout;
	public View picViewView;
	/**
	 * These come from the splash layout's size at construction time and bound the full-screen
	 * picture in showPicView.
	 */
	private int maxPicWidth;
	private int maxPicHeight;

	// layout
	public RelativeLayout picSelLayout;
	public View picSelLeft;
	public View picSelRight;
	public View picSelCamera;
	public RelativeLayout picSelArea;
	public RelativeLayout picSelFooter;
	public View[] picSelPic;
	/**
	 * These hold the pixel size of one selector cell. updatePics copies them to main.thr, so
	 * loaded pictures fit the cells.
	 */
	public int picSelWidth;
	public int picSelHeight;
	public View psMark0;
	public View[] psMarks;
	public RelativeLayout[] psq0;
	public RelativeLayout[] psq1;

	// camera
	public RelativeLayout cameraLayout;
	public SurfaceView cameraSurface;
	public View cameraCamera;
	public SurfaceHolder surfaceHolder;
	public Camera camera;
	/**
	 * These are assigned once, the first time showCamera runs, and passed to takePicture. Only the
	 * JPEG callback does any work.
	 */
	private Camera.ShutterCallback shutterCallback;
	private Camera.PictureCallback rawCallback;
	private Camera.PictureCallback jpegCallback;

	// choose hotel screen
	// Venue choice layout
	public RelativeLayout chooseHSLayout;
	public View chooseHSSearchView;
	public TextView chooseHSTitle;
	public EditText chooseHSEdit;
	public ScrollView chooseHScroll;
	public LinearLayout chooseHList;
	public RelativeLayout[] chooseHItemLayout;
	public View[] chooseHIconHotel;
	public View[] chooseHIconDistance;
	public TextView[] chooseHName;
	public TextView[] chooseHCity;
	public TextView[] chooseHDistance;
	public Button[] chooseHButton;
	public View[] chooseHSeparator;
	public Button chooseHSCancel;
	
	public RelativeLayout sideBarLayout;
	public TextView sideBarInviteTextView;
	
	public TextView sideBarCheckOutTextView;
	public TextView sideBarFavoritesTextView;
	public TextView sideBarSettingsTextView;
	
	public RelativeLayout messagesLayout;
	public TextView messagesHeader;
	public View messagesMenuButton;
	public ScrollView messagesScroll;
	public LinearLayout messagesLinearLayout;
	public RelativeLayout[] messagesLayouts;
	public TextView[] messagesNames;
	public TextView[] messagesBodys;
	public View[] messagesPics;
	public View[] messagesSeparators;

	// Layouts
	// The chats user screen
	public RelativeLayout userChatsLayout;
	public TextView userChatsText1;
	public TextView userChatsText2;
	public View userChatsBack;
	
	public View userChatsIcon;
	public EditText userChatsEdit;
	public View userChatsSend;
	public ScrollView userChatsScroll;
	public LinearLayout userChatsLinearLayout;
	
	public RelativeLayout[] userChatYouLayouts;
	public View[] userChatYouTop;
	public View[] userChatYouBottom;
	public View[] userChatYouTL;
	public View[] userChatYouTR;
	public View[] userChatYouBL;
	public View[] userChatYouBR;
	public TextView[] userChatYouBodys;
	public View[] userChatYouPics;
	public View[] userChatYouArrows;
	
	public RelativeLayout[] userChatMeLayouts;
	public View[] userChatMeTop;
	public View[] userChatMeBottom;
	public View[] userChatMeTL;
	public View[] userChatMeTR;
	public View[] userChatMeBL;
	public View[] userChatMeBR;
	public TextView[] userChatMeBodys;
	public View[] userChatMePics;
	public View[] userChatMeArrows;

	public View settingsSend;
	public EditText settingsEdit;
	public TextView aroundMePageTextView;

	public RelativeLayout progressLayout;
	public ProgressBar progressBar;
	public WebView termsView;
	public WebView privacyView;
	
	/**
	 * This is the panel background drawable chosen in the constructor as the pb_ resource whose
	 * design width is nearest the screen width. Post cards, comment rows, message rows, the
	 * settings panel and the profile panels use it.
	 */
	private int pbRes = 0;
	/**
	 * Opaque resources decode as dithered RGB_565 at 2 bytes a pixel, and transparent ones as
	 * ARGB_8888 at 4 bytes. The two option sets are reused for every decode.
	 */
	private BitmapFactory.Options opaqueOptions = new BitmapFactory.Options();
	private BitmapFactory.Options transparentOptions = new BitmapFactory.Options();
	/**
	 * cachedDrawable keeps alpha only for resources listed here. Any other resource is flattened
	 * to RGB_565, so a transparent image missing from this list would draw with an opaque
	 * background.
	 */
	private int[] alphaResources = {R.drawable.icon_notification,
									R.drawable.icon_camera,
									R.drawable.aroundme_mask_s,
									R.drawable.aroundme_mask_b,
									R.drawable.aroundme_mask_s_i,
									R.drawable.aroundme_mask_b_i,
									R.drawable.splash_logo,
									R.drawable.search_sweep_radar,
									R.drawable.user_profile_chat,
									R.drawable.user_profile_favorite,
									R.drawable.user_profile_favorite_s,
									R.drawable.top_shadow,
									R.drawable.post_footer_back,
									R.drawable.post_footer_back_s,
									R.drawable.lobby_icon_mail,
									R.drawable.lobby_icon_people,
									R.drawable.lobby_profile_comments_b,
									R.drawable.lobby_profile_delete_b,
									R.drawable.lobby_profile_kudos_b,
									R.drawable.lobby_profile_kudos_pink_b,
									R.drawable.topbar_empty,
									R.drawable.topbar,
									R.drawable.my_profile_back,
									R.drawable.my_profile_forward,
									R.drawable.button_back,
									R.drawable.user_profile_block,
									R.drawable.sidebar_background,
									R.drawable.notifications_comment,
									R.drawable.notifications_favorite,
									R.drawable.notifications_kudos,	
									R.drawable.settings_arrow,
									R.drawable.settings_mute_off,
									R.drawable.settings_mute_on,
									R.drawable.update_status_1_sel,
									R.drawable.update_status_1_unsel,
									R.drawable.update_status_2_sel,
									R.drawable.update_status_2_unsel,
									R.drawable.create_button,
									R.drawable.create_logo,
									R.drawable.create_select_back,
									R.drawable.create_tell,
									R.drawable.checkbox_on,
									R.drawable.checkbox_off,
									R.drawable.comments_comments,
									R.drawable.comments_send,
									R.drawable.comments_send_d,
									R.drawable.search_sweep,
									R.drawable.choose_icon_distance,
									R.drawable.choose_rescan,
									R.drawable.choose_searchbar,
									R.drawable.choose_back_0,
									R.drawable.choose_back_1,
									R.drawable.login_circles_1,
									R.drawable.login_circles_2,
									R.drawable.login_circles_3,
									R.drawable.login_button,
									R.drawable.login_button_linkedin,
									R.drawable.login_close,
									R.drawable.login_contact,
									R.drawable.login_4_circle_1,
									R.drawable.login_4_circle_2,
									R.drawable.login_4_circle_3,
									R.drawable.login_tel_1,
									R.drawable.login_tel_2,
									R.drawable.login_tel_3,};
	/**
	 * getScaledBitmap never stores these login images in dCache. Each request decodes a new copy.
	 */
	private int[] noCacheRes = {R.drawable.login_4_circle_1,R.drawable.login_4_circle_2,R.drawable.login_4_circle_3,R.drawable.login_circles_1,
			R.drawable.login_circles_2,
			R.drawable.login_circles_3,
			R.drawable.login_close,
			R.drawable.login_contact,
			R.drawable.login_tel_1,
			R.drawable.login_tel_2,
			R.drawable.login_tel_3
			};
	
	/**
	 * This is a flat cache searched linearly by resource and size, and dPtr is the next free slot.
	 * Entries are never removed, and once all 65536 slots are used, getScaledBitmap decodes new
	 * uncached copies.
	 */
	private cachedDrawable[] dCache = new cachedDrawable[65536];
	private int dPtr = 0;
	
	/**
	 * These handlers use the default constructor, so their messages run on the looper of the
	 * thread that builds Gui. The UI work they do is therefore posted to that thread.
	 */
	private Handler scrollHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// This scrolls the chat list to its last row. It is sent with a delay from
			// showUserChat and updateUserChat, so it runs after the rows just filled are laid out.
			// Errors are ignored.
			try
			{
				userChatsScroll.fullScroll(View.FOCUS_DOWN);
			}
			catch (Exception e){}
		}
	};
	private Handler lobbyRefreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// showLobby sends this twice, at 100 and 200 ms, to redraw the header and lobby
				// after the lobby becomes visible.
				lobbyHeaderLayout.invalidate();
				lobbyLayout.invalidate();
			}
			catch (Exception e){}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// This is the second half of showSplash. One second after the transparent blocking
				// overlay appears, the overlay is darkened and the spinner is shown. hideAll hides
				// the overlay, so a quick load never shows the spinner.
				progressLayout.setBackgroundColor(0x9f000000);
				progressLayout.setClickable(true);

				progressBar.setVisibility(View.VISIBLE);
			}
			catch (Exception e){}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler chooseHSHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// The search bar listener sends this twice, at 5 and 200 ms. The edit field gets
				// focus and the soft keyboard is asked for again, in case the first request came
				// before the field could take it.
				chooseHSEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(chooseHSEdit, InputMethodManager.SHOW_IMPLICIT);
			}
			catch (Exception e){}
		}
	};

	/**
	 * showCamera sends this at 250 and 2500 ms to repeat the camera open and preview setup on a
	 * later pass of the message loop.
	 */
	@SuppressLint("HandlerLeak")
	Handler camHandler = new Handler()
	{
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) 
		{
			Camera opened = null;		// the camera this call opens, released if its setup fails
			try
			{
				// fallback preview size when no better one is found
				int width = 176;
				int height = 144;
				camera = opened = Camera.open();
				// FROYO is API 8, the first with setDisplayOrientation. Turning the preview 90
				// degrees matches a portrait screen.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					camera.setDisplayOrientation(90);
				
				Camera.Parameters param = camera.getParameters();
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
				{
					// For example, with a screen width of 1080 and preview widths 1920, 1280, 1088
					// and 720, 1920 is taken first, then 1280 and then 1088 each replace it as
					// closer, and 720 is skipped because it is not wider than the screen. The
					// result is 1088.
					List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

					int targetWidth = screenWidth;
					int widthDiff = 0;
					Camera.Size optimalSize = null;
					// optimalSize has just been set to null, so this block always runs.
					if (optimalSize == null)
					{
						double minDiff = Double.MAX_VALUE;
						for (Camera.Size size : sizes) 
						{
							if (Math.abs(size.width - targetWidth) < minDiff && size.width > screenWidth)
							{
								// widthDiff stays 0 only until the first size wider than the
								// screen is taken. After that it is always positive, so 0 can
								// serve as the "none yet" marker.
								if (widthDiff == 0)
								{
									widthDiff = size.width - screenWidth;
									optimalSize = size;
								}
								else if (Math.abs(size.width - targetWidth) < widthDiff)
								{
									widthDiff = size.width - screenWidth;
									optimalSize = size;
								}
								minDiff = Math.abs(size.width - targetWidth);
							}
						}
					}
					
					if (optimalSize != null)
					{
						width = optimalSize.width;
						height = optimalSize.height;
					}
				}
				
				// If no preview size is wider than the screen, or the API level is below ECLAIR,
				// the 176x144 fallback is used.
				param.setPreviewSize(width, height);
				param.setPreviewFrameRate(20);
				camera.setParameters(param);
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
				return;
			}
			catch (Exception e)
			{
				// Any failure while opening or setting up the camera is logged, and a camera this
				// call opened is released. The preview then simply does not start.
				MainActivity.eOut(e);
				if (opened != null)
					opened.release();
			}
			
		}
	};


	/**
	 * constructor
	 * 
	 * @param m             reference to main activity
	 */
	@SuppressWarnings("deprecation")
	public Gui(MainActivity m) {
		main = m;
		// The whole build runs inside one try block. If the bitmaps exhaust memory, the
		// OutOfMemoryError handler at the end finishes the activity and starts it again with the
		// same intent.
		try {
			opaqueOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			opaqueOptions.inDither = true;
			transparentOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			res = m.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			screenWidth = dm.widthPixels; 
			screenHeight = dm.heightPixels;
			fScreenWidth = screenWidth;
			// get best matching progress bar
			int dmin = Math.abs(screenWidth-240);
			// This picks the pb_ width nearest screenWidth. For 750, the distances fall from 510
			// (240) down to 30 (720) and then 18 (768), and 800 gives 50, so pb_768 wins. Ties
			// keep the smaller width because the test is strict, so 744 stays at pb_720.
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

			// Screens are added to this one layout in order, and later children draw on top. The
			// progress overlay and the terms and privacy views come last, so they cover everything
			// else.
			RelativeLayout mLayout = (RelativeLayout) main.findViewById(R.id.mainLayout);
			mLayout.setBackgroundResource(R.drawable.post_scroll_back);

			// login screen - 1
			login1Layout = this.newCenteredRelativeLayout(mLayout,new Coords(FILL_PARENT,WRAP_CONTENT,0,0),0,0,main);
			// Login screens 1 to 3 share one layout. Only the headline, the phone image and the
			// circle indicator differ, and the buttons are the same size at the same places.
			login1TextView1 = this.newTextView(login1Layout,new Coords(1080,WRAP_CONTENT,0,0),0,0,main,0xFFFFFFFF,37,"Check into your hotel to start<br>making connections.");
			login1View = this.newView(login1Layout,new Coords(481,840,136,299),R.drawable.login_tel_1,0,main);
			login1Circles = this.newView(login1Layout,new Coords(244,56,1027,418),R.drawable.login_circles_1,0,main);
			// No click listeners are set on the login buttons here.
			login1Button = this.newButton(login1Layout,new Coords(624,109,1152,228),R.drawable.login_button,0,main,0,1,"");
			login1ButtonLI = this.newButton(login1Layout,new Coords(624,109,1280,228),R.drawable.login_button_linkedin,0,main,0,1,"");
			login1TextView2 = this.newTextView(login1Layout,new Coords(1080,WRAP_CONTENT,1448,0),0,0,main,0xFFFFFFFF,28,"<u>We will never post to Facebook for you.<br><b>Ever!</b></u>");
			// The Facebook LoginButton is added at a 1x1 design size and then set to GONE. On a
			// 1080 screen, (1*1080+540)/1080 gives 1 pixel.
			loginButton = this.createLoginButton(login1Layout,new Coords(1,1,1,1),0,0,main);
			loginButton.setVisibility(View.GONE);

			// login screen - 2
			login2Layout = this.newCenteredRelativeLayout(mLayout,new Coords(FILL_PARENT,WRAP_CONTENT,0,0),0,0,main);
			login2TextView1 = this.newTextView(login2Layout,new Coords(1080,WRAP_CONTENT,0,0),0,0,main,0xFFFFFFFF,37,"See what\u2019s happening nearby<br>or in your hotel.");
			login2View = this.newView(login2Layout,new Coords(481,840,136,299),R.drawable.login_tel_2,0,main);
			login2Circles = this.newView(login2Layout,new Coords(244,56,1027,418),R.drawable.login_circles_2,0,main);
			login2Button = this.newButton(login2Layout,new Coords(624,109,1152,228),R.drawable.login_button,0,main,0,1,"");
			login2ButtonLI = this.newButton(login2Layout,new Coords(624,109,1280,228),R.drawable.login_button_linkedin,0,main,0,1,"");
			login2TextView2 = this.newTextView(login2Layout,new Coords(1080,WRAP_CONTENT,1448,0),0,0,main,0xFFFFFFFF,28,"<u>We will never post to Facebook for you.<br><b>Ever!</b></u>");

			// login screen - 3
			login3Layout = this.newCenteredRelativeLayout(mLayout,new Coords(FILL_PARENT,WRAP_CONTENT,0,0),0,0,main);
			login3TextView1 = this.newTextView(login3Layout,new Coords(1080,WRAP_CONTENT,0,0),0,0,main,0xFFFFFFFF,37,"Kudos or comment on public posts, or<br>privately message individual users.");
			login3View = this.newView(login3Layout,new Coords(481,840,136,299),R.drawable.login_tel_3,0,main);
			login3Circles = this.newView(login3Layout,new Coords(244,56,1027,418),R.drawable.login_circles_3,0,main);
			login3Button = this.newButton(login3Layout,new Coords(624,109,1152,228),R.drawable.login_button,0,main,0,1,"");
			login3ButtonLI = this.newButton(login3Layout,new Coords(624,109,1280,228),R.drawable.login_button_linkedin,0,main,0,1,"");
			login3TextView2 = this.newTextView(login3Layout,new Coords(1080,WRAP_CONTENT,1448,0),0,0,main,0xFFFFFFFF,28,"<u>We will never post to Facebook for you.<br><b>Ever!</b></u>");

			// login screen - 4
			login4Layout = new DScrollView(mLayout,new Coords(FILL_PARENT,WRAP_CONTENT,0,0),0,0xFFC9ECFB,main);
			login4Close = this.newButton(login4Layout.relativeLayout,new Coords(104,71,0,488),R.drawable.login_close,0,main,0,1,"");
			login4Button = this.newButton(login4Layout.relativeLayout,new Coords(624,109,118,228),R.drawable.login_button,0,main,0,1,"");
			login4ButtonLI = this.newButton(login4Layout.relativeLayout,new Coords(624,109,246,228),R.drawable.login_button_linkedin,0,main,0,1,"");
			login4Text1 = this.newTextView(login4Layout.relativeLayout,new Coords(1080,WRAP_CONTENT,398,0),0,0,main,0xFFFFFFFF,39,"Why do we use Facebook and LinkedIn?");
			login4Circle1 = this.newView(login4Layout.relativeLayout,new Coords(76,76,507,163),R.drawable.login_4_circle_1,0,main);
			login4Circle2 = this.newView(login4Layout.relativeLayout,new Coords(76,76,665,163),R.drawable.login_4_circle_2,0,main);
			login4Circle3 = this.newView(login4Layout.relativeLayout,new Coords(76,76,823,163),R.drawable.login_4_circle_3,0,main);
			login4Text2 = this.newTextViewL(login4Layout.relativeLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,518,269),0,0,main,0xFFFFFFFF,25,"Adds an extra layer of security,<br>ensuring users are using their real identity.");
			login4Text3 = this.newTextViewL(login4Layout.relativeLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,674,269),0,0,main,0xFFFFFFFF,25,"Users can easily create a profile with their<br>name, age and profile picture.");
			login4Text4 = this.newTextViewL(login4Layout.relativeLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,847,269),0,0,main,0xFFFFFFFF,25,"Keeps fake spam accounts off DraneNor.");
			login4Text5 = this.newTextView(login4Layout.relativeLayout,new Coords(1080,WRAP_CONTENT,978,0),0,0,main,0xFFFFFFFF,39,"We will never post to your LinkedIn or Facebook.");
			login4Text6 = this.newTextView(login4Layout.relativeLayout,new Coords(1080,WRAP_CONTENT,1062,0),0,0,main,0xFFFFFFFF,25,"When we say never, we mean never.<br>We are only taking your public information.<br>DraneNor will not be visible on your profile.");
			login4Logo = this.newView(login4Layout.relativeLayout,new Coords(405,117,1242,337),R.drawable.create_logo,0,main);
			login4Contact = this.newButton(login4Layout.relativeLayout,new Coords(484,101,1458,298),R.drawable.login_contact,0,main,0,1,"");
			login4Ext = this.newView(login4Layout.relativeLayout,new Coords(128,128,1559,0),0,0,main);
			// The contact button opens a chooser for an ACTION_SEND email intent with the support
			// address filled in. Settings row 0 does the same.
			login4Contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@site.example" });
					main.startActivity(Intent.createChooser(intent, "Send Email"));
				}
			});

			// create details screen
			createLayout = this.newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFFFFFFFF,main);
			// The create form sits in a DScrollView inside createLayout, so the 2400-unit-tall
			// form can scroll on any screen.
			createScroll = new DScrollView(createLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFFFFFFFF,main);
			createPic = this.newView(createScroll.relativeLayout,new Coords(960,960,246,60),0,0,main);
			createText2 = this.newTextView(createScroll.relativeLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,1305,49),0,0,main,0xFFFFFFFF,33,"Display Name");
			createText3 = this.newTextView(createScroll.relativeLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,1579,49),0,0,main,0xFFFFFFFF,33,"What are you here for?");
			View createPanel = this.newView(createScroll.relativeLayout,new Coords(1015,2398,218,32),0,0,main);
			// The panel is given the width-matched pb_ background chosen in the constructor.
			createPanel.setBackgroundResource(pbRes);
			createText1 = this.newTextView(createScroll.relativeLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"Create your profile");
			View createBack = this.newView(createScroll.relativeLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			createBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			createText1.setVisibility(View.VISIBLE);
			// newTextView moved this view's top margin up by a text-size offset. Applying params
			// from a fresh Coords restores the exact 29-unit top, so the title image lines up with
			// the back button.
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
			createCount = this.newTextView(createScroll.relativeLayout,new Coords(94,WRAP_CONTENT,1953,938),0,0,main,0x7FFFFFFF,19,"100");
			// The camera icon opens the picture selector in profile-picture mode, so a chosen or
			// captured photo is uploaded as the profile image.
			createCamera = this.newView(createScroll.relativeLayout, new Coords(136,116,266,64), R.drawable.icon_camera, 0, main);
			createCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicSel(true);
				}
			});
			createTell.setHintTextColor(0x7FFFFFFF);
			createTell.setGravity(Gravity.LEFT);
			// Coords is used here only to scale the padding: 48 design units horizontally and 20
			// vertically.
			Coords tmpCoords = new Coords(48,20,0,0);
			createTell.setPadding(tmpCoords.Width, tmpCoords.Height, tmpCoords.Width, tmpCoords.Height);
			createTell.setSingleLine(false);			// set carriage return to next line
			createTell.setMaxLines(3);
			createTell.setMinLines(1);
			InputFilter[] FilterArray = new InputFilter[1];
			// The length filter caps input at 100 characters. The watcher below checks the same
			// cap again and keeps createCount in step.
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
						// createCount shows the characters left. For example, "Tell" has 4
						// characters and shows 96, and a full field shows 0.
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
					// Each tap flips the flag and swaps the checkbox image. Both images come from
					// the drawable cache, so repeated taps do not decode them again.
					if (check1) {
						check1 = false;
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
					// Tapping either agreement text shows the matching full-screen WebView over
					// everything. The two views are loaded at the end of the constructor.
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
			searchHLayout = this.newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),R.drawable.post_scroll_back,0,main);
			searchHInner = this.newCenteredRelativeLayout(searchHLayout,new Coords(773,WRAP_CONTENT,0,0),0,0,main);
			searchHLogo = this.newView(searchHInner,new Coords(405,117,0,184),R.drawable.create_logo,0,main);
			searchHScan = this.newView(searchHInner,new Coords(773,773,333,0),R.drawable.search_sweep,0,main);
			searchHAnim = this.newView(searchHInner,new Coords(773,773,333,0),R.drawable.search_sweep_radar,0,main);
			// The radar sweep turns once every 3 seconds around its own center, at a linear rate
			// with no easing, and repeats forever (a repeat count of -1).
			RotateAnimation rotate = new RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotate.setDuration(3000);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatCount(-1);
			searchHAnim.startAnimation(rotate);
			searchHText = this.newTextView(searchHInner,new Coords(773,WRAP_CONTENT,1276,0),0,0,main,0xFF739998,43,"Finding hotels nearby...");
			// This black square is a placeholder for the user's picture. showSearchH loads the
			// profile image into it.
			searchHProfile = this.newView(searchHInner,new Coords(403,403,523,185),0,0xFF000000,main);

			// choose hotel screen
			chooseHSLayout = this.newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),R.drawable.post_scroll_back,0,main);
			chooseHSSearchView = this.newView(chooseHSLayout,new Coords(1015,124,186,32),R.drawable.choose_searchbar,0,main);
			// This id is the anchor for the RelativeLayout.BELOW rule that places the venue scroll
			// list under the search bar.
			chooseHSSearchView.setId(303173634);
			chooseHSTitle = this.newTextView(chooseHSLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"Find your hotel");
			chooseHSTitle.setVisibility(View.VISIBLE);
			chooseHSSearchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the search bar focuses the edit field through chooseHSHandler, which
					// shows the keyboard on two tries.
					chooseHSHandler.sendMessageDelayed(new Message(), 5);
					chooseHSHandler.sendMessageDelayed(new Message(), 200);
				}
			});
			// The edit field overlays the right part of the search bar image and has no background
			// of its own.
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
					// Every keystroke rebuilds the list, so results narrow as the user types.
					showChooseHS();	// update entries
				}
			});
			chooseHScroll = new ScrollView(main);
			chooseHSLayout.addView(chooseHScroll);
			// The list is 1015 design units wide with a 32-unit left margin and fills the height
			// below the search bar.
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
			// The hint is the first child of the list, so it always sits above the venue rows.
			chooseHList.addView(chooseHHint);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			chooseHHint.setLayoutParams(llParams);
			// The width-scaled number is passed as the text size in the default sp unit.
			chooseHHint.setTextSize(new Coords(28,0,0,0).Width);
			chooseHHint.setTextColor(0x7FFFFFFF);
			chooseHHint.setText(Html.fromHtml("Not currently traveling? Simply check-in<br>to a hotel nearby and join the conversation."));
			chooseHHint.setGravity(Gravity.CENTER);
			// hotel items
			chooseHItemLayout = new RelativeLayout[hotelLimit];
			chooseHIconDistance = new View[hotelLimit];
			chooseHSeparator = new View[hotelLimit];
			chooseHName = new TextView[hotelLimit];
			chooseHCity = new TextView[hotelLimit];
			chooseHDistance = new TextView[hotelLimit];
			chooseHButton = new Button[hotelLimit];
			// One distance icon and two alternating row backgrounds are decoded once and shared by
			// all 100 rows.
			BitmapDrawable distanceIcon = getScaledBitmap(new Coords(66,88,0,0),R.drawable.choose_icon_distance);
			BitmapDrawable bdch0 = getScaledBitmap(new Coords(1015,208,0,0),R.drawable.choose_back_0);
			BitmapDrawable bdch1 = getScaledBitmap(new Coords(1015,208,0,0),R.drawable.choose_back_1);
			for (int cnt=0; cnt<hotelLimit; cnt++) {
				chooseHItemLayout[cnt] = new RelativeLayout(main);
				chooseHList.addView(chooseHItemLayout[cnt]);
				llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				llParams.topMargin = new Coords(0,0,16,0).Top;
				chooseHItemLayout[cnt].setLayoutParams(llParams);
				// Even rows get choose_back_0 and odd rows choose_back_1, so the rows alternate.
				if (cnt%2==0) chooseHItemLayout[cnt].setBackgroundDrawable(bdch0);
				else chooseHItemLayout[cnt].setBackgroundDrawable(bdch1);
				chooseHIconDistance[cnt] = this.newView(chooseHItemLayout[cnt], new Coords(66,88,52,943), 0, 0, main);
				chooseHIconDistance[cnt].setBackgroundDrawable(distanceIcon);
				chooseHDistance[cnt] = this.newTextView(chooseHItemLayout[cnt],new Coords(198,WRAP_CONTENT,150,877),0,0,main,0xFFFFFFFF,16,"distance");
				chooseHName[cnt] = this.newTextViewL(chooseHItemLayout[cnt],new Coords(886,WRAP_CONTENT,32,54),0,0,main,0xFFFFFFFF,50,"Hotel Name");
				chooseHName[cnt].setId(-1162215424 + cnt);			// view ids used by the relative layout rules
				// Verb 3 is RelativeLayout.BELOW, so the city line sits under the name whose id is
				// given as the anchor.
				chooseHCity[cnt] = this.newTextViewL(chooseHItemLayout[cnt],new Coords(886,WRAP_CONTENT,0,54),0,0,main,0xFFFFFFFF,29,"City, ST",3,-1162215424 + cnt);
				chooseHCity[cnt].setLines(1);
				chooseHCity[cnt].setEllipsize(TruncateAt.END);
				// The name and city id bases differ by 4096, so their 100 ids each can never
				// collide. The name of row 5 is the name base + 5 and its city is the city base +
				// 5.
				chooseHCity[cnt].setId(-1162211328 + cnt);
				// A transparent button is stretched from the top of the name to the bottom of the
				// city, so a tap anywhere on the row selects it.
				chooseHButton[cnt] = this.newButton(chooseHItemLayout[cnt],new Coords(1080,FILL_PARENT,0,0),0,1,main,0,1,"");
				rlParams = new RelativeLayout.LayoutParams(new Coords(1080,0,0,0).Width,RelativeLayout.LayoutParams.FILL_PARENT);
				rlParams.addRule(RelativeLayout.ALIGN_TOP,-1162215424+cnt);
				rlParams.addRule(RelativeLayout.ALIGN_BOTTOM,-1162211328+cnt);
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				chooseHButton[cnt].setLayoutParams(rlParams);
				// This starts as the row index. showChooseHS overwrites it with the index of the
				// venue shown in that row, which is what selectVenue receives.
				chooseHButton[cnt].setTag(Integer.toString(cnt));
				chooseHButton[cnt].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.dOut("Hotel button click detected!");
						try {
							MainActivity.dOut("Hotel number selected: " + v.getTag());
							main.thr.selectVenue(Integer.parseInt(v.getTag().toString()));
						} catch(Exception e){}
					}
				});
			}

			// search nearby hotel screen
			searchNLayout = this.newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),R.drawable.post_scroll_back,0,main);
			searchNInner = this.newCenteredRelativeLayout(searchNLayout,new Coords(773,WRAP_CONTENT,0,0),0,0,main);
			// The no-results screen repeats the search screen's layout, with a rescan button in
			// place of the animation.
			searchNLogo = this.newView(searchNInner,new Coords(405,119,0,184),R.drawable.search_logo,0,main);
			searchNScan = this.newView(searchNInner,new Coords(773,773,333,0),R.drawable.search_sweep,0,main);
			searchNProfile = this.newView(searchNInner,new Coords(403,403,523,185),0,0xFF000000,main);
			searchNText = this.newTextView(searchNInner,new Coords(773,WRAP_CONTENT,1276,0),0,0,main,0xFF739998,43,"No hotels found...");
			searchNButton = this.newView(searchNInner,new Coords(484,100,1356,144), R.drawable.choose_rescan,0,main);
			searchNButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearchH();				// search again for nearby hotels
				}
			});

			// lobby screen
			lobbyLayout = this.newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0), 0, 0xFFE3E3E3, main,
	            RelativeLayout.ABOVE, FOOTER);
			// scrollable posts view
			postsScroll = new ScrollView(main) {
				// This ScrollView paints a tiled background behind the posts that moves at half
				// the scroll speed. The notifications, settings and messages scrolls and
				// DScrollView repeat the same drawing code.
				private Paint paint = null;
				private Rect bounds = new Rect();
				private Rect lastRect = new Rect();
				@SuppressWarnings("deprecation")
				@Override
				public void onDraw(Canvas canvas) {
					// The background bitmap is created by whichever of these scroll views draws
					// first. The rest reuse scrollBack.
					if (scrollBack==null) scrollBack = getScaledBitmap(new Coords(1080,1920,0,0),R.drawable.post_scroll_back);
					if (paint==null) paint = new Paint();
					super.onDraw(canvas);
					canvas.getClipBounds(bounds);
					// A clip narrower than the view is a partial redraw, and its top is not the
					// scroll position. The last full-width top is reused so the background does
					// not jump.
					if (bounds.width()!=this.getWidth()) bounds.top = lastRect.top;
					lastRect.top = bounds.top;
					// For example, with a scroll top of 1000 and a 1920-pixel tile, y = 500 % 1920
					// = 500 and 1000 - 500 = 500, so tiles are drawn at 500 and 2420. At a top of
					// 5000, y = 2500 % 1920 = 580, giving tiles at 4420 and 6340, which cover the
					// view.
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
			// Drawing cache is turned off because the background depends on the current scroll
			// offset and must be painted on every frame.
			postsScroll.setWillNotCacheDrawing(true);
			postsScroll.setDrawingCacheEnabled(false);
			postsScroll.setBackgroundColor(0xFF000000);
			topShadow = this.newView(lobbyLayout,new Coords(1080,550,0,0),R.drawable.top_shadow,0,main);
			// header
			lobbyHeaderLayout = this.newRelativeLayout(lobbyLayout,new Coords(1015,333,17,32),0,0,main);
			lobbyHeaderLayout.setId(303177728);
			// The menu and post buttons are transparent squares placed over the two ends of the
			// top bar image.
			lobbyTitleView = this.newView(lobbyHeaderLayout,new Coords(1015,182,0,0),R.drawable.topbar,0,main);
			lobbyMenuButton = this.newButton(lobbyHeaderLayout,new Coords(182,182,0,0),0,0x00FFFFFF,main,0,1,"");
			lobbyHeaderPost = this.newButton(lobbyHeaderLayout,new Coords(182,182,0,833),0,0x00FFFFFF,main,0,1,"");
			// horizontal scroll view inside
			lobbyHeaderHScroll = new HorizontalScrollView(main);
			lobbyHeaderLayout.addView(lobbyHeaderHScroll);
			// The filter strip is a horizontal scroll 205 units down with a toplocation background
			// and no scroll bars.
			RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(new Coords(1015,128,0,0).Width, new Coords(1015,128,0,0).Height);
			rlP.topMargin = new Coords(0,0,205,32).Top;
			lobbyHeaderHScroll.setLayoutParams(rlP);
			lobbyHeaderHScroll.setBackgroundDrawable(getScaledBitmap(new Coords(1015,128,0,0),R.drawable.toplocation));
			lobbyHeaderHScroll.setHorizontalScrollBarEnabled(false);
			lobbyHeaderHScroll.setVerticalScrollBarEnabled(false);
			lobbyHeaderHLayout = new RelativeLayout(main);
			lobbyHeaderHScroll.addView(lobbyHeaderHLayout);
			FrameLayout.LayoutParams lP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT);
			lobbyHeaderHLayout.setLayoutParams(lP);
			// options
			lobbyHeaderOpt1 = this.newTextView(lobbyHeaderHLayout, new Coords(253,128,0,0), 0, 0, main, 0xFFFFFFFF, 26, "Nearby");
			// The options are 253 units wide at left offsets 0, 253, 506 and 759. A zero-width
			// fill view at 1012 ends the row.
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
				// Each filter option makes its own label white and the others grey. It then stores
				// a one-letter filter in main.lobbyFilter and reloads the lobby through the home
				// button, but only when the filter actually changed.
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {					// nearby
					lobbyHeaderOpt1.setTextColor(0xFFFFFFFF);
					lobbyHeaderOpt2.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt3.setTextColor(0xFFC8D0D6);
					lobbyHeaderOpt4.setTextColor(0xFFC8D0D6);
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
	        // Five 216-unit buttons fill the 1080-unit width. The footer is pinned to the bottom,
	        // and its FOOTER id is the anchor for the screens that end above it.
	        rlP = new RelativeLayout.LayoutParams(new Coords(1080,153,0,0).Width, new Coords(1080,153,0,0).Height);
	        rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        lobbyFooterLayout.setLayoutParams(rlP);
	        lobbyFooterLayout.setId(FOOTER);

	        lobbyFooterHome = this.newButton(lobbyFooterLayout,new Coords(216,153,0,0),R.drawable.lobby_footer_home2,0,main,0x7FFFFFFF,1,"");
	        lobbyFooterHome.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {		// user pressed home
					try {
						// ObjectAnimator is available from API 11, which animates the scroll to
						// the top over 600 ms. Older devices jump straight to the top.
						if (android.os.Build.VERSION.SDK_INT>=11) {			// for api 11+ devices, use ObjectAnimator
							ObjectAnimator objectAnimator = ObjectAnimator.ofInt(postsScroll,"scrollY",new int[]{ postsScroll.getScrollY(),0 }).setDuration(600);
							objectAnimator.start();						// scroll back to top
						} else postsScroll.scrollTo(0, 0);
					} catch(Exception e) {}
					showSplash();
					// In user mode, the home button clicks the "Nearby" option instead. That
					// option sets the filter to "A" and clicks home again, and this time
					// getHomePosts runs.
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
	        // Both badges are 40-unit icon_notification circles near the top right of their
	        // buttons. The chat badge starts hidden, while the notification badge is left visible
	        // here.
	        chatCount = this.newTextView(lobbyFooterLayout, new Coords(40,40,15,580), R.drawable.icon_notification, 0, main, 0xFFFFFFFF, 23, "1");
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
					// Opening the notifications hides their badge before the list is fetched.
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

			// This spacer is the first child of postsLayout. The user profile block and the post
			// cards are added after it.
			postsTopSpacer = this.newView(postsLayout,new Coords(FILL_PARENT,350,0,0),0,0,main);

			postLayouts = new RelativeLayout[postLimit];
			postProfilePicture = new View[postLimit];
			postDisplayNames = new TextView[postLimit];
			postMailIcons = new View[postLimit];
			postPlaces = new TextView[postLimit];
			postMessages = new TextView[postLimit];
			postImage = new PictureView[postLimit];
			postKudosComments = new TextView[postLimit];
			postFooterLayouts = new RelativeLayout[postLimit];
			postKudosIcons = new View[postLimit];
			postKudosText = new TextView[postLimit];
			postCommentsIcons = new View[postLimit];
			postCommentsText = new TextView[postLimit];
			postDeleteIcons = new View[postLimit];
			
			// The post icons are decoded once at their post sizes and shared by all 250 cards
			// through the drawable cache.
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
			userProfileLayout = this.newRelativeLayoutL(postsLayout,new Coords(FILL_PARENT,WRAP_CONTENT,0,0),0,0,main);
			userProfileText1 = this.newTextView(userProfileLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"My Profile");
			userProfileText1.setVisibility(View.VISIBLE);
			// This resets the title to the unshifted 29-unit top after newTextView moved it.
			rlParams = getParams(new Coords(1015,128,29,32));
			userProfileText1.setLayoutParams(rlParams);
			userProfileBack = this.newView(userProfileLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			userProfileBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			View userProfilePanel = this.newView(userProfileLayout,new Coords(1015,1428,218,32),0,0,main);
			userProfilePanel.setBackgroundResource(pbRes);
			userProfileProfilePic = this.newView(userProfileLayout,new Coords(960,960,246,60),0,0,main);
			userProfileName = this.newTextView(userProfileLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,1240,56),0,0,main,0xFFFFFFFF,54,"Alex Doe");
			userProfileVenue = this.newTextViewL(userProfileLayout,new Coords(984,WRAP_CONTENT,1336,48),0,0,main,0xFFFFFFFF,30,"Checked into <b>Hotel Name</b>");
			userProfileVenue.setLines(1);
			userProfileVenue.setEllipsize(TruncateAt.END);
			userProfileHereFor = this.newTextViewL(userProfileLayout,new Coords(984,WRAP_CONTENT,1390,48),0,0,main,0xFFFFFFFF,30,"Here for <b>Business</b>");
			userProfileIcon = this.newView(userProfileLayout,new Coords(65,59,1380,360),0,0,main);
			userProfileIcon.setBackgroundDrawable(postMailIconDrawable);
			userProfileAbout = this.newTextViewL(userProfileLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,1448,48),0,0,main,0xFFFFFFFF,54,"About username:");
			userProfileNotes = this.newTextViewL(userProfileLayout,new Coords(984,WRAP_CONTENT,1522,48),0,0,main,0xFFFFFFFF,30,"Notes");
			userProfileNotes.setMinLines(1);
			userProfileNotes.setMaxLines(4);
			// The chat and favorite buttons are children of lobbyLayout, not of the scrolled
			// profile block. They stay pinned to the bottom corners, and showLobby shows them only
			// in user mode.
			userProfileChat = this.newView(lobbyLayout,new Coords(540,134,0,0),R.drawable.user_profile_chat,0,main);
			rlP = new RelativeLayout.LayoutParams(new Coords(540,134,0,0).Width, new Coords(540,134,0,0).Height);
			rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			userProfileChat.setLayoutParams(rlP);
			userProfileChat.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// The selected user's message thread from MainActivity gets this user as its
					// partner and opens in the chat screen.
					UserMessages messages = main.getMessages(main.selectedUser.id);
					messages.setPartner(main.selectedUser);
					showUserChat(messages);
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
					// The button image and the local flag change at once, before the request is
					// sent through main.thr.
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
			// These two footer images are shared by all post cards and the single-post card, and
			// are chosen by purpose code.
			bdPostFooterB = getScaledBitmap(new Coords(933,124,0,0),R.drawable.post_footer_back);
			bdPostFooterS = getScaledBitmap(new Coords(933,124,0,0),R.drawable.post_footer_back_s);
			for (int cnt=0; cnt<postLimit; cnt++) {
				postLayouts[cnt] = newRelativeLayoutL(postsLayout,new Coords(1015,WRAP_CONTENT,32,32),0,0,main);
				// The slot index is stored as a string tag on the card. Each handler walks up from
				// the tapped view to this tag, and the tag indexes main.homePosts.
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
		        postDisplayNames[cnt] = this.newTextView(postLayouts[cnt],new Coords(WRAP_CONTENT,WRAP_CONTENT,42,148),0,0,main,0xFFFFFFFF,36,"Jamie Roe");
		        // The post id bases are 4096 apart (names, messages, images, counts), so 250 ids
		        // each never overlap. The mail icon, image and counts line are chained by RIGHT_OF
		        // and BELOW rules through these ids.
		        postDisplayNames[cnt].setId(303181824 + cnt);
		        postMailIcons[cnt] = this.newView(postLayouts[cnt],new Coords(65,59,27,25),0,0,main);
		        postMailIcons[cnt].setBackgroundDrawable(postMailIconDrawable);
		        rlParams = new RelativeLayout.LayoutParams(new Coords(65,59,27,25).Width, new Coords(65,59,27,25).Height);
		        rlParams.topMargin = new Coords(65,59,27,25).Top;
		        rlParams.leftMargin = new Coords(65,59,27,25).Left;
		        rlParams.addRule(RelativeLayout.RIGHT_OF,303181824 + cnt);
		        postMailIcons[cnt].setLayoutParams(rlParams);
		        postPlaces[cnt] = this.newTextView(postLayouts[cnt],new Coords(WRAP_CONTENT,WRAP_CONTENT,91,148),0,0,main,0xFFFFFFFF,22,"@Caesar's Palace - 10 min");
		        postMessages[cnt] = this.newTextViewL(postLayouts[cnt],new Coords(926,WRAP_CONTENT,154,30),0,0,main,0xFFFFFFFF,36,"Just arrived at Caesar's Palace!<br>Anyone down to grab a drink?");
		        postMessages[cnt].setId(303185920 + cnt);
		        // Each card's picture is a PictureView tied to main.loader. It starts hidden until
		        // updateHomePosts gives it an image URL.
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
							int index = Integer.parseInt(((View)v.getParent()).getTag().toString());
							// The picture's URL and rotation are saved for showPicView, which
							// shows them full screen.
							selectedPicUrl = main.homePosts[index].image_url;
							selectedPicRotation = main.homePosts[index].image_rotation;
							showPicView();				// show post image in full screen view
						} catch(Exception e) {}
					}
		        });
		        postKudosComments[cnt] = this.newTextViewL(postLayouts[cnt],new Coords(926,WRAP_CONTENT,0,0),0,0,main,0xFF86C5DA,26,"5 Kudos | 4 Comments");
		        rlParams = new RelativeLayout.LayoutParams(new Coords(926,WRAP_CONTENT,0,0).Width, new Coords(926,WRAP_CONTENT,0,0).Height);
		        rlParams.topMargin = new Coords(0,0,8,0).Top;
		        rlParams.leftMargin = new Coords(0,0,0,30).Left;
		        rlParams.bottomMargin = new Coords(0,0,8,0).Top;
		        rlParams.addRule(RelativeLayout.BELOW,303190016 + cnt);
		        postKudosComments[cnt].setLayoutParams(rlParams);
		        postKudosComments[cnt].setId(303194112 + cnt);
		        // The counts line opens this post's comments. It has no try block, so a bad tag
		        // would throw out of the listener.
		        postKudosComments[cnt].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int index = Integer.parseInt(((View)v.getParent()).getTag().toString());
						showComments(index);										// show comments for this post
					}
				});
				postFooterLayouts[cnt] = new RelativeLayout(main);
				postLayouts[cnt].addView(postFooterLayouts[cnt]);
				// The footer is 933 design units wide and 87 tall.
				rlParams = new RelativeLayout.LayoutParams(new Coords(933,127,0,0).Width, new Coords(933,87,0,0).Height);
				rlParams.addRule(RelativeLayout.BELOW,303194112 + cnt);
				rlParams.leftMargin = new Coords(41,16,0,0).Width;
				postFooterLayouts[cnt].setLayoutParams(rlParams);
				postFooterLayouts[cnt].setBackgroundDrawable(bdPostFooterB);
				postKudosIcons[cnt] = this.newView(postFooterLayouts[cnt],new Coords(69,57,4,19),0,0,main);
				postKudosIcons[cnt].setBackgroundDrawable(postKudosIconsDrawable);
		        postKudosText[cnt] = this.newTextView(postFooterLayouts[cnt],new Coords(WRAP_CONTENT,WRAP_CONTENT,15,96),0,0,main,0xFFFFFFFF,26,"<b>Kudos!</b>");
				postCommentsIcons[cnt] = this.newView(postFooterLayouts[cnt],new Coords(55,51,7,218),0,0,main);
				postCommentsIcons[cnt].setBackgroundDrawable(postCommentsIconsDrawable);
		        postCommentsText[cnt] = this.newTextView(postFooterLayouts[cnt],new Coords(WRAP_CONTENT,WRAP_CONTENT,15,281),0,0,main,0xFFFFFFFF,26,"<b>Comments</b>");
		        postDeleteIcons[cnt] = this.newView(postFooterLayouts[cnt],new Coords(60,65,0,844),0,0,main);
		        postDeleteIcons[cnt].setBackgroundDrawable(postDeleteIconsDrawable);
		        postDeleteIcons[cnt].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteView = v;
						new AlertDialog.Builder(main)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Delete post")
						 .setMessage("Are you sure you want to delete your post?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								try {
									// The tapped icon sits in the footer, which sits in the card,
									// so the card's tag is two parents up.
									int index = Integer.parseInt(((View)((View)deleteView.getParent()).getParent()).getTag().toString());
									main.thr.deletePost(main.homePosts[index].id);							// send delete post request
									// The post is removed locally as soon as the delete request is
									// sent. For five posts with index 2 deleted, the new array of
									// four holds old entries 0, 1, 3 and 4, and the cards are
									// refilled.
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
				// This toggles the current user's kudo on the post. If one is found, it is removed
				// from the local array and its kudo id is sent to removeKudo; otherwise the post
				// id is sent to addKudo. The cards are refilled first, so the icon changes before
				// the request goes out.
				View.OnClickListener kudoListener = new View.OnClickListener() {
					public void onClick(View v) {
						try {
							int index = Integer.parseInt(((View)((View)v.getParent()).getParent()).getTag().toString());
							String postId = main.homePosts[index].id;
							boolean myKudo = false;
							for (int cnt=0; cnt<main.homePosts[index].kudos.length; cnt++) {
								// myKudo stops the match after the first kudo by this user, so
								// only one entry is removed even if the array has more.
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
				// Drawing cache is turned off on every part of each card, matching the uncached
				// scroll background behind it.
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
			myProfileLayout = newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFFFFFFFF,main,RelativeLayout.ABOVE,FOOTER);
			// The profile content scrolls inside a DScrollView that stops above the footer.
			DScrollView myProfileScroll = new DScrollView(myProfileLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFFFFFFFF,main);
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
					// Edit opens the create screen with first set to false, so the history is
					// kept.
					showCreate(false);						// show profile edit screen
				}
			});
			View myProfilePanel = this.newView(myProfileScroll.relativeLayout,new Coords(1015,1528,218,32),0,0,main);
			myProfilePanel.setBackgroundResource(pbRes);
			myProfileProfilePic = this.newView(myProfileScroll.relativeLayout,new Coords(960,960,246,60),0,0,main);
			myProfileName = this.newTextView(myProfileScroll.relativeLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,1240,56),0,0,main,0xFFFFFFFF,54,"Alex Doe");
			myProfileVenue = this.newTextViewL(myProfileScroll.relativeLayout,new Coords(984,WRAP_CONTENT,1336,48),0,0,main,0xFFFFFFFF,30,"Checked into <b>Hotel Name</b>");
			myProfileVenue.setLines(1);
			myProfileVenue.setEllipsize(TruncateAt.END);
			myProfileHereFor = this.newTextViewL(myProfileScroll.relativeLayout,new Coords(984,WRAP_CONTENT,1390,48),0,0,main,0xFFFFFFFF,30,"Here for <b>Business</b>");
			myProfileIcon = this.newView(myProfileScroll.relativeLayout,new Coords(65,59,1380,360),0,0,main);
			myProfileIcon.setBackgroundDrawable(postMailIconDrawable);
			myProfileAbout = this.newTextViewL(myProfileScroll.relativeLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,1478,48),0,0,main,0xFFFFFFFF,54,"About username:");
			myProfileNotes = this.newTextViewL(myProfileScroll.relativeLayout,new Coords(984,WRAP_CONTENT,1552,48),0,0,main,0xFFFFFFFF,30,"Notes");
			myProfileNotes.setMinLines(1);
			myProfileNotes.setMaxLines(4);

	        // around me screen
			aroundMeLayout = newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFF000000,main,RelativeLayout.ABOVE, FOOTER);
			aroundMeScroll = new DScrollView(aroundMeLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFFFFFFFF,main);
			// A shadow is drawn over the top of the user grid under the title bar.
			this.newView(aroundMeLayout,new Coords(1080,550,0,0),R.drawable.top_shadow,0,main);
			aroundMeText1 = this.newTextView(aroundMeLayout,new Coords(1015,182,0,32),R.drawable.topbar_empty,0,main,0xFFFFFFFF,58,"Around Me");
			// The title has 32 units of top padding, and its own left margin of 32 keeps it level
			// with the header.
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
					// When the strip scrolls past the search field's left edge, the field is
					// hidden off to the left. It loses focus, hands focus to the first option and
					// stops being focusable. Once it is back in view it becomes focusable again.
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
			// The background resource replaces the plain color set on the line before.
			aroundMeHScroll.setBackgroundResource(R.drawable.aroundme_scroll_back);
			aroundMeHScroll.setHorizontalScrollBarEnabled(false);
			aroundMeHScroll.setVerticalScrollBarEnabled(false);
			aroundMeHLayout = new RelativeLayout(main);
			aroundMeHScroll.addView(aroundMeHLayout);
			FrameLayout.LayoutParams lfParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.FILL_PARENT);
			aroundMeHLayout.setLayoutParams(lfParams);
			// The options are 264 wide, 284 apart, at 450, 734, 1018 and 1302. The listeners
			// scroll so the chosen option is centered in the 1018-wide strip: 450 - (1018-264)/2 =
			// 73, and the same for 357, 641 and 925.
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
			// The search field sits at the left end of the strip, before the options, and is
			// reached by scrolling right.
			aroundMeSearch = this.newEditText(aroundMeHLayout,new Coords(411,87,20,27),R.drawable.aroundme_search,0,main,0xFFFFFFFF,32,
				"","",InputType.TYPE_TEXT_VARIATION_PERSON_NAME,EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEARCH);
			// Left padding of 83 design units keeps typed text clear of the icon in the field's
			// background.
			aroundMeSearch.setPadding(new Coords(0,0,0,83).Left, 0, 0, 0);
			aroundMeSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					// Each keystroke refilters the grid at once through updateAroundMeUsers.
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
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(aroundMeHScroll,"scrollX",new int[]{ aroundMeHScroll.getScrollX(),new Coords(0,0,0,73).Left }).setDuration(300);
						objectAnimator.start();
					} else aroundMeHScroll.scrollTo(new Coords(0,0,0,73).Left, 0);
					// The nearby filter is stored as a letter (E, V, S or B), and the user list is
					// refetched through the around-me footer button only when the letter changes.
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
			// This is an empty 387-unit view after the fill. It lets the strip scroll far enough
			// to center the last option.
			aroundMeExt = this.newView(aroundMeHLayout,new Coords(387,128,0,1645),0,0,main);
			
			aroundMeUsers = new RelativeLayout[aroundMeLimit];
			aroundMeUserPics = new View[aroundMeLimit];
			aroundMeUserMasks = new View[aroundMeLimit];
			aroundMeUserNames = new TextView[aroundMeLimit];
			userMaskDrawableSA = getScaledBitmap(new Coords(282,282,0,0),R.drawable.aroundme_mask_s);
			userMaskDrawableSI = getScaledBitmap(new Coords(282,282,0,0),R.drawable.aroundme_mask_s_i);
			userMaskDrawableBA = getScaledBitmap(new Coords(282,282,0,0),R.drawable.aroundme_mask_b);
			userMaskDrawableBI = getScaledBitmap(new Coords(282,282,0,0),R.drawable.aroundme_mask_b_i);
			for (int cnt=0; cnt<aroundMeLimit; cnt++) {
				// Cells are laid out three to a row. Cell 7 gives row 2 and column 1, so it sits
				// at top 2*400+350 = 1150 and left 360. The 350 clears the title bar and the
				// filter strip.
				int cdy = (int)Math.floor(cnt/3.0);
				int cdx = cnt - cdy*3;
				aroundMeUsers[cnt] = newRelativeLayout(aroundMeScroll.relativeLayout,new Coords(360,400,cdy*400+350,cdx*360),0,0,main);
				aroundMeUserPics[cnt] = newView(aroundMeUsers[cnt],new Coords(258,258,44,51),0,0,main);
				aroundMeUserMasks[cnt] = newView(aroundMeUsers[cnt],new Coords(282,282,32,39),0,0,main);
				// Each cell starts with the inactive social mask. updateAroundMeUsers sets the
				// real one.
				aroundMeUserMasks[cnt].setBackgroundDrawable(userMaskDrawableSI);
				aroundMeUserNames[cnt] = newTextView(aroundMeUsers[cnt],new Coords(3336,WRAP_CONTENT,336,12),0,0,main,0xFFFFFFFF,35,"Name");
				aroundMeUsers[cnt].setTag(Integer.toString(cnt));
				aroundMeUsers[cnt].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int index = Integer.parseInt(v.getTag().toString());
							// The tag is the index in main.nearbyUsers, set when the cell is
							// filled. A cell past the end of the list throws here, and the catch
							// turns the tap into a no-op.
							String userId = main.nearbyUsers[index].id;
							showUser(userId);
						} catch(Exception e) {}
					}
				});	
			}
			// page number
			aroundMePageTextView = this.newTextView(aroundMeScroll.relativeLayout,new Coords(1080,128,4750,0),0,0,main,0xFFCFCFCF,35,"Page 1/1");
			aroundMePageTextView.setGravity(Gravity.CENTER);
			// The pager row sits at 4750, just below the 11th grid row, since 11*400+350 = 4750.
			View aroundMeNext = this.newView(aroundMeScroll.relativeLayout,new Coords(89,128,4750,932),R.drawable.my_profile_forward,0,main);
			View aroundMePrevious = this.newView(aroundMeScroll.relativeLayout,new Coords(89,128,4750,20),R.drawable.my_profile_back,0,main);
			aroundMeNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Next wraps to page 0 past the end. With 70 users, page 1 moves to 2 because
					// 66 < 70, and page 2 returns to 0 because 99 >= 70.
					if ((aroundMePage+1)*aroundMeLimit<main.nearbyUsers.length) aroundMePage++;
					else aroundMePage = 0;
					aroundMeScroll.scrollView.scrollTo(0, 0);
					updateAroundMeUsers();
				}
			});
			aroundMePrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Previous wraps from page 0 to the last page. With 70 users that is (70-1)/33
					// = 2. With no users it computes 0 (integer division gives -1/33 = 0).
					if (aroundMePage>0) aroundMePage--;
					else aroundMePage = (main.nearbyUsers.length-1)/aroundMeLimit;
					aroundMeScroll.scrollView.scrollTo(0, 0);
					updateAroundMeUsers();
				}
			});
			// menu button
			aroundMeMenuButton.setOnClickListener(new View.OnClickListener() {
				// The menu buttons on the around-me, notifications and messages screens each
				// toggle the sidebar. hideAll hides it when any screen changes.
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
					// Starting a new post clears any chosen or captured picture, so the status
					// screen opens without a preview.
					main.selectedPic = "";
					main.cameraPic = null;
					showStatusUpdate();			// show status update screen
				}				
			});
	        
	        // status update screen
			statusUpdateLayout = newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),R.drawable.post_scroll_back,0,main,RelativeLayout.ABOVE, FOOTER);
			// The title is reset to its unshifted 29-unit top, like the other screen titles.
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
						// A post is sent when it has text, a captured photo or a chosen file. An
						// image-only post sends a single space as its text.
						if (newStatus.length()>0||main.cameraPic!=null||!main.selectedPic.equals("")) {	// contains text or image
							if (newStatus.length()==0) newStatus=" ";
							InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							showSplash();
							main.thr.newStatus(newStatus);
							statusUpdateEdit.setText("");
						}
					} catch(Exception e) {}
				}
			});
			// The two tabs set main.statusToAll and swap their selected and unselected images and
			// text colors.
			statusUpdateAll = this.newTextView(statusUpdateLayout,new Coords(507,118,200,33),R.drawable.update_status_1_sel,0,main,0xFFFFFFFF,34,"<b>Nearby</b>");
			statusUpdateHotel = this.newTextView(statusUpdateLayout,new Coords(507,118,200,540),R.drawable.update_status_2_unsel,0,main,0xFF31717F,34,"<b>My Hotel</b>");
			rlParams = (RelativeLayout.LayoutParams)statusUpdateHotel.getLayoutParams();
			// The hotel tab starts right where the nearby tab ends: scaled 33 plus scaled 507, so
			// it butts against the first tab after rounding.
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
			View statusUpdatePanel = new View(main);
			statusUpdateLayout.addView(statusUpdatePanel);
			// The panel runs from 380 units down to 64 above the bottom and carries the pb_
			// background behind the edit field.
			rlParams = new RelativeLayout.LayoutParams(new Coords(1015,16,0,0).Width, RelativeLayout.LayoutParams.FILL_PARENT);
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlParams.topMargin = new Coords(0,0,380,0).Top; 
			rlParams.leftMargin = new Coords(0,0,0,32).Left; 
			rlParams.bottomMargin = new Coords(0,0,0,64).Left; 
			statusUpdatePanel.setLayoutParams(rlParams);
			statusUpdatePanel.setBackgroundResource(pbRes);
			statusUpdateEdit = this.newEditText(statusUpdateLayout,new Coords(952,WRAP_CONTENT,396,64),0,0x00FFFFFF,main,0xFFFFFFFF,46,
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
			// The camera icon is pinned to the bottom left. It opens the picture selector for a
			// post picture, not the profile.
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
			// The preview starts as full width by a third of the screen height, 147 units above
			// the bottom. showStatusUpdate resizes it to the picture's aspect.
			rlParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight/3);
			rlParams.bottomMargin = new Coords(0,0,147,0).Top;
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			statusUpdatePreview.setLayoutParams(rlParams);
			statusUpdatePreview.setVisibility(View.GONE);
			statusUpdateEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
			commentsLayout = newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),R.drawable.post_scroll_back,0,main);
			// The comments screen shares the title, back button and panel style of the other
			// screens.
			commentsText1 = this.newTextView(commentsLayout,new Coords(1015,128,29,32),R.drawable.toplocation,0,main,0xFFFFFFFF,58,"comments");
			commentsBack = this.newView(commentsLayout,new Coords(128,128,30,10),R.drawable.button_back,0,main);
			commentsBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					main.onKeyDown(KeyEvent.KEYCODE_BACK,null);
				}
			});
			// commentsText2 holds the summary of who commented, filled by showComments and
			// showSinglePostComments.
			commentsText2 = this.newTextViewL(commentsLayout,new Coords(FILL_PARENT,WRAP_CONTENT,200,247),0,0,main,0xFFFFFFFF,24,"You, Pat Moe and 5 others");
			commentsIcon = this.newView(commentsLayout,new Coords(76,76,187,71),R.drawable.comments_comments,0,main);
			commentsEdit = this.newEditText(commentsLayout,new Coords(890,225,0,49),R.drawable.create_tell,0,main,0xFFFFFFFF,52,
					"","add a comment",InputType.TYPE_TEXT_FLAG_MULTI_LINE,EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEND);
			rlParams = new RelativeLayout.LayoutParams(new Coords(890,225,0,49).Width, new Coords(890,225,0,49).Height);
			rlParams.leftMargin = new Coords(890,225,0,49).Left;
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			commentsEdit.setLayoutParams(rlParams);
			// The edit field's id anchors the send button to its right and the scroll list above
			// it.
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
			// The keyboard's Send action hides the keyboard and presses the send button.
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
						// The icon is changed only when the length changes. Any text gives the
						// active send image, and an empty field gives the disabled one.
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
					// The comment goes to the home post at commentsIndex, or to main.singlePost
					// when the index is -1.
					if (commentsIndex>=0) main.thr.addComment(main.homePosts[commentsIndex].id);
					else main.thr.addComment(main.singlePost.id);
				}
			});
			commentsScroll = new ScrollView(main);
			commentsLayout.addView(commentsScroll);
	        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// The list starts 311 units down, below the title and summary, and ends above the edit
			// field.
			rlParams.topMargin = new Coords(0,0,311,0).Top;
			rlParams.addRule(RelativeLayout.ABOVE,303235072);
			commentsScroll.setLayoutParams(rlParams);
			commentsLinearLayout = new LinearLayout(main);
			commentsScroll.addView(commentsLinearLayout);
	        flParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			commentsLinearLayout.setLayoutParams(flParams);
			commentsLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			commentLayouts = new RelativeLayout[commentsLimit];
			commentNames = new TextView[commentsLimit];
			commentBodys = new TextView[commentsLimit];
			commentPics = new View[commentsLimit];
			commentSeparators = new View[commentsLimit];
			// Fifty comment rows are built, each a fixed 269 units tall with a picture on the left
			// and a one-line name over a body of up to three lines.
			for (int cnt=0; cnt<commentsLimit; cnt++) {
				commentLayouts[cnt] = this.newRelativeLayoutL(commentsLinearLayout,new Coords(1015,269,0,32),0,0,main);
				commentLayouts[cnt].setBackgroundResource(pbRes);
				commentLayouts[cnt].setTag(Integer.valueOf(303239168 + cnt));
				commentPics[cnt] = this.newView(commentLayouts[cnt],new Coords(123,123,51,50),0,0,main);
				commentNames[cnt] = this.newTextViewL(commentLayouts[cnt],new Coords(FILL_PARENT,WRAP_CONTENT,57,236),0,0,main,0xFFFFFFFF,42,"Pat Moe");
				commentNames[cnt].setLines(1);
				commentNames[cnt].setEllipsize(TruncateAt.END);
				commentBodys[cnt] = this.newTextViewL(commentLayouts[cnt],new Coords(FILL_PARENT,WRAP_CONTENT,119,236),0,0,main,0xFFFFFFFF,30,"I am heading down to the lobby bar in 15!<br>Want to meet up?");
				commentBodys[cnt].setMinLines(1);
				commentBodys[cnt].setMaxLines(3);
			}

			// notifications screen
			notificationsLayout = newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0,main,RelativeLayout.ABOVE, FOOTER);
			// This scroll uses the same half-speed tiled background as postsScroll.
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
			singlePostBack = this.newRelativeLayout(notificationsLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xEF000000,main);
			// Being clickable lets this dimmed layer take the touches, so the notifications under
			// it cannot be tapped through it.
			singlePostBack.setClickable(true);
			singlePostLayout =  newRelativeLayout(singlePostBack,new Coords(1015,WRAP_CONTENT,32,32),0,0,main);
			rlParams = new RelativeLayout.LayoutParams(new Coords(1015,0,0,0).Width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The card is centered in the dimmed layer and is as tall as its content.
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			singlePostLayout.setLayoutParams(rlParams);
			singlePostLayout.setBackgroundResource(pbRes);
			singlePostProfilePicture = this.newView(singlePostLayout,new Coords(99,99,33,30),0,0,main);
			singlePostProfilePicture.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						MainActivity.dOut("clicked on user profile");
						String userId = main.singlePost.app_user_id;
						showUser(userId);
					} catch(Exception e) {}
				}
			});
	        singlePostDisplayName = this.newTextView(singlePostLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,42,148),0,0,main,0xFFFFFFFF,36,"Jamie Roe");
	        // The single-post card copies the post card layout and uses fixed ids, since there is
	        // only one.
	        singlePostDisplayName.setId(303247360);
	        singlePostMailIcon = this.newView(singlePostLayout,new Coords(65,59,27,25),0,0,main);
	        singlePostMailIcon.setBackgroundDrawable(postMailIconDrawable);
	        rlParams = new RelativeLayout.LayoutParams(new Coords(65,59,27,25).Width, new Coords(65,59,27,25).Height);
	        rlParams.topMargin = new Coords(65,59,27,25).Top;
	        rlParams.leftMargin = new Coords(65,59,27,25).Left;
	        rlParams.addRule(RelativeLayout.RIGHT_OF,303247360);
	        singlePostMailIcon.setLayoutParams(rlParams);
	        singlePostPlace = this.newTextView(singlePostLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,91,148),0,0,main,0xFFFFFFFF,22,"@Caesar's Palace - 10 min");
	        singlePostMessage = this.newTextViewL(singlePostLayout,new Coords(926,WRAP_CONTENT,154,30),0,0,main,0xFFFFFFFF,36,"Just arrived at Caesar's Palace!<br>Anyone down to grab a drink?");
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
						selectedPicUrl = main.singlePost.image_url;
						selectedPicRotation = main.singlePost.image_rotation;
						showPicView();									// show post image in full screen view
					} catch(Exception e) {}
				}
	        });
	        singlePostKudosComments = this.newTextViewL(singlePostLayout,new Coords(926,WRAP_CONTENT,0,0),0,0,main,0xFF86C5DA,26,"5 Kudos | 4 Comments");
	        rlParams = new RelativeLayout.LayoutParams(new Coords(926,WRAP_CONTENT,0,0).Width, new Coords(926,WRAP_CONTENT,0,0).Height);
	        rlParams.topMargin = new Coords(0,0,8,0).Top;
	        rlParams.leftMargin = new Coords(0,0,0,30).Left;
	        rlParams.bottomMargin = new Coords(0,0,8,0).Top;
	        rlParams.addRule(RelativeLayout.BELOW,303255552);
	        singlePostKudosComments.setLayoutParams(rlParams);
	        singlePostKudosComments.setId(303259648);
	        singlePostKudosComments.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The counts line and the comment controls open this post's comments through
					// showSinglePostComments, which sets commentsIndex to -1.
					showSinglePostComments();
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
	        singlePostKudosText = this.newTextView(singlePostFooterLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,15,96),0,0,main,0xFFFFFFFF,26,"<b>Kudos!</b>");
			singlePostCommentsIcon = this.newView(singlePostFooterLayout,new Coords(55,51,7,218),0,0,main);
			singlePostCommentsIcon.setBackgroundDrawable(postCommentsIconsDrawable);
	        singlePostCommentsText = this.newTextView(singlePostFooterLayout,new Coords(WRAP_CONTENT,WRAP_CONTENT,15,281),0,0,main,0xFFFFFFFF,26,"<b>Comments</b>");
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
								main.thr.deletePost(main.singlePost.id);			// send delete singlePost request
								main.onKeyDown(KeyEvent.KEYCODE_BACK,null);			// just use back button to force refresh
							} catch(Exception e) {}
						}
					})
					.setNegativeButton("No", null)
			         .show(); 
				}
			});
			// This mirrors the lobby kudo toggle for main.singlePost and refreshes only the single
			// card.
			View.OnClickListener singleKudoListener = new View.OnClickListener() {
				public void onClick(View v) {
					try {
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
					showSinglePostComments();					// show comments for this post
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
			// The header padding and margins match the around-me title.
			notificationsText1.setPadding(0, new Coords(0,0,32,0).Top, 0, 0);
			rlP = new RelativeLayout.LayoutParams(new Coords(1015,182,0,32).Width, new Coords(1015,182,0,32).Height);
			rlP.leftMargin = new Coords(1015,186,0,32).Left;
			rlP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			notificationsText1.setLayoutParams(rlP);
			notificationsMenuButton = this.newView(notificationsLayout,new Coords(182,182,0,0),0,0x00FFFFFF,main);
			notificationsMenuButton.setOnClickListener(new OnClickListener() {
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
			// The 216-unit spacer keeps the first notification below the header.
			View notificationsTopSpacer = new View(main);
			notificationsLLayout.addView(notificationsTopSpacer);
			llParams = new LinearLayout.LayoutParams(new Coords(10,216,0,0).Width, new Coords(10,216,0,0).Height);
			notificationsTopSpacer.setLayoutParams(llParams);
			notificationsLLayout.setOrientation(LinearLayout.VERTICAL);

			// Three row backgrounds, for comment, kudos and favorite, are decoded once. Rows start
			// with the favorite one and are swapped by type in showNotifications.
			notificationsCommentDrawable = getScaledBitmap(new Coords(985,227,0,0),R.drawable.notifications_comment);
			notificationsKudosDrawable = getScaledBitmap(new Coords(985,227,0,0),R.drawable.notifications_kudos);
			notificationsFavoriteDrawable = getScaledBitmap(new Coords(985,227,0,0),R.drawable.notifications_favorite);
			notificationLayouts = new RelativeLayout[notificationLimit];
			notificationImages = new View[notificationLimit];
			notificationTexts = new TextView[notificationLimit];
			for (int cnt=0; cnt<notificationLimit; cnt++) {
				notificationLayouts[cnt] = this.newRelativeLayoutL(notificationsLLayout,new Coords(985,227,27,47),0,0xFFFFFFFF,main);
				// The row's tag is its slot. showNotifications fills slots in order, so slot i
				// shows main.notifications[i].
				notificationLayouts[cnt].setTag(Integer.toString(cnt));
				notificationLayouts[cnt].setBackgroundDrawable(notificationsFavoriteDrawable);
				notificationImages[cnt] = this.newView(notificationLayouts[cnt],new Coords(153,153,37,28),0,0,main);
				// Tapping the picture opens the profile of the notification's sender through
				// getUser.
				notificationImages[cnt].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							int index = Integer.parseInt(((View)v.getParent()).getTag().toString());
							showSplash();
							main.thr.getUser(main.notifications[index].id);		// show the user who sent notifications
						} catch(Exception e) {}
					}
		        });
				notificationLayouts[cnt].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int index = Integer.parseInt(v.getTag().toString());
						// For kudos ("K") and comments ("C"), only the notification's target post
						// id is stored in main.getPostId. Other types open the sender's profile.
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
				// The text area is 656 units wide, right of the picture, and holds the small date
				// line and the message.
				notificationTexts[cnt] = this.newTextView(notificationLayouts[cnt],new Coords(656,227,0,221),0,0,main,0xFFFFFFFF,32,"<b>Alex Doe</b> has added you to his favorites.");
				notificationTexts[cnt].setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}

	        // generate screens
			generateUserChatScreen(mLayout,main);
			generateMessagesScreen(mLayout,main);

	        // favorites screen
	        favoritesLayout = newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFF000000,main,RelativeLayout.ABOVE, FOOTER);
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
			favoritesScroll = new DScrollView(favoritesLayout,new Coords(FILL_PARENT,FILL_PARENT,241,0),0,0,main);

			// Favorites use a fixed grid of 33 cells, three to a row and 400 units tall, the same
			// as one around-me page. The scroll itself starts 241 units down.
			favoritesUsers = new RelativeLayout[33];
			favoritesUserPics = new View[33];
			favoritesUserMasks = new View[33];
			favoritesUserNames = new TextView[33];
			for (int cnt=0; cnt<33; cnt++) {
				int cdy = (int)Math.floor(cnt/3.0);
				int cdx = cnt - cdy*3;
				favoritesUsers[cnt] = newRelativeLayout(favoritesScroll.relativeLayout,new Coords(360,400,cdy*400,cdx*360),0,0,main);
				favoritesUserPics[cnt] = newView(favoritesUsers[cnt],new Coords(258,258,44,51),0,0,main);
				favoritesUserMasks[cnt] = newView(favoritesUsers[cnt],new Coords(282,282,32,39),0,0,main);
				favoritesUserMasks[cnt].setBackgroundDrawable(userMaskDrawableSI);
				favoritesUserNames[cnt] = newTextView(favoritesUsers[cnt],new Coords(3336,WRAP_CONTENT,336,12),0,0,main,0xFFCC33A8,35,"Name");
				favoritesUsers[cnt].setTag(Integer.toString(cnt));
				favoritesUsers[cnt].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int index = Integer.parseInt(v.getTag().toString());
							// The tag is the index into main.favoriteUsers, set by
							// updateFavoritesUsers.
							String userId = main.favoriteUsers[index].id;
							showUser(userId);
						} catch(Exception e) {}
					}
				});	
			}

			// picture view screen
			picViewLayout = this.newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFF000000,main);
			picViewView = this.newView(picViewLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0,main);
			// The splash layout's size, as measured at construction, bounds the full-screen
			// picture.
			maxPicWidth = main.findViewById(R.id.splashLayout).getWidth();
			maxPicHeight = main.findViewById(R.id.splashLayout).getHeight();

			// settings screen
			settingsLayout = this.newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0xFF000000,main);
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
			// The settings scroll is 1015 units wide with a 32-unit margin, and its background
			// scrolls at half speed like the others.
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
			// A 186-unit square spacer pushes the settings panel below the title bar.
			settingsBar.setLayoutParams(new LinearLayout.LayoutParams(new Coords(186,186,0,0).Width,new Coords(186,186,0,0).Width));
			LinearLayout settingsPanel = new LinearLayout(main);
			settingsLinearLayout.addView(settingsPanel);
			settingsPanel.setLayoutParams(new LinearLayout.LayoutParams(new Coords(1015,16,0,0).Width,LinearLayout.LayoutParams.FILL_PARENT));
			settingsPanel.setOrientation(LinearLayout.VERTICAL);
			settingsPanel.setBackgroundResource(pbRes);
			View settingsTop = new View(main);
			settingsPanel.addView(settingsTop);
			settingsTop.setLayoutParams(new LinearLayout.LayoutParams(new Coords(1015,16,0,0).Width,new Coords(1015,16,0,0).Height));
			
			// Seven rows are built. Rows 0 to 5 get an arrow, and row 6 gets the mute switch,
			// drawn from the current main.muteNotifications value.
			settingLayouts = new RelativeLayout[7];
			settingNames = new TextView[7];
			settingPics = new View[7];
			settingSeparators = new View[7];
			for (int cnt=0; cnt<7; cnt++) {
				settingLayouts[cnt] = newRelativeLayoutL(settingsPanel,new Coords(FILL_PARENT,172,0,0),0,0,main);
				if (cnt<6) settingPics[cnt] = newView(settingLayouts[cnt],new Coords(42,64,54,950),R.drawable.settings_arrow,0,main);
				else {
					if (main.muteNotifications) settingPics[cnt] = newView(settingLayouts[cnt],new Coords(165,76,48,765),R.drawable.settings_mute_on,0,main);
					else settingPics[cnt] = newView(settingLayouts[cnt],new Coords(165,76,48,765),R.drawable.settings_mute_off,0,main);
				}
				settingNames[cnt] = newTextViewL(settingLayouts[cnt],new Coords(FILL_PARENT,WRAP_CONTENT,58,152),0,0,main,0xFFFFFFFF,38,"Pat Moe");
				// Every row except the first gets a thin grey separator along its top edge.
				if (cnt>0) settingSeparators[cnt] = newView(settingLayouts[cnt],new Coords(915,2,0,50),0,0xFFB6B6B6,main);
			}
			// A final 172-unit row holds the centered logo.
			RelativeLayout sll = newRelativeLayoutL(settingsPanel,new Coords(FILL_PARENT,172,0,0),0,0,main);
			View settingsLogo = newView(sll,new Coords(405,117,0,0),R.drawable.create_logo,0,main);
			rlParams = (RelativeLayout.LayoutParams)settingsLogo.getLayoutParams();
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			settingsLogo.setLayoutParams(rlParams);

			View settingsBottom = new View(main);
			settingsPanel.addView(settingsBottom);
			settingsBottom.setLayoutParams(new LinearLayout.LayoutParams(new Coords(1015,16,0,0).Width,new Coords(1015,16,0,0).Height));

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
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@site.example" });
					main.startActivity(Intent.createChooser(intent, "Send Email"));
				}
			});
			settingLayouts[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logging out needs confirmation. Yes clears the stored ids and the user,
					// saves the preferences, finishes the activity and ends the process.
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
					// Deleting the profile needs confirmation. Yes only asks main.thr to delete
					// the user; no screen changes here.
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
					// The mute toggle flips main.muteNotifications, swaps the switch image and
					// saves the preferences at once.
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
			progressLayout = this.newRelativeLayout(mLayout,new Coords(FILL_PARENT,FILL_PARENT,0,0),0,0x9F000000,main);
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
			// With a plain WebViewClient, links open inside the view instead of in a browser.
			termsView.setWebViewClient(new WebViewClient());
			termsView.loadUrl("http://site.example/terms-and-conditions/");
			// Both pages start loading at construction but stay hidden until a tap on the
			// agreement text or the settings row shows them.
			termsView.setVisibility(View.GONE);

			// Privacy
			privacyView = new WebView(main);
			mLayout.addView(privacyView);
			rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			privacyView.setLayoutParams(rlParams);
			privacyView.setWebViewClient(new WebViewClient());
			privacyView.loadUrl("http://site.example/privacy-policy//");
			privacyView.setVisibility(View.GONE);
						
			// A collection is requested once all the temporary decoded bitmaps from the build are
			// unreferenced.
			System.gc();
		} catch(OutOfMemoryError e) {
			// On OutOfMemoryError the activity restarts with its own intent, which builds a new
			// Gui.
			Intent intent = main.getIntent();
		    main.finish();
		    main.startActivity(intent);
		}
	}

    /**
     * This pushes a screen code unless it equals the current top, so repeated hideAll calls on one
     * screen record it once.
     */
    private void addToHistory(int view) {
        MainActivity.dOut("Adding to history: " + view);

        MainActivity.dOut("histLen = " + histLen);

        if (histLen > 0) MainActivity.dOut("screenHistory = " + screenHistory[histLen - 1]);
        
        boolean canAdd = false;
        
        if (histLen == 0) canAdd = true;
        else {
            if (view != screenHistory[histLen - 1]) {
                canAdd = true;
            }
        }
        
        if (canAdd) {
            // History full: drop the oldest entry
            if (histLen > 1023) {
                // When the stack is full at 1024 entries, everything shifts down one. Slot 0 is
                // set to the lobby and the length drops to 1023, so the push below brings it back
                // to 1024.
                for (int cnt = 0; cnt < 1023; cnt++) {
                    screenHistory[cnt] = screenHistory[cnt + 1];
                }
                screenHistory[0] = VIEW_LOBBY;
                histLen = 1023;
            }
            
            screenHistory[histLen] = view;
            histLen++;
        }
    }
    
    /**
     * These are the codes stored in screenHistory and dispatched by goBack. Only these eight
     * screens are recorded.
     */
    public static final int VIEW_LOBBY = 0;
    public static final int VIEW_PROFILE = 1;
    public static final int VIEW_AROUNDME = 2;
    public static final int VIEW_USERPROFILE = 3;
    public static final int VIEW_STATUSUPDATE = 4;
    public static final int VIEW_NOTIFICATIONS = 5;
    public static final int VIEW_FAVORITES = 6;
    public static final int VIEW_MESSAGES = 7;
    
    /**
     * This returns false on an empty history so the caller can handle the back key itself.
     * Otherwise it pops the top code and reshows that screen.
     */
    public boolean goBack() {
        if (histLen == 0) return false;
        
        // goingBack stays set while the show method runs, so its hideAll does not push the screen
        // being left. An unknown code just pops.
        goingBack = true;
        
        histLen--;
        
        switch (screenHistory[histLen]) {
            case VIEW_LOBBY:
                showLobby();
                break;
            case VIEW_PROFILE:
                showMyProfile();
                break;
            case VIEW_AROUNDME:
                showAroundMe();
                break;
            case VIEW_USERPROFILE:
                showUserProfile();
                break;
            case VIEW_STATUSUPDATE:
                showStatusUpdate();
                break;
            case VIEW_NOTIFICATIONS:
                showNotifications();
                break;
            case VIEW_FAVORITES:
                showFavorites();
                break;
            case VIEW_MESSAGES:
                showMessages();
                break;
            default:
                break;
        }

        goingBack = false;
        
        return true;
    }
    
    public void hideAll() {
        try {
            // While main.starting is true, the splash stays and nothing is recorded. Afterward,
            // each hideAll swaps the splash for the main layout.
            if (!main.starting) {
                main.findViewById(R.id.splashLayout).setVisibility(View.GONE);
                main.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);

                if (!goingBack) {
                    // Every visible recordable screen is pushed in this order. Normally only one
                    // is visible, so one code is added.
                    if (lobbyLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_LOBBY);
                    if (myProfileLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_PROFILE);
                    if (aroundMeLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_AROUNDME);
                    if (userProfileLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_USERPROFILE);
                    if (statusUpdateLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_STATUSUPDATE);
                    if (notificationsLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_NOTIFICATIONS);
                    if (favoritesLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_FAVORITES);
                    if (messagesLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_MESSAGES);
                } else {
                    // Going back out of the status screen drops any chosen or captured picture.
                    if (statusUpdateLayout.getVisibility() == View.VISIBLE) {
                        main.selectedPic = "";
                        main.cameraPic = null;
                    }
                }
            }
            
            // Every screen, overlay and sidebar is hidden, and all five footer buttons are made
            // visible. The calling show method then re-hides its own footer button and shows its
            // screen. An exception skips the remaining steps.
            singlePostBack.setVisibility(View.GONE);
    
            login1Layout.setVisibility(View.GONE);
            login2Layout.setVisibility(View.GONE);
            login3Layout.setVisibility(View.GONE);
            login4Layout.scrollView.setVisibility(View.GONE);
            createLayout.setVisibility(View.GONE);
            lobbyLayout.setVisibility(View.GONE);
            sideBarLayout.setVisibility(View.GONE);
            searchHLayout.setVisibility(View.GONE);
            chooseHSLayout.setVisibility(View.GONE);
            searchNLayout.setVisibility(View.GONE);
            myProfileLayout.setVisibility(View.GONE);
            aroundMeLayout.setVisibility(View.GONE);
            userProfileLayout.setVisibility(View.GONE);
            statusUpdateLayout.setVisibility(View.GONE);
            lobbyFooterLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            commentsLayout.setVisibility(View.GONE);
            picSelLayout.setVisibility(View.GONE);
            notificationsLayout.setVisibility(View.GONE);
            favoritesLayout.setVisibility(View.GONE);
            picViewLayout.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.GONE);
            userChatsLayout.setVisibility(View.GONE);
            messagesLayout.setVisibility(View.GONE);
            
            // The posts spacer is hidden here and shown again by showLobby only in filtered mode.
            postsTopSpacer.setVisibility(View.GONE);
    
            lobbyFooterHome.setVisibility(View.VISIBLE);
            lobbyFooterAroundMe.setVisibility(View.VISIBLE);
            lobbyFooterChat.setVisibility(View.VISIBLE);
            lobbyFooterNotifications.setVisibility(View.VISIBLE);
            lobbyFooterMyProfile.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    // Releases the pictures of screens that are not shown
    private void freeMem() {
        // Each hidden screen's picture backgrounds are set to null and its tag reset to "".
        // Picture selector cells keep their tags.
        if (createLayout.getVisibility() == View.GONE) {
            createPic.setBackgroundDrawable(null);
            createPic.setBackgroundColor(Color.TRANSPARENT);
            createPic.setTag("");
        }
        
        if (searchHLayout.getVisibility() == View.GONE) {
            searchHProfile.setBackgroundDrawable(null);
            searchHProfile.setBackgroundColor(Color.TRANSPARENT);
            searchHProfile.setTag("");
        }
        
        if (searchNLayout.getVisibility() == View.GONE) {
            searchNProfile.setBackgroundDrawable(null);
            searchNProfile.setBackgroundColor(Color.TRANSPARENT);
            searchNProfile.setTag("");
        }
        
        if (myProfileLayout.getVisibility() == View.GONE) {
            myProfileProfilePic.setBackgroundDrawable(null);
            myProfileProfilePic.setBackgroundColor(Color.TRANSPARENT);
            myProfileProfilePic.setTag("");
        }

        if (picSelLayout.getVisibility() == View.GONE) {
            for (int cnt = 0; cnt < picSelPic.length; cnt++) {
                picSelPic[cnt].setBackgroundDrawable(null);
                picSelPic[cnt].setBackgroundColor(Color.TRANSPARENT);
            }
        }
        
        if (favoritesLayout.getVisibility() == View.GONE) {
            for (int cnt = 0; cnt < favoritesUserPics.length; cnt++) {
                favoritesUserPics[cnt].setBackgroundDrawable(null);
                favoritesUserPics[cnt].setBackgroundColor(Color.TRANSPARENT);
                favoritesUserPics[cnt].setTag("");
            }
        }
        
        if (picViewLayout.getVisibility() == View.GONE) {
            picViewView.setBackgroundDrawable(null);
            picViewView.setBackgroundColor(Color.TRANSPARENT);
            picViewView.setTag("");
        }
        
        // The collection request follows the dropped pictures.
        System.gc();
    }
    
    
    /**
     * This reports whether the given picture view is at least partly on screen, using
     * getLocalVisibleRect, which returns true when some of the view is visible.
     */
    public boolean amIVisible(PictureView view) {
        Rect scrollBounds = new Rect();
        postsScroll.getHitRect(scrollBounds);
        
        Rect largeBounds = new Rect();
        largeBounds.left = scrollBounds.left;
        largeBounds.right = scrollBounds.right;
        largeBounds.top = (scrollBounds.top * 5 - scrollBounds.bottom) / 4;
        largeBounds.bottom = (scrollBounds.bottom * 5 - scrollBounds.top) / 4;
        
        return view.getLocalVisibleRect(largeBounds);
    }
    
    /**
     * This walks all 250 post slots. Pictures of visible cards are force-loaded, and the rest are
     * freed, so only nearby cards hold bitmaps. Errors in one slot are skipped so the others still
     * run.
     */
    public void deleteInvisible() {
        try {
            Rect scrollBounds = new Rect();
            postsScroll.getHitRect(scrollBounds);
            
            Rect largeBounds = new Rect();
            largeBounds.left = scrollBounds.left;
            largeBounds.right = scrollBounds.right;
            largeBounds.top = (scrollBounds.top * 5 - scrollBounds.bottom) / 4;
            largeBounds.bottom = (scrollBounds.bottom * 5 - scrollBounds.top) / 4;
            
            boolean forceLoad;
            int lastShown = 0;
            int cnt;
            for (cnt = 0; cnt < postLimit; cnt++) {
                forceLoad = false;
                
                try {
                    if (postLayouts[cnt].getVisibility() == View.VISIBLE) {
                        if (postLayouts[cnt].getLocalVisibleRect(largeBounds)) {
                            lastShown = cnt;
                            if (postImage[cnt].getVisibility() == View.VISIBLE) {
                                // forceLoad is used only for a card that is on screen and whose
                                // picture is visible. Any other slot's picture is freed.
                                postImage[cnt].forceLoad();
                                forceLoad = true;
                            }
                        }
                    }
                    
                    if (!forceLoad) {
                        postImage[cnt].free();
                    }
                } catch (Exception e) {
                }
            }
            
            // More posts are requested only when fewer than 250 are held, the lobby is not in user
            // mode, no fetch is running and main.lastPostNumber is positive.
            if (main.homePosts.length < postLimit && !main.lobbyFilter.equals("U") && !main.gettingHomePosts && main.lastPostNumber > 0) {
                // This loads ahead once the last visible card is within 15 of the end. With 40
                // posts, slot 26 triggers it because 26 > 25, and slot 25 does not.
                if (lastShown > main.homePosts.length - 15) {
                    main.thr.getMoreHomePosts();
                }
            }
        } catch (Exception e) {}
    }
    
    /**
     * Returns the drawable of a resource scaled to the already-scaled size in coords. The key is
     * the resource, width and height, so one image at two sizes gives two entries.
     */
    private BitmapDrawable getScaledBitmap(Coords coords, int id) {
        boolean cached = true;
        
        // Resources listed in noCacheRes skip the cache search and are decoded new each time.
        for (int cnt = 0; cnt < noCacheRes.length; cnt++) {
            if (id == noCacheRes[cnt]) cached = false;
        }
        
        int width = coords.Width;
        int height = coords.Height;
        
        if (cached) {
            // This search is linear over the filled slots, so it costs more as the cache grows.
            for (int cnt = 0; cnt < dPtr; cnt++) {
                try {
                    if (dCache[cnt].resource == id) {
                        if (dCache[cnt].width == width) {
                            if (dCache[cnt].height == height) {
                                return dCache[cnt].bitmap;
                            }
                        }
                    }
                } catch (Exception e) {}
            }
            
            // A miss stores a new entry while there is room. When the cache is full, the decode is
            // returned without being stored.
            if (dPtr < 65536) {
                dCache[dPtr] = new cachedDrawable(width, height, id);
                dPtr++;
                
                return dCache[dPtr - 1].bitmap;
            } else {
                return new cachedDrawable(width, height, id).bitmap;
            }
        } else {
            return new cachedDrawable(width, height, id).bitmap;
        }
    }
    
    /**
     * This refills the message thread list, shows it over the footer and hides the chat footer
     * button, since that is the screen already shown.
     */
    public void showMessages() {
        main.loader.resetPriorities();
        
        hideAll();
        
        updateMessages();
        
        lobbyFooterLayout.setVisibility(View.VISIBLE);
        messagesLayout.setVisibility(View.VISIBLE);
        
        // If hideAll just recorded this same screen, that entry is dropped, so going back does not
        // return to the screen being shown. The other show methods repeat this check for their own
        // code.
        if (histLen > 0 && screenHistory[histLen - 1] == VIEW_MESSAGES) {
            histLen--;
        }
        
        lobbyFooterHome.setVisibility(View.VISIBLE);
        lobbyFooterAroundMe.setVisibility(View.VISIBLE);
        lobbyFooterChat.setVisibility(View.GONE);
        lobbyFooterNotifications.setVisibility(View.VISIBLE);
        lobbyFooterMyProfile.setVisibility(View.VISIBLE);
    
        freeMem();
    }
    
    @SuppressWarnings("deprecation")
    public void showUserChat(UserMessages messages) {
        main.loader.resetPriorities();
        
        hideAll();
        
        // The chat partner and message thread are stored on MainActivity before the rows are
        // filled from them.
        main.selectedChatUser = messages.partnerId;
        main.selectedMessages = messages;
        
        updateUserChat(true);
        
        userChatsText1.setText(messages.partnerName);
        
        userChatsLayout.setVisibility(View.VISIBLE);
        
        // The scroll to the newest message is posted 10 ms later, after the rows are laid out.
        scrollHandler.sendMessageDelayed(new Message(), 10);
    
        freeMem();
    }
    
    public void showNotifications() {
        main.loader.resetPriorities();
        
        int visible = 0;
        for (int cnt = 0; cnt < main.notifications.length; cnt++) {
            // Notifications beyond 150 are skipped. Each shown one gets the background for its
            // type: "K" for kudos, "C" for comments, and any other for favorites.
            if (visible < notificationLimit) {
                if (main.notifications[cnt].type.equals("K")) {
                    notificationLayouts[visible].setBackgroundDrawable(notificationsKudosDrawable);
                } else {
                    if (main.notifications[cnt].type.equals("C")) {
                        notificationLayouts[visible].setBackgroundDrawable(notificationsCommentDrawable);
                    } else {
                        notificationLayouts[visible].setBackgroundDrawable(notificationsFavoriteDrawable);
                    }
                }
                // The row text is a small relative date from DateConverter, then a line with the
                // sender's name in bold and the body.
                notificationTexts[visible].setText(
                        Html.fromHtml("<small>" + DateConverter.getDeltaDate(main.notifications[cnt].date) + "</small>" + 
                        "<br>" + "<b>" + main.notifications[cnt].name + "</b>" + " " + main.notifications[cnt].body));
                
                notificationLayouts[visible].setVisibility(View.VISIBLE);
                
                // The sender's picture is loaded at 153 design units.
                main.loader.loadToView(
                        main.notifications[cnt].url,
                        notificationImages[visible],
                        new Coords(153, 153, 0, 0).Width, new Coords(153, 153, 0, 0).Height, true, null,
                        main.notifications[cnt].rotation, true
                );
                
                visible++;
            }
        }
        for (int cnt = visible; cnt < notificationLimit; cnt++) {
            notificationLayouts[cnt].setVisibility(View.GONE);
        }
        
        // This screen fills its rows before hiding the others, while most show methods hide first.
        // The result is the same.
        hideAll();
        
        lobbyFooterLayout.setVisibility(View.VISIBLE);
        notificationsLayout.setVisibility(View.VISIBLE);
        
        lobbyFooterHome.setVisibility(View.VISIBLE);
        lobbyFooterAroundMe.setVisibility(View.VISIBLE);
        lobbyFooterChat.setVisibility(View.VISIBLE);
        lobbyFooterNotifications.setVisibility(View.GONE);
        lobbyFooterMyProfile.setVisibility(View.VISIBLE);
        
        freeMem();
    }
    
    /**
     * An index of -1 means the last post shown, since it reuses commentsIndex. If that index is
     * also invalid, the try block fails before any row is filled and every row is hidden.
     */
    public void showComments(int index) {
        main.loader.resetPriorities();
        
        if (index == -1) index = commentsIndex;
        
        commentsIndex = index;
        
        boolean youPosted;
        String upText;
        
        int cnt;
        
        int visible = 0;
        try {
            // The summary counts comments, not people. With comments by you, A, B, you and C, it
            // reads "You, A and 3 others", since 5 - 2 = 3. A post with comments by A and B reads
            // "A and 1 other".
            if (main.homePosts[index].comments.length != 0) {
                youPosted = false;
                for (cnt = 0; cnt < main.homePosts[index].comments.length; cnt++) {
                    if (main.homePosts[index].comments[cnt].app_user_id.equals(main.myProfile.id)) {
                        youPosted = true;
                    }
                }
                
                if (youPosted) {
                    upText = "You";
                    boolean search = true;
                    for (cnt = 0; cnt < main.homePosts[index].comments.length; cnt++) {
                        if (search) {
                            if (!main.homePosts[index].comments[cnt].app_user_id.equals(main.myProfile.id)) {
                                search = false;
                                upText = upText + ", " + main.homePosts[index].comments[cnt].display_name;
                            }
                        }
                    }
                    // search turns false only when a comment by someone else is found. If all
                    // comments are yours, the summary stays "You".
                    if (!search) {
                        if (main.homePosts[index].comments.length > 2) {
                            int num = main.homePosts[index].comments.length - 2;
                            if (num > 1) {
                                upText += " and " + num + " others";
                            } else {
                                upText += " and " + num + " other";
                            }
                        }
                    }
                } else {
                    upText = main.homePosts[index].comments[0].display_name;
    
                    if (main.homePosts[index].comments.length > 1) {
                        int num = main.homePosts[index].comments.length - 1;
                        if (num > 1) {
                            upText += " and " + num + " others";
                        } else {
                            upText += " and " + num + " other";
                        }
                    }
                }
            } else {
                upText = "No comments.";
            }
            commentsText2.setText(upText);
            
            // Up to 50 comment rows are filled in order, each with name, body and a 123-unit
            // picture.
            for (cnt = 0; cnt < main.homePosts[index].comments.length; cnt++) {
                if (visible < commentLayouts.length) {
                    commentLayouts[visible].setVisibility(View.VISIBLE);
                    
                    commentNames[visible].setText(main.homePosts[index].comments[cnt].display_name);
                    commentBodys[visible].setText(main.homePosts[index].comments[cnt].body);
                    
                    main.loader.loadToView(
                            main.homePosts[index].comments[cnt].profile_image_url,
                            commentPics[visible],
                            new Coords(123, 123, 0, 0).Width, new Coords(123, 123, 0, 0).Height, true, 
                            null,
                            main.homePosts[index].comments[cnt].profile_image_rotation, true);
                    
                    visible++;
                }
            }
        } catch (Exception e) {}
        for (cnt = visible; cnt < commentLayouts.length; cnt++) {
            commentLayouts[cnt].setVisibility(View.GONE);
        }
        
        hideAll();
        
        commentsLayout.setVisibility(View.VISIBLE);
        
        freeMem();
    }
    
    /**
     * This mirrors showComments for main.singlePost. commentsIndex is set to -1 so the send button
     * posts to the single post.
     */
    public void showSinglePostComments() {
        main.loader.resetPriorities();
        
        commentsIndex = -1;
        
        boolean youPosted;
        String upText;
        
        int cnt;
        
        int visible = 0;
        try {
            if (main.singlePost.comments.length != 0) {
                youPosted = false;
                for (cnt = 0; cnt < main.singlePost.comments.length; cnt++) {
                    if (main.singlePost.comments[cnt].app_user_id.equals(main.myProfile.id)) {
                        youPosted = true;
                    }
                }
                
                if (youPosted) {
                    upText = "You";
                    boolean search = true;
                    for (cnt = 0; cnt < main.singlePost.comments.length; cnt++) {
                        if (search) {
                            if (!main.singlePost.comments[cnt].app_user_id.equals(main.myProfile.id)) {
                                search = false;
                                upText = upText + ", " + main.singlePost.comments[cnt].display_name;
                            }
                        }
                    }
                    if (!search) {
                        if (main.singlePost.comments.length > 2) {
                            int num = main.singlePost.comments.length - 2;
                            if (num > 1) {
                                upText += " and " + num + " others";
                            } else {
                                upText += " and " + num + " other";
                            }
                        }
                    }
                } else {
                    upText = main.singlePost.comments[0].display_name;
                    
                    if (main.singlePost.comments.length > 1) {
                        int num = main.singlePost.comments.length - 1;
                        if (num > 1) {
                            upText += " and " + num + " others";
                        } else {
                            upText += " and " + num + " other";
                        }
                    }
                }
            } else {
                upText = "No comments.";
            }
            commentsText2.setText(upText);
            
            for (cnt = 0; cnt < main.singlePost.comments.length; cnt++) {
                if (visible < commentLayouts.length) {
                    commentLayouts[visible].setVisibility(View.VISIBLE);
                    
                    commentNames[visible].setText(main.singlePost.comments[cnt].display_name);
                    commentBodys[visible].setText(main.singlePost.comments[cnt].body);
                    
                    main.loader.loadToView(
                            main.singlePost.comments[cnt].profile_image_url,
                            commentPics[visible],
                            new Coords(123, 123, 0, 0).Width, new Coords(123, 123, 0, 0).Height, true, 
                            null,
                            main.singlePost.comments[cnt].profile_image_rotation, true);
                    
                    visible++;
                }
            }
        } catch (Exception e) {}
        for (cnt = visible; cnt < commentLayouts.length; cnt++) {
            commentLayouts[cnt].setVisibility(View.GONE);
        }
        
        hideAll();
        
        commentsLayout.setVisibility(View.VISIBLE);
        
        freeMem();
    }
	
	/**
	 * A captured photo is previewed if one is held; otherwise a chosen file is previewed if a path
	 * is set, and otherwise the preview is hidden. The preview fits inside full width by a third
	 * of the screen height.
	 */
	public void showStatusUpdate() {
		main.loader.resetPriorities();
		try {
	    	RelativeLayout.LayoutParams rlParams= new RelativeLayout.LayoutParams(screenWidth,screenHeight/3);
	        rlParams.bottomMargin=new Coords(0,0,147,0).Top;
	        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        if (main.cameraPic!=null) {
	    		BitmapFactory.Options opts = new BitmapFactory.Options();
	 			opts.inJustDecodeBounds = true;
	 			// The first decode reads only the size, so the sample size can be chosen before
	 			// any pixels are loaded.
	 			BitmapFactoryInstrumentation.decodeByteArray(main.cameraPic, 0, main.cameraPic.length, opts);
	 			int viewWidth=screenWidth;
	 			int viewHeight=screenHeight/3;
	 			int reduce=1;
	 			int fileWidth=opts.outWidth, fileHeight=opts.outHeight;
	 			// A photo turned by 90 or -90 degrees has its sides swapped, so the fit is checked
	 			// against the upright shape.
	 			if (main.cameraRotation==90 || main.cameraRotation==-90) {
	 				fileWidth=opts.outHeight;
	 				fileHeight=opts.outWidth;
	 			}
		        // The sample doubles while both halved sides are still larger than the view. For
		        // example, 3264x2448 turned 90 degrees is treated as 2448x3264 against 1080x640.
		        // 1224x1632 still exceeds both, so the sample becomes 2. The next halving, 612,
		        // fits the width, so the loop stops there.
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
				Bitmap bmp=BitmapFactoryInstrumentation.decodeByteArray(main.cameraPic, 0, main.cameraPic.length, opts);
	    		// After decoding, the bitmap is turned by the camera rotation. For that example
	    		// this gives a 1224x1632 bitmap.
	    		if (main.cameraRotation!=0) {
	    			Matrix matrix=new Matrix();
	    			matrix.setRotate(main.cameraRotation);
	    			bmp=Bitmap.createBitmap(bmp,0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
	    		}
	    		int dWidth=bmp.getWidth();
	    		int dHeight=bmp.getHeight();
	    		// The larger of the two ratios sets the scale, so the picture fits both limits.
	    		// Here 1224/1080 = 1.13 and 1632/640 = 2.55, so 2.55 is used, and the preview
	    		// becomes 480x640.
	    		double sf0=(double)dWidth/viewWidth;
	    		double sf1=(double)dHeight/viewHeight;
	    		if (sf1>sf0) sf0=sf1;
	    		rlParams.width=(int) Math.round(dWidth/sf0);
	    		rlParams.height=(int) Math.round(dHeight/sf0);
	    		bmp=Bitmap.createScaledBitmap(bmp, rlParams.width, rlParams.height, true);
				statusUpdatePreview.setBackgroundDrawable(new BitmapDrawable(bmp));
				statusUpdatePreview.setLayoutParams(rlParams);
	    		statusUpdatePreview.setVisibility(View.VISIBLE);
	    	} else if (!main.selectedPic.equals("")) {
	    		// A chosen file goes through the same steps and also uses main.cameraRotation.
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
	    		double sf0=(double)dWidth/viewWidth;
	    		double sf1=(double)dHeight/viewHeight;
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
    	// The layout is shown after the preview is set. Any decoding error leaves the preview as
    	// it was.
    	hideAll();
    	lobbyFooterLayout.setVisibility(View.VISIBLE);
        statusUpdateLayout.setVisibility(View.VISIBLE);
		if (histLen>0 && screenHistory[histLen-1]==VIEW_STATUSUPDATE) histLen--;
		freeMem();
	}
    /**
     * This is the first stage of the loading overlay: visible, clickable and transparent, so it
     * blocks taps without darkening. progressHandler darkens it one second later, and hideAll
     * removes it.
     */
    public void showSplash() {
      	progressLayout.setVisibility(View.VISIBLE);
    	progressLayout.setClickable(true); 
    	progressLayout.setBackgroundColor(0);
    	progressBar.setVisibility(View.GONE);
    	progressHandler.sendMessageDelayed(new Message(), 1000);
    	freeMem();
    }
    public void showAroundMe() {
		main.loader.resetPriorities();
    	// Opening around me always starts on page 0. The venue option is relabeled with the user's
    	// current venue.
    	aroundMePage=0;
    	updateAroundMeUsers();
    	aroundMeOpt2.setText(main.myProfile.venueName);
	    hideAll();
    	lobbyFooterLayout.setVisibility(View.VISIBLE);
        aroundMeLayout.setVisibility(View.VISIBLE);
    	// The first option takes focus, so the search field in the strip does not open the
    	// keyboard.
    	aroundMeOpt1.requestFocus(); 
		if (histLen>0 && screenHistory[histLen-1]==VIEW_AROUNDME) histLen--;
	    lobbyFooterHome.setVisibility(View.VISIBLE);
		lobbyFooterAroundMe.setVisibility(View.GONE);
	    lobbyFooterChat.setVisibility(View.VISIBLE);
	    lobbyFooterNotifications.setVisibility(View.VISIBLE);
	    lobbyFooterMyProfile.setVisibility(View.VISIBLE);
	    freeMem();
    }
	/**
	 * Favorites fill before the screen is shown. The footer is shown without changing any footer
	 * button.
	 */
	public void showFavorites() {
		main.loader.resetPriorities();
		updateFavoritesUsers();
	    hideAll();
    	lobbyFooterLayout.setVisibility(View.VISIBLE);
	    favoritesLayout.setVisibility(View.VISIBLE);
		if (histLen>0 && screenHistory[histLen-1]==VIEW_FAVORITES) histLen--;
	    freeMem();
	}
    @SuppressLint("DefaultLocale")
	private void updateAroundMeUsers() {
    	// The label counts pages of 33. With 70 users, it shows "page: 1/3", since (70-1)/33+1 =
    	// 3.
    	aroundMePageTextView.setText("page: "+Integer.toString(aroundMePage+1)+"/"+Integer.toString((main.nearbyUsers.length-1)/aroundMeLimit+1));
    	boolean hasFilter=false;
    	try {
        	// Any text in the search field switches to filtered mode, which matches names across
        	// all users and ignores paging.
        	if (!aroundMeSearch.getText().toString().equals("")) hasFilter=true;
        } catch (Exception e) { }
    	if (hasFilter) {
    		int shown=0;
    		for (int cnt=0;cnt<main.nearbyUsers.length;cnt++) {
    			try {
    				// The match is a case-insensitive substring test on the display name. Only the
    				// first 33 matches are shown.
    				if (shown<aroundMeLimit && (main.nearbyUsers[cnt].displayName.toLowerCase().contains(aroundMeSearch.getText().toString().toLowerCase()))) {
    					aroundMeUserNames[shown].setText(main.nearbyUsers[cnt].displayName);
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
	    				// In filtered mode, the cell's tag is the user's index in
	    				// main.nearbyUsers, so a tap opens the right user whatever slot the match
	    				// landed in.
	    				aroundMeUsers[shown].setTag(cnt);
	    				shown++;
    				}
    			} catch (Exception e) { }
    		}
    		for (int cnt=shown;cnt<aroundMeLimit;cnt++) aroundMeUsers[cnt].setVisibility(View.GONE);
    		return;
    	}
    	int cnt,shown,pageDel=aroundMePage*aroundMeLimit;
    	// The page shows what remains after skipping earlier pages, capped at 33. With 70 users on
    	// page 2, pageDel is 66 and 4 cells are shown.
    	shown=main.nearbyUsers.length-pageDel;
    	if (shown<0) shown=0;
    	if (shown>aroundMeLimit) shown=aroundMeLimit;
    	for (cnt=0;cnt<shown;cnt++) {
            // The mask follows the same rule as in filtered mode: active within 20 minutes or not,
            // and social or business.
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
			// The tag holds the absolute index into main.nearbyUsers.
			aroundMeUsers[cnt].setTag(cnt+pageDel);
        }
    	for (cnt=shown;cnt<aroundMeLimit;cnt++) aroundMeUsers[cnt].setVisibility(View.GONE);
    }
    @SuppressLint("DefaultLocale")
	private void updateFavoritesUsers() {
    	int cnt,shown=main.favoriteUsers.length;
    	// Only the first 33 favorites can be shown, since that is how many cells the grid has.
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
    	// A description of two characters or fewer counts as empty, and the placeholder text is
    	// shown.
    	if (main.myProfile.description.length()>2)
        	myProfileNotes.setText(main.myProfile.description);
    	else
        	myProfileNotes.setText("This user has not filled out any information yet.");
    	// A null or empty profile URL shows the no_profile_pic image at full width.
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
	    if (histLen>0 && screenHistory[histLen-1]==VIEW_PROFILE) histLen--;
	    lobbyFooterHome.setVisibility(View.VISIBLE);
		lobbyFooterAroundMe.setVisibility(View.VISIBLE);
	    lobbyFooterChat.setVisibility(View.VISIBLE);
	    lobbyFooterNotifications.setVisibility(View.VISIBLE);
	    // The profile button is hidden because that is the screen being shown.
	    lobbyFooterMyProfile.setVisibility(View.GONE);
	    freeMem();
    }
    /**
     * This fills the profile block that heads the lobby in user mode. Then it switches the lobby
     * to user mode and asks for that user's posts. It never shows a screen itself.
     */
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
	    // The lobby's own filter is saved in main.previousFilter before user mode replaces it,
	    // unless user mode is already set.
	    if (!main.lobbyFilter.equals("U"))
	    	main.previousFilter=main.lobbyFilter;
    	main.lobbyFilter="U";
    	main.lobbyUser=main.selectedUser.id;
		main.thr.getHomePosts();
		freeMem();
    }
    public void showSearchN() {
		main.loader.resetPriorities();
    	// The user's picture is loaded into the radar circle only when a non-empty profile URL
    	// exists.
    	if (main.myProfileUrl!=null) { 
    		if (main.myProfileUrl.length()>0)
    			main.loader.loadToView(main.myProfileUrl, searchNProfile, (new Coords(403,403,523,185)).Width,  (new Coords(403,403,523,185)).Height,false,null,0,true);
    	}
     	hideAll();
     	searchNLayout.setVisibility(View.VISIBLE);
     	freeMem();
    }
	
	/*
	 * Show venue choice layout
	 */
	@SuppressLint("DefaultLocale")
	public void showChooseHS() {
		main.loader.resetPriorities();
		
		int visible = 0; boolean didSearch = false;
		String search = chooseHSEdit.getText().toString();
		// With search text, venues whose lowercase name contains the lowercase text are listed, up
		// to 100. Each row's button tag is set to the venue's index in main.venues, so selection
		// survives filtering.
		if (search != null && search.length() > 0) {
			didSearch = true;
			CharSequence cs = search.toLowerCase();
			MainActivity.dOut("char sequence for search: " + cs);
			if (main.venues != null)
				for (int cnt = 0; cnt < main.venues.length; cnt++) {
					try {
						if (visible < hotelLimit)
							if (main.venues[cnt].name.toLowerCase().contains(cs)) {
								chooseHName[visible].setText(main.venues[cnt].name.trim());
								chooseHCity[visible].setText(main.venues[cnt].city.trim() + ", " + main.venues[cnt].state_province.trim());
								chooseHDistance[visible].setText(main.venues[cnt].distance + " miles");
								chooseHItemLayout[visible].setVisibility(View.VISIBLE);
								chooseHButton[visible].setTag(Integer.toString(cnt));
								visible++;
							}
					} catch(Exception e) {}
				}
		}
		// Without search text, the first 100 venues are listed in order.
		if (!didSearch)
			for (int cnt = 0; cnt < main.venues.length; cnt++)
				if (visible < hotelLimit)
					try {
						chooseHName[visible].setText(main.venues[cnt].name.trim());
						chooseHCity[visible].setText(main.venues[cnt].city.trim() + ", " + main.venues[cnt].state_province.trim());
						chooseHDistance[visible].setText(main.venues[cnt].distance + " miles");
						chooseHItemLayout[visible].setVisibility(View.VISIBLE);
						chooseHButton[visible].setTag(Integer.toString(cnt));
						visible++;
					} catch(Exception e) {}
		for (int cnt = visible; cnt < hotelLimit; cnt++)
			chooseHItemLayout[cnt].setVisibility(View.GONE);
		// The screen change and the field reset happen only when the list is not already showing.
		// Clearing the field fires its watcher, which calls this method again; the screen is
		// visible by then, so the list is just refilled in full.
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
		
		// The profile picture goes into the radar circle, and the venue list is requested while
		// the animation runs.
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
		// This scales one design width to pixels. For example, 1015 becomes (1015*720+540)/1080 =
		// 677 on a 720 screen.
		return new Coords(width, 0, 0, 0).Width;
	}
	
	/*
	 * Show create layout
	 */
	public void showCreate(boolean first) {
		// On a first start both agreement boxes are ticked, and otherwise both are cleared.
		if (main.firstStart) { check1 = check2 = true;
		createCheck1.setBackgroundDrawable(getScaledBitmap(new Coords(92, 92, 0, 0), R.drawable.checkbox_on));
		createCheck2.setBackgroundDrawable(getScaledBitmap(new Coords(92, 92, 0, 0), R.drawable.checkbox_on));
		}
		else { check1 = check2 = false;
		createCheck1.setBackgroundDrawable(getScaledBitmap(new Coords(92, 92, 0, 0), R.drawable.checkbox_off));
		createCheck2.setBackgroundDrawable(getScaledBitmap(new Coords(92, 92, 0, 0), R.drawable.checkbox_off));
		}
		
		main.loader.resetPriorities();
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
			// The short name uses the first letter of the last name, as in "Alex D.". If the last
			// name is empty, charAt throws, the catch skips the rest, and the first button keeps
			// its new text.
			createName2.setText(main.thisUser.firstName + " " + main.thisUser.lastName.charAt(0) + ".");
		} catch (Exception e1) {}
		
		try {
			// The highlighted button follows the stored name type. "FN" selects the first-name
			// button, and any other value selects the short name.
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
			// The purpose buttons highlight "Social" for "S" and "Business" for anything else.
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
		
		// A first showing resets histLen to 0 and sets goingBack for the hideAll below only, so
		// the screen left is not recorded.
		if (first) {
			// A first showing resets histLen to 0 and sets goingBack only for the hideAll below,
			// so the screen left behind is not recorded.
			histLen = 0;
			goingBack = true;
		}
		
		hideAll();
		goingBack = false;
		createLayout.setVisibility(View.VISIBLE);
		// The camera icon is made visible each time, so the profile picture can always be changed.
		createCamera.setVisibility(View.VISIBLE);
		
		freeMem();
	}
	
	/*
	 * Show login layout one
	 */
	public void showLogin1() {
		// Each login screen just hides everything and shows its own layout. No history is kept,
		// since hideAll does not record login screens.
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
		// This fills up to 250 post cards from main.homePosts and hides the rest. An exception
		// stops the fill, is logged, and the cards after it are hidden.
		int visible = 0; Exception e = null;
		try {
			for (int cnt = 0; cnt < main.homePosts.length; cnt++)
				if (visible < postLimit) {
					boolean doAsync = true;
					// The first 10 cards load with doAsync false and the rest with true.
					if (visible < 10) doAsync = false;
					main.loader.loadToView(main.homePosts[cnt].profile_image_url, postProfilePicture[visible], new Coords(99, 99, 33, 30).Width, new Coords(99, 99, 33, 30).Height, doAsync, null, main.homePosts[cnt].profile_image_rotation, true);
					// An image is shown only for a URL longer than four characters. Shorter or
					// null URLs hide the picture.
					if (main.homePosts[cnt].image_url != null)
						if (main.homePosts[cnt].image_url.length() > 4) {
							// The picture is placed as a 986-unit square, centered and below the
							// message, through the params given to the loader.
							RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(new Coords(986, 986, 0, 0).Width, new Coords(986, 986, 0, 0).Height);
							rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
							rlParams.addRule(RelativeLayout.BELOW, 303185920 + visible);
							main.loader.loadToView(main.homePosts[cnt].image_url, postImage[visible], new Coords(986, 986, 0, 0).Width, new Coords(986, 986, 0, 0).Height, doAsync, rlParams, main.homePosts[cnt].image_rotation, false);
						} else
							postImage[visible].setVisibility(View.GONE);
					else
						postImage[visible].setVisibility(View.GONE);
					// Purpose "S" selects the social footer and icon set, and anything else the
					// business set.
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
					// The counts line shows array lengths, for example "5 Kudos | 4 Comments".
					postKudosComments[visible].setText(main.homePosts[cnt].kudos.length + " Kudos | " + main.homePosts[cnt].comments.length + " Comments");
					postLayouts[visible].setVisibility(View.VISIBLE);
					// The kudos icon turns pink when one of the post's kudos is by the current
					// user, in the set that matches the post's purpose.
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
		
		for (int cnt = visible; cnt < postLimit; cnt++)
			postLayouts[cnt].setVisibility(View.GONE);
	}
	
	/*
	 * Update single post view
	 */
	public void updateSinglePost() {
		// This fills the single card the same way updateHomePosts fills one slot. It loads
		// synchronously and logs any failure.
		try {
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
			// The delete icon shows only on the current user's own post.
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

	/**
	 * This shows the lobby in one of two modes. In user mode ("U"), the profile block heads the
	 * posts and the chat and favorite buttons are pinned. Otherwise the header, spacer and shadow
	 * show and the home button is hidden.
	 */
	public void showLobby(){
		if (main.lobbyFilter.equals("U")) {
			main.loader.resetPriorities();
			// The first time user mode runs, the backgrounds of the login screens' views are
			// cleared.
			if (!loginDestroyed) {
				loginDestroyed = true;
				login1Layout.setBackgroundColor(0);
				login1TextView1.setBackgroundColor(0);
				login1TextView2.setBackgroundColor(0);
				login1View.setBackgroundColor(0);
				login1Circles.setBackgroundColor(0);
				login1Button.setBackgroundColor(0);
				login2Button.setBackgroundColor(0);
				login3Button.setBackgroundColor(0);
				login4Button.setBackgroundColor(0);
				login2Layout.setBackgroundColor(0);
				login2TextView1.setBackgroundColor(0);
				login2TextView2.setBackgroundColor(0);
				login2View.setBackgroundColor(0);
				login2Circles.setBackgroundColor(0);
				login3Layout.setBackgroundColor(0);
				login3TextView1.setBackgroundColor(0);
				login3View.setBackgroundColor(0);
				login3Circles.setBackgroundColor(0);
				login4Layout.relativeLayout.setBackgroundColor(0);
				login4Close.setBackgroundColor(0);
				login4Button.setBackgroundColor(0);
				login4Text1.setBackgroundColor(0);
				login4Circle1.setBackgroundColor(0);
				login4Circle2.setBackgroundColor(0);
				login4Circle3.setBackgroundColor(0);
				login4Text2.setBackgroundColor(0);
				login4Text3.setBackgroundColor(0);
				login4Text4.setBackgroundColor(0);
				login4Text5.setBackgroundColor(0);
				login4Text6.setBackgroundColor(0);
				login4Logo.setBackgroundColor(0);
				login4Contact.setBackgroundColor(0);
			}
		}
		updateHomePosts();
		lobbyHeaderOpt2.setText(main.myProfile.venueName);
		hideAll();
		// The lobby is the root of navigation, so the history is emptied after hideAll. This also
		// drops the screen hideAll just recorded.
		histLen = 0;
		lobbyLayout.setVisibility(View.VISIBLE);
		// Two delayed redraws, at 100 and 200 ms, refresh the lobby after it becomes visible.
		lobbyRefreshHandler.sendMessageDelayed(new Message(), 100);
		lobbyRefreshHandler.sendMessageDelayed(new Message(), 200);
		
		if (main.lobbyFilter.equals("U")) {
			userProfileLayout.setVisibility(View.VISIBLE);
			lobbyHeaderLayout.setVisibility(View.GONE);
			topShadow.setVisibility(View.GONE);
			userProfileFavorite.setVisibility(View.VISIBLE);
			userProfileChat.setVisibility(View.VISIBLE);
		} else {
			lobbyHeaderLayout.setVisibility(View.VISIBLE);
			postsTopSpacer.setVisibility(View.VISIBLE);
			topShadow.setVisibility(View.VISIBLE);
			lobbyFooterLayout.setVisibility(View.VISIBLE);
			lobbyFooterHome.setVisibility(View.GONE);
			lobbyFooterAroundMe.setVisibility(View.VISIBLE);
			lobbyFooterChat.setVisibility(View.VISIBLE);
			lobbyFooterNotifications.setVisibility(View.VISIBLE);
			lobbyFooterMyProfile.setVisibility(View.VISIBLE);
			userProfileFavorite.setVisibility(View.GONE);
			userProfileChat.setVisibility(View.GONE);
		}
		freeMem();
	}
	public void showPicView(){
		main.loader.resetPriorities();
		hideAll();
		// The main layout turns black behind the picture. The loader places the picture at up to
		// the splash layout's size, centered.
		main.findViewById(R.id.mainLayout).setBackgroundColor(0xff000000);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(maxPicWidth,maxPicHeight);
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		main.loader.loadToView(selectedPicUrl,picViewView,maxPicWidth,maxPicHeight,false,rlParams,selectedPicRotation,false);
		picViewLayout.setVisibility(View.VISIBLE);
		freeMem();
	}
	private void generateSideBar(final MainActivity main, RelativeLayout base){
		sideBarLayout = newRelativeLayout(base,new Coords(746,1234,128,0),R.drawable.sidebar_background,0,main);
		sideBarCheckOutTextView = newTextViewL(sideBarLayout,new Coords(673,118,150,26),0,0,main,0xffffffff,55,"Check Out");
		// Each item has 204 units of left padding to clear the icons in the sidebar background.
		sideBarCheckOutTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		sideBarFavoritesTextView = newTextViewL(sideBarLayout,new Coords(673,118,335,26),0,0,main,0xffffffff,55,"Favorites");
		sideBarFavoritesTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		sideBarSettingsTextView = newTextViewL(sideBarLayout,new Coords(673,118,520,26),0,0,main,0xffffffff,55,"Settings");
		sideBarSettingsTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		sideBarInviteTextView = newTextViewL(sideBarLayout,new Coords(673,118,705,26),0,0,main,0xffffffff,55,"Invite");
		sideBarInviteTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		final TextView sideBarPromotionsTextView = newTextViewL(sideBarLayout,new Coords(673,118,890,26),0,0,main,0xffffffff,55,"Events");
		sideBarPromotionsTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		// Settings opens at once. Favorites shows the loading overlay and fetches the list, and
		// the screen opens when main.thr has the data.
		sideBarSettingsTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				showSettings();
			}
		});
		sideBarFavoritesTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				showSplash();
				main.thr.getFavorites();
			}
		});
		sideBarInviteTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				sideBarLayout.setVisibility(View.GONE);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.app.example/download"));
				main.startActivity(browserIntent);
			}
		});
		sideBarPromotionsTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				sideBarLayout.setVisibility(View.GONE);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://events.app.example/"));
				main.startActivity(browserIntent);
			}
		});
		
	}
	/**
	 * Builds an edit field with a fixed layout from coords. Text size is the design size times
	 * 1.25, scaled by width: a size 52 field becomes 65*720/1080 = 43.3 px on a 720 screen.
	 */
	private EditText newEditText(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int textColor, float textSize, String text, String hint, int type, int ime) {
		EditText result = new EditText(context);
		parent.addView(result);
		result.setLayoutParams(getParams(coords));
		result.setTextSize(TypedValue.COMPLEX_UNIT_PX, fScreenWidth*(textSize*1.25f)/1080);
		result.setTextColor(textColor);
		result.setText(Html.fromHtml(text));
		result.setHint(hint);
		result.setInputType(type);
		result.setImeOptions(ime);
		// With no resource id, a nonzero color is used as the background. A resource is drawn
		// scaled to the view's own coords. With neither, the platform default stays.
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	/**
	 * This is the plain view factory for RelativeLayout parents. The LinearLayout version and the
	 * one with a rule differ only in the params they build.
	 */
	private View newView(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context) {
		View result = new View(context);
		parent.addView(result);
		result.setLayoutParams(getParams(coords));
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	
	private View newView(LinearLayout parent, Coords coords, int bgID, int bgColor, Context context) {
		View result = new View(context);
		parent.addView(result);
		result.setLayoutParams(getParamsL(coords));
		
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	
	/**
	 * This adds one RelativeLayout rule, given as verb and anchor id, on top of the coordinate
	 * params.
	 */
	private View newView(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int verb, int anchor) {
		View result = new View(context);
		parent.addView(result);
		RelativeLayout.LayoutParams rlParams = getParams(coords);
		rlParams.addRule(verb, anchor);
		result.setLayoutParams(rlParams);
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}

	/**
	 * Builds a centered text view. The size is enlarged by 1.25, and the top margin is raised by
	 * an eighth of that enlarged size, 5.625 for size 36, before rounding. The caller's Coords is
	 * changed, so the screens that need the exact top re-apply params from a fresh Coords.
	 */
	private TextView newTextView(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int textColor, float textSize, String text) {
		textSize *= 1.25f;
		coords.Top = Math.round(coords.Top - textSize * 0.125f);
		TextView result = new TextView(context);
		parent.addView(result);
		// Padding is zeroed before and after the background is set, since setting a background
		// drawable can apply the drawable's own padding.
		result.setPadding(0, 0, 0, 0);
		result.setLayoutParams(getParams(coords));
		result.setTextSize(TypedValue.COMPLEX_UNIT_PX, fScreenWidth*textSize/1080);
		result.setTextColor(textColor);
		result.setText(Html.fromHtml(text));
		result.setGravity(Gravity.CENTER);
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setPadding(0, 0, 0, 0);
		result.setDrawingCacheEnabled(false);
		return result;
	}
	/**
	 * This is the left-aligned version of newTextView. It applies the same enlarged size and top
	 * offset and keeps the default padding.
	 */
	private TextView newTextViewL(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int textColor, float textSize, String text) {
		textSize *= 1.25f;
		coords.Top = Math.round(coords.Top - textSize * 0.125f);
		TextView result = new TextView(context);
		parent.addView(result);
		result.setLayoutParams(getParams(coords));
		result.setTextSize(TypedValue.COMPLEX_UNIT_PX, fScreenWidth*textSize/1080);
		result.setTextColor(textColor);
		result.setText(Html.fromHtml(text));
		result.setGravity(Gravity.LEFT);
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	
	/**
	 * This left-aligned version adds one rule and pins the view to the parent's left edge.
	 */
	private TextView newTextViewL(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int textColor, float textSize, String text, int verb, int anchor) {
		textSize *= 1.25f;
		coords.Top = Math.round(coords.Top - textSize * 0.125f);
		TextView result = new TextView(context);
		parent.addView(result);		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(coords.Width, coords.Height);
		
		rlParams.addRule(verb, anchor);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlParams.topMargin = coords.Top;
		rlParams.leftMargin = coords.Left;
		result.setLayoutParams(rlParams);
		result.setTextSize(TypedValue.COMPLEX_UNIT_PX, fScreenWidth*textSize/1080);
		result.setTextColor(textColor);
		result.setText(Html.fromHtml(text));
		result.setGravity(Gravity.LEFT);
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	/**
	 * The login button gets only layout params. The background arguments are not used.
	 */
	private LoginButton createLoginButton(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context) {
		LoginButton result = new LoginButton(context);
		parent.addView(result);
		result.setLayoutParams(getParams(coords));
		return result;
	}
	/**
	 * Buttons have zero padding and centered text, and the size is enlarged by 1.25 like the other
	 * factories.
	 */
	private Button newButton(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int textColor, float textSize, String text) {
		Button result = new Button(context);
		parent.addView(result);
		result.setLayoutParams(getParams(coords));
		result.setTextSize(TypedValue.COMPLEX_UNIT_PX, fScreenWidth*(textSize*1.25f)/1080);
		result.setTextColor(textColor);
		result.setText(Html.fromHtml(text));
		result.setGravity(Gravity.CENTER);
		result.setPadding(0, 0, 0, 0);
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	private RelativeLayout newRelativeLayout(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context) {
		RelativeLayout result = new RelativeLayout(context);
		parent.addView(result);
		result.setLayoutParams(getParams(coords));
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	/**
	 * The rule version is used for screens that end above the footer, passing RelativeLayout.ABOVE
	 * with the FOOTER id.
	 */
	private RelativeLayout newRelativeLayout(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int verb, int anchor) {
		RelativeLayout result = new RelativeLayout(context);
		parent.addView(result);
		RelativeLayout.LayoutParams rlParams = getParams(coords);
		rlParams.addRule(verb, anchor);
		result.setLayoutParams(rlParams);
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	/**
	 * For LinearLayout parents, the top and left of coords become margins, so rows stack with
	 * spacing.
	 */
	private RelativeLayout newRelativeLayoutL(LinearLayout parent, Coords coords, int bgID, int bgColor, Context context) {
		RelativeLayout result = new RelativeLayout(context);
		parent.addView(result);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(coords.Width, coords.Height);
		llParams.topMargin = coords.Top;
		llParams.leftMargin = coords.Left;
		result.setLayoutParams(llParams);
		
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	
	/**
	 * This builds the single child of a scroll view at full width and content height. Unlike the
	 * other factories, a resource background is set unscaled.
	 */
	private RelativeLayout newScRelativeLayout(ScrollView parent, int bgID, int bgColor, Context context) {
		RelativeLayout result = new RelativeLayout(context);
		parent.addView(result);
		result.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundResource(bgID);
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	
	/**
	 * The layout is centered in its parent. Only the width and height of coords are used, and its
	 * offsets are ignored.
	 */
	private RelativeLayout newCenteredRelativeLayout(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context) {
		RelativeLayout result = new RelativeLayout(context);
		parent.addView(result);
		RelativeLayout.LayoutParams rlParams = getCenteredParams(coords);
		result.setLayoutParams(rlParams);
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
	/**
	 * Coords already hold pixels, so the width and height pass through, including -1 and -2, and
	 * the offsets become the top and left margins.
	 */
	private RelativeLayout.LayoutParams getParams(Coords coords) {
		RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(coords.Width, coords.Height);
		result.topMargin = coords.Top;
		result.leftMargin = coords.Left;
		return result;
	}
	private LinearLayout.LayoutParams getParamsL(Coords coords) {
		LinearLayout.LayoutParams result = new LinearLayout.LayoutParams(coords.Width, coords.Height);
		result.topMargin = coords.Top;
		result.leftMargin = coords.Left;
		return result;
	}
	private RelativeLayout.LayoutParams getCenteredParams(Coords coords) {
		RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(coords.Width, coords.Height);
		result.addRule(RelativeLayout.CENTER_IN_PARENT);
		return result;
	}
	/**
	 * Opening another user shows the blocking overlay and asks main.thr for the user. The profile
	 * appears once the data returns.
	 */
	private void showUser(String userId) {
		main.loader.resetPriorities();
		showSplash();
		main.thr.getUser(userId);
	}
	
	// Scales sizes given for a 1080 wide screen to the actual screen width
	// Sizes and positions given for a 1080 pixel wide screen, scaled to the real screen width
	// scales values given for a 1080 px wide screen to the actual screen width; -1 and -2 (layout constants) are kept
	// Private class used to scale views according to screen size
	// Scales coordinates given for a 1080-wide layout to the screen width; -1 and -2 (match/wrap) are kept as is
	// Private globals
	private class Coords {

		// Width, Height, Top, Left are given for a 1080 pixel wide screen and scaled to the real width
		public int Width;
		/**
		 * Coords reads screenWidth from the enclosing Gui, so it can only be built after the
		 * constructor has read the display size.
		 */
		public int Height;
		public int Top;
		public int Left;
		
		
		public Coords(int width, int height, int top, int left) {
			
			Width = width;
			Height = height;
			
			// Sizes are given for a 1080 pixel wide screen and rounded to the nearest pixel; for
			// example, 100 on a 720 wide screen gives (72000 + 540) / 1080 = 67. MATCH_PARENT and
			// WRAP_CONTENT are passed through unscaled, since they are flags rather than sizes.
			// MATCH_PARENT and WRAP_CONTENT are negative sentinels, so they pass through unscaled;
			// Top and Left are always scaled.
			// -1 and -2 are the layout MATCH_PARENT and WRAP_CONTENT values and must pass through
			// unscaled.
			// Leave untouched!
			if(Width != FILL_PARENT && Width != WRAP_CONTENT) {
				Width = (Width * screenWidth + 540) / 1080;
			}
			
			// Height is scaled by the screen width too, so a square design box stays square on any
			// aspect ratio.
			// Height is scaled by the width too, not by screenHeight, so shapes keep the design's
			// proportions on any aspect ratio.
			// Leave untouched!
			if(Height != FILL_PARENT && Height != WRAP_CONTENT) {
				Height = (Height * screenWidth + 540) / 1080;
			}
			
			// Offsets have no flag check, so they are always scaled.
			// Top and Left are always scaled, so -1 or -2 given here are not kept.
			// Top and Left are always scaled. Only Width and Height can carry the -1/-2 layout
			// constants.
			// Top and Left have no -1/-2 exemption; they are always scaled.
			// Top and Left are always scaled, with no -1/-2 exception.
			// Top and Left have no sentinel check; they are always scaled.
			Top = (screenWidth * top + 540) / 1080;
			// For example, a top of 205 on a 720 screen gives (147600+540)/1080 = 137.
			Left = (screenWidth * left + 540) / 1080;
		}
		
	}
	
	/**
	 * Builds the picture selector as a 4x4 grid of equal cells above a white footer with previous,
	 * next and camera buttons. It also builds the empty camera layout. Cells are sized by nesting
	 * zero-size center marks instead of computing positions.
	 */
	private void generatePicSelector(MainActivity main, RelativeLayout base) {
		
		// main layout
		picSelLayout = newRelativeLayout(base, new Coords(FILL_PARENT, FILL_PARENT, 0, 0), 0, Color.BLACK, main);

		// set footer
		picSelFooter = new RelativeLayout(main);
		picSelLayout.addView(picSelFooter);
		
		// The footer is 147 design units tall and pinned to the bottom, and its id anchors the
		// grid area above it.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(new Coords(0, 147, 0, 0)).Height
				);
		
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		picSelFooter.setLayoutParams(rlParams);
		
		picSelFooter.setBackgroundColor(Color.WHITE);
		
		picSelFooter.setId(303300608);
		
		// set area
		picSelArea = new RelativeLayout(main);
		picSelLayout.addView(picSelArea);
		
		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
				);
		
		// The grid area fills everything above the footer.
		rlParams1.addRule(RelativeLayout.ABOVE, 303300608);
		
		picSelArea.setLayoutParams(rlParams1);
		
		// quadrants 0 setup
		psMark0 = new View(main);
		picSelArea.addView(psMark0);
		
		// A 0x0 view centered in the area is an anchor. The four quadrants sit left of or right of
		// it and above or below it, so each takes one quarter.
		RelativeLayout.LayoutParams rlParams2 =
			new RelativeLayout.LayoutParams(
					0, 0);
		rlParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		psMark0.setLayoutParams(rlParams2);
		
		psMark0.setId(303300609);

		int cnt;
		
		// Quadrants are numbered 0 top left, 1 top right, 2 bottom left and 3 bottom right.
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
		
		// Each quadrant gets its own 0x0 center mark and four sub-cells around it, which together
		// make the 16 cells.
		for(cnt = 0; cnt < 4; cnt++) {
			psMarks[cnt] = new View(main);
			psq0[cnt].addView(psMarks[cnt]);
			
			RelativeLayout.LayoutParams rlParams7 =
				new RelativeLayout.LayoutParams(
						0, 0);
			rlParams7.addRule(RelativeLayout.CENTER_IN_PARENT);
			psMarks[cnt].setLayoutParams(rlParams7);
			
			psMarks[cnt].setId(303300610 + cnt);
			
			// The start index maps quadrants to a reading-order 4x4 grid. Quadrant 0 fills cells
			// 0, 1, 4 and 5; quadrant 1, whose start of 4 is changed to 2, fills 2, 3, 6 and 7;
			// quadrant 2 fills 8, 9, 12 and 13; quadrant 3, whose start of 12 is changed to 10,
			// fills 10, 11, 14 and 15.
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
			
			// Adding 3 steps from the top-right cell down to the cell under the top-left one, one
			// grid row of 4 below.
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
		
		// The picture height is a quarter of the screen height less two footer heights. On a
		// 1080x1920 screen that is (1920-294)/4 = 406 pixels, in a 256-unit-wide cell.
		for(cnt = 0; cnt < 16; cnt++) {
			
			// The tag of each grid cell is its index as a string.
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
			// A tapped picture is either uploaded as the profile picture or stored as the post
			// picture. Either way, the back key then leaves the selector. Errors are ignored and
			// leave the selector open.
			picSelPic[cnt].setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	try {
				    	if(isProfilePicUpdate == true) {
				    		
				    		// The tapped picture view's tag is taken as the file path for the
				    		// decode.
				    		String selectedPic = view.getTag().toString();
				    		
					        BitmapFactory.Options opts = new BitmapFactory.Options();
					        opts.inJustDecodeBounds = true;
					        
					        // The rotation is read from the file through BackgroundThreads before
					        // decoding.
					        int rotation = BackgroundThreads.getRotation(selectedPic);
					
					        BitmapFactoryInstrumentation.decodeFile(selectedPic, opts);
					
					        // halve the sample size until the image is at most about 2 megapixels
					        int scale = 1;
					        int bmpWidth = opts.outWidth;
					        int bmpHeight = opts.outHeight;
					
					        // The sample doubles until the image is at most 2,000,000 pixels. For
					        // 4000x3000, 12M and then 3M are too many, and 1000x750 fits, so the
					        // sample is 4.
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
					        
					        // The scaled and turned image is compressed as JPEG at quality 50 and
					        // sent as bytes.
					        ByteArrayOutputStream os = new ByteArrayOutputStream();
					        bmp.compress(Bitmap.CompressFormat.JPEG, 50, os);
					        
					        main.thr.uploadProfilePic(os.toByteArray());

							main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				    	}
				    	else {
							// For a post, only the path is kept, and any captured photo is
							// cleared, so showStatusUpdate previews the file.
							main.selectedPic = view.getTag().toString();
							main.cameraPic = null;
		
							main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				    	}
					}
					catch (Exception e) {
					}
			    }
			});

			// These are reassigned on every pass with the same values, and are used as the cell
			// size when pictures load.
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
		cameraLayout = newRelativeLayout(base, new Coords(FILL_PARENT, FILL_PARENT, 0, 0), 0, Color.BLACK, main);
		cameraLayout.setVisibility(RelativeLayout.GONE);
		cameraSurface = null;
	}

	@SuppressLint("NewApi")
	private void showCamera() {
		
		// The preview surface and callbacks are built once and reused when the camera opens again.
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
			// Push buffers are the surface type older platforms need for a camera preview.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			cameraCamera = newView(cameraLayout,
					new Coords(136, 116, 64, 64), R.drawable.icon_camera, 0, main);
			
			cameraCamera.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	try {
			    		// The device rotation at the moment of the tap is saved, so the photo can
			    		// be turned upright later.
			    		main.cameraRotation = main.currentRotation;
			    		camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			    	}
			    	catch(Exception e) {
			    	}
			    }
			});
			
			// The shutter and raw callbacks are empty. Only the JPEG data is used.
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
						// The camera is stopped and released as soon as the JPEG arrives, so
						// nothing holds it while the picture is processed.
						camera.stopPreview();
						camera.release();
			    	}
			    	catch(Exception e) {
			    	}
				    	
				    try {
						// The selector is shown again before the back key is sent, so going back
						// leaves from it.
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
					
					        // The same two-megapixel sampling as the file path is applied to the
					        // JPEG bytes.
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
							// For a post, the raw JPEG bytes are kept, and any chosen file path is
							// cleared, so the preview uses the photo.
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

		// The selector is swapped for the camera before opening the camera, so the layout shows
		// even if setup fails.
		picSelLayout.setVisibility(RelativeLayout.GONE);
		cameraLayout.setVisibility(RelativeLayout.VISIBLE);

		Camera opened = null;		// the camera this call opens, released if its setup fails
		try {
			int width = 176;
			int height = 144;
			
			camera = opened = Camera.open();
			
			// API 8 and up turn the preview 90 degrees for portrait. API 5 and up can list preview
			// sizes.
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
		                // This uses the same closest-wider-than-screen choice as camHandler,
		                // keeping a 176x144 fallback when no size is wider than the screen.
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
	
	        // Any exception while opening or configuring the camera is logged, a camera this call
	        // opened is released, and the camera layout stays shown without a preview.
	        param.setPreviewFrameRate(20);
	        
	        // The parameters are applied before the preview is attached to the surface holder and
	        // started.
	        camera.setParameters(param);
	        
	        camera.setPreviewDisplay(surfaceHolder);
	        camera.startPreview();
		}
        catch (Exception e) {
			MainActivity.eOut(e);
			if (opened != null)
				opened.release();
        }

		// Two delayed setup passes follow, at 250 and 2500 ms, through camHandler.
		camHandler.sendMessageDelayed(new Message(), 250);
		camHandler.sendMessageDelayed(new Message(), 2500);

		freeMem();
    }
	
	
	/**
	 * The callbacks are required by SurfaceHolder.Callback but do nothing. The camera is opened
	 * and started from showCamera and camHandler instead.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * The mode flag decides what a tap or capture does: a profile upload, or a post picture. The
	 * grid is refilled for the current page before the screen is shown.
	 */
	public void showPicSel(boolean isProfileUpdate) {
		isProfilePicUpdate = isProfileUpdate;
		
		updatePics();

		hideAll();

		picSelLayout.setVisibility(RelativeLayout.VISIBLE);

		freeMem();
	}

	private void nextPicPage() {
		// find out page total
		int numberOfPages = (main.allPics.length + 15) / 16;
		
		// Pages hold 16 pictures. With 37 pictures there are (37+15)/16 = 3 pages, and going next
		// from page 2 wraps to 0.
		picPage = picPage + 1;
		
		if(picPage >= numberOfPages) {
			picPage = 0;
		}
		
		updatePics();
	}
	
	private void previousPicPage() {
		// find out page total
		int numberOfPages = (main.allPics.length + 15) / 16;
		
		// Going back from page 0 wraps to the last page.
		picPage = picPage - 1;
		
		if(picPage < 0) {
			picPage = numberOfPages - 1;
		}
		
		// With no pictures numberOfPages is 0, so the wrap above yields -1; this keeps the page
		// at 0.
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
			// The last page holds the remainder. With 37 pictures, page 2 gets 37-32 = 5.
			int picsInThisPage = numberOfPics - picPage * 16;
	
			if(picsInThisPage > 16) {
				picsInThisPage = 16;
			}
	
			// syncLoad is raised while the view and path lists on main.thr are replaced, and
			// lowered afterward even if an exception cut the fill short.
			main.thr.syncLoad = true;
			
			main.thr.viewWidth = picSelWidth;
			main.thr.viewHeight = picSelHeight;
			
			// The lists are built at this page's size and pair each cell with a file path. All 16
			// cells are hidden first; the cells that get a picture are not made visible here.
			main.thr.viewList = new View[picsInThisPage];
			main.thr.picList = new String[picsInThisPage];
	
			int cnt;
	
			for(cnt = 0; cnt < 16; cnt++) {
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
		
		main.thr.syncLoad = false;
	}

		/**
		 * Builds the chat screen: a header, a bottom edit field with a send button, and a
		 * scrolling column of 200 prebuilt bubble pairs. Each pair has an incoming and an outgoing
		 * bubble, and updateUserChat shows one of the two.
		 */
		private void generateUserChatScreen(RelativeLayout ml, final MainActivity main) {
			 userChatsLayout=newRelativeLayout(ml, new Coords(FILL_PARENT, FILL_PARENT, 0, 0), 0, 0xFFFFFFFF, main);
			   
			   userChatsText1=newTextView(userChatsLayout, new Coords(1080, 186, 0, 0), 0, 0xFF115C6D, main, 0xFFFFFFFF, 58, "userChats");
			   userChatsBack=newView(userChatsLayout, new Coords(128, 128, 20, 0), R.drawable.button_back, 0, main);
			   userChatsBack.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
			   });

			   // The chat field is multi-line, up to 3 lines and 100 characters. Its id anchors
			   // the send button beside it and the scroll list above it.
			   userChatsEdit=newEditText(userChatsLayout, new Coords(890, 225, 0, 49), 0, 0xFFFFFFFF, main, 0xFF0A5C6E, 52, "", "Type a message...", EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			    RelativeLayout.LayoutParams rlParams=new RelativeLayout.LayoutParams(new Coords(890, 225, 0, 49).Width, new Coords(890, 225, 0, 49).Height);
		        rlParams.leftMargin=new Coords(890, 225, 0, 49).Left;
		        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    userChatsEdit.setLayoutParams(rlParams);
			    userChatsEdit.setId(303366144);
			    userChatsEdit.setHintTextColor(0xFF0A5C6E);
			    userChatsEdit.setGravity(Gravity.LEFT);
			    userChatsEdit.setPadding(0, 0, 0, 0);
			    userChatsEdit.setSingleLine(false);
			    userChatsEdit.setMaxLines(3);
			    userChatsEdit.setMinLines(1);
			    InputFilter[] FilterArray = new InputFilter[1];
			    FilterArray[0] = new InputFilter.LengthFilter(100);
			    userChatsEdit.setFilters(FilterArray);
			    userChatsEdit.setHintTextColor(0xffbfbfbf);
			    // The keyboard's Send action hides the keyboard and presses the send button.
			    userChatsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    @Override
				    public boolean onEditorAction(TextView v, int actionId,
				                KeyEvent event) {
				        if (actionId == EditorInfo.IME_ACTION_SEND) {
				        	InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				            userChatsSend.performClick();
				            return true;
				        }
				        return false;
				    }
		        });
			    userChatsEdit.addTextChangedListener(new TextWatcher() {
		            public void afterTextChanged(Editable s) {

		            }

		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


		            }

		            public void onTextChanged(CharSequence s, int start, int before, int count) {

		                try {
		                	// This shares plen with the comments field watcher. It swaps the send
		                	// icon between active and disabled when the length changes.
		                	if (plen!=userChatsEdit.getText().toString().length()) {
		                		if (userChatsEdit.getText().toString().length()>0) {
		                			userChatsSend.setBackgroundDrawable(getScaledBitmap(new Coords(98, 92, 0, 0), R.drawable.comments_send));
		                		}
		                		else {
		                			userChatsSend.setBackgroundDrawable(getScaledBitmap(new Coords(98, 92, 0, 0), R.drawable.comments_send_d));
		                		}
		                		plen=userChatsEdit.getText().toString().length();
		                	}
		                } catch (Exception e) {
		                }
		            }
		        });
			    // Send button next to the edit field
			    userChatsSend=new View(main);
			    userChatsLayout.addView(userChatsSend);
				rlParams = new RelativeLayout.LayoutParams(new Coords(98, 92, 0, 0).Width, new Coords(98, 92, 0, 0).Height);
				rlParams.addRule(RelativeLayout.ALIGN_TOP, 303366144);
				rlParams.addRule(RelativeLayout.RIGHT_OF, 303366144);
				userChatsSend.setLayoutParams(rlParams);
				userChatsSend.setBackgroundDrawable(getScaledBitmap(new Coords(98, 92, 0, 0), R.drawable.comments_send_d));
				userChatsSend.setOnClickListener (new View.OnClickListener() {
					   @Override
					   public void onClick(View v) {
						   // Send the typed message
				           try {
				              // A message is sent only when the field has text and the chat
				              // connection reports it is connected. Otherwise the tap does
				              // nothing.
				              if (userChatsEdit.getText().toString().length()>0 && main.thr.xConnection.isConnected()) {
				            	  // The recipient address is "dranenor_" plus the selected user,
				            	  // at the host from the profile.
				            	  org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message("dranenor_"+main.selectedChatUser+"@"+main.myProfile.imHostUrl, org.jivesoftware.smack.packet.Message.Type.chat);
				            	  String body=userChatsEdit.getText().toString();
				                  message.setBody(body);
				                  // The field is cleared only once the message is sent, so if
				                  // sendPacket throws, the text stays to be sent again and
				                  // addMessage is skipped. Clearing also fires onTextChanged,
				                  // which swaps the send icon back to the disabled one.
				                  main.thr.xConnection.sendPacket(message);
				                  userChatsEdit.setText("");
				                  main.addMessage(main.selectedChatUser, body, false);
				              }
				           } catch (Exception e) {
				           }
					   }
				   });
				   // Scrolling part
				   
				   userChatsScroll = new ScrollView(main);
				   // The chat list fills the space between the header at 186 and the edit field.
				   userChatsLayout.addView(userChatsScroll);
				   rlParams=new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
				   rlParams.topMargin= new Coords(0, 0, 186, 0).Top;
				   rlParams.addRule(RelativeLayout.ABOVE, 303366144);
				   userChatsScroll.setLayoutParams (rlParams);
				   // fillViewport stretches the column to at least the scroll view's height even
				   // when few messages are shown.
				   userChatsScroll.setFillViewport(true);
				   userChatsLinearLayout = new LinearLayout(main);
				   userChatsScroll.addView(userChatsLinearLayout);
				   FrameLayout.LayoutParams flParams=new FrameLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
				   userChatsLinearLayout.setLayoutParams(flParams);
				   userChatsLinearLayout.setBackgroundColor(0xFFFFFFFF);
				   userChatsLinearLayout.setOrientation(LinearLayout.VERTICAL);
				   // Add 200 empty messages...
				   userChatYouBodys=new TextView[chatLimit];
				   userChatYouPics=new View[chatLimit];
				   userChatYouLayouts=new RelativeLayout[chatLimit];
				   userChatYouTop=new View[chatLimit];
				   userChatYouTL=new View[chatLimit];
				   userChatYouTR=new View[chatLimit];
				   userChatYouBottom=new View[chatLimit];
				   userChatYouBL=new View[chatLimit];
				   userChatYouBR=new View[chatLimit];
				   userChatYouArrows=new View[chatLimit];
				   userChatMeBodys=new TextView[chatLimit];
				   userChatMePics=new View[chatLimit];
				   userChatMeLayouts=new RelativeLayout[chatLimit];
				   userChatMeTop=new View[chatLimit];
				   userChatMeTL=new View[chatLimit];
				   userChatMeTR=new View[chatLimit];
				   userChatMeBottom=new View[chatLimit];
				   userChatMeBL=new View[chatLimit];
				   userChatMeBR=new View[chatLimit];
				   userChatMeArrows=new View[chatLimit];
				   RelativeLayout[] userChatYouInner;
				   userChatYouInner=new RelativeLayout[chatLimit];
				   RelativeLayout[] userChatMeInner;
				   userChatMeInner=new RelativeLayout[chatLimit];
				   // We need a few drawables
				   BitmapDrawable duserChatYouArrow=getScaledBitmap(new Coords(33, 39, 0, 0), R.drawable.chat_you_arrow);
				   // The bubble corner and arrow images are decoded once and shared by all 400
				   // bubbles.
				   BitmapDrawable duserChatYouTL=getScaledBitmap(new Coords(16, 16, 0, 0), R.drawable.chat_you_tl);
				   BitmapDrawable duserChatYouTR=getScaledBitmap(new Coords(16, 16, 0, 0), R.drawable.chat_you_tr);
				   BitmapDrawable duserChatYouBL=getScaledBitmap(new Coords(16, 16, 0, 0), R.drawable.chat_you_bl);
				   BitmapDrawable duserChatYouBR=getScaledBitmap(new Coords(16, 16, 0, 0), R.drawable.chat_you_br);
				   BitmapDrawable duserChatMeArrow=getScaledBitmap(new Coords(33, 39, 0, 0), R.drawable.chat_me_arrow);
				   BitmapDrawable duserChatMeTL=getScaledBitmap(new Coords(16, 16, 0, 0), R.drawable.chat_me_tl);
				   BitmapDrawable duserChatMeTR=getScaledBitmap(new Coords(16, 16, 0, 0), R.drawable.chat_me_tr);
				   BitmapDrawable duserChatMeBL=getScaledBitmap(new Coords(16, 16, 0, 0), R.drawable.chat_me_bl);
				   BitmapDrawable duserChatMeBR=getScaledBitmap(new Coords(16, 16, 0, 0), R.drawable.chat_me_br);
				   // Clean extra space hack
				   View chatSpacer=new View(main);
				   userChatsLinearLayout.addView(chatSpacer);
				   // The spacer is the screen height less 411 design units, and it sits above all
				   // bubbles.
				   LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(FILL_PARENT, screenHeight-new Coords(411, 0, 0, 0).Width);
				   chatSpacer.setLayoutParams(llParams);

				   // Each pass adds an incoming and an outgoing bubble in that order, so message i
				   // is always at pair i in the column.
				   for (int cnt=0; cnt<chatLimit; cnt++) {
					   // You
					   userChatYouLayouts[cnt]=newRelativeLayoutL(userChatsLinearLayout, new Coords(972, WRAP_CONTENT, 54, 54), 0, 0, main);
					   // The incoming picture sits at the left, with the arrow at 102 pointing
					   // into a light-blue body that starts at 135.
					   userChatYouPics[cnt]=newView(userChatYouLayouts[cnt], new Coords(102, 102, 0, 0), 0, 0, main);
					   userChatYouArrows[cnt]=newView(userChatYouLayouts[cnt], new Coords(33, 39, 31, 102), 0, 0, main);
					   userChatYouArrows[cnt].setBackgroundDrawable(duserChatYouArrow);
					   userChatYouInner[cnt]=new RelativeLayout(main);
					   userChatYouLayouts[cnt].addView(userChatYouInner[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(837, 0, 0, 0).Width, WRAP_CONTENT);
					   rlParams.leftMargin=new Coords(135, 0, 0, 0).Width;
					   userChatYouInner[cnt].setLayoutParams(rlParams);
					   userChatYouInner[cnt].setBackgroundColor(0xFFC9ECFB);
					   // The body text is centered in the bubble, at most 773 units wide, and
					   // left-aligned.
					   userChatYouBodys[cnt]=newTextView(userChatYouInner[cnt], new Coords(WRAP_CONTENT, WRAP_CONTENT, 0, 0), 0, 0, main, 0xFF0A5C6E, 44, "Test message body<br>Line 2 of the message.");
					   rlParams=new RelativeLayout.LayoutParams(new Coords(773, 0, 0, 0).Width, WRAP_CONTENT);
					   rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					   userChatYouBodys[cnt].setLayoutParams(rlParams);
					   userChatYouBodys[cnt].setMaxWidth(new Coords(773, 0, 0, 0).Width);
					   userChatYouBodys[cnt].setVisibility(View.VISIBLE);
					   userChatYouBodys[cnt].setGravity(Gravity.LEFT);
					   // TL
					   userChatYouTL[cnt]=new View(main);
					   // Sixteen-unit corner images at the four corners of the bubble round its
					   // rectangular background.
					   userChatYouInner[cnt].addView(userChatYouTL[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(16, 16, 0, 0).Width, new Coords(16, 16, 0, 0).Height);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					   userChatYouTL[cnt].setLayoutParams(rlParams);
					   userChatYouTL[cnt].setBackgroundDrawable(duserChatYouTL);
					   // TR
					   userChatYouTR[cnt]=new View(main);
					   userChatYouInner[cnt].addView(userChatYouTR[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(16, 16, 0, 0).Width, new Coords(16, 16, 0, 0).Height);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					   userChatYouTR[cnt].setLayoutParams(rlParams);
					   userChatYouTR[cnt].setBackgroundDrawable(duserChatYouTR);
					   // BL
					   userChatYouBL[cnt]=new View(main);
					   userChatYouInner[cnt].addView(userChatYouBL[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(16, 16, 0, 0).Width, new Coords(16, 16, 0, 0).Height);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					   userChatYouBL[cnt].setLayoutParams(rlParams);
					   userChatYouBL[cnt].setBackgroundDrawable(duserChatYouBL);
					   // BR
					   userChatYouBR[cnt]=new View(main);
					   userChatYouInner[cnt].addView(userChatYouBR[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(16, 16, 0, 0).Width, new Coords(16, 16, 0, 0).Height);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					   userChatYouBR[cnt].setLayoutParams(rlParams);
					   userChatYouBR[cnt].setBackgroundDrawable(duserChatYouBR);
					   
					   // Me
					   userChatMeLayouts[cnt]=newRelativeLayoutL(userChatsLinearLayout, new Coords(972, WRAP_CONTENT, 54, 54), 0, 0, main);
					   // The outgoing picture sits at the right at 870, with its arrow at 837. The
					   // teal body starts at the left with no margin.
					   userChatMePics[cnt]=newView(userChatMeLayouts[cnt], new Coords(102, 102, 0, 870), 0, 0, main);
					   userChatMeArrows[cnt]=newView(userChatMeLayouts[cnt], new Coords(33, 39, 31, 837), 0, 0, main);
					   userChatMeArrows[cnt].setBackgroundDrawable(duserChatMeArrow);
					   userChatMeInner[cnt]=new RelativeLayout(main);
					   userChatMeLayouts[cnt].addView(userChatMeInner[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(837, 0, 0, 0).Width, WRAP_CONTENT);
					   userChatMeInner[cnt].setLayoutParams(rlParams);
					   userChatMeInner[cnt].setBackgroundColor(0xFF41BAB8);
					   userChatMeBodys[cnt]=newTextView(userChatMeInner[cnt], new Coords(WRAP_CONTENT, WRAP_CONTENT, 0, 0), 0, 0, main, 0xFF0A5C6E, 44, "Test message body<br>Line 2 of the message.");
					   rlParams=new RelativeLayout.LayoutParams(new Coords(773, 0, 0, 0).Width, WRAP_CONTENT);
					   rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					   userChatMeBodys[cnt].setLayoutParams(rlParams);
					   userChatMeBodys[cnt].setVisibility(View.VISIBLE);
					   // Outgoing text is right-aligned inside its bubble.
					   userChatMeBodys[cnt].setGravity(Gravity.RIGHT);
					   // TL
					   userChatMeTL[cnt]=new View(main);
					   userChatMeInner[cnt].addView(userChatMeTL[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(16, 16, 0, 0).Width, new Coords(16, 16, 0, 0).Height);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					   userChatMeTL[cnt].setLayoutParams(rlParams);
					   userChatMeTL[cnt].setBackgroundDrawable(duserChatMeTL);
					   // TR
					   userChatMeTR[cnt]=new View(main);
					   userChatMeInner[cnt].addView(userChatMeTR[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(16, 16, 0, 0).Width, new Coords(16, 16, 0, 0).Height);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					   userChatMeTR[cnt].setLayoutParams(rlParams);
					   userChatMeTR[cnt].setBackgroundDrawable(duserChatMeTR);
					   // BL
					   userChatMeBL[cnt]=new View(main);
					   userChatMeInner[cnt].addView(userChatMeBL[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(16, 16, 0, 0).Width, new Coords(16, 16, 0, 0).Height);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					   userChatMeBL[cnt].setLayoutParams(rlParams);
					   userChatMeBL[cnt].setBackgroundDrawable(duserChatMeBL);
					   // BR
					   userChatMeBR[cnt]=new View(main);
					   userChatMeInner[cnt].addView(userChatMeBR[cnt]);
					   rlParams=new RelativeLayout.LayoutParams(new Coords(16, 16, 0, 0).Width, new Coords(16, 16, 0, 0).Height);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					   rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					   userChatMeBR[cnt].setLayoutParams(rlParams);
					   userChatMeBR[cnt].setBackgroundDrawable(duserChatMeBR);
				   }
		}
	
	
	
	/**
	 * Pairs a half-speed background ScrollView with a full-width RelativeLayout child. Screens add
	 * their views to relativeLayout and show or hide scrollView.
	 */
	class DScrollView {
		public RelativeLayout relativeLayout;
		public ScrollView scrollView;
		
		/**
		 * The bgID and bgColor arguments are not used. The scroll is black and its child has no
		 * background.
		 */
		public DScrollView(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context) {
			scrollView = new ScrollView(context) {
				private Paint paint = null;
				private Rect bounds = new Rect();
				private Rect lastRect = new Rect();
				
				// Draws the background image twice, scrolled at half the content speed
				@Override
				public void onDraw(Canvas canvas) {
					// This uses the shared scrollBack bitmap and the same partial-clip handling
					// and tile placement as the posts scroll.
					if(scrollBack == null) {
						scrollBack = getScaledBitmap(new Coords(1080, 1920, 0, 0), R.drawable.post_scroll_back);
					}
					if(paint == null) {
						paint = new Paint();
					}
					super.onDraw(canvas);
					canvas.getClipBounds(bounds);
                    if(bounds.width() != getWidth()) {
						bounds.top = lastRect.top;
					}
					lastRect.top = bounds.top;
					int y = bounds.top / 2;
					y = y % scrollBack.getBitmap().getHeight();
					y = bounds.top - y;
					canvas.drawBitmap(scrollBack.getBitmap(), 0, y, paint);
					canvas.drawBitmap(scrollBack.getBitmap(), 0, y + scrollBack.getBitmap().getHeight(), paint);
				}
			};
			// The scroll takes the coords as its layout params in the parent.
			parent.addView(scrollView);
			scrollView.setLayoutParams(getParams(coords));
			scrollView.setBackgroundColor(0xFF000000);
			relativeLayout = newScRelativeLayout(scrollView, 0, 0, context);
		}
	}
	
	
	
	/**
	 * Decodes one resource at a given pixel size for getScaledBitmap's cache. Listed alpha
	 * resources keep transparency, and all others are stored as RGB_565.
	 */
	private class cachedDrawable {
		
		public BitmapDrawable bitmap;
		
		public int width = 0;
		public int height = 0;
		public int resource = 0;
		
		public cachedDrawable(int width, int height, int resource) {
			this.width = width;
			this.height = height;
			this.resource = resource;
			boolean hasAlpha = false;
			// The alpha test is a linear scan of alphaResources.
			for(int cnt = 0; cnt < alphaResources.length; cnt++) {
				if(resource == alphaResources[cnt]) {
					hasAlpha = true;
				}
			}
			// A -1 or -2 dimension means no target size, so the resource is decoded at its own
			// size.
			if((width == FILL_PARENT)||(height == FILL_PARENT)||(width == WRAP_CONTENT)||(height == WRAP_CONTENT)) {
				if(hasAlpha) {
					bitmap = new BitmapDrawable(res, BitmapFactoryInstrumentation.decodeResource(res, resource, transparentOptions));
				} else {
					bitmap = new BitmapDrawable(res, BitmapFactoryInstrumentation.decodeResource(res, resource, opaqueOptions));
				}
			} else {
				if(hasAlpha) {
					bitmap = new BitmapDrawable(res, Bitmap.createScaledBitmap(BitmapFactoryInstrumentation.decodeResource(res, resource, transparentOptions), width, height, true));
				} else {
					// Opaque images are decoded with alpha, scaled, and copied pixel by pixel into
					// an RGB_565 bitmap, which halves their memory. A 1080x1920 background needs a
					// temporary array of 2,073,600 ints, about 8.3 MB, for the copy.
					Bitmap tmpBitmap = Bitmap.createScaledBitmap(BitmapFactoryInstrumentation.decodeResource(res, resource, transparentOptions), width, height, true);
					int[] cols = new int[width * height];
					tmpBitmap.getPixels(cols, 0, width, 0, 0, width, height);
					bitmap = new BitmapDrawable(res, Bitmap.createBitmap(cols, width, height, Bitmap.Config.RGB_565));
				}
			}
		}
	}
	
	/**
	 * Fills the chat bubbles from main.selectedMessages and hides the unused ones. Only the newest
	 * 200 messages fit: with 250 messages, del is 50, and pair 0 shows message 50.
	 */
	public void updateUserChat(boolean forceVisible) {
		if(userChatsLayout.getVisibility() == View.VISIBLE) {
			forceVisible = true;
		}
		// forceVisible is forced true whenever the chat screen is already showing before the
		// messages are read.
		UserMessage[] messages = main.selectedMessages.readMessages(forceVisible);
		int del = 0;
		if(messages.length > chatLimit) {
			del = messages.length - chatLimit;
		}
		for(int cnt = 0; cnt < messages.length - del; cnt++) {
			if(messages[cnt + del].isIncoming) {
				userChatYouLayouts[cnt].setVisibility(View.VISIBLE);
				userChatMeLayouts[cnt].setVisibility(View.GONE);
				if(main.selectedMessages.partnerUrl.length() > 0) {
					main.loader.loadToView(main.selectedMessages.partnerUrl, userChatYouPics[cnt], new Coords(102, 102, 0, 0).Width, new Coords(102, 102, 0, 0).Height, true, null, 0, true);
				} else {
					userChatYouPics[cnt].setBackgroundDrawable(getScaledBitmap(new Coords(102, 102, 0, 0), R.drawable.no_profile_pic));
				}
				// The body is wrapped in a leading " \n" and a trailing "\n " shrunk to a quarter
				// size, which adds a thin blank line above and below the text inside the bubble.
				String str = " \n" + messages[cnt + del].body + "\n ";
				Spannable sp = new SpannableStringBuilder(str);
				sp.setSpan(new RelativeSizeSpan(0.25f), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				sp.setSpan(new RelativeSizeSpan(0.25f), str.length() - 1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				userChatYouBodys[cnt].setText(sp);
			} else {
				userChatYouLayouts[cnt].setVisibility(View.GONE);
				userChatMeLayouts[cnt].setVisibility(View.VISIBLE);
				if(main.myProfile.profileImageUrl.length() > 0) {
					main.loader.loadToView(main.myProfile.profileImageUrl, userChatMePics[cnt], new Coords(102, 102, 0, 0).Width, new Coords(102, 102, 0, 0).Height, true, null, 0, true);
				} else {
					userChatMePics[cnt].setBackgroundDrawable(getScaledBitmap(new Coords(102, 102, 0, 0), R.drawable.no_profile_pic));
				}
				String str = " \n" + messages[cnt + del].body + "\n ";
				Spannable sp = new SpannableStringBuilder(str);
				sp.setSpan(new RelativeSizeSpan(0.25f), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				sp.setSpan(new RelativeSizeSpan(0.25f), str.length() - 1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				userChatMeBodys[cnt].setText(sp);
			}
			// The list scrolls to the end after each filled message. A delayed scroll is also
			// posted at the end.
			userChatsScroll.fullScroll(ScrollView.FOCUS_DOWN);
		}
		for(int cnt = messages.length; cnt < chatLimit; cnt++) {
			userChatYouLayouts[cnt].setVisibility(View.GONE);
			userChatMeLayouts[cnt].setVisibility(View.GONE);
		}
		// The delayed scroll is posted through runOnUiThread, so this method can be called from
		// another thread while the scroll still runs on the UI thread.
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					scrollHandler.sendMessageDelayed(new Message(), 50);
				} catch(Exception e) {}
			}
		});
	}
	
	/**
	 * Builds the thread list shown before opening a chat: a half-speed background scroll under a
	 * header, then 100 rows with a picture, the partner's name and the last message.
	 */
	private void generateMessagesScreen(RelativeLayout base, final MainActivity main) {
		messagesLayout = newRelativeLayout(base, new Coords(FILL_PARENT, FILL_PARENT, 0, 0), 0, 0, main, RelativeLayout.ABOVE, FOOTER);
		messagesScroll = new ScrollView(main) {
			private Paint paint = null;
			private Rect bounds = new Rect();
			private Rect lastRect = new Rect();
			
			// Draws the background image twice, scrolled at half the content speed
			@Override
			public void onDraw(Canvas canvas) {
				if(scrollBack == null) {
					scrollBack = getScaledBitmap(new Coords(1080, 1920, 0, 0), R.drawable.post_scroll_back);
				}
				if(paint == null) {
					paint = new Paint();
				}
				super.onDraw(canvas);
				canvas.getClipBounds(bounds);
				if(bounds.width() != getWidth()) {
					bounds.top = lastRect.top;
				}
				lastRect.top = bounds.top;
				int y = bounds.top / 2;
				y = y % scrollBack.getBitmap().getHeight();
				y = bounds.top - y;
				canvas.drawBitmap(scrollBack.getBitmap(), 0, y, paint);
				canvas.drawBitmap(scrollBack.getBitmap(), 0, y + scrollBack.getBitmap().getHeight(), paint);
			}
		};
		messagesLayout.addView(messagesScroll);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlParams.topMargin = new Coords(0, 0, 0, 0).Top;
		rlParams.addRule(RelativeLayout.ABOVE, 303366144);
		messagesScroll.setLayoutParams(rlParams);
		// The header uses the same size, padding and margins as the notifications and around-me
		// titles.
		messagesHeader = newTextView(messagesLayout, new Coords(1015, 182, 0, 32), R.drawable.topbar_empty, 0, main, 0xFFFFFFFF, 58.0f, "Messages");
		messagesHeader.setPadding(0, new Coords(0, 0, 32, 0).Top, 0, 0);
		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(new Coords(1015, 182, 0, 32).Width, new Coords(1015, 182, 0, 32).Height);
		rlParams1.leftMargin = new Coords(1015, 186, 0, 32).Left;
		rlParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		messagesHeader.setLayoutParams(rlParams1);
		messagesMenuButton = newView(messagesLayout, new Coords(182, 182, 0, 0), 0, 0x00FFFFFF, main);
		messagesMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sideBarLayout.getVisibility() == View.VISIBLE) {
					sideBarLayout.setVisibility(View.GONE);
				} else {
					sideBarLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// fillViewport keeps the background covering the whole screen when there are only a few
		// threads.
		messagesScroll.setFillViewport(true);
		messagesLinearLayout = new LinearLayout(main);
		messagesScroll.addView(messagesLinearLayout);
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		messagesLinearLayout.setLayoutParams(flParams);
		messagesLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// Spacer below the header
		View mv = new View(main);
		// This 214-unit spacer keeps the first row below the header.
		messagesLinearLayout.addView(mv);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(1, new Coords(0, 214, 0, 0).Height);
		mv.setLayoutParams(llParams);
		messagesLayouts = new RelativeLayout[messagesLimit];
		messagesNames = new TextView[messagesLimit];
		messagesBodys = new TextView[messagesLimit];
		messagesPics = new View[messagesLimit];
		messagesSeparators = new View[messagesLimit];
		// Each 200-unit row has its picture centered vertically at the left, with the name and
		// body stacked to its right.
		for(int cnt = 0; cnt < messagesLimit; cnt++) {
			messagesLayouts[cnt] = newRelativeLayoutL(messagesLinearLayout, new Coords(1015, 200, 32, 32), 0, 0, main);
			messagesLayouts[cnt].setBackgroundResource(pbRes);
			messagesPics[cnt] = new View(main);
			messagesLayouts[cnt].addView(messagesPics[cnt]);
			RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(new Coords(122, 122, 0, 0).Width, new Coords(122, 122, 0, 0).Height);
			rlParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			rlParams2.leftMargin = new Coords(0, 0, 0, 47).Left;
			messagesPics[cnt].setLayoutParams(rlParams2);
			messagesNames[cnt] = newTextViewL(messagesLayouts[cnt], new Coords(772, WRAP_CONTENT, 30, 237), 0, 0, main, 0xFFFFFFFF, 37.0f, "User Name");
			messagesBodys[cnt] = newTextViewL(messagesLayouts[cnt], new Coords(772, WRAP_CONTENT, 90, 237), 0, 0, main, 0xFFFFFFFF, 37.0f, "Message line 1<br>Message line 2");
			messagesLayouts[cnt].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's tag holds the index of the thread in main.msgThreads. A row with
					// no tag throws, and the tap is ignored.
					try {
						// The tag holds the index of the message thread
						showUserChat(main.msgThreads[Integer.parseInt(v.getTag().toString())]);
					} catch(Exception e) {}
				}
			});
		}
	}
	
	/**
	 * This lists threads that have at least one message, up to 100, in thread order. Each shows
	 * the last message body, and the partner's picture and name when the partner is set.
	 */
	public void updateMessages() {
		int vis = 0;
		for(int cnt = 0; cnt < main.msgThreads.length; cnt++) {
			try {
			if(vis < messagesLimit) {
				// The false argument asks readMessages for the thread's messages without the
				// forceVisible flag that updateUserChat can pass.
				UserMessage[] msgA = main.msgThreads[cnt].readMessages(false);
				if(msgA.length > 0) {
						UserMessage msg = msgA[msgA.length - 1];
						messagesLayouts[vis].setVisibility(View.VISIBLE);
						// The row's tag is the thread index, so a tap opens that thread even when
						// empty threads before it were skipped.
						messagesLayouts[vis].setTag(Integer.toString(cnt));
					messagesBodys[vis].setText(msg.body);
					if(main.msgThreads[cnt].isPartnerSet) {
						main.loader.loadToView(main.msgThreads[cnt].partnerUrl, messagesPics[vis], new Coords(122, 122, 0, 0).Width, new Coords(122, 122, 0, 0).Height, true, null, 0, true);
						messagesNames[vis].setText(main.msgThreads[cnt].partnerName);
						messagesNames[vis].setVisibility(View.VISIBLE);
						messagesPics[vis].setVisibility(View.VISIBLE);
					} else {
						messagesNames[vis].setVisibility(View.GONE);
						messagesPics[vis].setVisibility(View.GONE);
					}
					vis++;
				}
			}
			} catch(Exception e) {}
		}
		// Rows past the last thread with messages are hidden.
		for(int cnt = vis; cnt < messagesLimit; cnt++) {
			messagesLayouts[cnt].setVisibility(View.GONE);
		}
	}
	
}
