/*
 * Binds MediaData items to RecyclerView grid cells that show an icon or thumbnail and a file name.
 * A selection overlay appears when the hosting SendActivity reports the item's path through
 * isExist. On each bind the cell is resized by media type, then filled in one of two ways. APK
 * entries take their icon from PackageManager, and audio, image and other types load through
 * ImageLoadAsync on MediaAsync's pool. Clicks and long clicks go from GridViewHolder to listeners
 * set through the setters. Cells slide in the first time a higher position is bound, and any
 * animation is cleared when a cell detaches.
 */
package com.cytezo.shareall.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.cytezo.shareall.fmanager.MediaConstants;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class GridRecyclerAdapter extends RecyclerView.Adapter<GridRecyclerAdapter.GridViewHolder> {

    private List<MediaData> list = new ArrayList<>();
    private Context mContext;
    private PackageManager packageManager;
    /**
     * Pixels taken off the cell side for APK cells, so a 346 px side gives a 226 px icon square.
     */
    private int APK_DIFFERENCE = 120;
    private int image_height;
    private int lastPosition = -1;
    /**
     * Read only when a GridViewHolder is built, so changing it later leaves existing holders as
     * they are.
     */
    private boolean isTitleEnabled = true;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    /**
     * With a null context nothing is stored; list stays the empty default, so getItemCount is 0.
     */
    public GridRecyclerAdapter(Context context, List<MediaData> list) {
        if (context != null) {
            this.list = list;
            mContext = context;
            packageManager = context.getPackageManager();
            // Three cells per row with integer division: (1080 - (16 + 24)) / 3 = 346 for a width
            // of 1080, spacing 8 and padding 12.
            image_height = (ShareAllApplication.width -
                    (context.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 2 +
                            context.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding) * 2)) / 3;
        }

    }

    /**
     * Must be called before the RecyclerView creates its holders, because the title visibility is
     * fixed in the holder constructor.
     */
    public void enableTitle(boolean isTitleEnabled) {
        this.isTitleEnabled = isTitleEnabled;
    }

    /**
     * lastPosition is not reset, so a new list only animates positions beyond the previous
     * maximum.
     */
    public void updateList(List<MediaData> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fmanager_media_gridrow, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(GridViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.clearAnimation();
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        MediaData data = list.get(position);

        // Sizes are set on every bind, so a recycled holder always gets the square that fits its
        // new item's type.
        if (data.getMediaType() == MediaConstants.MEDIA_APK) {

            holder.img_category.getLayoutParams().height = image_height - APK_DIFFERENCE;
            holder.img_category.getLayoutParams().width = image_height - APK_DIFFERENCE;

            holder.imageSelection.getLayoutParams().height = image_height - APK_DIFFERENCE - dpToPx(0, data.getMediaType());
            holder.imageSelection.getLayoutParams().width = image_height - APK_DIFFERENCE - dpToPx(0, data.getMediaType());

        } else {
            holder.img_category.getLayoutParams().height = image_height;
            holder.img_category.getLayoutParams().width = image_height;
            holder.imageSelection.getLayoutParams().height = image_height - dpToPx(0, data.getMediaType());
            holder.imageSelection.getLayoutParams().width = image_height - dpToPx(0, data.getMediaType());
        }

        // mContext must be a SendActivity, otherwise this cast throws ClassCastException.
        if (((SendActivity) mContext).isExist(data.getMediaPath())) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }
        // APK icons load at once from the stored ApplicationInfo; without one, a transparent
        // drawable clears the previous item's icon on a recycled holder.
        if (data.getMediaType() == MediaConstants.MEDIA_APK) {
            ((FrameLayout.LayoutParams) holder.img_category.getLayoutParams()).gravity = Gravity.CENTER;
            if (data.getApplicationInfo() != null)
                holder.img_category.setImageDrawable(packageManager.getApplicationIcon(data.getApplicationInfo()));
            else {
                holder.img_category.setImageResource(R.drawable.fm_transparent);
            }
        } else if (data.getMediaType() == MediaConstants.MEDIA_AUDIO) {
            ImageLoadAsync image = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(data.getMediaType()));
            image.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());
        } else if (data.getMediaType() == MediaConstants.MEDIA_IMAGE) {
            ImageLoadAsync image = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(data.getMediaType()));
            image.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaPath());
        } else {
            ImageLoadAsync deviceImageLoadTask = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(data.getMediaType()));
            // Other types pass an array holding a single null path, so the task gets only the
            // per-type drawable from FileUtils.
            deviceImageLoadTask.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[1]);

        }
        // Shows the text after the last slash, so "/x/y/song.mp3" becomes "song.mp3"; a path with
        // no slash shows whole.
        holder.txt_category_name.setText(list.get(position).getMediaPath().substring(data
                .getMediaPath().lastIndexOf("/") + 1));
        setAnimation(holder.container, position);
    }

    public MediaData getItem(int position) {
        return list.get(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Listener gets a null AdapterView, and the position may be RecyclerView.NO_POSITION (-1)
     * while an update is pending.
     */
    private void onItemHolderClick(GridViewHolder itemHolder) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
    }

    private void onItemHolderLongClick(GridViewHolder itemHolder) {
        if (onItemLongClickListener != null)
            onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView img_category;
        TextView txt_category_name;
        FrameLayout image_frame;
        FrameLayout imageSelection;
        CardView container;

        public GridViewHolder(View itemView) {
            super(itemView);

            container = (CardView) itemView.findViewById(R.id.container);
            img_category = (ImageView) itemView.findViewById(R.id.img_category);
            txt_category_name = (TextView) itemView.findViewById(R.id.txt_medianame);
            imageSelection = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // Once hidden here, the title stays GONE for this holder's lifetime, whatever item it
            // later binds.
            if (!isTitleEnabled)
                this.txt_category_name.setVisibility(View.GONE);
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
            // Consumes the long press, so no click also fires for it.
            return true;
        }

        /**
         * Called from onViewDetachedFromWindow so a cell scrolled away stops mid-slide and is
         * reused without a leftover animation.
         */
        public void clearAnimation() {
            container.clearAnimation();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Converts dp using xdpi / 160 and rounds, for example 10 dp at xdpi 320 gives 20 px, while
     * APK types always give 0. With the 0 dp passed by onBindViewHolder the overlay matches the
     * image square.
     */
    public int dpToPx(int dp, int media_type) {
        if (media_type != MediaConstants.MEDIA_APK) {
            Resources r = mContext.getResources();
            float px = dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
            return Math.round(px);
        }
        return 0;
    }

    /**
     * Animates only when position exceeds every earlier animated one: after binding up to 10,
     * rebinding 3 on scrolling back does not animate.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Returns the live backing list, not a copy; changes made through it need a notify call to
     * appear.
     */
    public List<MediaData> getList() {
        return list;
    }
}
