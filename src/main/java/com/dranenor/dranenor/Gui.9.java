package com.dranenor.dranenor;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

@SuppressLint("HandlerLeak")
public class Gui implements SurfaceHolder.Callback {

	/**
	 * Scales a layout given in a 1080-pixel-wide design to the real screen width, rounding to
	 * nearest (+540 is half of 1080). Height also scales by width, so shapes keep their aspect
	 * ratio. Example: at screenWidth 720, 102 becomes (102*720+540)/1080 = 68.
	 */
	private class Coords {
		public int Width;
		public int Height;
		public int Top;
		public int Left;
		
		public Coords(int width, int height, int top, int left) {
			Width = width;
			Height = height;
			// -1 and -2 are the layout MATCH_PARENT and WRAP_CONTENT values and must pass through
			// unscaled.
			if((Width != -1)&&(Width != -2)) {
				Width = ((Width * screenWidth) + 540) / 1080;
			}
			if((Height != -1)&&(Height != -2)) {
				Height = ((Height * screenWidth) +  540) / 1080;
			}
			// Top and Left are always scaled, with no -1/-2 exception.
			Top = ((screenWidth * top) + 540) / 1080;
			Left = ((screenWidth * left) + 540) / 1080;
		}
	}
	
	
	
	private class DScrollView {
		public RelativeLayout relativeLayout;
		public ScrollView scrollView;
		
		public DScrollView(RelativeLayout parent, Coords coords, int bgID, int bgColor, Context context) {
			scrollView = new ScrollView(context) {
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
                    // A clip narrower than the view is a partial redraw whose top is not the
                    // scroll position, so the last full-width top is reused.
                    if(bounds.width() != getWidth()) {
						bounds.top = lastRect.top;
					}
					lastRect.top = bounds.top;
					// The image moves at half the scroll speed and wraps every bitmap height.
					// Example: top 3000, height 1920 gives 1500 % 1920 = 1500, so y = 1500. A
					// second copy directly below covers the rest of the viewport.
					int y = bounds.top / 2;
					y = y % scrollBack.getBitmap().getHeight();
					y = bounds.top - y;
					canvas.drawBitmap(scrollBack.getBitmap(), 0, y, paint);
					canvas.drawBitmap(scrollBack.getBitmap(), 0, y + scrollBack.getBitmap().getHeight(), paint);
				}
			};
			parent.addView(scrollView);
			scrollView.setLayoutParams(getParams(coords));
			scrollView.setBackgroundColor(0xFF000000);
			relativeLayout = newScRelativeLayout(scrollView, 0, 0, context);
		}
	}
	
	
	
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
			// Bitmaps for resources listed in alphaResources keep their alpha channel; all others
			// are decoded as opaque.
			for(int cnt = 0; cnt < alphaResources.length; cnt++) {
				if(resource == alphaResources[cnt]) {
					hasAlpha = true;
				}
			}
			// A -1 or -2 size means the bitmap is decoded at its own size, unscaled.
			if((width == -1)||(height == -1)||(width == -2)||(height == -2)) {
				if(hasAlpha) {
					bitmap = new BitmapDrawable(res, BitmapFactoryInstrumentation.decodeResource(res, resource, transparentOptions));
				} else {
					bitmap = new BitmapDrawable(res, BitmapFactoryInstrumentation.decodeResource(res, resource, opaqueOptions));
				}
			} else {
				if(hasAlpha) {
					bitmap = new BitmapDrawable(res, Bitmap.createScaledBitmap(BitmapFactoryInstrumentation.decodeResource(res, resource, transparentOptions), width, height, true));
				} else {
					// Opaque bitmaps are copied pixel by pixel into RGB_565, which drops alpha and
					// uses 2 bytes per pixel.
					Bitmap tmpBitmap = Bitmap.createScaledBitmap(BitmapFactoryInstrumentation.decodeResource(res, resource, transparentOptions), width, height, true);
					int[] cols = new int[width * height];
					tmpBitmap.getPixels(cols, 0, width, 0, 0, width, height);
					bitmap = new BitmapDrawable(res, Bitmap.createBitmap(cols, width, height, Bitmap.Config.RGB_565));
				}
			}
		}
	}
	
	
	
	public final MainActivity main;
	
	
	
	public RelativeLayout userChatsLayout;
	public TextView[] userChatYouBodys;
	public TextView[] userChatMeBodys;
	public ScrollView userChatsScroll;
	public RelativeLayout[] userChatYouLayouts;
	public RelativeLayout[] userChatMeLayouts;
	public View[] userChatYouPics;
	public View[] userChatMePics;
	public BitmapDrawable scrollBack = null;
	
	public void updateUserChat(boolean forceVisible) {
		if(userChatsLayout.getVisibility() == View.VISIBLE) {
			forceVisible = true;
		}
		// While the chat screen is showing, readMessages is always called with true.
		UserMessage[] messages = main.selectedMessages.readMessages(forceVisible);
		// Only the newest 200 messages are shown; del is the offset of the first one. The slot
		// arrays need at least 200 entries.
		int del = 0;
		if(messages.length > 200) {
			del = messages.length - 200;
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
				// The space and newline before the body and the space after it are drawn at a
				// quarter of the text size, as padding lines inside the bubble.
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
			userChatsScroll.fullScroll(ScrollView.FOCUS_DOWN);
		}
		// Slots past the message count are hidden. When there are more than 200 messages, every
		// slot is already in use and this loop does nothing.
		for(int cnt = messages.length; cnt < 200; cnt++) {
			userChatYouLayouts[cnt].setVisibility(View.GONE);
			userChatMeLayouts[cnt].setVisibility(View.GONE);
		}
		// Scrolls again after 50 ms, after the immediate scroll in the loop. Any failure to post
		// is ignored.
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					scrollHandler.sendMessageDelayed(new Message(), 50);
				} catch(Exception e) {}
			}
		});
	}
	
	
	
	public RelativeLayout messagesLayout;
	public ScrollView messagesScroll;
	public LinearLayout messagesLinearLayout;
	public RelativeLayout[] messagesLayouts;
	public TextView[] messagesNames;
	public TextView[] messagesBodys;
	public View[] messagesPics;
	public View[] messagesSeparators;
	public TextView messagesHeader;

	public View messagesBack;
	
	/**
	 * Builds 100 reusable thread rows up front; updateMessages only fills and hides them.
	 */
	private void generateMessagesScreen(RelativeLayout base, final MainActivity main) {
		messagesLayout = newRelativeLayout(base, new Coords(-1, -1, 0, 0), 0, 0, main, RelativeLayout.ABOVE, 303177729);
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
		// Coords(0, 0, 0, 0).Top is always 0, so the scroll view has no top margin.
		rlParams.topMargin = new Coords(0, 0, 0, 0).Top;
		rlParams.addRule(RelativeLayout.ABOVE, 303366144);
		messagesScroll.setLayoutParams(rlParams);
		messagesHeader = newTextView(messagesLayout, new Coords(1015, 182, 0, 32), R.drawable.topbar_empty, 0, main, 0xFFFFFFFF, 58.0f, "Messages");
		messagesHeader.setPadding(0, new Coords(0, 0, 32, 0).Top, 0, 0);
		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(new Coords(1015, 182, 0, 32).Width, new Coords(1015, 182, 0, 32).Height);
		rlParams1.leftMargin = new Coords(1015, 186, 0, 32).Left;
		rlParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		messagesHeader.setLayoutParams(rlParams1);
		messagesBack = newView(messagesLayout, new Coords(182, 182, 0, 0), 0, 0x00FFFFFF, main);
		messagesBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sideBarLayout.getVisibility() == View.VISIBLE) {
					sideBarLayout.setVisibility(View.GONE);
				} else {
					sideBarLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		messagesScroll.setFillViewport(true);
		messagesLinearLayout = new LinearLayout(main);
		messagesScroll.addView(messagesLinearLayout);
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		messagesLinearLayout.setLayoutParams(flParams);
		messagesLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// Spacer below the header
		View mv = new View(main);
		messagesLinearLayout.addView(mv);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(1, new Coords(0, 214, 0, 0).Height);
		mv.setLayoutParams(llParams);
		messagesLayouts = new RelativeLayout[100];
		messagesNames = new TextView[100];
		messagesBodys = new TextView[100];
		messagesPics = new View[100];
		messagesSeparators = new View[100];
		for(int cnt = 0; cnt < 100; cnt++) {
			messagesLayouts[cnt] = newRelativeLayoutL(messagesLinearLayout, new Coords(1015, 200, 32, 32), 0, 0, main);
			messagesLayouts[cnt].setBackgroundResource(pbRes);
			messagesPics[cnt] = new View(main);
			messagesLayouts[cnt].addView(messagesPics[cnt]);
			RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(new Coords(122, 122, 0, 0).Width, new Coords(122, 122, 0, 0).Height);
			rlParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			rlParams2.leftMargin = new Coords(0, 0, 0, 47).Left;
			messagesPics[cnt].setLayoutParams(rlParams2);
			messagesNames[cnt] = newTextViewL(messagesLayouts[cnt], new Coords(772, -2, 30, 237), 0, 0, main, 0xFFFFFFFF, 37.0f, "User Name");
			messagesBodys[cnt] = newTextViewL(messagesLayouts[cnt], new Coords(772, -2, 90, 237), 0, 0, main, 0xFFFFFFFF, 37.0f, "Message line 1<br>Message line 2");
			messagesLayouts[cnt].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The tag holds the index of the message thread
						showUserChat(main.msgThreads[Integer.parseInt(v.getTag().toString())]);
					} catch(Exception e) {}
				}
			});
		}
	}
	
	/**
	 * Fills one row per thread that has at least one message, showing that thread's last message.
	 * At most 100 rows are filled; later threads are skipped.
	 */
	public void updateMessages() {
		int vis = 0;
		for(int cnt = 0; cnt < main.msgThreads.length; cnt++) {
			try {
			if(vis < 100) {
				UserMessage[] msgA = main.msgThreads[cnt].readMessages(false);
				if(msgA.length > 0) {
						UserMessage msg = msgA[msgA.length - 1];
						messagesLayouts[vis].setVisibility(View.VISIBLE);
						messagesLayouts[vis].setTag(Integer.toString(cnt));
					messagesBodys[vis].setText(msg.body);
					// Name and picture are shown only once the thread's partner is set.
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
		// Rows left over from an earlier, longer list are hidden.
		for(int cnt = vis; cnt < 100; cnt++) {
			messagesLayouts[cnt].setVisibility(View.GONE);
		}
	}

	

	public RelativeLayout sideBarLayout;
	
	

	private Resources res;
	private int pbRes = 0;

	private BitmapFactory.Options opaqueOptions = new BitmapFactory.Options();
	private BitmapFactory.Options transparentOptions = new BitmapFactory.Options();

	/**
	 * Scrolls the chat to the bottom when the delayed message arrives; errors are ignored.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				userChatsScroll.fullScroll(ScrollView.FOCUS_DOWN);
			} catch(Exception e) {}
		}
	};

	private int screenWidth;
	
}
