/*
 * Each value is set as the tag of its button in SettingsPopup, and a click names its item through
 * that tag.
 */
package com.obletec.bplusc.reader.paper;

/**
 * The buttons of the newspaper reader's settings bar.
 */
public enum SettingItem {
	FONT_DECREASE, FONT_INCREASE, LIGHT_DOWN, LIGHT_UP
}
