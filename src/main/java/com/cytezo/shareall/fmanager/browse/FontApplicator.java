/*
 * Walks a view tree depth-first and gives every TextView the one typeface loaded when the
 * applicator was made.
 */
package com.cytezo.shareall.fmanager.browse;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a font from the app's assets on every TextView of a view tree.
 */
public class FontApplicator {

    private final Typeface typeface;

    public FontApplicator(Context context, String assetFont) {
        // Loaded once and shared by every view this applicator touches.
        typeface = Typeface.createFromAsset(context.getAssets(), assetFont);
    }

    public FontApplicator applyFont(View root) {
        // Subclasses such as Button and EditText match here too.
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFont(group.getChildAt(i));
        }
        // Returns itself so several roots can be handled in one chained call.
        return this;
    }
}
