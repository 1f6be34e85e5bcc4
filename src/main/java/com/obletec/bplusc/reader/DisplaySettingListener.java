package com.obletec.bplusc.reader;

/**
 * What the display settings panel (ReaderDisplaySettingView) asks of its reader.
 */
public interface DisplaySettingListener {

    /**
     * A choice of the panel: font size (FONTDECREASE, FONTINCREASE), brightness (LIGHTDOWN,
     * LIGHTUP), line spacing (FORMAT...), page turn (FLIP...), theme (THEME...), font
     * (FONTSYSTEM, FONTSONGDYNASTY, FONTPRINTED) or more fonts (FONTGROUP).
     */
    void onDisplaySetting(ReaderButtonType type);
}
