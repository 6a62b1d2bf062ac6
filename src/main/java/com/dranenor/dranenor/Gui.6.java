package com.dranenor.dranenor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.widget.LoginButton;

@SuppressLint("HandlerLeak") public class Gui implements SurfaceHolder.Callback {
	public final MainActivity main;
	private float fScreenWidth;
	/**
	 * A Handler built without a Looper binds to the thread that creates Gui, so Gui must be
	 * constructed on the UI thread.
	 */
	private Handler lobbyRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Invalidate failures are ignored so that a late refresh message can never take down
			// the UI.
			try {
				lobbyHeaderLayout.invalidate();
				lobbyLayout.invalidate();
			} catch (Exception e) {
			}
		}
	};
	// Scales coordinates given for a 1080-wide layout to the screen width; -1 and -2 (match/wrap) are kept as is
	private class Coords {
		public int Width, Height, Top, Left;
		public Coords(int width, int height, int top, int left) {
			Width = width;
			Height = height;
			if (Width != -1 && Width != -2)
				Width = (Width * screenWidth + 540) / 1080;
			if (Height != -1 && Height != -2)
				Height = (Height * screenWidth + 540) / 1080;
			// Top and Left are always scaled. Only Width and Height can carry the -1/-2 layout
			// constants.
			Top = (top * screenWidth + 540) / 1080;
			Left = (left * screenWidth + 540) / 1080;
		}
	}
	public int histLen = 0;
	public RelativeLayout login1Layout;
	public TextView login1TextView1;
	public View login1View, login1Circles;
	public Button login1Button;
	public TextView login1TextView2;
	public RelativeLayout login2Layout;
	public TextView login2TextView1;
	public View login2View, login2Circles;
	public Button login2Button;
	public TextView login2TextView2;
	public RelativeLayout login3Layout;
	public TextView login3TextView1;
	public View login3View, login3Circles;
	public Button login3Button;
	public DScrollView login4Layout;
	public Button login4Close, login4Button;
	public TextView login4Text1;
	public View login4Circle1, login4Circle2, login4Circle3;
	public TextView login4Text2, login4Text3, login4Text4, login4Text5, login4Text6;
	public View login4Logo;
	public Button login4Contact;
	public RelativeLayout lobbyLayout;
	View topShadow;
	public RelativeLayout lobbyHeaderLayout;
	public TextView lobbyHeaderOpt2;
	public RelativeLayout lobbyFooterLayout;
	public Button lobbyFooterHome, lobbyFooterAroundMe, lobbyFooterChat, lobbyFooterNotifications, lobbyFooterMyProfile;
	View postView;
	public RelativeLayout userProfileLayout;
	public View userProfileChat, userProfileFavorite;
	public RelativeLayout picViewLayout;
	public View picViewView;
	private int maxPicWidth, maxPicHeight;
	public void showLobby(){
		if (main.lobbyFilter.equals("U")) {
			main.loader.resetPriorities();
			// This runs only once. Each login background is replaced by a transparent color, so
			// the views stop holding their scaled login images before freeMem runs.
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
		// hideAll must come before the visibility settings below, or it would hide the lobby views
		// again.
		hideAll();
		// Showing the lobby resets histLen to 0.
		histLen = 0;
		lobbyLayout.setVisibility(View.VISIBLE);
		// Two refreshes, at 100 ms and 200 ms, redraw the header and the lobby once the visibility
		// changes below have been applied.
		lobbyRefreshHandler.sendMessageDelayed(new Message(), 100);
		lobbyRefreshHandler.sendMessageDelayed(new Message(), 200);
		
		// With the "U" filter, the user profile replaces the header, and the footer keeps whatever
		// visibility it already had. Otherwise the footer is shown with every button except Home.
		if (main.lobbyFilter.equals("U")) {
			userProfileLayout.setVisibility(View.VISIBLE);
			lobbyHeaderLayout.setVisibility(View.GONE);
			topShadow.setVisibility(View.GONE);
			userProfileFavorite.setVisibility(View.VISIBLE);
			userProfileChat.setVisibility(View.VISIBLE);
		} else {
			lobbyHeaderLayout.setVisibility(View.VISIBLE);
			postView.setVisibility(View.VISIBLE);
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
		// freeMem runs last, after the other screens have been hidden.
		freeMem();
	}
	private String selectedPicUrl;
	private int selectedPicRotation = 0;
	public void showPicView(){
		main.loader.resetPriorities();
		hideAll();
		((RelativeLayout)main.findViewById(R.id.mainLayout)).setBackgroundColor(0xff000000);
		// The picture is centered and bounded by maxPicWidth x maxPicHeight.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(maxPicWidth,maxPicHeight);
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		main.loader.loadToView(selectedPicUrl,picViewView,maxPicWidth,maxPicHeight,false,rlParams,selectedPicRotation,false);
		picViewLayout.setVisibility(View.VISIBLE);
		freeMem();
	}
	public RelativeLayout sideBarLayout;
	public TextView sideBarCheckInTextView,sideBarFavoritesTextView,sideBarSettingsTextView,sideBarInviteTextView;
	private void generateSideBar(final MainActivity main, RelativeLayout base){
		sideBarLayout = newRelativeLayout(base,new Coords(746,1234,128,0),R.drawable.sidebar_background,0,main);
		// The entries sit 185 units apart (150, 335, 520, 705, 890) and are each 118 tall. A new
		// entry needs the next free slot.
		sideBarCheckInTextView = newTextViewL(sideBarLayout,new Coords(673,118,150,26),0,0,main,0xffffffff,55,"Check Out");
		// The padding must be set after newTextViewL, because setting the background there can
		// reset padding. Passing 204 through Coords.Width only scales that single value to the
		// screen.
		sideBarCheckInTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		sideBarFavoritesTextView = newTextViewL(sideBarLayout,new Coords(673,118,335,26),0,0,main,0xffffffff,55,"Favorites");
		sideBarFavoritesTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		sideBarSettingsTextView = newTextViewL(sideBarLayout,new Coords(673,118,520,26),0,0,main,0xffffffff,55,"Settings");
		sideBarSettingsTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		sideBarInviteTextView = newTextViewL(sideBarLayout,new Coords(673,118,705,26),0,0,main,0xffffffff,55,"Invite");
		sideBarInviteTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		final TextView sideBarPromotionsTextView = newTextViewL(sideBarLayout,new Coords(673,118,890,26),0,0,main,0xffffffff,55,"Events");
		sideBarPromotionsTextView.setPadding(new Coords(204,0,0,0).Width, 0, 0, 0);
		sideBarSettingsTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				showSettings();
			}
		});
		sideBarFavoritesTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// The splash screen is shown while the favorites request runs.
				showSplash();
				main.thr.getFavorites();
			}
		});
		sideBarInviteTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// The sidebar is hidden before the browser opens, so it is already closed when the
				// user comes back.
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
		// A bgID of 0 means no drawable, and a bgColor of 0 means the default background is kept.
		// So passing 0 cannot be used to make a view transparent.
		if (bgID == 0) {
			if (bgColor != 0)
				result.setBackgroundColor(bgColor);
		} else {
			result.setBackgroundDrawable(getScaledBitmap(coords,bgID));
		}
		result.setDrawingCacheEnabled(false);
		return result;
	}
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

	private TextView newTextView(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int textColor, float textSize, String text) {
		textSize *= 1.25f;
		// This changes the caller's Coords object, so a Coords must never be shared between two
		// views. The offset is an eighth of the enlarged size. For textSize 55, that is 68.75 *
		// 0.125 ≈ 8.6, and Top drops by 9.
		coords.Top = Math.round(coords.Top - textSize * 0.125f);
		TextView result = new TextView(context);
		parent.addView(result);
		result.setPadding(0, 0, 0, 0);
		result.setLayoutParams(getParams(coords));
		// Sizes are given for a 1080-wide layout and enlarged by 1.25. For 55 on a 720-wide
		// screen, that is 720 * 68.75 / 1080 ≈ 45.8 px.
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
		// Padding is cleared a second time after the background is set, because setting a
		// background drawable can bring in that drawable's own padding.
		result.setPadding(0, 0, 0, 0);
		result.setDrawingCacheEnabled(false);
		return result;
	}
	/**
	 * Unlike newTextView, this leaves padding alone, so callers can set their own padding
	 * afterwards.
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
	
	private TextView newTextViewL(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context, int textColor, float textSize, String text, int verb, int anchor) {
		textSize *= 1.25f;
		coords.Top = Math.round(coords.Top - textSize * 0.125f);
		TextView result = new TextView(context);
		parent.addView(result);		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(coords.Width, coords.Height);
		
		// These params are built by hand so the view can be anchored to another view while still
		// aligning to the parent's left edge. Top and Left become margins measured from those
		// anchors.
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
	private LoginButton createLoginButton(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context) {
		LoginButton result = new LoginButton(context);
		parent.addView(result);
		result.setLayoutParams(getParams(coords));
		return result;
	}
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
	 * A ScrollView child takes FrameLayout params, and its height wraps content so it can scroll.
	 * The background resource is used unscaled because no Coords are given.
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
	 * Top and Left become margins, so the position is relative to the parent's top-left corner
	 * unless a rule is added.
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
	/**
	 * Top and Left are ignored here. The view is centered only by the CENTER_IN_PARENT rule.
	 */
	private RelativeLayout.LayoutParams getCenteredParams(Coords coords) {
		RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(coords.Width, coords.Height);
		result.addRule(RelativeLayout.CENTER_IN_PARENT);
		return result;
	}
	private void showUser(String userId) {
		main.loader.resetPriorities();
		// The splash screen is shown before the user request is made.
		showSplash();
		main.thr.getUser(userId);
	}
	/**
	 * This is set to true only in showLobby and is never reset here, so the login screens are
	 * cleared at most once.
	 */
	public boolean loginDestroyed = false;
}
