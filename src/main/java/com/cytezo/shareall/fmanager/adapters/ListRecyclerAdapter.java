/*
 * The RecyclerView version of the media list: it binds MediaData rows with the same selection
 * check, icon choice by media type, and name, date and size text. It adds a slide-in animation the
 * first time each new furthest position is bound, and it forwards clicks. Clicks and long clicks
 * reach the standard AdapterView listener interfaces with a null parent view, so callers should
 * rely on the position and view arguments only. updateList and getList share the live list with
 * callers instead of copying it.
 */
package com.cytezo.shareall.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.SendActivity;
import com.cytezo.shareall.fmanager.MediaConstants;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;
import com.cytezo.shareall.fmanager.media.VideoLoadAsync;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListRecyclerAdapter extends RecyclerView.Adapter<ListRecyclerAdapter.ListViewHolder> {

    /**
     * Empty by default, so getItemCount returns 0 when the constructor skips assignment.
     */
    private List<MediaData> list = new ArrayList<>();
    private Context mContext;
    private PackageManager packageManager;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    /**
     * Highest position animated so far; -1 lets position 0 animate first.
     */
    private int lastPosition = -1;

    /**
     * Handed to VideoLoadAsync for video thumbnails; the owner sets it directly.
     */
    public Fragment videosFragment;

    /**
     * With a null context, list, mContext and packageManager stay at their defaults.
     */
    public ListRecyclerAdapter(Context context, List<MediaData> list) {
        if (context != null) {
            this.list = list;
            mContext = context;
            packageManager = context.getPackageManager();
        }
    }

    /**
     * Rebinds every row. lastPosition is not reset, so after a swap rows at positions already
     * reached show without animation.
     */
    public void updateList(List<MediaData> mediaData) {
        list = mediaData;
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_media_listrow, parent, false);
        return new ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {

        // Selection is keyed by the media path, and mContext must be a SendActivity for the cast.
        if (((SendActivity) mContext).isExist(list.get(position).getMediaPath())) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }

        // APK icons come from the ApplicationInfo stored on the MediaData.
        if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {
            holder.img_category.setImageDrawable(packageManager.getApplicationIcon(list.get(position).getApplicationInfo()));
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            // Audio art is sized to a square of fm_list_img_height (truncated from float). Its
            // cover loads asynchronously, with the type's default icon passed as the fallback
            // resource.
            int imageHeight = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            holder.img_category.getLayoutParams().height = imageHeight;
            holder.img_category.getLayoutParams().width = imageHeight;
            ImageLoadAsync imageLoadAsync = new ImageLoadAsync(mContext, holder.img_category, imageHeight, FileUtils.getFileImage(list.get(position).getMediaType()));
            imageLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_VIDEO) {
            int imageHeight = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            // The video thumbnail task takes the fragment, the target view, the size and the row
            // position, with the media path as input.
            VideoLoadAsync loadAsync = new VideoLoadAsync(videosFragment, holder.img_category, false, imageHeight, position);
            loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaPath());
        } else {
            holder.img_category.setImageResource(FileUtils.getFileImage(list.get(position).getMediaType()));
        }
        // The file name is the text after the last '/'. A failure here is only logged and leaves
        // the name text as it was, so date and size still bind.
        try {
            holder.txt_category_name.setText(list.get(position).getMediaPath().substring(list.get(position).getMediaPath().lastIndexOf("/") + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.txt_category_date.setText(FileUtils.getDate(list.get(position).getDateAdded()).toUpperCase(Locale.getDefault()));
        holder.txt_category_size.setText(FileUtils.formatFileSize(list.get(position).getMediaSize()));
        // The position here counts only media rows, since this adapter has no headers.
        setAnimation(holder.container, position);
    }


    public MediaData getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void setAnimation(View viewToAnimate, int position) {

        // Binding 0, 1 and 2 animates each row and sets lastPosition to 2; scrolling back to 1
        // shows that row without animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R
                    .anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an animation still running when the row leaves the window, so a reused holder does
        // not carry it.
        holder.clearAnimation();
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    private void onItemHolderClick(ListViewHolder itemHolder) {
        if (onItemClickListener != null) {
            // There is no AdapterView, so the parent argument is null. The position is read at
            // click time and so reflects changes made after binding.
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(ListViewHolder itemHolder) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    /**
     * Returns the live list, so changes made through it appear only after the adapter is notified.
     */
    public List<MediaData> getList() {
        return list;
    }

    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CardView container;
        ImageView img_category;
        TextView txt_category_name;
        TextView txt_category_size;
        TextView txt_category_date;
        FrameLayout imageSelection;

        public ListViewHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            img_category = (ImageView) itemView.findViewById(R.id.img_category);
            txt_category_name = (TextView) itemView.findViewById(R.id.txt_medianame);
            txt_category_date = (TextView) itemView.findViewById(R.id.txt_mediapath);
            txt_category_size = (TextView) itemView.findViewById(R.id.txt_mediasize);
            imageSelection = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // The holder forwards both gestures to the adapter's current listener fields.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            onItemHolderLongClick(this);
            // Consumes the long press, so no click also fires for it.
            return true;
        }

        public void clearAnimation() {
            container.clearAnimation();
        }
    }
}
