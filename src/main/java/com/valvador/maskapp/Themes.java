package com.valvador.maskapp;

/**
 * The theme images offered in ThemeActivity's pager. The "selected" preference is an index into
 * images.
 */
public class Themes {
    public static final Integer[] images = {
            R.drawable.theme_1,
            R.drawable.theme_2,
            R.drawable.theme_3,
            R.drawable.theme_4,
            R.drawable.theme_5
    };
}
