/*
 * Runs the application's shared player as a foreground service and mirrors it in a status-bar
 * notification, a sleep clock and phone-call pauses. onCreate takes the player from
 * ListeningBookApplication, attaches PlayerListenerImpl and ClockListenerImpl and registers
 * CommandReceiver. onDestroy releases the player, unregisters the receiver and cancels the
 * notification. Player info callbacks reach onTrackChangeNotification, which rebuilds the
 * notification through initNotification and fills a compact view and, from SDK 16, an expanded
 * view; other broadcasts only refresh those cached views through updatePlayInfo. The static
 * helpers take the service as an argument and share its fields, so a view or notification must
 * exist before later steps can use it.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

import java.lang.reflect.Method;
import java.util.List;

public class PlayerService extends Service {

    /**
     * Set only by initNotification; updateNotification posts through it, so a notification must
     * have been built before any update, and onDestroy cancels through it only when it is set.
     */
    private NotificationManager          notificationManager;
    /**
     * The application's player, taken in onCreate; onStart and the phone handlers act on it, and
     * onDestroy releases it and sets it to null.
     */
    Player                               player;

    /**
     * Timer panel callback that receives the sleep clock's ticks and end. It is reread from the
     * application in onCreate and on the startclock action, and may be null.
     */
    ClockListener                        timerSource;

    /**
     * List from the application's getItems, reread on the bind_listener action; onDestroy clears
     * it.
     */
    List                                 listeners;
    NotificationManager                  notifier       = null;
    /**
     * Parsed from the string form of the SDK level; 16 and above get the expanded notification
     * view, and lower levels get only the compact one.
     */
    int                                  sdkVersion     = Integer
                                                                .parseInt(Build.VERSION.SDK);
    private String                       placeholderTime = "00:00";
    /**
     * Formatted total duration: milliseconds are divided by 1000L, so 125000 ms goes to
     * TimeFormat.format as 125 seconds.
     */
    String                               elapsedText    = "00:00";
    Context                              context;
    /**
     * Written by PlayerListenerImpl.updateProgress on each progress callback; the notification is
     * not redrawn when it changes.
     */
    long                                 playPosition;
    /**
     * Last duration reported by progress callbacks; online chapters take their displayed length
     * from it.
     */
    long                                 trackDuration;
    /**
     * Last sleep-clock value received with the changeclock action, passed straight to the clock.
     */
    private long                         clockTime;

    /**
     * Chapter's big logo address. ChapterController maps it to a local path, and when that path is
     * null the default album art stays.
     */
    String                               coverUrl = null;
    String                               coverImagePath = null;
    ChapterInfo                          currentTrack;
    String                               albumName;
    private String                       artistName;
    /**
     * Chapter the application's controller held at the last play, next or prev start command.
     */
    private ChapterInfo                  appTrack;
    /**
     * Kept between calls: when the current chapter has no next id, the value from the earlier skip
     * is passed on again.
     */
    String                               nextChapterId;
    /**
     * Reset to 0 before every skip and used as the chapter's offset.
     */
    int                                  chapterIndex  = 0;
    /**
     * True only after onPhoneRing paused running playback, and onPhoneIdle resumes only then. A
     * notification play tap or onDestroy clears it.
     */
    boolean                              pausedByPhone = false;

    /**
     * Callbacks are built with this service when the object is constructed and are attached to the
     * player and clock in onCreate.
     */
    private ClockListener                clockCallback = new ClockListenerImpl(this);
    private PlayerListener               playerCallback = new PlayerListenerImpl(this);
    private BroadcastReceiver            commandReceiver = new CommandReceiver(this);
    /**
     * Created in onCreate and published to the application as its player state.
     */
    private ClockTimer                   clock;

    /**
     * Service from the last onCreate; onDestroy clears it only if it still points to that service.
     */
    private static PlayerService         instance       = null;

    // 通过反射收起系统通知栏，4.2 之后方法名改为 collapsePanels
    static void collapseStatusBar(Context context){
        try {
            Object service = context.getSystemService("statusbar");
            Method collapse;


            if (Build.VERSION.SDK_INT <= 16)
            {
                collapse = service.getClass().getMethod("collapse");
            }
            else
            {
                collapse = service.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(service);
        }
        catch (Exception e) {
            // Failures in the lookup or the invoke are printed and swallowed, so callers such as
            // playNextChapter carry on.
            e.printStackTrace();
        }
    }

    String                               prevChapterId;

    /**
     * Null before the first onCreate and after that service is destroyed.
     */
    public static PlayerService getInstance() {
        return instance;
    }
    PendingIntent                        playIntent;
    PendingIntent                        nextIntent;
    PendingIntent                        prevIntent;
    Notification                         notification;
    RemoteViews                          expandedView;
    RemoteViews                          compactView;
    String                               notificationTitle;
    /**
     * Chapter the notification was last built for, compared by reference in
     * onTrackChangeNotification.
     */
    ChapterInfo                          notifiedTrack;
    PendingIntent                        collapseIntent;

    // 曲目变化时重建通知并刷新通知栏的普通视图和展开视图
    static void onTrackChangeNotification(PlayerService service, ChapterInfo chapter) {
        Logger.debug("PlayerService", "PlayerService onTrackChangeNotifcation");
        // An online chapter rebuilds the notification only when it is a different object from the
        // last one, while offline chapters rebuild on every call. initNotification makes a new
        // Notification, which is why the views are attached to it again before posting.
        if (chapter != null && chapter.isOnline()) {
            if (service.notifiedTrack != chapter) {
                service.notifiedTrack = chapter;
                service.notificationTitle = chapter.getBookName() + "-" + chapter.getChapterName();
                service.initNotification();
            }
        } else {
            service.notifiedTrack = chapter;
            service.notificationTitle = chapter.getBookName() + "-" + chapter.getChapterName();
            service.initNotification();
        }
        // Below SDK 16, once the compact view exists, only its play icon is refreshed and it is
        // reattached to the new notification. Chapter texts, cover and skip buttons are left as
        // they were.
        if (service.sdkVersion < 16 && service.compactView != null) {
            service.notification.contentView = service.compactView;
            service.compactView.setImageViewResource(R.id.status_bar_play,
                    getPlayer().isPlaying() ? R.drawable.listenbook_pause : R.drawable.listenbook_play);
            service.updateNotification();
        } else if (chapter != null) {
            service.coverUrl = chapter.getBigLogo();
            service.coverImagePath = ChapterController.getInstance().getCoverPath(service.coverUrl);
            service.albumName = chapter.getSpeakerName();
            // All broadcast PendingIntents use request code 0; their actions differ, so each stays
            // a separate intent.
            service.playIntent = PendingIntent.getBroadcast(service, 0,
                    new Intent("action_notifaction_play_com.melderio.client"), 0);
            service.collapseIntent = PendingIntent.getBroadcast(service, 0,
                    new Intent("action_notifaction_colapse_com.melderio.client"), 0);
            if (service.sdkVersion >= 16) {
                // Built once and reused across chapters until clearExpandedView; these defaults
                // are overwritten below when the chapter has the data.
                if (service.expandedView == null) {
                    Logger.debug("PlayerService", "PLayerService setBigContentView");
                    service.expandedView = new RemoteViews(service.getPackageName(), R.layout.status_bar_expanded);
                    service.expandedView.setImageViewResource(R.id.status_bar_album_art, R.drawable.cmcc_mainmenu_mobilereader);
                    service.expandedView.setTextViewText(R.id.status_bar_track_name, service.notificationTitle);
                    service.expandedView.setTextViewText(R.id.status_bar_music_time, "00:00-00:00");
                    service.expandedView.setTextViewText(R.id.status_bar_album_name, "\u65e0\u540d");
                    service.expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_pause);
                    service.expandedView.setImageViewResource(R.id.status_bar_prev, R.drawable.listenbook_pre);
                    service.expandedView.setImageViewResource(R.id.status_bar_next, R.drawable.listenbook_next);
                    service.notification.bigContentView = service.expandedView;
                }
                // Shows the pause icon while playing and the play icon otherwise. The play click
                // sends the broadcast that CommandReceiver turns into togglePause.
                service.expandedView.setImageViewResource(R.id.status_bar_play,
                        getPlayer().isPlaying() ? R.drawable.listenbook_pause : R.drawable.listenbook_play);
                service.expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, service.collapseIntent);
                service.expandedView.setOnClickPendingIntent(R.id.status_bar_play, service.playIntent);
            }
            // The compact view is likewise built once and reused until clearCompactView.
            if (service.compactView == null) {
                Logger.debug("PlayerService", "PLayerService contentView");
                service.compactView = new RemoteViews(service.getPackageName(), R.layout.status_bar);
                service.compactView.setImageViewResource(R.id.status_bar_album_art, R.drawable.cmcc_mainmenu_mobilereader);
                service.compactView.setTextViewText(R.id.status_bar_track_name, service.notificationTitle);
                service.compactView.setTextViewText(R.id.status_bar_artist_name, "\u65e0\u540d");
                service.compactView.setImageViewResource(R.id.status_bar_next, R.drawable.listening_book_next);
                service.compactView.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_pause);
                service.notification.contentView = service.compactView;
            }
            service.compactView.setImageViewResource(R.id.status_bar_play,
                    getPlayer().isPlaying() ? R.drawable.listenbook_pause : R.drawable.listenbook_play);
            service.compactView.setOnClickPendingIntent(R.id.status_bar_collapse, service.collapseIntent);
            service.compactView.setOnClickPendingIntent(R.id.status_bar_play, service.playIntent);
            service.nextIntent = PendingIntent.getBroadcast(service, 0,
                    new Intent("action_notifaction_next_com.melderio.client"), 0);
            service.prevIntent = PendingIntent.getBroadcast(service, 0,
                    new Intent("action_notifaction_pre_com.melderio.client"), 0);
            // Offline chapters take their stored total and online ones the last duration reported
            // by updateProgress.
            if (!chapter.isOnline()) {
                service.elapsedText = TimeFormat.format(chapter.getTotalDuration() / 1000L);
            } else {
                service.elapsedText = TimeFormat.format(service.trackDuration / 1000L);
            }
            if (service.coverImagePath != null) {
                if (service.sdkVersion >= 16) {
                    service.expandedView.setImageViewUri(R.id.status_bar_album_art, Uri.parse(service.coverImagePath));
                }
                service.compactView.setImageViewUri(R.id.status_bar_album_art, Uri.parse(service.coverImagePath));
            }
            if (chapter.getSpeakerName() != null) {
                if (service.sdkVersion >= 16) {
                    service.expandedView.setTextViewText(R.id.status_bar_album_name, chapter.getSpeakerName());
                }
                service.compactView.setTextViewText(R.id.status_bar_album_name, chapter.getSpeakerName());
            }
            // The expanded view puts the book name in the track field and the chapter name in the
            // time field. The compact view joins them as chapter-book, so Ch1 and B give Ch1-B,
            // and a null part is written as the text null.
            if (chapter.getChapterName() != null || chapter.getBookName() != null) {
                if (service.sdkVersion >= 16) {
                    service.expandedView.setTextViewText(R.id.status_bar_track_name, chapter.getBookName());
                    service.expandedView.setTextViewText(R.id.status_bar_music_time, chapter.getChapterName());
                }
                service.compactView.setTextViewText(R.id.status_bar_track_name,
                        chapter.getChapterName() + "-" + chapter.getBookName());
            }
            // For offline chapters, a next id that is null or the literal string null dims the
            // next button; otherwise the button gets the next broadcast. The prev button exists
            // only in the expanded layout.
            if (!chapter.isOnline()) {
                if (chapter.getNextChapterId() != null && !chapter.getNextChapterId().equals("null")) {
                    if (service.sdkVersion >= 16) {
                        service.expandedView.setOnClickPendingIntent(R.id.status_bar_next, service.nextIntent);
                        service.expandedView.setImageViewResource(R.id.status_bar_next, R.drawable.listenbook_next);
                    }
                    service.compactView.setOnClickPendingIntent(R.id.status_bar_next, service.nextIntent);
                    service.compactView.setImageViewResource(R.id.status_bar_next, R.drawable.listenbook_next);
                } else {
                    if (service.sdkVersion >= 16) {
                        service.expandedView.setImageViewResource(R.id.status_bar_next, R.drawable.cmcc_listen_next_not);
                    }
                    service.compactView.setImageViewResource(R.id.status_bar_next, R.drawable.cmcc_listen_next_not);
                }
                if (service.sdkVersion >= 16) {
                    if (chapter.getPrevChapterId() != null && !chapter.getPrevChapterId().equals("null")) {
                        service.expandedView.setOnClickPendingIntent(R.id.status_bar_prev, service.prevIntent);
                        service.expandedView.setImageViewResource(R.id.status_bar_prev, R.drawable.listenbook_pre);
                    } else {
                        service.expandedView.setImageViewResource(R.id.status_bar_prev, R.drawable.cmcc_listen_prev_not);
                    }
                }
            } else {
                // Online chapters set a click and icon only when the id is present; without one,
                // the button keeps whatever the reused view last held.
                if (chapter.getNextChapterId() != null && !chapter.getNextChapterId().equals("null")) {
                    if (service.sdkVersion >= 16) {
                        service.expandedView.setImageViewResource(R.id.status_bar_next, R.drawable.cmcc_listen_next_not);
                        service.expandedView.setOnClickPendingIntent(R.id.status_bar_next, service.nextIntent);
                    }
                    service.compactView.setImageViewResource(R.id.status_bar_next, R.drawable.cmcc_listen_next_not);
                    service.compactView.setOnClickPendingIntent(R.id.status_bar_next, service.nextIntent);
                }
                if (chapter.getPrevChapterId() != null && !chapter.getPrevChapterId().equals("null") && service.sdkVersion >= 16) {
                    service.expandedView.setImageViewResource(R.id.status_bar_prev, R.drawable.cmcc_listen_prev_not);
                    service.expandedView.setOnClickPendingIntent(R.id.status_bar_prev, service.prevIntent);
                }
            }
            // Views are reattached because initNotification may have replaced the Notification
            // object; the result is then posted under the foreground id.
            if (service.sdkVersion >= 16) {
                service.notification.bigContentView = service.expandedView;
            }
            service.notification.contentView = service.compactView;
            service.updateNotification();
        }
    }

    /**
     * Refreshes the play icon, cover, speaker and titles on the cached views without rebuilding.
     * Most view changes and the post are guarded by compactView, so before the first
     * onTrackChangeNotification only elapsedText changes.
     */
    static void updatePlayInfo(PlayerService service, ChapterInfo chapter) {
        int pauseIcon = R.drawable.listenbook_pause;
        if (service.coverImagePath != null && service.compactView != null) {
            if (service.expandedView != null && service.sdkVersion >= 16) {
                service.expandedView.setImageViewUri(R.id.status_bar_album_art, Uri.parse(service.coverImagePath));
            }
            service.compactView.setImageViewUri(R.id.status_bar_album_art, Uri.parse(service.coverImagePath));
        }
        if (service.expandedView != null && service.sdkVersion >= 16) {
            service.expandedView.setImageViewResource(R.id.status_bar_play,
                    getPlayer().isPlaying() ? R.drawable.listenbook_pause : R.drawable.listenbook_play);
        }
        if (service.compactView != null) {
            service.compactView.setImageViewResource(R.id.status_bar_play,
                    !getPlayer().isPlaying() ? R.drawable.listenbook_play : pauseIcon);
        }
        if (chapter.getSpeakerName() != null && service.compactView != null) {
            if (service.sdkVersion >= 16 && service.expandedView != null) {
                service.expandedView.setTextViewText(R.id.status_bar_album_name, chapter.getSpeakerName());
            }
            service.compactView.setTextViewText(R.id.status_bar_artist_name, chapter.getSpeakerName());
        }
        if ((chapter.getChapterName() != null || chapter.getBookName() != null) && service.compactView != null) {
            if (service.sdkVersion >= 16 && service.expandedView != null) {
                service.expandedView.setTextViewText(R.id.status_bar_track_name, chapter.getBookName());
                service.expandedView.setTextViewText(R.id.status_bar_music_time, chapter.getChapterName());
            }
            service.compactView.setTextViewText(R.id.status_bar_track_name,
                    chapter.getChapterName() + "-" + chapter.getBookName());
        }
        if (!chapter.isOnline()) {
            service.elapsedText = TimeFormat.format(chapter.getTotalDuration() / 1000L);
        } else {
            service.elapsedText = TimeFormat.format(service.trackDuration / 1000L);
        }
        if (service.compactView != null) {
            service.notification.contentView = service.compactView;
            if (service.expandedView != null && service.sdkVersion >= 16) {
                service.notification.bigContentView = service.expandedView;
            }
            service.updateNotification();
        }
    }

    /**
     * Called before a notification play tap. If a ring paused playback and the user then taps
     * play, the flag becomes false, so the call ending later leaves playback alone.
     */
    static void resetPausedByPhone(PlayerService service) {
        service.pausedByPhone = false;
    }

    /**
     * Builds a fresh ongoing notification whose tap opens the listening screen on the player's
     * current chapter, and puts the service in the foreground with it; the caller attaches the
     * views afterwards.
     */
    final void initNotification() {
        Logger.debug("PlayerService", "PlayerService initNotification");
        // Named, not linked: the service (and with it the application) builds without the screen.
        Intent intent = new Intent().setClassName(this, "com.obletec.bplusc.reader.listeningbook.ListeningBookActivity");
        // Extras are added only when the player has a chapter; otherwise the screen opens with
        // none.
        if (PlayerService.getPlayer().getChapterInfo() != null) {
            intent.putExtra("CONTENT_ID_TAG", PlayerService.getPlayer().getChapterInfo()
                    .getContentId());
            intent.putExtra("CHAPTER_ID_TAG", PlayerService.getPlayer()
                    .getChapterInfo().getChapterId());
            intent.putExtra("CHAPTER_NAME_TAG", PlayerService.getPlayer()
                    .getChapterInfo().getChapterName());
            intent.putExtra("CHAPTER_NUM_TAG", 0); 
            intent.putExtra("BOOKNAME_TAG", PlayerService.getPlayer().getChapterInfo().getBookName());
            intent.putExtra("BIG_LOGO_TAG", PlayerService.getPlayer().getChapterInfo().getBigLogo());
            intent.putExtra("RECENTLYREAD_FLAG", true);
            intent.putExtra("PAGE_ID_TAG", PlayerService.getPlayer().getChapterInfo().getPageId());
            intent.putExtra("BLOCK_ID_TAG", PlayerService.getPlayer().getChapterInfo().getBlockId());
            intent.putExtra("MINIVIEWVIEW_FLAG", true);
        }
        // A string resource id is used only as a fixed request code, so every rebuild addresses
        // the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name,intent,134217728);
        this.notificationManager = ((NotificationManager) getSystemService("notification"));
        this.notification = new Notification(R.drawable.cmcc_mainmenu_mobilereader, this.notificationTitle,System.currentTimeMillis());
        this.notification.flags = 2;
        this.notification.contentIntent = pendingIntent;
        // The same id is used by updateNotification and by the cancel in onDestroy, so all three
        // address one notification.
        startForeground(667667, this.notification);
    }

    /**
     * Null when the application instance is missing; CommandReceiver checks for that before
     * acting.
     */
    static Player getPlayer() {
        if (ListeningBookApplication.getInstance() != null) {
            return ListeningBookApplication.getInstance().getController();
        }
        return null;
    }

    /**
     * Reloads the current chapter and its speaker and author names only when the controller holds
     * a different object.
     */
    final void syncCurrentTrack() {
        if ((ListeningBookApplication.getInstance().getController().getChapterInfo()) != currentTrack){
            currentTrack = ListeningBookApplication.getInstance().getController().getChapterInfo();
            albumName = currentTrack.getSpeakerName();
            artistName = currentTrack.getAuthorName();
        }
     }

    /**
     * Order matters: sync first so currentTrack is current, reset the controller, pick the target
     * id, start from offset 0, play, then close the shade. If the chapter has no previous id, the
     * id from an earlier call is used.
     */
    static void playPrevChapter(PlayerService service) {
        service.syncCurrentTrack();
        ChapterController.getInstance().reset();
        if (service.currentTrack != null && service.currentTrack.getPrevChapterId() != null) {
            service.prevChapterId = service.currentTrack.getPrevChapterId();
        }
        service.chapterIndex = 0;
        service.currentTrack.setOffset(service.chapterIndex);
        ChapterController.getInstance().playChapter(service.currentTrack, service.prevChapterId);
        collapseStatusBar(service.context);
    }

    /**
     * Same sequence as playPrevChapter, using the next chapter id.
     */
    static void playNextChapter(PlayerService service) {
        service.syncCurrentTrack();
        ChapterController.getInstance().reset();
        if (service.currentTrack != null && service.currentTrack.getNextChapterId() != null) {
            service.nextChapterId = service.currentTrack.getNextChapterId();
        }
        service.chapterIndex = 0;
        service.currentTrack.setOffset(service.chapterIndex);
        ChapterController.getInstance().playChapter(service.currentTrack, service.nextChapterId);
        collapseStatusBar(service.context);
    }

    /**
     * Dropping a view makes the next onTrackChangeNotification build it again from its layout with
     * defaults.
     */
    static void clearExpandedView(PlayerService service) {
        service.expandedView = null;
    }

    static void clearCompactView(PlayerService service) {
        service.compactView = null;
    }


    /**
     * Pauses only a running player with a loaded chapter, and records that the pause came from the
     * phone.
     */
    public final void onPhoneRing() {
        Logger.debug("PlayerService", "PLayerService onPhoneRing");
        if ((player != null) && (PlayerService.getPlayer().getChapterInfo() != null) && (player.isPlaying())) {
            player.pause();
            pausedByPhone = true;
        }

    }

    /**
     * Resumes only if onPhoneRing made the pause and the player is not already playing.
     */
    public final void onPhoneIdle() {
        Logger.debug("PlayerService","PLayerService onPhoneIdle");
        if ((player != null) && (PlayerService.getPlayer().getChapterInfo() != null) && (PlayerService.getPlayer().getPlaylist() != null || PlayerService.getPlayer().getChapterInfo() != null)) {
            if ( (pausedByPhone)&&  (!player.isPlaying()) ) {
                player.play();
            }
        }
    }

    /**
     * Posts the current notification object again; initNotification must have run so that both the
     * manager and the notification are set.
     */
    public final void updateNotification() {
        this.notificationManager.notify(667667, this.notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: commands arrive as start intents in onStart and as broadcasts to
        // CommandReceiver.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.info("PlayerService", "Player Service onCreate");
        this.context = this;
        instance = this;
        // ChapterController is initialised before the player is taken. The service works the
        // application's player, so the notification, the sleep clock and calls act on what
        // plays; the clock is published to the application.
        ChapterController.getInstance().init(this.context);
        player = getPlayer();
        // The clock is wired to clockCallback before it is handed to the application, so its ticks
        // reach timerSource from the start.
        clock = new ClockTimer();
        player.addListener(playerCallback);
        clock.setClockListener(clockCallback);
        notifier = (NotificationManager) getSystemService("notification");
        ListeningBookApplication.getInstance().setPlayerState(clock);
        ListeningBookApplication.getInstance().setController(player);
        listeners = ListeningBookApplication.getInstance().getItems();
        timerSource = ListeningBookApplication.getInstance().getTimerCallback();
        // Notification buttons and player broadcasts share one receiver; the play-complete, update
        // and error actions all fall to its refresh branch.
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("action_notifaction_play_com.melderio.client");
        commandFilter.addAction("action_notifaction_next_com.melderio.client");
        commandFilter.addAction("action_notifaction_pre_com.melderio.client");
        commandFilter.addAction("com.melderio.client.listeningbook.palyedcomplete");
        commandFilter.addAction("action_update_playinfo_com.melderio.client");
        commandFilter.addAction("action_notifaction_colapse_com.melderio.client");
        commandFilter.addAction("com.melderio.client.linsteningbook.finishliteningself");
        commandFilter.addAction("com.melderio.client.listeningbook.EXCEPTION");
        registerReceiver( commandReceiver, commandFilter);
    }

    @Override
    public void onDestroy() {
        Logger.info("PlayerService", "Player Service onDestroy");
        // The application's controller field is cleared before release; getPlayer() still
        // returns the application's player, released until something plays again.
        ListeningBookApplication.getInstance().setController(null);
        player.release();
        player = null;
        // Clears the list obtained from getItems.
        listeners.clear();
        unregisterReceiver(commandReceiver);
        // Null when no notification was built during this service's life.
        if (this.notificationManager != null)
            this.notificationManager.cancel(667667);
        this.expandedView = null;
        this.compactView = null;
        pausedByPhone = false;

        // Compared first so that a destroy of an older service does not clear a newer instance.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug("PlayerService", "PlayerService onStart");
        super.onStart(intent, startId);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.info("PlayerService", "Player Service onStart - " + action);

        // Clock and listener actions only reload state, and stop ends the service. Any other
        // action first copies the chapter and playlist from the application's controller when they
        // differ by reference, then plays, skips or goes back.
        if (action.equals("changeclock")) {
            Logger.debug("PlayerService", "ACTION_CHANGE_TIMER");
            this.clockTime = intent.getExtras().getLong("time_clock");
            this.clock.setTime(clockTime);
        } else if (action.equals("startclock")) {
            Logger.debug("PlayerService","ACTION_START_CLOCK");
            this.timerSource = ListeningBookApplication.getInstance()
            .getTimerCallback();
            this.clock.setClockListener(this.clockCallback);
        } else if (action.equals("stop")) {
            Logger.debug("PlayerService","ACTION_STOP");
            // stopSelfResult stops the service only if startId is the latest start request, so a
            // newer start keeps it running.
            stopSelfResult(startId);
        } else if (action.equals("bind_listener")) {
            Logger.debug("PlayerService","ACTION_BIND_LISTENER");
            this.listeners = ListeningBookApplication.getInstance().getItems();
        } else {

            if (player.getChapterInfo() != ListeningBookApplication.getInstance()
                    .getController().getChapterInfo()) {
                player.setChapterInfo(ListeningBookApplication.getInstance()
                        .getController().getChapterInfo());
            }
            if (player.getPlaylist() != ListeningBookApplication.getInstance()
                    .getController().getPlaylist()) {
                player.setPlaylist(ListeningBookApplication.getInstance()
                        .getController().getPlaylist());
            }
            appTrack = ListeningBookApplication.getInstance()
            .getController().getChapterInfo();

            if (action.equals("play")) {
                Logger.debug("PlayerService","ACTION_PLAY");
                this.player.play();
            } else if (action.equals("next")) {
                Logger.debug("PlayerService","ACTION_NEXT");
                this.player.next();
            } else if (action.equals("prev")) {
                Logger.debug("PlayerService","ACTION_PREV");
                this.player.prev();
            }
        }
    }


    /** Runs the sleep clock: passes its ticks to the timer panel and pauses playback at its end. */
    static class ClockListenerImpl implements ClockListener {
        private final PlayerService service;

        ClockListenerImpl(PlayerService service) {
            this.service = service;
        }

        @Override
        public void onTick(long remaining) {
            // Ticks are passed on only when a panel callback is set; without one they are dropped.
            if (service.timerSource != null) {
                service.timerSource.onTick(remaining);
            }
        }

        @Override
        public void onFinish() {
            Logger.debug("PlayerService", "sleep clock finished");
            // Pauses a running player before the panel is told the clock ended.
            if (service.player != null && service.player.isPlaying()) {
                service.player.pause();
            }
            if (service.timerSource != null) {
                service.timerSource.onFinish();
            }
        }
    }

    /** Keeps the notification on the playing chapter and position. */
    static class PlayerListenerImpl implements PlayerListener {
        private final PlayerService service;

        PlayerListenerImpl(PlayerService service) {
            this.service = service;
        }

        @Override
        public void updatePlayInfo(ChapterInfo info) {
            // A null chapter is ignored; any other chapter goes through the full notification
            // update.
            if (info != null) {
                onTrackChangeNotification(service, info);
            }
        }

        @Override
        public void updateProgress(long position, long duration) {
            // Only stored; trackDuration is read when the notification next computes elapsedText.
            service.playPosition = position;
            service.trackDuration = duration;
        }
    }

    /** The notification's buttons and the players' broadcasts. */
    static class CommandReceiver extends BroadcastReceiver {
        private final PlayerService service;

        CommandReceiver(PlayerService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("PlayerService", "CommandReceiver " + action);
            // The player is fetched fresh for each broadcast; when there is none, every action is
            // ignored.
            Player player = getPlayer();
            if (player == null) {
                return;
            }
            if (action.equals("action_notifaction_play_com.melderio.client")) {
                resetPausedByPhone(service);
                player.togglePause();
            } else if (action.equals("action_notifaction_next_com.melderio.client")) {
                playNextChapter(service);
            } else if (action.equals("action_notifaction_pre_com.melderio.client")) {
                playPrevChapter(service);
            } else if (action.equals("action_notifaction_colapse_com.melderio.client")) {
                collapseStatusBar(service.context);
            } else if (action.equals("com.melderio.client.linsteningbook.finishliteningself")) {
                // Stops playback and the service, after which onDestroy releases the player.
                player.stop();
                service.stopSelf();
            } else if (player.getChapterInfo() != null) {
                // played to the end, new play info or a player error: the icons follow the player
                updatePlayInfo(service, player.getChapterInfo());
            }
        }
    }
}
