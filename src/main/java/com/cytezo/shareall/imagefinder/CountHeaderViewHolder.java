/*
 * Holds a duplicate group's header row: a title set by render and two icons. CountSectionAdapter
 * sets their listeners, one to drop the group from the list and one to delete its marked files.
 */
package com.cytezo.shareall.imagefinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;

public class CountHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    ImageView close_current_section;
    ImageView delete_current_section;

    public CountHeaderViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.text);
        close_current_section = (ImageView) itemView.findViewById(R.id.close_current_section);
        delete_current_section = (ImageView) itemView.findViewById(R.id.del_current_section);

    }

    public void render(String text) {
        textView.setText(text);
    }
}
