/*
 * Loads the app font from assets and walks a view tree recursively, setting the font on each
 * TextView it meets, whether the tree is a whole window or a single list row.
 */
package com.melsatra.smartkheti.starter.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Puts the app's font on every TextView (buttons and edit texts too) of a screen or list row. */
public class SetFonts {

    public static void setFontToActivity(Activity activity) {
        // The decor view is the window's root, so views outside the content layout are reached
        // too.
        setFont(getFont(activity), activity.getWindow().getDecorView());
    }

    public static void setFontToAdapter(Context context, View view) {
        setFont(getFont(context), view);
    }

    private static Typeface getFont(Context context) {
        // A new Typeface is created from the asset file on every call, once per setFont pass over
        // a tree.
        return Typeface.createFromAsset(context.getAssets(), "font/helvetkanewproltd.ttf");
    }

    private static void setFont(Typeface face, View view) {
        // Views that are neither a TextView nor a ViewGroup, such as an ImageView, are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(face);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFont(face, group.getChildAt(i));
            }
        }
    }
}
