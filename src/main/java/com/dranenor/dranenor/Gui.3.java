package com.dranenor.dranenor;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds and switches the app's screens. Every show method calls hideAll, which records the screen
 * being left in screenHistory for goBack and then hides every layout.
 */
@SuppressLint("HandlerLeak")
public class Gui implements SurfaceHolder.Callback {

    public final MainActivity main;

    public RelativeLayout login1Layout;
    public RelativeLayout login2Layout;
    public RelativeLayout login3Layout;
    public DScrollView login4Layout;
    public RelativeLayout createLayout;
    public View createPic;
    public RelativeLayout searchHLayout;
    public View searchHProfile;
    public RelativeLayout chooseHSLayout;
    public RelativeLayout searchNLayout;
    public View searchNProfile;
    public RelativeLayout lobbyLayout;
    public ScrollView postsScroll;
    public RelativeLayout lobbyFooterLayout;
    public Button lobbyFooterHome;
    public Button lobbyFooterAroundMe;
    public Button lobbyFooterChat;
    public Button lobbyFooterNotifications;
    public Button lobbyFooterMyProfile;
    View postView;
    public RelativeLayout[] postLayouts;
    public PictureView[] postImage;
    public RelativeLayout userProfileLayout;
    public RelativeLayout myProfileLayout;
    public View myProfileProfilePic;
    public RelativeLayout aroundMeLayout;
    public RelativeLayout statusUpdateLayout;
    public RelativeLayout commentsLayout;
    public TextView commentsText2;
    public RelativeLayout[] commentLayouts;
    public TextView[] commentNames;
    public TextView[] commentBodys;
    public View[] commentPics;
    public RelativeLayout notificationsLayout;
    public RelativeLayout singlePostBack;
    private BitmapDrawable notificationsCommentDrawable;
    private BitmapDrawable notificationsKudosDrawable;
    private BitmapDrawable notificationsFavoriteDrawable;
    
    public RelativeLayout[] notificationLayouts;
    public View[] notificationImages;
    public TextView[] notificationTexts;
    public RelativeLayout favoritesLayout;
    public View[] favoritesUserPics;
    public RelativeLayout picViewLayout;
    public View picViewView;
    public RelativeLayout settingsLayout;
    public RelativeLayout progressLayout;
    
    public RelativeLayout messagesLayout;
    public RelativeLayout userChatsLayout;
    public TextView userChatsText1;
    public RelativeLayout sideBarLayout;
    
    public RelativeLayout picSelLayout;
    public View[] picSelPic;
    
    // Sizes and positions given for a 1080 pixel wide screen, scaled to the real screen width
    private class Coords {
        public int Width;
        public int Height;
        public int Top;
        public int Left;
        
        public Coords(int width, int height, int top, int left) {
            Width = width;
            Height = height;
            
            // Sizes are given for a 1080 pixel wide screen and rounded to the nearest pixel; for
            // example, 100 on a 720 wide screen gives (72000 + 540) / 1080 = 67. MATCH_PARENT and
            // WRAP_CONTENT are passed through unscaled, since they are flags rather than sizes.
            if (Width != LinearLayout.LayoutParams.MATCH_PARENT && Width != LinearLayout.LayoutParams.WRAP_CONTENT) Width = (Width * screenWidth + 540) / 1080;
            if (Height != LinearLayout.LayoutParams.MATCH_PARENT && Height != LinearLayout.LayoutParams.WRAP_CONTENT) Height = (Height * screenWidth + 540) / 1080;
            
            // Offsets have no flag check, so they are always scaled.
            Top = (screenWidth * top + 540) / 1080;
            Left = (screenWidth * left + 540) / 1080;
        }
    }

    /**
     * Fixed capacity of 65536 entries. Only the first dPtr slots are filled, and entries are never
     * removed.
     */
    private cachedDrawable[] dCache = new cachedDrawable[65536];
    private int dPtr = 0;

    /**
     * Exceptions are ignored, so a scroll that fails is skipped without error.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            try {
                userChatsScroll.fullScroll(View.FOCUS_DOWN);
            }
            catch (Exception e) {}
        }
    };
    
    /**
     * Back stack of VIEW_ constants with 1024 slots. The first histLen entries are in use, and the
     * newest is at histLen - 1.
     */
    public int[] screenHistory = new int[1024];
    public int histLen = 0;
    
    private int commentsIndex = -1;
    
    private boolean goingBack = false;

    /**
     * Pushes a screen unless it equals the current top, so the same screen is never stored twice
     * in a row.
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
                for (int cnt = 0; cnt < 1023; cnt++) {
                    screenHistory[cnt] = screenHistory[cnt + 1];
                }
                // The bottom of a full history is forced to the lobby, so backing all the way out
                // ends there.
                screenHistory[0] = VIEW_LOBBY;
                histLen = 1023;
            }
            
            screenHistory[histLen] = view;
            histLen++;
        }
    }
    
    public static final int VIEW_LOBBY = 0;
    public static final int VIEW_PROFILE = 1;
    public static final int VIEW_AROUNDME = 2;
    public static final int VIEW_USERPROFILE = 3;
    public static final int VIEW_STATUSUPDATE = 4;
    public static final int VIEW_NOTIFICATIONS = 5;
    public static final int VIEW_FAVORITES = 6;
    public static final int VIEW_MESSAGES = 7;
    
    /**
     * Returns false on an empty history, so the caller can handle back itself. goingBack stops
     * hideAll from pushing the screen being left.
     */
    public boolean goBack() {
        if (histLen == 0) return false;
        
        goingBack = true;
        
        // The entry is popped before the screen is shown. An unknown value is still removed,
        // nothing is shown, and true is returned.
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
    
    /**
     * If main.starting is false, swaps the splash layout for the main layout and pushes every
     * visible screen to history unless going back. All exceptions are ignored, so one failing view
     * stops the remaining hides without error.
     */
    public void hideAll() {
        try {
            if (!main.starting) {
                ((RelativeLayout)main.findViewById(R.id.splashLayout)).setVisibility(View.GONE);
                ((RelativeLayout)main.findViewById(R.id.mainLayout)).setVisibility(View.VISIBLE);

                if (!goingBack) {
                    if (lobbyLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_LOBBY);
                    if (myProfileLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_PROFILE);
                    if (aroundMeLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_AROUNDME);
                    if (userProfileLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_USERPROFILE);
                    if (statusUpdateLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_STATUSUPDATE);
                    if (notificationsLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_NOTIFICATIONS);
                    if (favoritesLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_FAVORITES);
                    if (messagesLayout.getVisibility() == View.VISIBLE) addToHistory(VIEW_MESSAGES);
                } else {
                    // Going back out of the status update screen discards the chosen picture and
                    // the camera picture.
                    if (statusUpdateLayout.getVisibility() == View.VISIBLE) {
                        main.selectedPic = "";
                        main.cameraPic = null;
                    }
                }
            }
            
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
            
            postView.setVisibility(View.GONE);
    
            // All footer buttons are reset to visible. Each show method then hides the button for
            // its own screen.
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
        
        // This only requests a collection; the runtime may ignore it.
        System.gc();
    }
    
    
    /**
     * True when some part of the view is currently on screen.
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
     * Loads pictures for posts on screen and frees all others, then asks for more posts when the
     * user nears the end of the list.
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
            // Always walks 250 slots. Per-slot exceptions are ignored, so missing or short arrays
            // skip those slots.
            for (cnt = 0; cnt < 250; cnt++) {
                forceLoad = false;
                
                try {
                    if (postLayouts[cnt].getVisibility() == View.VISIBLE) {
                        if (postLayouts[cnt].getLocalVisibleRect(largeBounds)) {
                            lastShown = cnt;
                            if (postImage[cnt].getVisibility() == View.VISIBLE) {
                                postImage[cnt].forceLoad();
                                forceLoad = true;
                            }
                        }
                    }
                    
                    // Any post that is hidden, off screen or has a hidden picture gets its picture
                    // freed.
                    if (!forceLoad) {
                        postImage[cnt].free();
                    }
                } catch (Exception e) {
                }
            }
            
            // More posts are fetched only when fewer than 250 are loaded, the filter is not "U",
            // no fetch is running and lastPostNumber is positive.
            if (main.homePosts.length < 250 && !main.lobbyFilter.equals("U") && !main.gettingHomePosts && main.lastPostNumber > 0) {
                // With 40 posts loaded, a fetch starts once post 26 or later is visible. With
                // fewer than 15 loaded, lastShown of 0 already passes this check.
                if (lastShown > main.homePosts.length - 15) {
                    main.thr.getMoreHomePosts();
                }
            }
        } catch (Exception e) {}
    }
    
    /**
     * Returns one drawable per resource, width and height. Resources listed in noCacheRes are
     * created fresh on every call.
     */
    private BitmapDrawable getScaledBitmap(Coords coords, int id) {
        boolean cached = true;
        
        for (int cnt = 0; cnt < noCacheRes.length; cnt++) {
            if (id == noCacheRes[cnt]) cached = false;
        }
        
        int width = coords.Width;
        int height = coords.Height;
        
        if (cached) {
            // Linear search; an exception on one entry skips that entry.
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
            
            // Once the cache is full, new drawables are still made but not stored, so they are
            // created again on each request.
            if (dPtr < 65536) {
                dCache[dPtr] = new cachedDrawable(width, height, id);
                dPtr++;
                
                return dCache[dPtr - 1].bitmap;
            } else {
                cachedDrawable tmp = new cachedDrawable(width, height, id);
                return tmp.bitmap;
            }
        } else {
            cachedDrawable tmp = new cachedDrawable(width, height, id);
            return tmp.bitmap;
        }
    }
    
    /**
     * Shows the conversation list with the chat footer button hidden.
     */
    public void showMessages() {
        main.loader.resetPriorities();
        
        hideAll();
        
        updateMessages();
        
        lobbyFooterLayout.setVisibility(View.VISIBLE);
        messagesLayout.setVisibility(View.VISIBLE);
        
        // hideAll has just pushed the screen being left. If that was messages itself, it is popped
        // so back does not reopen the same list.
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
    public void showUserChat(UserMessages msg) {
        main.loader.resetPriorities();
        
        hideAll();
        
        // Stored before updateUserChat, which runs next.
        main.selectedChatUser = msg.partnerId;
        main.selectedMessages = msg;
        
        updateUserChat(true);
        
        userChatsText1.setText(msg.partnerName);
        
        userChatsLayout.setVisibility(View.VISIBLE);
        
        // Sent as a delayed message, so the scroll to the newest message runs on a later pass of
        // the message loop after this method returns.
        scrollHandler.sendMessageDelayed(new Message(), 10);
    
        freeMem();
    }
    
    /**
     * Fills at most 150 rows. Type "K" gets the kudos background, "C" the comment background, and
     * any other type the favorite background.
     */
    public void showNotifications() {
        main.loader.resetPriorities();
        
        int visible = 0;
        for (int cnt = 0; cnt < main.notifications.length; cnt++) {
            if (visible < 150) {
                if (main.notifications[cnt].type.equals("K")) {
                    notificationLayouts[visible].setBackgroundDrawable(notificationsKudosDrawable);
                } else {
                    if (main.notifications[cnt].type.equals("C")) {
                        notificationLayouts[visible].setBackgroundDrawable(notificationsCommentDrawable);
                    } else {
                        notificationLayouts[visible].setBackgroundDrawable(notificationsFavoriteDrawable);
                    }
                }
                notificationTexts[visible].setText(
                        Html.fromHtml("<small>" + DateConverter.getDeltaDate(main.notifications[cnt].date) + "</small>" + 
                        "<br>" + "<b>" + main.notifications[cnt].name + "</b>" + " " + main.notifications[cnt].body));
                
                notificationLayouts[visible].setVisibility(View.VISIBLE);
                
                main.loader.loadToView(
                        main.notifications[cnt].url,
                        notificationImages[visible],
                        new Coords(153, 153, 0, 0).Width, new Coords(153, 153, 0, 0).Height, true, null,
                        main.notifications[cnt].rotation, true
                );
                
                visible++;
            }
        }
        // Rows left over from a longer earlier list are hidden.
        for (int cnt = visible; cnt < 150; cnt++) {
            notificationLayouts[cnt].setVisibility(View.GONE);
        }
        
        // Called after the rows are filled. hideAll checks only the screen layouts, so it still
        // pushes the screen being left.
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
     * index -1 reopens the post last shown here, using the stored commentsIndex.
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
            // Summary line. For example, 5 comments with one of yours give "You, A and 3 others",
            // where A is the first comment not by you. 2 comments, one yours, give "You, A", and
            // comments only by you give just "You".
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
                    if (!search) {
                        // The count is of comments, not people, so a second comment of yours is
                        // counted among the others.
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
                    // Without a comment of yours, the line names the first commenter; for example,
                    // 3 comments give "A and 2 others".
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
            
            // Comments beyond the number of rows are not shown.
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
                            main.homePosts[index].profile_image_rotation, true);
                    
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
    
    public void showSingleComment() {
        main.loader.resetPriorities();
        
        // These comments come from main.singlePost, so the stored home-post index is cleared.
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
                            main.singlePost.profile_image_rotation, true);
                    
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
}
