/*
 * Header view for a junk-clean list that inflates its own layout and exposes the size and progress
 * text views for callers to fill. updateProgress moves the bar forward by a step, and endProgress
 * stops the last step and runs the bar to 100.
 */
package com.cytezo.shareall.cleanexpert.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.cleanexpert.util.ProgressBarAnimation;

public class ListHeaderView extends RelativeLayout {
    private Context mContext;
    public TextView mSize,mProgress;
    private ProgressBarAnimation anim;
    private ProgressBar pb_loading;

    public ListHeaderView(Context context, ViewGroup listView) {
        super(context);
        this.mContext = context;

        // Passing listView as parent with attachToRoot false gives the layout params that parent
        // expects, while addView attaches the view here; the findViewById calls below find the
        // children only because addView has already run.
        View view = LayoutInflater.from(mContext).inflate(R.layout.junkclean_list_header_view, listView, false);
        addView(view);

        mSize = (TextView) findViewById(R.id.total_size);
        mProgress = (TextView) findViewById(R.id.progress_msg);
        pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
    }

    public void updateProgress(int progress){
        // Each call animates from the bar's current progress to that value plus the step over 5 s;
        // for example, at 40 with a step of 20 it runs from 40 to 60. The animation is kept in
        // anim so that endProgress can cancel it.
        anim = new ProgressBarAnimation(pb_loading, pb_loading.getProgress(), pb_loading.getProgress()+progress);
        anim.setDuration(5000);
        pb_loading.startAnimation(anim);
    }

    public void endProgress() {
        if (this.anim != null) {
            this.anim.cancel();
        }
        // This local shadows the field, so the 500 ms finishing animation is not stored, and a
        // later endProgress cancels only the last updateProgress animation.
        ProgressBarAnimation anim = new ProgressBarAnimation(pb_loading, pb_loading.getProgress(), 100);
        anim.setDuration(500);
        pb_loading.startAnimation(anim);
    }
}
