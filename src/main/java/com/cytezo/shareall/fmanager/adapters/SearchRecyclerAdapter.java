/*
 * Backs a sectioned search-results grid: each section is one inner list of MediaData under a
 * header string, and each item cell shows an app icon or a thumbnail loaded in the background. The
 * enclosing activity supplies the lists and headers and swaps them in through updateList or
 * updateRemove. Binding also reads selection state back from that activity through isExist. Taps
 * and long presses are turned into section and relative positions and handed to listeners the
 * caller registers. Item cells slide in only the first time the grid scrolls past a given absolute
 * position.
 */
package com.cytezo.shareall.fmanager.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.ShareAllApplication;
import com.cytezo.shareall.activity.ReceivedFilesActivityNew;
import com.cytezo.shareall.activity.SearchActivityNew;
import com.cytezo.shareall.fmanager.MediaConstants;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;
import com.cytezo.shareall.fmanager.media.VideoLoadAsync;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fmanager.utils.SectionedRecyclerViewAdapter;

import java.util.List;

/**
 * Relies on the base class to map absolute adapter positions to sections and rows, using
 * getSectionCount and getItemCount(section) below.
 */
public class SearchRecyclerAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Square-ish cell height in pixels for a three-column grid: screen width minus two horizontal
     * gaps and two paddings, split three ways. For example, with a width of 1080, a spacing of 8
     * and a padding of 4, the result is (1080 - (16 + 8)) / 3 = 352.
     */
    private final int image_height;
    private PackageManager packageManager;

    private List<List<MediaData>> lists;
    private List<String> headers;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Highest absolute position that has been animated so far. It starts at -1 so that position 0
     * animates, and no method here resets it.
     */
    private int lastPosition = -1;

    public SearchRecyclerAdapter(Context context, List<String> header, List<List<MediaData>> list) {
        headers = header;
        lists = list;
        mContext = context;
        packageManager = context.getPackageManager();
        image_height = (ShareAllApplication.width - ((context.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 2) + (context.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding) * 2))) / 3;
    }

    /**
     * Swaps in the new lists, then animates one removal. Under RecyclerView's rules, pos must be
     * the adapter position, which counts header rows too, not an index inside a section.
     */
    public void updateRemove(List<List<MediaData>> list, int pos) {
        lists = list;
        notifyItemRemoved(pos);
    }

    public void updateRemove(List<List<MediaData>> list) {
        lists = list;
        notifyDataSetChanged();
    }

    public void updateList(List<List<MediaData>> list) {
        lists = list;
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        return lists.size();
    }

    @Override
    public int getItemCount(int section) {
        return lists.get(section).size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        RHeaderHolder header = (RHeaderHolder) holder;
        // When the section index equals the header count, the last header's text is reused. For
        // example, with 3 headers, section 3 shows headers.get(2).
        if (section == headers.size()) {
            section--;
        }
        // Guards an empty header list and out-of-range sections. In those cases the title is left
        // unchanged, so a recycled holder keeps its old text.
        if (section > -1 && headers.size() > 0 && section < headers.size()) {
            header.title.setText(headers.get(section));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        RViewHolder viewHolder = (RViewHolder) holder;
        List<MediaData> mediaDatas = lists.get(section);
        MediaData mediaData = mediaDatas.get(relativePosition);
        viewHolder.bindView(mediaData, relativePosition, absolutePosition);

        // Runs after binding so the animation applies to the freshly filled cell.
        setAnimation(viewHolder.container, absolutePosition);

    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {

        return super.getItemViewType(section, relativePosition, absolutePosition);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    private void onItemHolderClick(RViewHolder itemHolder) {
        if (onItemClickListener != null) {
            // Positions are read when the tap happens rather than at bind time, so removals since
            // binding are reflected. Index 0 of the result is passed as the section and index 1 as
            // the position within it.
            int[] ints = getSectionIndexAndRelativePosition(itemHolder.getAdapterPosition());
            onItemClickListener.onItemClick(
                    itemHolder.itemView,
                    ints[0],
                    ints[1],
                    itemHolder.getAdapterPosition(),
                    itemHolder.getItemId()
            );
        }
    }

    private void onItemHolderLongClick(RViewHolder itemHolder) {
        if (onItemLongClickListener != null) {
            int[] ints = getSectionIndexAndRelativePosition(itemHolder.getAdapterPosition());
            onItemLongClickListener.onItemClick(
                    itemHolder.itemView,
                    ints[0],
                    ints[1],
                    itemHolder.getAdapterPosition(),
                    itemHolder.getItemId()
            );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // -1 is an item row, -2 a section header
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_grid_item, parent, false);
                holder = new RViewHolder(v);
                break;
            case VIEW_TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_grid_header, parent, false);
                holder = new RHeaderHolder(v);
                break;
            // Any unrecognized view type falls back to the header layout and holder.
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_grid_header, parent, false);
                holder = new RHeaderHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running slide-in on cells leaving the screen so that a recycled cell does not
        // carry a half-finished animation into its next bind.
        if (holder instanceof RViewHolder) {
            ((RViewHolder) holder).clearAnimation();
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Scrolling back up to positions at or below lastPosition shows cells without animating
        // them again.
        if (position > lastPosition) {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }


    public class RViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private ImageView image;
        private TextView textView;
        protected FrameLayout app_select;
        private CardView container;

        public RViewHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            image = (ImageView) itemView.findViewById(R.id.img_category);
            textView = (TextView) itemView.findViewById(R.id.txt_medianame);
            app_select = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);


            // Both the image and the selection overlay get the computed height, so the overlay
            // covers the whole thumbnail.
            image.getLayoutParams().height = image_height;
            app_select.getLayoutParams().height = image_height;

        }

        @Override
        public void onClick(View v) {

            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemHolderLongClick(this);
            // Returning true consumes the long press, so onClick does not also fire for the same
            // gesture.
            return true;
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        public void bindView(MediaData mediaData, int relativePosition, int absolutePosition) {

            // media type 4: apps, 2: videos, 1: photos
            if (mediaData.getMediaType() == MediaConstants.MEDIA_APK) {
                // App icons get a 40-pixel inset. The other branches set the padding back to 0
                // because holders are recycled across media types.
                image.setPadding(40, 40, 40, 40);
                if (null != mediaData.getApplicationInfo()) {
                    // Re-fetches the PackageManager if it is null, then draws the icon straight
                    // from the stored ApplicationInfo.
                    if (packageManager == null)
                        packageManager = mContext.getPackageManager();
                    Drawable icon = packageManager.getApplicationIcon(mediaData.getApplicationInfo());
                    image.setImageDrawable(icon);
                } else {
                    try {
                        // With no stored ApplicationInfo, this looks up the installed package by
                        // name, then points its source paths at this item's file before asking for
                        // the icon. Any failure, such as the package not being installed, clears
                        // the image instead.
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mediaData.getAppPackage(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = mediaData.getMediaPath();
                        packageInfo.applicationInfo.publicSourceDir = mediaData.getMediaPath();
                        Drawable icon = mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                        image.setImageDrawable(icon);
                    } catch (Exception e) {
                        image.setImageBitmap(null);
                    }
                }
            } else if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO) {

                image.setPadding(0, 0, 0, 0);
                // The context is cast to Activity, so this branch needs the adapter to have been
                // built with an Activity. The thumbnail target width is one third of the screen
                // width.
                VideoLoadAsync videoLoadAsync = new VideoLoadAsync((Activity) mContext, image, false, (ShareAllApplication.width / 3), absolutePosition);
                videoLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
            } else {
                image.setPadding(0, 0, 0, 0);
                // All non-app, non-video media go through the image loader, which is given a
                // drawable chosen by FileUtils.getFileImage for the media type.
                ImageLoadAsync imageLoadAsync = new ImageLoadAsync(mContext, image, (ShareAllApplication.width / 3), FileUtils.getFileImage(mediaData.getMediaType()));
                imageLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
            }

            // Photos and videos show no caption. Every other type shows its title below the image.
            if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO || mediaData.getMediaType() == MediaConstants.MEDIA_IMAGE) {
                textView.setVisibility(View.GONE);
                textView.setText("");
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(mediaData.getMediaTitle());
            }

            // Each bind sets the overlay explicitly, because a recycled cell may still show the
            // previous item's checked state. Only the two activity types are asked through
            // isExist, and any other context always hides the overlay.
            if (mContext instanceof ReceivedFilesActivityNew && ((ReceivedFilesActivityNew) mContext).isExist(mediaData.getMediaPath()))
                app_select.setVisibility(View.VISIBLE);
            else if (mContext instanceof SearchActivityNew && ((SearchActivityNew) mContext).isExist(mediaData.getMediaPath()))
                app_select.setVisibility(View.VISIBLE);
            else
                app_select.setVisibility(View.GONE);

        }
    }

    public class RHeaderHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public RHeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header);

        }
    }

    public interface OnItemClickListener {

        void onItemClick(View itemView, int section, int position, int absolutePosition, long itemId);
    }

    /**
     * Has the same callback shape as OnItemClickListener, so a single implementation class can
     * serve both.
     */
    public interface OnItemLongClickListener {

        void onItemClick(View itemView, int section, int position, int absolutePosition, long itemId);
    }
}
