package com.cytezo.shareall.imagefinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cytezo.shareall.R;

/**
 * Footer row of one duplicate group, inflated from the header layout. CountSectionAdapter shows no
 * footers.
 */
public class CountFooterViewHolder extends RecyclerView.ViewHolder {
    TextView textView;

    public CountFooterViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.text);
    }

    public void render(String text) {
        textView.setText(text);
    }
}
