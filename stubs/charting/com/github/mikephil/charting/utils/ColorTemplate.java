// Stand-in for the chart library com.github.mikephil.charting (not served by any registry here): only the members the app calls.
package com.github.mikephil.charting.utils;

/** Ready-made colour palettes, five opaque colours each. */
public class ColorTemplate {

    public static final int[] PASTEL_COLORS = {
            0xFFA8D5BA, 0xFFF6C6A8, 0xFFB5C7E8, 0xFFF2E2A0, 0xFFD9B8E0
    };
    public static final int[] JOYFUL_COLORS = {
            0xFFE8505B, 0xFFF9A03F, 0xFFF6D743, 0xFF4CB944, 0xFF2E86DE
    };
    public static final int[] COLORFUL_COLORS = {
            0xFFC0392B, 0xFFF39C12, 0xFF27AE60, 0xFF2980B9, 0xFF8E44AD
    };
    public static final int[] LIBERTY_COLORS = {
            0xFFCFE8E4, 0xFF9CCFC7, 0xFF6FB3AA, 0xFF4A8F87, 0xFF2F6B64
    };
    public static final int[] VORDIPLOM_COLORS = {
            0xFFBDE0A8, 0xFFFFE9A8, 0xFFFFC9A0, 0xFFA9D6F0, 0xFFF5A8B8
    };

    private ColorTemplate() {
    }

    /** The light holo blue, #33B5E5. */
    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
