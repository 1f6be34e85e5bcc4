/*
 * TtsPlayerManager calls onPrepared, onCompleted and onError, and it asks requestAudioFocus at
 * each play() before anything is spoken.
 */
package com.obletec.bplusc.reader;

/**
 * What the speech player (TtsPlayerManager) reports to the reader reading aloud.
 */
public interface TtsCallback {

    /** The text is ready and speech starts. */
    void onPrepared();

    /** Speech waits for data (the online voice). */
    void onBufferStart();

    void onBufferEnd();

    /** The text given was spoken to its end. */
    void onCompleted();

    /**
     * Playback is already marked stopped when this call arrives.
     */
    void onError();

    /** Asks for the audio output before speaking; false when another player keeps it. */
    boolean requestAudioFocus();
}
