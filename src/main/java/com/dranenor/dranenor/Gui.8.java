package com.dranenor.dranenor;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

	/**
	 * Builds this screen's views in code, sized from a 1080-pixel-wide design.
	 */
	@SuppressLint("HandlerLeak")
	public class Gui implements SurfaceHolder.Callback {
	// Globals
	private int screenHeight;
		
	// Layouts
	
	// The chats user screen
	public RelativeLayout userChatsLayout;
	public TextView userChatsText1;
	public EditText userChatsEdit;
	public View userChatsSend;
	public View userChatsBack;
	public ScrollView userChatsScroll;
	public LinearLayout userChatsLinearLayout;
	public TextView[] userChatYouBodys;
	public View[] userChatYouPics;
	public RelativeLayout[] userChatYouLayouts;
	public View[] userChatYouTop;
	public View[] userChatYouBottom;
	public View[] userChatYouTL;
	public View[] userChatYouTR;
	public View[] userChatYouBR;
	public View[] userChatYouBL;
	public View[] userChatYouArrows;
	public TextView[] userChatMeBodys;
	public View[] userChatMePics;
	public RelativeLayout[] userChatMeLayouts;
	public View[] userChatMeTop;
	public View[] userChatMeBottom;
	public View[] userChatMeTL;
	public View[] userChatMeTR;
	public View[] userChatMeBR;
	public View[] userChatMeBL;
	public View[] userChatMeArrows;

	// Private globals
	   private class Coords {
		   // Width, Height, Top, Left are given for a 1080 pixel wide screen and scaled to the real width
		   public int Width, Height, Top, Left;
		   /**
		    * Sizes are given for a 1080-pixel-wide design and scaled by screenWidth. The +540
		    * rounds to nearest, so 128 on a 720-wide screen gives (128*720+540)/1080 = 85. -1 and
		    * -2 are the LayoutParams MATCH_PARENT and WRAP_CONTENT values and pass through
		    * unscaled.
		    */
		   public Coords(int cWidth, int cHeight, int cTop, int cLeft) {
		  	 Width=cWidth; Height=cHeight;
		  	 if (Width==-1 || Width==-2) {
		  		 // Leave untouched!
		  	 }
		  	 else
		  		 Width=(Width*screenWidth+540)/1080;
		  	 // Height is scaled by the width too, not by screenHeight, so shapes keep the design's
		  	 // proportions on any aspect ratio.
		  	 if (Height==-1 || Height==-2) {
		  		 // Leave untouched!
		  	 }
		  	 else
		  		 Height=(Height*screenWidth+540)/1080;
		  	 // Top and Left have no -1/-2 exemption; they are always scaled.
		  	 Top=(screenWidth*cTop+540)/1080;
		  	 Left=(screenWidth*cLeft+540)/1080;
		   }
	   }
	   private int plen=0;
		/**
		 * Builds the one-to-one chat screen under ml: a header with a back button, a scrolling
		 * message list, and a bottom edit field with a send button. Every view is created up
		 * front, including 200 message rows per side.
		 */
		private void generateUserChatScreen(RelativeLayout ml, final MainActivity main) {
			 userChatsLayout=newRelativeLayout(ml, new Coords(-1, -1, 0, 0), 0, 0xFFFFFFFF, main);
			   
			   userChatsText1=newTextView(userChatsLayout, new Coords(1080, 186, 0, 0), 0, 0xFF115C6D, main, 0xFFFFFFFF, 58, "userChats");
			   userChatsBack=newView(userChatsLayout, new Coords(128, 128, 20, 0), R.drawable.button_back, 0, main);
			   userChatsBack.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The event passed is null, so the back handling in MainActivity cannot
						// rely on it.
						main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
			   });

			   userChatsEdit=newEditText(userChatsLayout, new Coords(890, 225, 0, 49), 0, 0xFFFFFFFF, main, 0xFF0A5C6E, 52, "", "Type a message...", EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			    // The params set by newEditText are replaced so the field is pinned to the bottom
			    // edge with the same scaled size and left margin.
			    RelativeLayout.LayoutParams rlParams=new RelativeLayout.LayoutParams(new Coords(890, 225, 0, 49).Width, new Coords(890, 225, 0, 49).Height);
		        rlParams.leftMargin=new Coords(890, 225, 0, 49).Left;
		        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    userChatsEdit.setLayoutParams(rlParams);
			    // This fixed id is the anchor for the send button and scroll view rules below, so
			    // all three places must use the same number.
			    userChatsEdit.setId(303366144);
			    userChatsEdit.setHintTextColor(0xFF0A5C6E);
			    userChatsEdit.setGravity(Gravity.LEFT);
			    userChatsEdit.setPadding(0, 0, 0, 0);
			    userChatsEdit.setSingleLine(false);
			    // The field grows from one to three lines, then scrolls inside itself.
			    userChatsEdit.setMaxLines(3);
			    userChatsEdit.setMinLines(1);
			    InputFilter[] FilterArray = new InputFilter[1];
			    // Caps a message at 100 characters. setFilters replaces any filters the field
			    // already had.
			    FilterArray[0] = new InputFilter.LengthFilter(100);
			    userChatsEdit.setFilters(FilterArray);
			    userChatsEdit.setHintTextColor(0xffbfbfbf);
			    userChatsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    @Override
				    public boolean onEditorAction(TextView v, int actionId,
				                KeyEvent event) {
				        if (actionId == EditorInfo.IME_ACTION_SEND) {
				        	InputMethodManager imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				            // Going through performClick keeps the keyboard's send action and the
				            // button on one send path. Returning true consumes the action.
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
		                	// plen starts at 0 to match the empty field and the disabled icon set
		                	// at creation. The icon is reloaded only when the text length changes.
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
					   public void onClick(View arg0) {
						   // Send the typed message
				           try {
				              // Nothing is sent for empty text or without a live connection, and
				              // the click then does nothing.
				              if (userChatsEdit.getText().toString().length()>0 && main.thr.xConnection.isConnected()) {
				            	  // The recipient address is "dranenor_" plus the selected user,
				            	  // at the host from the profile.
				            	  org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message("dranenor_"+main.selectedChatUser+"@"+main.myProfile.imHostUrl, org.jivesoftware.smack.packet.Message.Type.chat);
				            	  String body=userChatsEdit.getText().toString();
				                  message.setBody(body);
				                  // The body is read before the field is cleared. Clearing also
				                  // fires onTextChanged, which swaps the send icon back to the
				                  // disabled one. If sendPacket throws, the text is already gone
				                  // and addMessage is skipped.
				                  userChatsEdit.setText("");
				                  main.thr.xConnection.sendPacket(message);
				                  main.addMessage(main.selectedChatUser, body, false);
				              }
				           } catch (Exception e) {
				           }
					   }
				   });
				   // Scrolling part
				   
				   userChatsScroll = new ScrollView(main);
				   userChatsLayout.addView(userChatsScroll);
				   rlParams=new RelativeLayout.LayoutParams(-1, -1);
				   // 186 matches the header height, so the list starts under the header and ends
				   // above the edit field.
				   rlParams.topMargin= new Coords(0, 0, 186, 0).Top;
				   rlParams.addRule(RelativeLayout.ABOVE, 303366144);
				   userChatsScroll.setLayoutParams (rlParams);
				   // Lets the inner layout stretch to the full viewport height while there are too
				   // few rows to fill it.
				   userChatsScroll.setFillViewport(true);
				   userChatsLinearLayout = new LinearLayout(main);
				   userChatsScroll.addView(userChatsLinearLayout);
				   FrameLayout.LayoutParams flParams=new FrameLayout.LayoutParams(-1, -2);
				   userChatsLinearLayout.setLayoutParams(flParams);
				   userChatsLinearLayout.setBackgroundColor(0xFFFFFFFF);
				   userChatsLinearLayout.setOrientation(LinearLayout.VERTICAL);
				   // Add 200 empty messages...
				   userChatYouBodys=new TextView[200];
				   userChatYouPics=new View[200];
				   userChatYouLayouts=new RelativeLayout[200];
				   userChatYouTop=new View[200];
				   userChatYouTL=new View[200];
				   userChatYouTR=new View[200];
				   userChatYouBottom=new View[200];
				   userChatYouBL=new View[200];
				   userChatYouBR=new View[200];
				   userChatYouArrows=new View[200];
				   userChatMeBodys=new TextView[200];
				   userChatMePics=new View[200];
				   userChatMeLayouts=new RelativeLayout[200];
				   userChatMeTop=new View[200];
				   userChatMeTL=new View[200];
				   userChatMeTR=new View[200];
				   userChatMeBottom=new View[200];
				   userChatMeBL=new View[200];
				   userChatMeBR=new View[200];
				   userChatMeArrows=new View[200];
				   RelativeLayout[] userChatYouInner;
				   userChatYouInner=new RelativeLayout[200];
				   RelativeLayout[] userChatMeInner;
				   userChatMeInner=new RelativeLayout[200];
				   // We need a few drawables
				   BitmapDrawable duserChatYouArrow=getScaledBitmap(new Coords(33, 39, 0, 0), R.drawable.chat_you_arrow);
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
				   View chatDebug=new View(main);
				   userChatsLinearLayout.addView(chatDebug);
				   // The spacer sits above every message row. On a 1080-wide screen its height is
				   // screenHeight minus 411. On a 720-wide screen it is screenHeight minus 274,
				   // since (411*720+540)/1080 truncates to 274.
				   LinearLayout.LayoutParams llParams=new LinearLayout.LayoutParams(-1, screenHeight-new Coords(411, 0, 0, 0).Width);
				   chatDebug.setLayoutParams(llParams);

				   for (int cnt=0; cnt<200; cnt++) {
					   // You
					   userChatYouLayouts[cnt]=newRelativeLayoutL(userChatsLinearLayout, new Coords(972, -2, 54, 54), 0, 0, main);
					   userChatYouPics[cnt]=newView(userChatYouLayouts[cnt], new Coords(102, 102, 0, 0), 0, 0, main);
					   userChatYouArrows[cnt]=newView(userChatYouLayouts[cnt], new Coords(33, 39, 31, 102), 0, 0, main);
					   userChatYouArrows[cnt].setBackgroundDrawable(duserChatYouArrow);
					   userChatYouInner[cnt]=new RelativeLayout(main);
					   userChatYouLayouts[cnt].addView(userChatYouInner[cnt]);
					   // The bubble starts after the picture and arrow: 102 + 33 = 135, and 135 +
					   // 837 = 972, the row width.
					   rlParams=new RelativeLayout.LayoutParams(new Coords(837, 0, 0, 0).Width, -2);
					   rlParams.leftMargin=new Coords(135, 0, 0, 0).Width;
					   userChatYouInner[cnt].setLayoutParams(rlParams);
					   userChatYouInner[cnt].setBackgroundColor(0xFFC9ECFB);
					   userChatYouBodys[cnt]=newTextView(userChatYouInner[cnt], new Coords(-2, -2, 0, 0), 0, 0, main, 0xFF0A5C6E, 44, "Test message body<br>Line 2 of the message.");
					   // 773 centred in the 837-wide bubble leaves 32 design pixels on each side,
					   // more than the 16-pixel corners.
					   rlParams=new RelativeLayout.LayoutParams(new Coords(773, 0, 0, 0).Width, -2);
					   rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					   userChatYouBodys[cnt].setLayoutParams(rlParams);
					   userChatYouBodys[cnt].setMaxWidth(new Coords(773, 0, 0, 0).Width);
					   userChatYouBodys[cnt].setVisibility(View.VISIBLE);
					   userChatYouBodys[cnt].setGravity(Gravity.LEFT);
					   // TL
					   userChatYouTL[cnt]=new View(main);
					   // The 16x16 corner pieces are pinned to the bubble's corners. They are
					   // added after the body, so they draw over it.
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
					   userChatMeLayouts[cnt]=newRelativeLayoutL(userChatsLinearLayout, new Coords(972, -2, 54, 54), 0, 0, main);
					   userChatMePics[cnt]=newView(userChatMeLayouts[cnt], new Coords(102, 102, 0, 870), 0, 0, main);
					   userChatMeArrows[cnt]=newView(userChatMeLayouts[cnt], new Coords(33, 39, 31, 837), 0, 0, main);
					   userChatMeArrows[cnt].setBackgroundDrawable(duserChatMeArrow);
					   userChatMeInner[cnt]=new RelativeLayout(main);
					   userChatMeLayouts[cnt].addView(userChatMeInner[cnt]);
					   // This mirrors the You row: the bubble spans 0 to 837, the arrow sits at
					   // 837 and the picture at 870, and 870 + 102 = 972.
					   rlParams=new RelativeLayout.LayoutParams(new Coords(837, 0, 0, 0).Width, -2);
					   userChatMeInner[cnt].setLayoutParams(rlParams);
					   userChatMeInner[cnt].setBackgroundColor(0xFF41BAB8);
					   userChatMeBodys[cnt]=newTextView(userChatMeInner[cnt], new Coords(-2, -2, 0, 0), 0, 0, main, 0xFF0A5C6E, 44, "Test message body<br>Line 2 of the message.");
					   rlParams=new RelativeLayout.LayoutParams(new Coords(773, 0, 0, 0).Width, -2);
					   rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					   userChatMeBodys[cnt].setLayoutParams(rlParams);
					   userChatMeBodys[cnt].setVisibility(View.VISIBLE);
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
	}
