/*
 * Keeps one app-wide player that owns a TextToSpeech engine started on first use. play() asks the
 * callback for audio focus, starts the engine if needed and speaks once the engine reports ready.
 * setText speaks again when the text changes during play. pause stops speech but keeps the engine,
 * while stop shuts the engine down so the next play starts a new one. Each speech request gets a
 * new "page" id, and progress is posted to the main thread and passed on only for the latest id.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Reads a reader's page aloud with the platform's speech engine (TextToSpeech). One player for
 * the whole app: the reader hands it the text of the page on screen, the book's name and cover,
 * and starts, pauses or stops it; speech events go to the TtsCallback.
 */
public class TtsPlayerManager {

    private static TtsPlayerManager instance;

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextToSpeech engine;

    private boolean engineReady;

    /**
     * Set when play() creates the engine, so onInit starts speaking by itself; stop clears it.
     */
    private boolean playWhenReady;

    private boolean playing;

    private String text = "";

    private String bookName;

    private String cover;

    private TtsCallback callback;

    /**
     * Counts speech requests; the newest id is "page" followed by this value.
     */
    private int utterance;

    private TtsPlayerManager(Context context) {
        // The application context keeps this long-lived singleton from holding on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TtsPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new TtsPlayerManager(context);
        }
        return instance;
    }

    /** Receives the speech events; null for none. */
    public final void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /** The text to read; while reading, a new text is read from its start. */
    public final void setText(String text) {
        String next = text == null ? "" : text;
        // Unchanged text does not restart speech, so setting the same page again while it is being
        // read lets the reading go on.
        boolean changed = !next.equals(this.text);
        this.text = next;
        if (changed && playing && engineReady) {
            speak();
        }
    }

    /** The address of the book's cover, shown while reading. */
    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /** Reads the text from its start (the engine is started on first use). */
    public final void play() {
        // A callback that refuses focus ends play() before playing is set. With no callback, play
        // goes ahead.
        if (callback != null && !callback.requestAudioFocus()) {
            return;
        }
        playing = true;
        if (engine == null) {
            playWhenReady = true;
            engine = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // A successful start is ignored when no engine is left, as after stop() drops
                    // it.
                    if (engine == null && status == TextToSpeech.SUCCESS) {
                        return;
                    }
                    // On failure, playing is cleared before onError is reported.
                    engineReady = status == TextToSpeech.SUCCESS;
                    if (!engineReady) {
                        playing = false;
                        if (callback != null) {
                            callback.onError();
                        }
                        return;
                    }
                    engine.setLanguage(Locale.CHINESE);
                    engine.setOnUtteranceProgressListener(new Progress());
                    // Speaking starts only if nothing paused or stopped playback while the engine
                    // was starting.
                    if (playWhenReady && playing) {
                        speak();
                    }
                }
            });
        } else if (engineReady) {
            speak();
        }
    }

    /** Stops reading; play() starts the text again. */
    public final void pause() {
        playing = false;
        if (engine != null && engineReady) {
            engine.stop();
        }
    }

    /** Stops reading and lets the engine go. */
    public final void stop() {
        playing = false;
        playWhenReady = false;
        if (engine != null) {
            engine.stop();
            engine.shutdown();
            engine = null;
            engineReady = false;
        }
    }

    private void speak() {
        Bundle params = new Bundle();
        // QUEUE_FLUSH drops anything still queued, so every call reads the text from its start.
        // The ids run "page1", "page2" and so on.
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, params, "page" + (++utterance));
    }

    /** Hands the engine's progress to the callback on the main thread. */
    private final class Progress extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
            post(0, utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            post(1, utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            post(2, utteranceId);
        }

        private void post(final int event, final String utteranceId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Events of an earlier text are of no interest once a newer one is read.
                    if (callback == null || !("page" + utterance).equals(utteranceId)) {
                        return;
                    }
                    // Event 0 is the start, 1 is done and 2 is an error, as posted above; done and
                    // error both clear playing.
                    if (event == 0) {
                        callback.onPrepared();
                    } else if (event == 1) {
                        playing = false;
                        callback.onCompleted();
                    } else {
                        playing = false;
                        callback.onError();
                    }
                }
            });
        }
    }
}
