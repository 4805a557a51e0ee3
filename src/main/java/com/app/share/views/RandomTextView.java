/*
 * Keeps a list of distinct keywords, and on show rebuilds one TextView per keyword with random
 * left and top margins inside the frame. Each view's click reports its own keyword to whatever
 * listener is set at that moment.
 */
package com.app.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

/**
 * The names found by a search, each placed at a random spot; a tap on one reports its keyword.
 */
public class RandomTextView extends FrameLayout {

    private final Vector<String> mKeyWords = new Vector<>();
    private final Random mRandom = new Random();
    private OnKeyWordClickListener mListener;

    public RandomTextView(Context context) {
        super(context);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The live Vector is returned, so changes made through it appear the next time show runs.
     */
    public Vector<String> getKeyWords() {
        return mKeyWords;
    }

    public void addKeyWord(String keyWord) {
        // A keyword added twice still gets only one view.
        if (!mKeyWords.contains(keyWord)) {
            mKeyWords.add(keyWord);
        }
    }

    public void setOnKeyWordClickListener(OnKeyWordClickListener listener) {
        mListener = listener;
    }

    /**
     * Lays the current keywords out again.
     */
    public void show() {
        // Old views are removed first, so calling show again moves every keyword to a new spot
        // instead of adding copies.
        removeAllViews();
        for (final String keyWord : mKeyWords) {
            TextView textView = new TextView(getContext());
            textView.setText(keyWord);
            textView.setTextSize(16);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read on each tap, so one set after show still receives
                    // clicks.
                    if (mListener != null) {
                        mListener.onKeyWordClick(keyWord);
                    }
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins stay below two thirds of the size; a 300-pixel-wide view gives 0 to 199.
            // Before layout the width is 0, and max gives nextInt a bound of 1, which it needs
            // since it rejects 0, so every margin is 0.
            params.leftMargin = mRandom.nextInt(Math.max(1, getWidth() * 2 / 3));
            params.topMargin = mRandom.nextInt(Math.max(1, getHeight() * 2 / 3));
            addView(textView, params);
        }
    }

    public interface OnKeyWordClickListener {
        void onKeyWordClick(String keyWord);
    }
}
