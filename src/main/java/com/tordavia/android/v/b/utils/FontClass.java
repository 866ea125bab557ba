package com.tordavia.android.v.b.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the app font on every TextView (EditText and Button included) under a view. Callers that
 * show icons set the icon font after this call.
 */
public class FontClass {

    private static final String FONT_FILE = "fontawesome-webfont.ttf";
    private static Typeface typeface;

    public static void overrideFonts(Context context, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                overrideFonts(context, vg.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            Typeface tf = getTypeface(context);
            if (tf != null) {
                ((TextView) v).setTypeface(tf);
            }
        }
    }

    private static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_FILE);
            } catch (RuntimeException e) {
                // The asset is missing: the views keep the default font.
                Log.e("logger - FontClass", "Cannot load font " + FONT_FILE + ": " + e.toString());
            }
        }
        return typeface;
    }
}
