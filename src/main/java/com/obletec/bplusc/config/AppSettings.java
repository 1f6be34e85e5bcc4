/*
 * Holds every setting in one static map guarded by its own lock, filled from the SharedPreferences
 * file by init and refresh. Typed getters read the map and fall back to their default when the key
 * is absent or holds another type. Setters only put into the map, so nothing reaches the file
 * until save() runs. The key strings are the file's keys, so renaming one orphans saved values.
 * Among the methods that change values, only reset() calls save() itself.
 */
package com.obletec.bplusc.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, kept in one SharedPreferences file. Setters change the values in memory;
 * save() writes them, refresh() reads the file again and drops unsaved changes. Getters give the
 * default before init(Context) has run.
 */
public final class AppSettings {

    /**
     * Name of the SharedPreferences file; changing it starts from an empty file and every getter
     * gives its default.
     */
    private static final String PREFS = "reader_settings";

    public static final String DEFAULT_SKIN = "default";

    /**
     * Null until init runs; while null, refresh() leaves the map empty and save() does nothing.
     */
    private static SharedPreferences prefs;

    /**
     * In-memory copy of the file; every read and write of it locks on the map itself, and a null
     * value marks a key that save() removes.
     */
    private static final Map<String, Object> values = new HashMap<String, Object>();

    private AppSettings() {
    }

    // ------------------------------------------------------------------ storage

    private static Context appContext;

    /** Opens the settings file; later calls from the same application keep the values in memory. */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Keys on the application context so every Activity of one app shares a single file
        // handle; a context whose getApplicationContext is null is used as it is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Same application and already open: return without refresh(), so unsaved changes in the
        // map survive repeated init calls, such as apply(activity) on every screen.
        if (prefs != null && app == appContext) {
            return;
        }
        appContext = app;
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Loads the file so getters stop returning plain defaults.
        refresh();
    }

    /** Reads the file again; changes not saved are dropped. */
    public static void refresh() {
        synchronized (values) {
            // Clears first so keys removed from the file do not linger; with no file open the map
            // ends empty and all getters give defaults.
            values.clear();
            if (prefs != null) {
                values.putAll(prefs.getAll());
            }
        }
    }

    /** Writes every value to the settings file. */
    public static void save() {
        if (prefs == null) {
            // Before init nothing can be written; changes stay only in memory.
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        synchronized (values) {
            // Every entry is written, not only changed ones, so one save() stores all pending
            // setters at once.
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object v = e.getValue();
                // Null marks a cleared key, as after reset() or clearSession(); removing it lets
                // the getter's default apply after the next refresh().
                if (v == null) {
                    editor.remove(e.getKey());
                } else if (v instanceof Integer) {
                    editor.putInt(e.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    editor.putLong(e.getKey(), (Long) v);
                } else if (v instanceof Float) {
                    editor.putFloat(e.getKey(), (Float) v);
                } else if (v instanceof Boolean) {
                    editor.putBoolean(e.getKey(), (Boolean) v);
                } else {
                    // Any other type, such as a String or a Double, is written as its text, so
                    // after refresh() it comes back as a String and only getString reads it.
                    editor.putString(e.getKey(), v.toString());
                }
            }
        }
        // commit writes synchronously on the calling thread, outside the map lock, so other
        // threads can read settings while the disk write runs.
        editor.commit();
    }

    /** Applies the screen settings (brightness unless it follows the system) to a screen. */
    public static void apply(Activity activity) {
        init(activity);
        // Only touches the window when the app owns brightness and a level was set; otherwise the
        // window keeps the value it had.
        if (!isAutoBrightness() && getBrightness() > 0) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Clamps to 255, then scales to the window's 0..1 range: brightness 128 gives 128/255,
            // about 0.50, and 400 gives 1.0.
            lp.screenBrightness = Math.min(255, getBrightness()) / 255f;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Every map access goes through get or put so it takes the map lock.
     */
    private static Object get(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    private static void put(String key, Object value) {
        synchronized (values) {
            // A null value stays in the map as a present key, so save() can tell it to remove that
            // key.
            values.put(key, value);
        }
    }

    private static int getInt(String key, int def) {
        Object v = get(key);
        // Any Number is accepted and narrowed: a Float 2.7 stored under the key reads as 2; a
        // String or Boolean gives def.
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    private static float getFloat(String key, float def) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).floatValue() : def;
    }

    private static boolean getBoolean(String key, boolean def) {
        Object v = get(key);
        // Only a real Boolean counts; a stored String "true" gives the default.
        return v instanceof Boolean ? (Boolean) v : def;
    }

    private static String getString(String key, String def) {
        Object v = get(key);
        // Any non-null value is returned as text, so a stored Integer 5 reads as "5".
        return v == null ? def : v.toString();
    }

    // ------------------------------------------------------------------ skin and theme

    /** Package of the skin in use, or "default". */
    public static String getSkinName() {
        return getString("skin_name", DEFAULT_SKIN);
    }

    public static void setSkinName(String skinName) {
        // Null is stored as null: getSkinName then gives "default" and save() removes the key.
        put("skin_name", skinName);
    }

    /**
     * Separate from skin_mode; setting one does not change the other.
     */
    public static boolean isNightMode() {
        return getBoolean("night_mode", false);
    }

    public static void setNightMode(boolean nightMode) {
        put("night_mode", nightMode);
    }

    /** Skin mode of the loaded skin: 0 day, 1 night. */
    public static int getSkinMode() {
        return getInt("skin_mode", 0);
    }

    public static void setSkinMode(int mode) {
        put("skin_mode", mode);
    }

    public static int getNightSkinTipState() {
        return getInt("night_skin_tip_state", 0);
    }

    public static int getThemeIndex() {
        return getInt("theme_index", 0);
    }

    public static void setThemeIndex(int index) {
        put("theme_index", index);
    }

    public static int getStyleMode() {
        return getInt("style_mode", 0);
    }

    // ------------------------------------------------------------------ reading display

    public static String getFontName() {
        return getString("font_name", "");
    }

    public static void setFontName(String fontName) {
        put("font_name", fontName);
    }

    public static void resetFont() {
        // Writes the same "" that getFontName gives when unset, so a reset font and a never-set
        // font read alike.
        put("font_name", "");
    }

    public static int getFontSize() {
        return getInt("font_size", 0);
    }

    public static void setFontSize(int fontSize) {
        put("font_size", fontSize);
    }

    public static int getFontLevel() {
        return getInt("font_level", 2);
    }

    public static void setFontLevel(int fontLevel) {
        put("font_level", fontLevel);
    }

    public static float getLineSpacing() {
        return getFloat("line_spacing", 1.25f);
    }

    public static void setLineSpacing(float lineSpacing) {
        put("line_spacing", lineSpacing);
    }

    public static void setParagraphSpacing(int spacing) {
        put("paragraph_spacing", spacing);
    }

    public static int getDisplayMode() {
        return getInt("display_mode", 0);
    }

    public static void setDisplayMode(int mode) {
        put("display_mode", mode);
    }

    public static int getPageTurnMode() {
        return getInt("page_turn_mode", 0);
    }

    public static void setPageTurnMode(int mode) {
        put("page_turn_mode", mode);
    }

    public static void resetReadingBackground() {
        // Writes theme_index, the key getThemeIndex reads, back to 0.
        put("theme_index", 0);
    }

    public static void resetReadingTextColor() {
        // Writes style_mode, the key getStyleMode reads, back to 0.
        put("style_mode", 0);
    }

    public static void setShowReadingProgress(boolean show) {
        put("show_reading_progress", show);
    }

    public static void setShowReadingTime(boolean show) {
        put("show_reading_time", show);
    }

    public static boolean isVolumeKeyPaging() {
        return getBoolean("volume_key_paging", false);
    }

    public static void setVolumeKeyPaging(boolean enabled) {
        put("volume_key_paging", enabled);
    }

    /**
     * One key per path, "zoom_" + path: path book.pdf gives zoom_book.pdf, so each file keeps its
     * own scale, and a null path uses zoom_null.
     */
    public static float getZoomScale(String path) {
        return getFloat("zoom_" + path, 1.0f);
    }

    public static void setZoomScale(String path, float scale) {
        put("zoom_" + path, scale);
    }

    public static int getCurrentPage() {
        return getInt("current_page", 0);
    }

    /** The page (0-based) the PDF reader shows. */
    public static void setCurrentPage(int page) {
        put("current_page", page);
    }

    // ------------------------------------------------------------------ screen

    public static int getBrightness() {
        // Raw level, 0 when unset; apply() and getBrightnessLevel treat 0 or less as no level set.
        return getInt("brightness", 0);
    }

    public static void setBrightness(int brightness) {
        put("brightness", brightness);
    }

    /** Brightness as a window fraction (0..1); -1 follows the system. */
    public static float getBrightnessLevel() {
        // -1 when the system rules or no level is set; otherwise the same clamp as apply: 255
        // gives 1.0, 64 gives about 0.25.
        return isAutoBrightness() || getBrightness() <= 0 ? -1f : Math.min(255, getBrightness()) / 255f;
    }

    /** 1 when brightness follows the system, 0 when the app sets it. */
    public static int getBrightnessMode() {
        return isAutoBrightness() ? 1 : 0;
    }

    /**
     * Fixed at 128 and not tied to the brightness key; getBrightness still returns 0 when unset.
     */
    public static int getDefaultBrightness() {
        return 128;
    }

    /**
     * Defaults to true, so a fresh install follows the system brightness until this is cleared.
     */
    public static boolean isAutoBrightness() {
        return getBoolean("auto_brightness", true);
    }

    public static void setAutoBrightness(boolean auto) {
        put("auto_brightness", auto);
    }

    public static int getScreenOffTimeout() {
        return getInt("screen_off_timeout", 60000);
    }

    public static void setScreenOffTimeout(int timeout) {
        put("screen_off_timeout", timeout);
    }

    public static int getScreenMode() {
        return getInt("screen_mode", 0);
    }

    public static void setScreenMode(int mode) {
        put("screen_mode", mode);
    }

    public static int getStatusBarHeight() {
        return getInt("status_bar_height", 0);
    }

    public static void setStatusBarHeight(int height) {
        put("status_bar_height", height);
    }

    public static int getOrientation() {
        return getInt("orientation", 0);
    }

    /**
     * Stored under orientation, the key getOrientation reads.
     */
    public static void setReaderOrientation(int orientation) {
        put("orientation", orientation);
    }

    /**
     * Separate key from orientation; setReaderOrientation does not change it.
     */
    public static boolean isLandscape() {
        return getBoolean("landscape", false);
    }

    public static void setLandscape(boolean landscape) {
        put("landscape", landscape);
    }

    public static void setFullScreen(boolean fullScreen) {
        put("full_screen", fullScreen);
    }

    /** Id of the process that saved the settings last; -99 before any. */
    public static int getProcessId() {
        return getInt("process_id", -99);
    }

    // ------------------------------------------------------------------ reader state

    public static int getReadMode() {
        return getInt("read_mode", 0);
    }

    public static void setReadMode(int mode) {
        put("read_mode", mode);
    }

    public static int getReadStatus() {
        return getInt("read_status", 0);
    }

    public static boolean isPendingSync() {
        return getBoolean("pending_sync", false);
    }

    public static void setPendingSync(boolean pending) {
        put("pending_sync", pending);
    }

    public static void setLastNavIndex(int index) {
        put("last_nav_index", index);
    }

    public static void setFirstInReader(boolean first) {
        put("first_in_reader", first);
    }

    /** Comic auto-play interval text; null when never set. */
    public static String getAutoPlay() {
        // Null default, unlike most string getters here, so callers can tell never set apart from
        // an empty string.
        return getString("auto_play", null);
    }

    public static void setAutoPlay(String speed) {
        put("auto_play", speed);
    }

    public static void setCurrentContentId(String contentId) {
        put("current_content_id", contentId);
    }

    public static void setCurrentBookType(String bookType) {
        put("current_book_type", bookType);
    }

    // ------------------------------------------------------------------ listening and speech

    public static boolean isAutoPlayNext() {
        return getBoolean("auto_play_next", true);
    }

    public static void setAutoPlayNext(boolean autoPlayNext) {
        put("auto_play_next", autoPlayNext);
    }

    public static int getContinueStatus() {
        return getInt("continue_status", 0);
    }

    public static void setContinueStatus(int status) {
        put("continue_status", status);
    }

    public static void resetPlaybackSettings() {
        // Restores the defaults of isAutoPlayNext (true) and getContinueStatus (0) by writing them
        // as values, so save() stores them instead of removing the keys.
        put("auto_play_next", true);
        put("continue_status", 0);
    }

    public static void setPlaybackOption(String option) {
        put("playback_option", option);
    }

    public static void setSleepTimerEnabled(boolean enabled) {
        put("sleep_timer", enabled);
    }

    public static void setPlayMode(int mode) {
        put("play_mode", mode);
    }

    /** Audio code rate (kbit/s) for downloads and streaming. */
    public static int getVoiceCodeRate() {
        return getInt("voice_code_rate", 32);
    }

    public static void setVoiceCodeRate(int rate) {
        put("voice_code_rate", rate);
    }

    public static int getTtsVoice() {
        return getInt("tts_voice", 0);
    }

    public static void setTtsVoice(int voice) {
        put("tts_voice", voice);
    }

    public static void setTtsOnlineVoice(boolean online) {
        put("tts_online_voice", online);
    }

    public static int getTtsSpeed() {
        return getInt("tts_speed", 50);
    }

    public static void setTtsSpeed(int speed) {
        put("tts_speed", speed);
    }

    public static boolean isTtsDataReady() {
        return getBoolean("tts_data_ready", false);
    }

    public static boolean isListeningEnabled() {
        return getBoolean("listening_enabled", false);
    }

    public static void enableListening() {
        put("listening_enabled", true);
    }

    public static boolean isRecentPlayPromptEnabled() {
        return getBoolean("recent_play_prompt", true);
    }

    public static void setRecentPlayPromptEnabled(boolean enabled) {
        put("recent_play_prompt", enabled);
    }

    // ------------------------------------------------------------------ downloads and storage

    /** "sdcard" or "phone". */
    public static String getStoreLocation() {
        return getString("store_location", "sdcard");
    }

    public static void setStoreLocation(String location) {
        put("store_location", location);
    }

    public static boolean isWlanFirst() {
        return getBoolean("wlan_first", false);
    }

    public static void setWlanFirst(boolean wlanFirst) {
        put("wlan_first", wlanFirst);
    }

    /** Downloads go on after the app is left. */
    public static boolean isOfflineDownload() {
        return getBoolean("offline_download", true);
    }

    public static void setOfflineDownload(boolean enabled) {
        put("offline_download", enabled);
    }

    public static void setOfflineDownloadPrompt(boolean prompt) {
        put("offline_download_prompt", prompt);
    }

    /** The "download on a mobile network?" prompt was turned off. */
    public static boolean isDownloadPromptSuppressed() {
        return getBoolean("download_prompt_suppressed", false);
    }

    public static void setNotPrompt(boolean notPrompt) {
        // Writes download_prompt_suppressed, the key isDownloadPromptSuppressed reads.
        put("download_prompt_suppressed", notPrompt);
    }

    public static boolean isUmsMode() {
        return getBoolean("ums_mode", false);
    }

    public static boolean isOfflineMode() {
        return getBoolean("offline_mode", false);
    }

    public static boolean isOnlineOnly() {
        return getBoolean("online_only", false);
    }

    public static int getSortOrder() {
        return getInt("sort_order", 0);
    }

    /** Order of the local shelf: 1 by name, anything else by time. */
    public static void setSortOrder(int order) {
        put("sort_order", order);
    }

    // ------------------------------------------------------------------ app state

    public static boolean isMemoryResident() {
        return getBoolean("memory_resident", false);
    }

    public static void setMemoryResident(boolean resident) {
        put("memory_resident", resident);
    }

    public static boolean hasNewPlugin() {
        return getBoolean("new_plugin", false);
    }

    public static int getSettingOpenCount() {
        return getInt("setting_open_count", 0);
    }

    public static void setSettingOpenCount(int count) {
        put("setting_open_count", count);
    }

    /** Index of the chosen server version (a row of table versiondata); -1 when none was chosen. */
    public static int getVersionType() {
        return getInt("version_type", -1);
    }

    public static void setVersionType(int type) {
        put("version_type", type);
    }

    public static String getUpdateNote() {
        return getString("update_note", "");
    }

    public static void setUpdateNote(String note) {
        put("update_note", note);
    }

    public static String getUpdateUrl() {
        return getString("update_url", null);
    }

    public static void setUpdateUrl(String url) {
        put("update_url", url);
    }

    /**
     * The count is kept as text; the default is the string "0", not a number.
     */
    public static String getUpgradeCount() {
        return getString("upgrade_count", "0");
    }

    public static void setUpgradeCount(String count) {
        put("upgrade_count", count);
    }

    /**
     * No setter here; page_id is written only by reset(), as null.
     */
    public static String getPageId() {
        return getString("page_id", null);
    }

    public static String getCatId() {
        return getString("cat_id", null);
    }

    public static void setCatId(String catId) {
        put("cat_id", catId);
    }

    public static String getCpId() {
        return getString("cp_id", null);
    }

    public static void setCpId(String cpId) {
        put("cp_id", cpId);
    }

    /** Forgets the shop browsing state (catalog, provider, page) and saves. */
    public static void reset() {
        // Nulls mean removal, so after save() the three getters fall back to null. This writes the
        // whole map to the file at once, other unsaved changes included.
        put("cat_id", null);
        put("cp_id", null);
        put("page_id", null);
        save();
    }

    public static String getChannelId() {
        return getString("channel_id", null);
    }

    public static void setChannelId(String channelId) {
        put("channel_id", channelId);
    }

    /** Tag of the channel shown last; "" when none. */
    public static String getLastChannel() {
        return getString("last_channel", "");
    }

    public static String getLastNotice() {
        return getString("last_notice", null);
    }

    public static void setLastNotice(String notice) {
        put("last_notice", notice);
    }

    public static boolean isShortcutCreated() {
        return getBoolean("shortcut_created", false);
    }

    /**
     * One-way: nothing here sets it back to false.
     */
    public static void setShortcutCreated() {
        put("shortcut_created", true);
    }

    public static boolean isWifiCheckEnabled() {
        return getBoolean("wifi_check", true);
    }

    public static void setPendingRestart(boolean pending) {
        put("pending_restart", pending);
    }

    public static void setExited(boolean exited) {
        put("exited", exited);
    }

    public static void setUserLogEnabled(boolean enabled) {
        put("user_log", enabled);
    }

    public static void setShelfVisible(boolean visible) {
        put("shelf_visible", visible);
    }

    /** Forgets the signed-in session: account, third-party sign-in data and bindings. */
    public static void clearSession() {
        // Does not save; the nulls reach the file as removals only with the next save().
        // sina_weibo_bound is set to false rather than removed.
        put("third_part_login_data", null);
        put("sina_weibo_bound", false);
        put("current_content_id", null);
    }

    public static String getLastAccount() {
        return getString("last_account", null);
    }

    public static boolean isBindRemindDisabled() {
        return getBoolean("bind_remind_disabled", false);
    }

    public static void setBindRemindDisabled(boolean disabled) {
        put("bind_remind_disabled", disabled);
    }

    public static void setSinaWeiboBound(boolean bound) {
        put("sina_weibo_bound", bound);
    }

    /**
     * Stored as the given text; clearSession() sets it to null, which save() removes.
     */
    public static void setThirdPartLoginData(String data) {
        put("third_part_login_data", data);
    }
}
