/*
 * Holds per-theme tables that are all indexed by the same theme number. Every array must therefore
 * keep six entries in the same order, and adding a theme means extending each of them. The plain
 * and gallery background arrays list the same drawables, so the choice of style changes nothing
 * until the two differ.
 */
package com.obletec.bplusc.reader.book;

import com.melderio.client.R;

/**
 * The reading themes, by index: 0 white, 1 green, 2 sheepskin, 3 pink, 4 dark, 5 night.
 */
final class ThemeColors {

    /**
     * The class cannot be instantiated; only its static tables are used.
     */
    private ThemeColors() {
    }

    /** Page backgrounds of the plain style. */
    static final Integer[] diffuseBackgrounds = {
        R.drawable.reader_text_bg_white, R.drawable.reader_text_bg_green, R.drawable.reader_text_bg_sheepskin,
        R.drawable.reader_text_bg_pink, R.drawable.reader_text_bg_dark, R.drawable.reader_text_bg_night
    };

    /** Page backgrounds of the gallery style. */
    static final Integer[] galleryBackgrounds = {
        R.drawable.reader_text_bg_white, R.drawable.reader_text_bg_green, R.drawable.reader_text_bg_sheepskin,
        R.drawable.reader_text_bg_pink, R.drawable.reader_text_bg_dark, R.drawable.reader_text_bg_night
    };

    /**
     * Page colour, also the tint of the flip's turned-over page: -2368549 the paper tint,
     * -15658735 the night tint.
     */
    static final int[] flipTypes = { -2368549, 0xFFCCE8CF, 0xFFE8D9B5, 0xFFF5DDE0, 0xFF3A3A3A, -15658735 };

    /**
     * Text colour for each theme: dark text on the four light themes and lighter text on the dark
     * and night themes.
     */
    static final Integer[] textColors = {
        0xFF1E1E1E, 0xFF203020, 0xFF3B2A14, 0xFF3A1E24, 0xFFB8B8B8, 0xFF7A8A99
    };

    /** Colour of the shadow under a turning page. */
    static final int[] shadowColors = { 0x66000000, 0x66000000, 0x66000000, 0x66000000, 0x88000000, 0xAA000000 };
}
