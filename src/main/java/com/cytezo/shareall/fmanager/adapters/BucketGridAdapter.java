/*
 * Shows a grid of media buckets in a RecyclerView, one cell per BucketEntry, with a thumbnail, the
 * bucket name and its item count. A selection overlay appears on a cell when the hosting
 * SendActivity reports the bucket URL through isExist. Thumbnails load off the UI thread through
 * VideoLoadAsync or ImageLoadAsync on MediaAsync's pool; the isFromVideo flag fixed at
 * construction picks which one. Each ViewHolderGrid passes its clicks and long clicks to the
 * listeners set through the setters. A cell slides in only the first time a position higher than
 * any earlier one is bound.
 */
package com.cytezo.shareall.fmanager.adapters;

import android.content.Context;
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
import com.cytezo.shareall.ShareAllApplication;
import com.cytezo.shareall.activity.SendActivity;
import com.cytezo.shareall.fmanager.BucketEntry;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;
import com.cytezo.shareall.fmanager.media.VideoLoadAsync;
import com.cytezo.shareall.fragments.VideosBucketFragment;

import java.util.ArrayList;

public class BucketGridAdapter extends RecyclerView.Adapter<BucketGridAdapter.ViewHolderGrid> {

    /**
     * Held by reference: updateList swaps in the caller's list without copying, so later changes
     * to that list show up after the next notify.
     */
    private ArrayList<BucketEntry> mBucketEntryList;
    private Context mContext;
    private int image_height;
    private boolean mIsFromVideo;
    /**
     * Drawable resource handed to ImageLoadAsync, switched to the video icon when the adapter is
     * built for videos.
     */
    private int loading = R.drawable.fmanager_ic_cat_image;
    /**
     * Passed into every VideoLoadAsync; it stays null unless assigned from outside before video
     * cells bind.
     */
    public VideosBucketFragment videosFragment;
    /**
     * Highest position animated so far; -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public BucketGridAdapter(Context context, int layoutResourceId,
                             ArrayList<BucketEntry> categories, boolean isFromVideo) {
        this.mBucketEntryList = categories;
        this.mContext = context;
        this.mIsFromVideo = isFromVideo;
        if (isFromVideo)
            this.loading = R.drawable.fmanager_ic_cat_video;

        // Side length in pixels for three cells per row, with integer division: for a width of
        // 1080, spacing 8 and padding 12 it is (1080 - (16 + 24)) / 3 = 346.
        image_height = (ShareAllApplication.width -
                (context.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace) * 2 +
                        context.getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2)) / 3;

    }

    /**
     * lastPosition is not reset here, so after a new list only positions beyond the old maximum
     * slide in.
     */
    public void updateList(ArrayList<BucketEntry> data) {
        this.mBucketEntryList = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderGrid onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fmanager_bucketrow, parent, false);
        return new ViewHolderGrid(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderGrid holder, int position) {
        // mContext must be a SendActivity, otherwise this cast throws ClassCastException on every
        // bind.
        if (((SendActivity) mContext).isExist(mBucketEntryList.get(position).bucketUrl)) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }

        // A new load task starts on every bind, including rebinding a recycled holder, and
        // receives the computed cell height.
        if (mIsFromVideo) {
            VideoLoadAsync video = new VideoLoadAsync(videosFragment, holder.imageView, false, image_height, position);
            video.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mBucketEntryList.get(position).bucketUrl);
        } else {
            ImageLoadAsync image = new ImageLoadAsync(mContext, holder.imageView, image_height, loading);
            image.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mBucketEntryList.get(position).bucketUrl);
        }
        holder.nameTextView.setText(mBucketEntryList.get(position).bucketName);
        // Shows the count in parentheses, for example 12 becomes "(12)".
        holder.datacount.setText("(" + String.valueOf(mBucketEntryList.get(position).datacount) + ")");
        setAnimation(holder.container, position);

    }

    @Override
    public int getItemCount() {
        return mBucketEntryList.size();
    }

    public BucketEntry getItem(int position) {
        return mBucketEntryList.get(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    class ViewHolderGrid extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        FrameLayout imageSelection;
        TextView nameTextView, datacount;
        CardView container;

        public ViewHolderGrid(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            imageView = (ImageView) itemView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            imageSelection = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            nameTextView = (TextView) itemView.findViewById(R.id.txt_medianame);
            datacount = (TextView) itemView.findViewById(R.id.totalcount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemHolderLongClick(this);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public void clearAnimation() {
            container.clearAnimation();
        }
    }

    /**
     * The listener receives a null AdapterView; the position can be RecyclerView.NO_POSITION (-1)
     * if the holder is detached or its adapter position is still pending.
     */
    private void onItemHolderClick(ViewHolderGrid itemHolder) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
    }

    private void onItemHolderLongClick(ViewHolderGrid itemHolder) {
        if (onItemLongClickListener != null)
            onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
    }

    /**
     * Cancels a running slide-in so a recycled cell does not carry a half-finished animation into
     * its next bind.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolderGrid holder) {
        super.onViewDetachedFromWindow(holder);
        holder.clearAnimation();
    }

    /**
     * Scrolling down binds 0, 1, 2 … and each one animates, raising lastPosition; scrolling back
     * to 1 after reaching 10 does not animate, since 1 > 10 is false.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
