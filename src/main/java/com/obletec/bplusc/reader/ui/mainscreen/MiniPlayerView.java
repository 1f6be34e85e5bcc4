/*
 * Shows a compact player bar (cover, book and chapter title, description, elapsed and total time,
 * progress, play/pause and next buttons) and keeps it in step with the shared player. Building the
 * view inflates the layout, hands a PlayerListener to the application and registers a
 * BroadcastReceiver. Both feed uiHandler: REFRESH copies the controller's ChapterInfo into fields
 * through applyPlayInfo and redraws through refreshViews, and PROGRESS moves the bar and time
 * text. When nothing plays, restoreState rebuilds playInfo from PlaybackPrefs and passes it to the
 * controller. At a chapter's end a dialog offers a replay or the neighbouring chapters, and
 * dialogShowing keeps a second copy from opening.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.prefs.PlaybackPrefs;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.reader.listeningbook.ChapterController;
import com.obletec.bplusc.reader.listeningbook.ListeningBookApplication;
import com.obletec.bplusc.reader.listeningbook.Player;
import com.obletec.bplusc.reader.listeningbook.PlayerListener;
import com.obletec.bplusc.reader.listeningbook.TimeFormat;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

public class MiniPlayerView extends RelativeLayout {
    /**
     * Becomes true once restoreState finds a saved chapter name or a REFRESH finds chapter info in
     * the controller; restoreState sets it back to false when no name was saved.
     */
    public boolean hasRecentInfo = false;
    /**
     * Kept between calls so that turnNextChapter can fall back on the last known id when the
     * current playInfo has none.
     */
    String nextChapterId;
    String prevChapterId;
    /**
     * The chapter info shown and passed to ChapterController.playChapter. syncPlayerInfo and
     * REFRESH replace it with the controller's object, and restoreState builds one from saved
     * preferences.
     */
    ChapterInfo playInfo;
    /**
     * Set when the end-of-chapter dialog is built and cleared by each of its buttons, so
     * PlayReceiver opens no second dialog while one is up.
     */
    boolean dialogShowing;
    private String chapterId;
    private String bookId;
    /**
     * Starts true, so refreshViews leaves the next button in the disabled state initViews gives it
     * until play info reports a chapter that is not the last.
     */
    boolean isFinalChapter = true;
    private String chapterName = "未知";
    private String bookName = "未知";
    private String currentTimeText = "00:00";
    String bookSubtitle;
    String coverUrl = null;
    /**
     * Local path of the cover image; refreshViews looks it up from coverUrl only while this is
     * still null.
     */
    private String coverPath = null;
    public boolean playable = true;
    private Boolean playingFlag = false;
    /**
     * Total length in milliseconds; PROGRESS messages overwrite it, and for a final chapter
     * applyPlayInfo prefers it over the info's own duration.
     */
    long totalDurationMillis;
    long positionMillis;
    private LayoutInflater inflater;
    private RelativeLayout rootLayout;
    ProgressBar progressBar;
    private TextView timeView;
    private MarqueeTextView titleView;
    private MarqueeTextView descriptionView;
    private MaskingImageView coverImage;
    ImageView playPauseButton;
    ImageView nextButton;
    public ConfirmDialog chapterDialog;
    Context context;

    /**
     * The initial play state is read only when the application instance exists, because
     * getPlayerController returns null otherwise.
     */
    public MiniPlayerView(Context context) {
        super(context);
        this.context = context;
        if (getPlayerController() != null) {
            playingFlag = getPlayerController().isPlaying();
        }

        initViews();
    }

    public MiniPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (getPlayerController() != null) {
            playingFlag = getPlayerController().isPlaying();
        }

        initViews();
    }

    /**
     * Field initializers have already run before this is reached from a constructor, so
     * playerListener, playReceiver and uiHandler exist when they are registered and used here.
     */
    public final void initViews() {
        // Clears earlier children so that a repeated call does not stack a second bar inside this
        // layout.
        removeAllViews();
        
        // Gives the application this view's listener; its callbacks only post messages to
        // uiHandler.
        ListeningBookApplication.getInstance().sendEvent(playerListener);
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root element's layout attributes are not applied and
        // addView gives it default parameters.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.mini_player_layout, null);
        if (null != rootLayout) {
            addView(rootLayout);
            
        }

    
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.mini_player_progress_horizontal);
        coverImage = (MaskingImageView) rootLayout.findViewById(R.id.mini_player_cover);

        rootLayout.setOnClickListener(new LayoutClickListener(this));

        playPauseButton = (ImageView) rootLayout.findViewById(R.id.mini_player_playpause);
        playPauseButton.setEnabled(true);
        playPauseButton.setOnClickListener(new PlayPauseClickListener(this));


        nextButton = (ImageView) rootLayout.findViewById(R.id.mini_player_next);
        nextButton.setOnClickListener(new NextClickListener(this));
        // Next stays disabled with the greyed drawable until refreshViews or applyPlayInfo sees a
        // following chapter.
        nextButton.setEnabled(false);
        nextButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.listening_book_mini_next_not));

        titleView = (MarqueeTextView) rootLayout.findViewById(R.id.mini_player_title);
        timeView = (TextView) rootLayout.findViewById(R.id.mini_player_time);
        descriptionView = (MarqueeTextView) rootLayout
                .findViewById(R.id.mini_player_description);
        rootLayout.setVisibility(View.VISIBLE);

        // Registered before the first refreshViews so that broadcasts from this point on trigger
        // redraws; unregisterPlayReceiver must undo it.
        registerPlayReceiver();

        refreshViews();
    }

    private void registerPlayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_playinfo_com.melderio.client");
        filter.addAction("com.melderio.client.listeningbook.palyedcomplete");
        filter.addAction("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
        context.registerReceiver(playReceiver, filter);
    }

    /**
     * Redraws the time as "current - total", using whatever totalTimeText holds at the moment of
     * the call.
     */
    public final void setCurrentTime(String time) {
        currentTimeText = time;
        timeView.setText(currentTimeText + " - " + totalTimeText);
    }

    /**
     * Compares references only, adopting the controller's current ChapterInfo object whenever it
     * is a different instance from playInfo.
     */
    final void syncPlayerInfo() {
        if (ListeningBookApplication.getInstance().getController().getChapterInfo() != playInfo) {
            playInfo = ListeningBookApplication.getInstance().getController().getChapterInfo();
        }
    }

    /**
     * While the player is playing, its live chapter info fills the fields. Otherwise the last
     * session is read back from PlaybackPrefs and becomes the controller's chapter info. The bar
     * is redrawn in both cases.
     */
    public final void restoreState() {
        if (getPlayerController().isPlaying()) {
            ChapterInfo info = getPlayerController().getChapterInfo();
            applyPlayInfo(info);
        } else {
            Logger.debug("MINI_PLAYER_VIEW", "getLastRecentlyBookChapterInfoRsp");

            // Prefs must be initialised with a context before any of the getters below are read.
            PlaybackPrefs.init(context);
            isFinalChapter = PlaybackPrefs.isFinalChapter();
            bookId = PlaybackPrefs.getBookId();
            bookName = PlaybackPrefs.getBookName();
            chapterId = PlaybackPrefs.getChapterId();
            chapterName = PlaybackPrefs.getChapterName();
            coverUrl = PlaybackPrefs.getCoverUrl();
            progressMillis = (int)PlaybackPrefs.getProgress();

            totalDurationMillis = PlaybackPrefs.getTotalDuration();
            bookSubtitle = PlaybackPrefs.getDescription();

            // Resume ten seconds before the saved position
            progressMillis -= 10000;
            // Clamps to the chapter start. A saved 7000 ms becomes -3000 and then 0, while a saved
            // 65000 ms becomes 55000.
            if (progressMillis < 0) {
                progressMillis = 0;
            }

            // A saved chapter name is the test for whether any previous session exists.
            if (chapterName != null) {
                hasRecentInfo = true;
                if (playInfo == null) {
                    playInfo = new ChapterInfo();
                }

                // TimeFormat is given whole seconds: 55000 ms is passed as 55.
                currentTimeText = TimeFormat.format(progressMillis / 1000);
                totalTimeText = TimeFormat.format(totalDurationMillis / 1000);

                playInfo.setOffset(progressMillis);
                playInfo.setContentId(bookId);
                playInfo.setChapterId(chapterId);
                playInfo.setChapterName(chapterName);
                playInfo.setBookName(bookName);
                playInfo.setBigLogoUrl(coverUrl);
                playInfo.setDescription(bookSubtitle);

                // Makes the rebuilt chapter the controller's current one, so a later play/pause
                // tap has something to start.
                getPlayerController().setChapterInfo(playInfo);

                // Broadcasts a request for recent-info handling; the action name carries the
                // client package suffix.
                Intent intent = new Intent("action_get_recently_info_com.melderio.client");
                context.sendBroadcast(intent);

            } else {
                hasRecentInfo = false;
            }
        }

        refreshViews();
    }

    /**
     * Counterpart to registerPlayReceiver; after it runs, this view stops reacting to play-info,
     * completion and refresh broadcasts.
     */
    public final void unregisterPlayReceiver() {
        context.unregisterReceiver(playReceiver);
    }

    private BroadcastReceiver playReceiver = new PlayReceiver(this);

    int progressMillis = 0;

    /**
     * Takes the top activity of the most recent task and reports true when the host context's
     * class string, such as "class a.b.Main", contains that name, for example "a.b.Main".
     */
    static boolean isAppInForeground(MiniPlayerView view) {
        String className = ((ActivityManager)view.context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1).get(0).topActivity.getClassName();
        return !TextUtils.isEmpty(className) && view.context.getClass().toString().contains(className);
    }

    /**
     * Builds the end-of-chapter dialog from the current playInfo, after syncing it with the
     * controller, and marks dialogShowing before it is shown.
     */
    private Dialog onCreateDialog() {
        Logger.debug("MINI_PLAYER_VIEW", "onCreateDialog:1");
        dialogShowing = true;
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View dialogView = layoutInflater.inflate(R.layout.alert_dialog_no_title_comic, null);
        TextView textContent = (TextView) dialogView.findViewById(R.id.alert_text_content);
        TextView textTitle = (TextView) dialogView.findViewById(R.id.alert_text_title2);
        TextView contentPrvText = (TextView) dialogView.findViewById(R.id.alert_text_content_prv);
        TextView contentNextText = (TextView) dialogView.findViewById(R.id.alert_text_content_next);
        contentPrvText.setFocusable(false);
        contentNextText.setFocusable(false);

        TextView text = (TextView) dialogView.findViewById(R.id.alert_text);
        ImageView prvImage = (ImageView) dialogView.findViewById(R.id.prev_free_image);
        ImageView nextImage = (ImageView) dialogView.findViewById(R.id.next_free_image);
        text.setText(R.string.listen_abstract_text_finish);
        textTitle.setText(R.string.comic_abstract_text_title2);
        syncPlayerInfo();
        if(playInfo.getChapterName() != null){
            textContent.setText(playInfo.getChapterName());
        }
        // A previous chapter is offered only when its name is present and is not the literal text
        // "null"; otherwise its row is hidden.
        if (playInfo.getPrevChapterName() != null && !playInfo.getPrevChapterName().equals("null")) {
            contentPrvText.setText(Html.fromHtml("<html><body>" 
                    + context.getString(R.string.comic_recommend_prev)
                    + "       " + playInfo.getPrevChapterName() + "</body></html>"));
            contentPrvText.setTextColor(getResources().getColor(
                    R.color.recomend_block_Color));
            LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.alert_dialog_no_title_layout);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout preRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.alert_dialog_text_pre_layout);
            preRelativeLayout.setVisibility(View.GONE);
        }

        // A fee type of "0" marks a free chapter
        if(playInfo.getPrevFreeFlag() != null && playInfo.getPrevFreeFlag().equals("0")){
            prvImage.setVisibility(View.VISIBLE);
        }
        if(playInfo.getNextFreeFlag() != null && playInfo.getNextFreeFlag().equals("0")){
            nextImage.setVisibility(View.VISIBLE);
        }
        // When both neighbours are non-free, both free icons are hidden and the texts shrink to
        // their content width so no empty icon space remains.
        if((playInfo.getPrevFreeFlag() != null && !playInfo.getPrevFreeFlag().equals("0"))
         &&(playInfo.getNextFreeFlag() != null && !playInfo.getNextFreeFlag().equals("0")) ) {
            prvImage.setVisibility(View.GONE);
            nextImage.setVisibility(View.GONE);
            contentPrvText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentNextText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // The listener is attached whenever a name exists, but a row whose name is "null" has
        // already been hidden and cannot be tapped.
        if (playInfo.getPrevChapterName() != null){
            contentPrvText.setOnClickListener(new PrevRecommendClickListener(this));
        }
        if (playInfo.getNextChapterName() != null && !playInfo.getNextChapterName().equals("null")) {
            contentNextText.setText(Html.fromHtml("<html><body>" 
                    + context.getString(R.string.comic_recommend_next)
                    + "       " + playInfo.getNextChapterName() + "</body></html>"));
            contentNextText.setTextColor(getResources().getColor(
                    R.color.recomend_block_Color));
            
            LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.alert_dialog_no_title_layout);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout nextRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.alert_dialog_text_next_layout);
            nextRelativeLayout.setVisibility(View.GONE);
        }
        if (playInfo.getNextChapterName() != null){
            contentNextText.setOnClickListener(new NextRecommendClickListener(this));
        }

        // Not cancelable, so the back key cannot close it. dialogShowing is cleared only in the
        // button and recommendation listeners, which therefore stay the sole ways out.
        chapterDialog = new ConfirmDialog(context, 2);
        chapterDialog.setCustomView(dialogView).setNegativeButton(R.string.listen_read_again_button_no, new
                ReadAgainCancelListener(this))
                .setPositiveButton(R.string.listen_read_again_button_yes,
                        new ReadAgainConfirmListener(this));
        chapterDialog.setCancelable(false);
        WindowManager.LayoutParams lp = chapterDialog.getWindow().getAttributes();
        chapterDialog.getWindow().setAttributes(lp);
        lp.alpha = 0.9f;

        return chapterDialog;
    }

    /**
     * Created during field initialization, before the constructor body, so initViews can hand it
     * to the application.
     */
    public PlayerListener playerListener = new PlayerStateListener(this);

    /**
     * Stops the current chapter before the next one is requested. If playInfo has no next id, the
     * previously stored nextChapterId is reused. playInfo must be non-null, because setOffset
     * dereferences it.
     */
    static void turnNextChapter(MiniPlayerView view) {
    	Logger.error("MINI_PLAYER_VIEW", "turnNextChapter");
    	view.syncPlayerInfo();
    	ChapterController.getInstance().stop(); 
    	if (view.playInfo != null && view.playInfo.getNextChapterId() != null) {
    		view.nextChapterId = view.playInfo.getNextChapterId(); 
    	} 
    	
    	view.progressMillis = 0;
    	view.playInfo.setOffset(view.progressMillis);
    	
    	NetworkChecker checker = NetworkChecker.getInstance(view.context);
    	// Without a network both buttons stay enabled. With a network they are disabled until the
    	// next play info reaches applyPlayInfo or refreshViews and re-enables them.
    	if(!checker.isNetworkAvailable()){
    		view.playPauseButton.setEnabled(true);
        	view.nextButton.setEnabled(true);
	    } else {
	    	view.playPauseButton.setEnabled(false);
	    	view.nextButton.setEnabled(false); 
	    }
	    view.nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listening_book_mini_next_not));
    	// The next chapter is requested with the old playInfo, whose offset was just reset so
    	// playback starts at 0.
    	ChapterController.getInstance().playChapter(view.playInfo, view.nextChapterId);
    }
    
    /**
     * Mirrors turnNextChapter for the previous chapter, but always disables both buttons until new
     * play info arrives; playInfo must likewise be non-null.
     */
    static void turnPrevChapter(MiniPlayerView view) {
    	Logger.debug("MINI_PLAYER_VIEW", "turnPrevChapter");
    	view.syncPlayerInfo();
    	ChapterController.getInstance().stop(); 
    	if (view.playInfo != null && view.playInfo.getPrevChapterId() != null) {
    		view.prevChapterId = view.playInfo.getPrevChapterId(); 
    	} 
    	
    	view.progressMillis = 0;
    	view.playInfo.setOffset(view.progressMillis);
    	view.playPauseButton.setEnabled(false);
    	view.nextButton.setEnabled(false); 
    	view.nextButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.listening_book_mini_next_not));
    	ChapterController.getInstance().playChapter(view.playInfo, view.prevChapterId);
    }

    /**
     * Handler's no-argument constructor binds to the looper of the thread that builds the view, so
     * every redraw posted here runs on that thread.
     */
    private Handler uiHandler = new UpdateHandler(this);

    /**
     * Copies play info into the fields without redrawing; every caller follows with refreshViews.
     * A non-final chapter enables both buttons and takes its total from the info. A final chapter
     * keeps totalDurationMillis and uses the info's duration only when the cached value is 0.
     */
    private void applyPlayInfo(ChapterInfo info) {
        coverPath = null;
        isFinalChapter = info.isFinalChapter();
        bookId = info.getContentId();
        chapterId = info.getChapterId();
        chapterName = info.getChapterName();
        bookName = info.getBookName();
        coverUrl = info.getBigLogo();
        nextChapterId = info.getNextChapterId();
        coverPath = ChapterController.getInstance().getCoverPath(coverUrl);
        authorName = info.getAuthorName();

        if (!info.isFinalChapter()) {
            playPauseButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_mini_next));
            totalTimeText = TimeFormat.format(info.getTotalDuration() / 1000);
        } else {
            if (totalDurationMillis == 0) {
                totalDurationMillis = info.getTotalDuration();
            }
            totalTimeText = TimeFormat.format(totalDurationMillis / 1000);
        }
        
        bookSubtitle = info.getDescription();
    }

    /**
     * Draws every widget from the fields. The play icon follows the player's live state. The next
     * button is touched only for non-final chapters, enabled when nextChapterId is set and not the
     * text "null". The cover falls back from the cached path to a lookup and then to the default
     * drawable.
     */
    public final void refreshViews() {
        Logger.info("MINI_PLAYER_VIEW", "initData");
        playPauseButton.setEnabled(true);
        // Assumes getPlayerController is non-null, so the application instance must exist before
        // any redraw.
        playPauseButton.setBackgroundDrawable(ThemeResources.getDrawable(getPlayerController().isPlaying() ?
                R.drawable.listenbook_mini_pause : R.drawable.listenbook_mini_play));
        if (!isFinalChapter) {
            if (nextChapterId != null && !nextChapterId.equals("null")) {
                nextButton.setEnabled(true);
                nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_mini_next));
            } else {
                nextButton.setEnabled(false);
                nextButton.setBackgroundDrawable(ThemeResources
                        .getDrawable(R.drawable.listening_book_mini_next_not));
            }
        }

        if (coverPath != null) {
            coverImage.setImageURI(Uri.parse(coverPath));
        } else {
            coverPath = ChapterController.getInstance().getCoverPath(coverUrl);
            if (coverPath != null) {
                coverImage.setImageURI(Uri.parse(coverPath));
            } else {
                coverImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.cmcc_bookshelf_defaultbook));
            }
        }

        if (bookSubtitle != null) {
            descriptionView.setText(bookSubtitle);
        }

        totalTimeText = totalTimeText;
        timeView.setText(currentTimeText + " - " + totalTimeText);

        // Before any info arrives, both halves of the title show the default placeholder names.
        titleView.setText(bookName + " - " + chapterName);
    }

    
    /**
     * Initialized along with the other fields before the constructor body, so the first
     * refreshViews already draws "00:00 - 00:00".
     */
    private String totalTimeText = "00:00";
    private String authorName = "无名";

    /**
     * Returns null when the application instance does not exist; constructors and
     * PlayPauseClickListener check for this.
     */
    static Player getPlayerController() {
        return ListeningBookApplication.getInstance() != null ?
                ListeningBookApplication.getInstance().getController() : null;
    }

    static void updatePlayInfo(MiniPlayerView miniPlayerView, ChapterInfo info) {
        miniPlayerView.applyPlayInfo(info);
    }
    
    static void resetProgress(MiniPlayerView miniPlayerView) {
        miniPlayerView.progressMillis=0;
    }

    static Dialog createChapterDialog(MiniPlayerView miniPlayerView) {
        return miniPlayerView.onCreateDialog();
    }

    /** Opens the player screen on the chapter the bar shows. */
    static class LayoutClickListener implements View.OnClickListener {
        private final MiniPlayerView view;

        LayoutClickListener(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // chapterId is set only by restoreState or applyPlayInfo, so a tap before either has
            // run does nothing.
            if (view.chapterId == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(view.context, "com.obletec.bplusc.reader.listeningbook.ListeningBookActivity");
            intent.putExtra("CONTENT_ID_TAG", view.bookId);
            intent.putExtra("CHAPTER_ID_TAG", view.chapterId);
            intent.putExtra("CHAPTER_NAME_TAG", view.chapterName);
            intent.putExtra("BOOKNAME_TAG", view.bookName);
            intent.putExtra("BIG_LOGO_TAG", view.coverUrl);
            // This extra carries progressMillis, the position in milliseconds.
            intent.putExtra("CHAPTER_NUM_TAG", view.progressMillis);
            intent.putExtra("MINIVIEWVIEW_FLAG", true);
            view.context.startActivity(intent);
        }
    }

    /**
     * Pauses or goes on with the playing chapter. A chapter restored from the saved state is not
     * open in the player yet, so it is requested again and plays from the saved position.
     */
    static class PlayPauseClickListener implements View.OnClickListener {
        private final MiniPlayerView view;

        PlayPauseClickListener(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            Player player = getPlayerController();
            if (player == null) {
                return;
            }
            // && binds tighter than ||, so the player toggles when it is playing, when a local
            // player exists, or when an online player exists and is prepared.
            if (player.isPlaying() || player.getLocalPlayer() != null
                    || player.getOnlinePlayer() != null && player.getOnlinePlayer().isPrepared()) {
                player.togglePause();
            } else if (view.playInfo != null && view.chapterId != null) {
                view.playPauseButton.setEnabled(false);
                ChapterController.getInstance().playChapter(view.playInfo, view.chapterId);
            }
            view.refreshViews();
        }
    }

    /**
     * Moves straight to the next chapter through turnNextChapter.
     */
    static class NextClickListener implements View.OnClickListener {
        private final MiniPlayerView view;

        NextClickListener(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            turnNextChapter(view);
        }
    }

    /**
     * New play info redraws the bar from the player; a chapter played to its end offers the
     * neighbouring chapters while this screen is in front.
     */
    static class PlayReceiver extends BroadcastReceiver {
        private final MiniPlayerView view;

        PlayReceiver(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the completion action can open the dialog. The play-info and web-view refresh
            // actions both become a REFRESH message.
            if (action.equals("com.melderio.client.listeningbook.palyedcomplete")) {
                view.refreshViews();
                // No dialog opens while one is already showing, when the controller holds no
                // chapter, or while another screen is in front.
                if (!view.dialogShowing && getPlayerController().getChapterInfo() != null && isAppInForeground(view)) {
                    createChapterDialog(view).show();
                }
            } else {
                view.uiHandler.sendEmptyMessage(UpdateHandler.REFRESH);
            }
        }
    }

    /**
     * Closes the dialog, clears the flag and plays the previous chapter.
     */
    static class PrevRecommendClickListener implements View.OnClickListener {
        private final MiniPlayerView view;

        PrevRecommendClickListener(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.chapterDialog.dismiss();
            view.dialogShowing = false;
            turnPrevChapter(view);
        }
    }

    /**
     * Closes the dialog, clears the flag and plays the next chapter.
     */
    static class NextRecommendClickListener implements View.OnClickListener {
        private final MiniPlayerView view;

        NextRecommendClickListener(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.chapterDialog.dismiss();
            view.dialogShowing = false;
            turnNextChapter(view);
        }
    }

    /**
     * Only closes the dialog and clears the flag; playback stays stopped at the end.
     */
    static class ReadAgainCancelListener implements View.OnClickListener {
        private final MiniPlayerView view;

        ReadAgainCancelListener(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.chapterDialog.dismiss();
            view.dialogShowing = false;
        }
    }

    /** Plays the finished chapter again from its start. */
    static class ReadAgainConfirmListener implements View.OnClickListener {
        private final MiniPlayerView view;

        ReadAgainConfirmListener(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.chapterDialog.dismiss();
            view.dialogShowing = false;
            // Both the view's progress and the controller's chapter offset are reset, so play
            // starts from 0.
            resetProgress(view);
            Player player = getPlayerController();
            if (player.getChapterInfo() != null) {
                player.getChapterInfo().setOffset(0);
                player.play();
            }
        }
    }

    /** The player's reports, redrawn through the view's handler. */
    static class PlayerStateListener implements PlayerListener {
        private final MiniPlayerView view;

        PlayerStateListener(MiniPlayerView view) {
            this.view = view;
        }

        /**
         * The passed info is ignored; REFRESH reads the controller's chapter info again on the
         * handler thread.
         */
        @Override
        public void updatePlayInfo(ChapterInfo info) {
            view.uiHandler.sendEmptyMessage(UpdateHandler.REFRESH);
        }

        @Override
        public void updateProgress(long position, long duration) {
            // Position and duration travel together in one long array, index 0 then index 1.
            view.uiHandler.obtainMessage(UpdateHandler.PROGRESS, new long[] {position, duration}).sendToTarget();
        }
    }

    /**
     * Runs redraws on the view's thread. REFRESH adopts the controller's chapter info and redraws.
     * PROGRESS updates the bar and time texts.
     */
    static class UpdateHandler extends Handler {
        static final int REFRESH = 0;
        static final int PROGRESS = 1;

        private final MiniPlayerView view;

        UpdateHandler(MiniPlayerView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH) {
                ChapterInfo info = getPlayerController().getChapterInfo();
                // Without chapter info the old fields stay, but the play button state is still
                // redrawn.
                if (info != null) {
                    view.hasRecentInfo = true;
                    view.playInfo = info;
                    updatePlayInfo(view, info);
                }
                view.refreshViews();
            } else if (msg.what == PROGRESS) {
                long[] progress = (long[]) msg.obj;
                view.progressMillis = (int) progress[0];
                view.totalDurationMillis = progress[1];
                // The bar is set in thousandths: 30000 ms of 120000 gives 250. A zero duration
                // skips this step to avoid dividing by zero.
                if (progress[1] > 0) {
                    view.progressBar.setProgress((int) (progress[0] * 1000 / progress[1]));
                }
                // The total is updated before setCurrentTime so that its redraw shows the new
                // total beside the new position.
                view.totalTimeText = TimeFormat.format(progress[1] / 1000);
                view.setCurrentTime(TimeFormat.format(progress[0] / 1000));
            }
        }
    }
}
