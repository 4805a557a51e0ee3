/*
 * Formats byte counts as short size text and binds one list row with a name, a size and a check
 * box whose taps go to the caller's listener.
 */
package com.cytezo.shareall.cleanexpert.util;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytezo.shareall.R;

/**
 * Size text and the name, size and check box row of the junk and cache screens.
 */
public class CleanUtil {

    public static String formatShortFileSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }

    public static View bindItemView(View view, ViewGroup parent, String name, long size, boolean checked, View.OnClickListener onCheck) {
        // A recycled row is reused, and a new one is inflated only when none is given.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk, parent, false);
        }
        ((TextView) view.findViewById(R.id.junk_name)).setText(name);
        ((TextView) view.findViewById(R.id.junk_size)).setText(formatShortFileSize(parent.getContext(), size));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.junk_check);
        checkBox.setChecked(checked);
        // Because this is a click listener and not a change listener, the setChecked call above
        // does not fire it while the row is bound.
        checkBox.setOnClickListener(onCheck);
        return view;
    }
}
