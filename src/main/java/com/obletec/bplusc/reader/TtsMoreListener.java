package com.obletec.bplusc.reader;

/**
 * What the speech panel (TTSMoreView) asks of its reader: play or pause, a voice, the voice
 * source, the speed.
 */
public interface TtsMoreListener {

    /**
     * A control of the panel: TTSPLAYBUTTON, TTSMOREBUTTON, VOICE_FEMALE, VOICE_MALE, TTS_LOCAL,
     * TTS_ONLINE.
     */
    void onTtsAction(ReaderButtonType type);

    /** The speed bar moved (0 to 100). */
    void onSpeedChanged(int speed);
}
