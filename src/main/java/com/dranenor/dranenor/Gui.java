package com.dranenor.dranenor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.widget.LoginButton;
import java.util.List;

/**
 * Silences the lint check for the non-static Handlers declared in this class.
 */
@SuppressLint("HandlerLeak")
public class Gui implements SurfaceHolder.Callback
{
	private static final int	chatLimit		= 200;
	private static final int	postLimit		= 250;
	public static final int		aroundMeLimit	= 33;
	private static final int	hotelLimit		= 100;
	private static final int	commentsLimit	= 50;
	private static final int	messagesLimit	= 100;
	private static final int	notificationLimit	= 150;
	
	/**
	 * These match the values of ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
	 */
	private static final int	FILL_PARENT		= -1;
	private static final int	WRAP_CONTENT	= -2;
	private static final int FOOTER			= 0x12122001;
	
	/**
	 * These screen ids must stay distinct from one another, since each value stands for exactly
	 * one screen.
	 */
	public static final int HST_AROUNDME	= 0x2;
	public static final int HST_MYPROFILE	= 0x1;
	public static final int HST_FAVORITES	= 0x6;
	public static final int HST_LOBBY		= 0x0;
	public static final int HST_NOTIFICATIONS=0x5;
	public static final int HST_MESSAGES	= 0x7;
	public static final int HST_USERPROFILE	= 0x3;
	public static final int HST_STATUSUPDATE= 0x4;

	public final MainActivity	main;
	private Resources			res;
	private int					screenWidth;
	private int					screenHeight;
	private float				fScreenWidth;

	public boolean				loginDestroyed	= false;
	public boolean				check1			= false;
	public boolean				check2			= false;
	public BitmapDrawable		scrollBack		= null;

	/**
	 * Fixed capacity of 1024 entries. Arrays in Java do not grow, so a write past the end throws.
	 */
	public int[]				screenHistory	= new int[1024];
	public int					histLen			= 0;
	private int					plen			= 0;
	private int					commentsIndex	= -1;
	private boolean				goingBack		= false;
	public int					aroundMePage	= 0;
	private boolean				isProfilePicUpdate	= false;
	private int					picPage			= 0;
	private String				selectedPicUrl;
	private int					selectedPicRotation	= 0;
	private View				deleteView;

	public RelativeLayout		login1Layout;
	public TextView				login1TextView1;
	public View					login1View;
	public View					login1Circles;
	public Button				login1Button;
	public Button				login1ButtonLI;
	public TextView				login1TextView2;
	public LoginButton			loginButton;
	
	public RelativeLayout		login2Layout;
	public TextView				login2TextView1;
	public View					login2View;
	public View					login2Circles;
	public Button				login2Button;
	public Button				login2ButtonLI;
	public TextView				login2TextView2;
	
	public RelativeLayout		login3Layout;
	public TextView				login3TextView1;
	public View					login3View;
	public View					login3Circles;
	public Button				login3Button;
	public Button				login3ButtonLI;
	public TextView				login3TextView2;
	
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
	public View					login4Ext;
	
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
	
	public RelativeLayout		searchHLayout;
	public RelativeLayout		searchHInner;
	public View					searchHLogo;
	public View					searchHScan;
	public View					searchHAnim;
	public TextView				searchHText;
	public View					searchHProfile;
	
	public RelativeLayout		searchNLayout;
	public RelativeLayout		searchNInner;
	public View					searchNLogo;
	public View					searchNScan;
	public View					searchNProfile;
	public TextView				searchNText;
	public View					searchNButton;

	public RelativeLayout		lobbyLayout;
	public ScrollView		postsScroll;
	View						topShadow;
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
	
	public RelativeLayout		lobbyFooterLayout;
	public Button				lobbyFooterHome;
	public Button				lobbyFooterAroundMe;
	public Button				lobbyFooterChat;
	public TextView				chatCount;
	public Button				lobbyFooterNotifications;
	public TextView				notificationCount;
	public Button				lobbyFooterMyProfile;
	
	public LinearLayout			postsLayout;
	View						postView;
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
	
	public RelativeLayout 				singlePostBack;
	public RelativeLayout				singlePostLayout;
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
	public View							notificationsBack;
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
	private int maxPicWidth;
	private int maxPicHeight;

	public RelativeLayout picSelLayout;
	public View picSelLeft;
	public View picSelRight;
	public View picSelCamera;
	public RelativeLayout picSelArea;
	public RelativeLayout picSelFooter;
	public View[] picSelPic;
	public int picSelWidth;
	public int picSelHeight;
	public View psMark0;
	public View[] psMarks;
	public RelativeLayout[] psq0;
	public RelativeLayout[] psq1;

	public RelativeLayout cameraLayout;
	public SurfaceView cameraSurface;
	public View cameraCamera;
	public SurfaceHolder surfaceHolder;
	public Camera camera;
	private Camera.ShutterCallback shutterCallback;
	private Camera.PictureCallback rawCallback;
	private Camera.PictureCallback jpegCallback;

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
	
	public TextView sideBarCheckInTextView;
	public TextView sideBarFavoritesTextView;
	public TextView sideBarSettingsTextView;
	
	public RelativeLayout messagesLayout;
	public TextView messagesHeader;
	public View messagesBack;
	public ScrollView messagesScroll;
	public LinearLayout messagesLinearLayout;
	public RelativeLayout[] messagesLayouts;
	public TextView[] messagesNames;
	public TextView[] messagesBodys;
	public View[] messagesPics;
	public View[] messagesSeparators;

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
	
	private int pbRes = 0;
	private BitmapFactory.Options opaqueOptions = new BitmapFactory.Options();
	private BitmapFactory.Options transparentOptions = new BitmapFactory.Options();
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
	 * Every id here also appears in alphaResources.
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
	 * 65536 slots are allocated up front; dPtr starts at the first one.
	 */
	private cachedDrawable[] dCache = new cachedDrawable[65536];
	private int dPtr = 0;
	
	/**
	 * The Handlers below are created without a Looper argument, so they run on the thread that
	 * constructed this Gui. As anonymous inner classes they also keep a reference to it.
	 */
	private Handler scrollHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Scrolls the chat to its last message. Exceptions are swallowed so a message
				// arriving before this view exists does nothing.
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
				// Forces the header and lobby to redraw. Any exception, such as these views not
				// being built yet, is ignored.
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
				// 0x9f000000 is ARGB, so this is black at alpha 159 of 255, roughly 62 percent,
				// dimming the screen behind the spinner.
				progressLayout.setBackgroundColor(0x9f000000);
				// A clickable overlay takes the touches itself, so the views underneath cannot be
				// tapped while progress shows.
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
				// The input method only opens for the view that has focus, so focus is requested
				// before asking for the keyboard.
				chooseHSEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT is a soft request, and the system may decline to show the
				// keyboard.
				imm.showSoftInput(chooseHSEdit, InputMethodManager.SHOW_IMPLICIT);
			}
			catch (Exception e){}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler camHandler = new Handler()
	{
		// Opens the camera and starts a preview sized to the screen width on the surfaceHolder set
		// up for this Gui. The open camera is kept in the camera field.
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) 
		{
			try
			{
				// fallback preview size when no better one is found
				int width = 176;
				int height = 144;
				camera = Camera.open();
				// Rotating the preview display is only done from FROYO on, so on older devices the
				// preview shows in the camera's native orientation.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					camera.setDisplayOrientation(90);
				
				Camera.Parameters param = camera.getParameters();
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
				{
					// Supported preview sizes can only be queried from ECLAIR on. Below that the
					// fallback size is used as it stands.
					List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

					int targetWidth = screenWidth;
					// Zero means no size has been chosen yet.
					int widthDiff = 0;
					Camera.Size optimalSize = null;
					if (optimalSize == null)
					{
						double minDiff = Double.MAX_VALUE;
						for (Camera.Size size : sizes) 
						{
							// Keeps only supported sizes strictly wider than the screen, and among
							// those the narrowest. For example, with a screen width of 720 and
							// supported widths 640, 800 and 1280, 640 is skipped as too narrow,
							// 800 is taken with a difference of 80, and 1280 loses because 560 is
							// not below 80. A size exactly as wide as the screen is never chosen.
							// On a tie, the first one listed wins.
							if (Math.abs(size.width - targetWidth) < minDiff && size.width > screenWidth)
							{
								// The difference is always positive once a size is accepted, so
								// zero only means nothing has been picked yet.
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
								// This holds the same value as widthDiff after every match, so
								// both checks demand a strictly closer width.
								minDiff = Math.abs(size.width - targetWidth);
							}
						}
					}
					
					// If no supported width beats the screen width, the 176x144 fallback stays.
					// Only the width is matched to the screen; the height is whatever pairs with
					// the chosen size.
					if (optimalSize != null)
					{
						width = optimalSize.width;
						height = optimalSize.height;
					}
				}
				
				// The preview size and frame rate must be written back through setParameters
				// before the preview starts. Changing param alone has no effect on the camera.
				param.setPreviewSize(width, height);
				param.setPreviewFrameRate(20);
				camera.setParameters(param);
				// The surface has to be attached before startPreview, or the preview has nowhere
				// to draw.
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
				return;
			}
			catch (Exception e)
			{
				// Any failure while opening or setting up the camera is only logged. The preview
				// then simply does not start.
				MainActivity.eOut(e);
			}
			
		}
	};
    
	
}
