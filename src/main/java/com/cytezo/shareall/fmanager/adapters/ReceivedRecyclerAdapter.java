/*
 * Turns a list of header strings and a matching list of per-section MediaData lists into a
 * sectioned RecyclerView, with one header row per section and item rows in a grid, media-row or
 * app-row layout. The SectionedRecyclerViewAdapter base maps absolute adapter positions to section
 * and relative positions. onCreateViewHolder picks a layout by view type, and onBindViewHolder
 * hands the MediaData to that holder's bindView, which sizes the views, loads a thumbnail or APK
 * icon, and shows an overlay when the hosting activity's isExist accepts the path. Clicks go from
 * each holder through onItemHolderClick or onItemHolderLongClick to the registered listener, and
 * lastPosition is the one piece of state shared across binds.
 */
package com.cytezo.shareall.fmanager.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class ReceivedRecyclerAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Highest absolute position that has run the entry animation. It starts at -1 so position 0
     * animates on its first bind. None of the update methods reset it, so after a data change only
     * positions beyond the old maximum animate.
     */
    private int lastPosition = -1;
    /**
     * Computed once in the constructor and reused by every RViewHolder bind, so a later change to
     * ShareAllApplication.width is not picked up.
     */
    private int image_height;
    private int app_icon_height;

    private List<String> headers;
    private List<List<MediaData>> lists;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private PackageManager packageManager;
    private int media_size;

    public ReceivedRecyclerAdapter(Context mContext, List<String> headers, List<List<MediaData>> lists) {
        this.headers = headers;
        this.lists = lists;
        this.mContext = mContext;
        this.packageManager = mContext.getPackageManager();

        // Cell side for three columns: screen width minus two grid gaps and two paddings, divided
        // by 3 with integer division. With width 1080, a 8px gap and 12px padding this is (1080 -
        // (16 + 24)) / 3 = 346.
        this.image_height = (ShareAllApplication.width - (mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 2 + mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding) * 2)) / 3;
        // Square size for app icons in RViewHolderApp, five grid gaps wide, so a 8px gap gives
        // 40px.
        this.app_icon_height = mContext.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 5;
        // Height for video and audio thumbnails. Both the grid and the media-row holders swap to
        // it in place of the cell height.
        this.media_size = mContext.getResources().getDimensionPixelSize(R.dimen.video_size);
    }

    public List<String> getHeaders() {
        return headers;
    }

    public void updateHeader() {
    }

    /**
     * Replaces the data and announces a single removal. The position is an adapter position that
     * counts header rows, and the new lists should be the old ones minus exactly that row, or the
     * view's layout drifts from the data.
     */
    public void updateRemove(List<List<MediaData>> lists, int position) {
        this.lists = lists;
        notifyItemRemoved(position);
    }

    /**
     * Same as updateList: swaps the data and redraws every row, for cases where no single removed
     * position is known.
     */
    public void updateRemove(List<List<MediaData>> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public void updateList(List<List<MediaData>> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        // The section count comes from lists, not headers, so there can be more sections than
        // header strings. onBindHeaderViewHolder handles that case.
        return lists.size();
    }

    @Override
    public int getItemCount(int section) {
        return lists.get(section).size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder hold, int section) {
        RHeaderHolder holder = (RHeaderHolder) hold;
        // If there is one more section than headers, the extra section reuses the last header.
        // With 3 headers and 4 lists, section 3 shows headers[2].
        if (section == headers.size()) {
            section--;
        }
        // With an empty header list, section 0 is decremented to -1 above, so this guard skips it
        // and the title keeps whatever text the recycled holder had.
        if (section > -1 && headers.size() > 0 && section < headers.size()) {
            holder.title.setText(headers.get(section));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int section, int relativePosition, int absolutePosition) {
        // Section and relative position come from the base class's mapping of the absolute
        // position, so lists must not change between notify calls.
        List<MediaData> mediaDatas = lists.get(section);
        MediaData mediaData = mediaDatas.get(relativePosition);
        // Each case casts the holder made by onCreateViewHolder for the same view type, so both
        // methods must agree on the type numbers.
        switch (getItemViewType(section, relativePosition, absolutePosition)) {

            case 1: {

                RViewHolderMedia holderMedia = (RViewHolderMedia) hold;
                holderMedia.bindView(mediaData, relativePosition, absolutePosition);
                setAnimation(holderMedia.container, absolutePosition);
                break;
            }

            case 2: {

                RViewHolderApp holderApp = (RViewHolderApp) hold;
                holderApp.bindView(mediaData, relativePosition, absolutePosition);
                setAnimation(holderApp.container, absolutePosition);
                break;
            }

            case 3: {

                RViewHolder holder = (RViewHolder) hold;
                holder.bindView(mediaData, relativePosition, absolutePosition);
                setAnimation(holder.container, absolutePosition);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        // Plain items are remapped from VIEW_TYPE_ITEM to 3, the grid layout. Every other base
        // value, including VIEW_TYPE_HEADER, passes through unchanged.
        return super.getItemViewType(section, relativePosition, absolutePosition) == VIEW_TYPE_ITEM ? 3 : super.getItemViewType(section, relativePosition, absolutePosition);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    private void onItemHolderClick(RViewHolderBase itemHolder) {
        if (onItemClickListener != null) {
            // The base class turns the live adapter position into {section, relative position}, so
            // the listener gets the row's current place even after items above it were removed.
            final int[] ints = getSectionIndexAndRelativePosition(itemHolder.getAdapterPosition());
            onItemClickListener.onItemClick(itemHolder.itemView, ints[0], ints[1],
                    itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(RViewHolderBase itemHolder) {
        if (onItemLongClickListener != null) {
            // Same path as the short click, delivered to the long-click listener.
            final int[] ints = getSectionIndexAndRelativePosition(itemHolder.getAdapterPosition());
            onItemLongClickListener.onItemClick(itemHolder.itemView, ints[0], ints[1],
                    itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {

            // default falls through to the header case, so any view type not listed gets a header
            // holder. onBindHeaderViewHolder's cast relies on headers always getting
            // RHeaderHolder.
            default:
            case VIEW_TYPE_HEADER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_header, parent, false);
                holder = new RHeaderHolder(v);
                break;
            }
            case 1: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item_media, parent, false);
                holder = new RViewHolderMedia(v);
                break;
            }

            case 2: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item_app, parent, false);
                holder = new RViewHolderApp(v);
                break;
            }

            case 3: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_grid_item, parent, false);
                holder = new RViewHolder(v);
                break;
            }

        }
        return holder;
    }

    // Stop item animation once the view leaves the window
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Only grid holders are cleared. Media and app holders keep any running animation on their
        // container.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof RViewHolder) {
            ((RViewHolder) holder).clearAnimation();
        }
    }

    // header holder
    public class RHeaderHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public RHeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header);
        }

    }

    // view holder class
    public class RViewHolderBase extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * The whole row is the click target for both gestures, and the holder itself handles them.
         * Every item holder type extends this class.
         */
        public RViewHolderBase(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            System.out.println("RViewHolderBase.onClick");
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemHolderLongClick(this);
            // Returning true consumes the long press, so the short click does not fire as well.
            return true;
        }
    }

    public class RViewHolder extends RViewHolderBase {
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

            // These heights are set here once, and again at the start of every bindView, because a
            // recycled holder may still carry media_size from a video or audio item.
            image.getLayoutParams().height = image_height;
            app_select.getLayoutParams().height = image_height;
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        public void bindView(MediaData mediaData, int relativePosition, int absolutePosition) {

            // Back to the cell height, which types 2 and 3 replace below.
            image.getLayoutParams().height = image_height;
            app_select.getLayoutParams().height = image_height;
            // An APK's icon comes from its stored ApplicationInfo when there is one. Otherwise the
            // installed package is looked up by name and its source paths are pointed at the
            // received file, so getApplicationIcon reads the icon from that file.
            if (mediaData.getMediaType() == MediaConstants.MEDIA_APK) {
                if (mediaData.getApplicationInfo() != null) {
                    // The constructor already sets packageManager. This refills it if it was
                    // cleared, before the icon lookup.
                    if (packageManager == null) {
                        packageManager = mContext.getPackageManager();
                    }
                    image.setImageDrawable(packageManager.getApplicationIcon(mediaData.getApplicationInfo()));
                } else {
                    try {
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mediaData.getAppPackage(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = mediaData.getMediaPath();
                        packageInfo.applicationInfo.publicSourceDir = mediaData.getMediaPath();
                        image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, for example a NameNotFoundException when the package is not
                        // installed, falls back to the generic app icon.
                        image.setImageResource(R.drawable.fmanager_ic_cat_app);
                    }
                }
            } else if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO) {
                // Types 2 and 3 replace the cell height set above with media_size.
                image.getLayoutParams().height = media_size;
                app_select.getLayoutParams().height = media_size;

                image.setPadding(0, 0, 0, 0);
                // The Context must be an Activity here or the cast throws. Loading runs on
                // MediaAsync's pool, so thumbnails decode off the UI thread and several can load
                // at once. It gets the cell height and this row's absolute position.
                new VideoLoadAsync((Activity) mContext, image, false, image_height, absolutePosition)
                        .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
            } else if (mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
                image.getLayoutParams().height = media_size;
                app_select.getLayoutParams().height = media_size;

                System.out.println("RViewHolder.bindView " + mediaData.getMediaCoverPath());
                image.setPadding(0, 0, 0, 0);
                // Audio loads from the cover path, not the file path, at media_size. The type's
                // drawable from FileUtils.getFileImage is passed in as well.
                ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, image, media_size, FileUtils.getFileImage(mediaData.getMediaType()));
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaCoverPath());
            } else {
                System.out.println("RViewHolder.bindView " + mediaData.getMediaType());
                image.setPadding(0, 0, 0, 0);
                // All other types load from the file itself at one third of the screen width, for
                // example 1080 / 3 = 360px.
                ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, image, ShareAllApplication.width / 3, FileUtils.getFileImage(mediaData.getMediaType()));
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
            }
            // Video and image cells show only the thumbnail. The text is also cleared when hidden,
            // so a recycled holder shows no stale title when it later becomes visible.
            if (mediaData.getMediaType() != MediaConstants.MEDIA_VIDEO && mediaData.getMediaType() != MediaConstants.MEDIA_IMAGE) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(mediaData.getMediaTitle());
            } else {
                textView.setVisibility(View.GONE);
                textView.setText("");
            }

            // The overlay shows only when the host is one of these two activities and its isExist
            // returns true for the path. Every branch sets visibility, so a recycled row never
            // keeps a previous item's overlay.
            if (mContext instanceof ReceivedFilesActivityNew
                    && ((ReceivedFilesActivityNew) mContext).isExist(mediaData.getMediaPath())) {
                app_select.setVisibility(View.VISIBLE);
            } else if (mContext instanceof SearchActivityNew
                    && ((SearchActivityNew) mContext).isExist(mediaData.getMediaPath())) {
                app_select.setVisibility(View.VISIBLE);
            } else {
                app_select.setVisibility(View.GONE);
            }

        }
    }

    public class RViewHolderMedia extends RViewHolderBase {
        private ImageView image;
        private TextView textView;
        protected FrameLayout app_select;
        private CardView container;
        private FrameLayout image_frame;
        private TextView txt_mediasize;
        private TextView txt_mediaduration;

        public RViewHolderMedia(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            image = (ImageView) itemView.findViewById(R.id.img_category);
            textView = (TextView) itemView.findViewById(R.id.txt_medianame);
            app_select = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            image_frame = (FrameLayout) itemView.findViewById(R.id.image_frame);
            txt_mediasize = (TextView) itemView.findViewById(R.id.txt_mediasize);
            txt_mediaduration = (TextView) itemView.findViewById(R.id.txt_media_length);
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        public void bindView(MediaData mediaData, int relativePosition, int absolutePosition) {

            // Unlike the grid cell, the media row always shows title, formatted size and duration,
            // whatever the type.
            txt_mediasize.setText(FileUtils.formatFileSize(mediaData.getMediaSize()));
            textView.setText(mediaData.getMediaTitle());
            txt_mediaduration.setText(convertMillisToHMmSs(mediaData.getDuration()));

            if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO) {
                // A video gets a frame as wide as a grid cell with a media_size-high image. Audio
                // below gets a square media_size frame.
                image_frame.getLayoutParams().width = image_height;
                image.getLayoutParams().height = media_size;
                app_select.getLayoutParams().height = media_size;

                image.setPadding(0, 0, 0, 0);
                new VideoLoadAsync((Activity) mContext, image, false, image_height, absolutePosition)
                        .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
            } else if (mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
                image_frame.getLayoutParams().width = media_size;
                image.getLayoutParams().height = media_size;
                app_select.getLayoutParams().height = media_size;

                System.out.println("RViewHolder.bindView " + mediaData.getMediaCoverPath());
                image.setPadding(0, 0, 0, 0);
                ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, image, media_size, FileUtils.getFileImage(mediaData.getMediaType()));
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaCoverPath());
            } else {
                // Other types keep whatever frame width and image height the layout or a previous
                // bind left, and load from the file path at a third of the screen width.
                image.setPadding(0, 0, 0, 0);
                ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, image, ShareAllApplication.width / 3, FileUtils.getFileImage(mediaData.getMediaType()));
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
            }


            if (mContext instanceof ReceivedFilesActivityNew
                    && ((ReceivedFilesActivityNew) mContext).isExist(mediaData.getMediaPath())) {
                app_select.setVisibility(View.VISIBLE);
            } else if (mContext instanceof SearchActivityNew
                    && ((SearchActivityNew) mContext).isExist(mediaData.getMediaPath())) {
                app_select.setVisibility(View.VISIBLE);
            } else {
                app_select.setVisibility(View.GONE);
            }

        }


    }

    public class RViewHolderApp extends RViewHolderBase {
        private ImageView image;
        private TextView textView;
        protected FrameLayout app_select;
        private CardView container;
        private FrameLayout image_frame;
        private TextView txt_mediasize;
        private TextView app_action;

        public RViewHolderApp(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            image = (ImageView) itemView.findViewById(R.id.img_category);
            textView = (TextView) itemView.findViewById(R.id.txt_medianame);
            app_select = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            image_frame = (FrameLayout) itemView.findViewById(R.id.image_frame);

            txt_mediasize = (TextView) itemView.findViewById(R.id.txt_mediasize);

            app_action = (TextView) itemView.findViewById(R.id.app_action);

            // App rows use a fixed square icon of app_icon_height for frame, image and overlay.
            // bindView never changes these sizes, so recycling cannot leave them wrong.
            image_frame.getLayoutParams().width = app_icon_height;
            image.getLayoutParams().height = app_icon_height;
            app_select.getLayoutParams().height = app_icon_height;
        }

        /**
         * Asks PackageManager for the package with no extra flags. NameNotFoundException means not
         * installed, and any other exception is not caught here.
         */
        private boolean isPackageInstalled(String packagename) {
            PackageManager pm = mContext.getPackageManager();
            try {
                pm.getPackageInfo(packagename, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        public void bindView(MediaData mediaData, int relativePosition, int absolutePosition) {

            txt_mediasize.setText(FileUtils.formatFileSize(mediaData.getMediaSize()));

            // The action label depends on whether the package is installed, so it reads install or
            // run for every row.
            if (!isPackageInstalled(mediaData.getAppPackage())) {
                app_action.setText(mContext.getString(R.string.app_install));
            } else {
                app_action.setText(mContext.getString(R.string.app_run));
            }

            // Same icon lookup as the grid cell. Non-APK items in this layout load a thumbnail
            // from the file path instead.
            if (mediaData.getMediaType() == MediaConstants.MEDIA_APK) {
                if (mediaData.getApplicationInfo() != null) {
                    if (packageManager == null) {
                        packageManager = mContext.getPackageManager();
                    }
                    image.setImageDrawable(packageManager.getApplicationIcon(mediaData.getApplicationInfo()));
                } else {
                    try {
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mediaData.getAppPackage(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = mediaData.getMediaPath();
                        packageInfo.applicationInfo.publicSourceDir = mediaData.getMediaPath();
                        image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                        image.setImageResource(R.drawable.fmanager_ic_cat_app);
                    }
                }
            } else {
                image.setPadding(0, 0, 0, 0);
                ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, image, ShareAllApplication.width / 3, FileUtils.getFileImage(mediaData.getMediaType()));
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getMediaPath());
            }
            if (mediaData.getMediaType() != MediaConstants.MEDIA_VIDEO && mediaData.getMediaType() != MediaConstants.MEDIA_IMAGE) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(mediaData.getMediaTitle());
            } else {
                textView.setVisibility(View.GONE);
                textView.setText("");
            }

            if (mContext instanceof ReceivedFilesActivityNew
                    && ((ReceivedFilesActivityNew) mContext).isExist(mediaData.getMediaPath())) {
                app_select.setVisibility(View.VISIBLE);
            } else if (mContext instanceof SearchActivityNew
                    && ((SearchActivityNew) mContext).isExist(mediaData.getMediaPath())) {
                app_select.setVisibility(View.VISIBLE);
            } else {
                app_select.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Splits milliseconds into clock fields, with hours wrapped at 24. For example 3,725,000 ms
     * gives s = 3725 % 60 = 5, m = 62 % 60 = 2, h = 1, formatted as "01:02:05". A duration of 25
     * hours shows as "01:...".
     */
    private String convertMillisToHMmSs(long millis) {
        long s = (millis / 1000) % 60;
        long m = (millis / (1000 * 60)) % 60;
        long h = (millis / (1000 * 60 * 60)) % 24;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Long-click callback with the same arguments as OnItemClickListener. Its method is also named
     * onItemClick, so one class cannot tell the two apart by implementing both.
     */
    public interface OnItemLongClickListener {
        /**
         * Callback method to be invoked when an item in this view has been
         * long clicked.
         *
         * @param view            The view within the RecyclerView.Adapter that was clicked
         * @param section         The index of the section containing the item.
         * @param relativePosition The relative position of the item within the section.
         * @param absolutePosition The absolute position of the item within the adapter's data set.
         * @param id              The id of the item that was clicked.
         */
        void onItemClick(View view, int section, int relativePosition, int absolutePosition, long id);
    }

    public interface OnItemClickListener {

        /**
         * Callback method to be invoked when an item in this view has been
         * clicked.
         *
         * @param view            The view within the RecyclerView.Adapter that was clicked
         * @param section         The index of the section containing the item.
         * @param relativePosition The relative position of the item within the section.
         * @param absolutePosition The absolute position of the item within the adapter's data set.
         * @param id              The id of the item that was clicked.
         */
        void onItemClick(View view, int section, int relativePosition, int absolutePosition, long id);

    }

    // set animation for list view item
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Comparing absolute positions means only rows further down than any bound before
            // slide in. Scrolling back up re-binds lower positions without animation.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
