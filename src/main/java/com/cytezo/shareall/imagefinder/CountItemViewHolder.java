/*
 * Holds one thumbnail cell of a duplicate group, with its image, size label and checkbox, which
 * CountSectionAdapter fills and wires up. The cell is forced square, with each edge a third of the
 * screen width minus 10.
 */
package com.cytezo.shareall.imagefinder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytezo.shareall.R;

public class CountItemViewHolder extends RecyclerView.ViewHolder {
    public int size;
    public TextView txt_size;
    private View containerView;
    private RelativeLayout rl_item;
    public CheckBox checkBox;
    public ImageView imageView;
    public CountItemViewHolder(View itemView) {
        super(itemView);

        // Integer division drops fractions; for example, a screen width of 1080 gives 1080 / 3 -
        // 10 = 350.
        size = PlatformUtils.getScreenWidth(itemView.getContext()) / 3 - 10;

        rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        rl_item.getLayoutParams().height =size;
        rl_item.getLayoutParams().width = size;

        containerView = itemView;
        txt_size = (TextView) itemView.findViewById(R.id.txt_size);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

    }
}
