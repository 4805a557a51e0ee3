/*
 * Shows installed-app entries grouped into titled sections in a RecyclerView, building on
 * SectionedRecyclerViewAdapter to map flat positions to a section and a position inside it.
 * headers and lists are parallel: section i takes its title from headers.get(i) and its rows from
 * lists.get(i). Binding a row fills in the APK file size, the icon, the name and a selection mark
 * taken from the hosting SendActivity, then plays a slide-in animation the first time a new
 * furthest position is bound. Row clicks and long clicks are converted back to section and
 * relative position before they reach the listeners set from outside.
 */
package com.cytezo.shareall.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.cytezo.shareall.activity.SendActivity;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;
import com.cytezo.shareall.fmanager.appsbackup.Utility;
import com.cytezo.shareall.fmanager.utils.SectionedRecyclerViewAdapter;

import java.io.File;
import java.util.List;

public class InstalledRecyclerAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private List<String> headers;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private List<List<AppInfo>> lists;
    private Context mContext;
    /**
     * Highest absolute position animated so far; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastPosition = -1;

    /**
     * Both lists are kept by reference, not copied. headers needs an entry for every section in
     * lists, because the section count comes from lists while header binding indexes headers.
     */
    public InstalledRecyclerAdapter(Context mContext, List<String> headers, List<List<AppInfo>> lists) {
        this.headers = headers;
        this.lists = lists;
        this.mContext = mContext;
    }

    @Override
    public int getSectionCount() {
        // One section per inner list of lists.
        return lists.size();
    }

    @Override
    public int getItemCount(int section) {
        return lists.get(section).size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int section) {
        RHeaderHolder holder = (RHeaderHolder) viewHolder;
        holder.title.setText(headers.get(section));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int section, int relativePosition, int absolutePosition) {
        RViewHolder holder = (RViewHolder) viewHolder;
        List<AppInfo> list = lists.get(section);
        AppInfo appInfo = list.get(relativePosition);

        if (appInfo != null) {
            try {
                // The size is read from the APK file at getPath(). File.length() returns 0 for a
                // missing file, so a missing file shows a zero size instead of failing.
                holder.txt_size_date.setText(Utility.formatSize(new File(appInfo.getPath()).length()));
                Bitmap bitmap = appInfo.getAppIconBitmap();

                if (bitmap != null) {
                    holder.app_icon.setImageBitmap(bitmap);
                } else {
                    try {
                        // With no cached bitmap, the package is looked up and its ApplicationInfo
                        // is pointed at the APK path, so getApplicationIcon reads the icon from
                        // that file. The lookup throws when no package with that name is
                        // installed.
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
                        (packageInfo.applicationInfo).sourceDir = appInfo.getPath();
                        (packageInfo.applicationInfo).publicSourceDir = appInfo.getPath();
                        holder.app_icon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        // Clearing the image stops a recycled holder from still showing another
                        // app's icon.
                        holder.app_icon.setImageBitmap(null);
                    }
                }

                holder.apkname.setText(appInfo.getAppName());

                // The selection key is "app:" + name + ":" + path + ":" + package and must match
                // the string SendActivity keeps. mContext must be a SendActivity, otherwise the
                // cast throws and the outer catch handles it.
                if (((SendActivity) mContext).isExist("app:" + (appInfo.getAppName()) + ":" + appInfo.getPath() + ":" + appInfo.getPackageName())) {
                    holder.app_select.setVisibility(View.VISIBLE);
                } else {
                    holder.app_select.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when appInfo is null or binding failed.
        setAnimation(holder.container, absolutePosition);
    }


    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int section, int relativePosition, int absolutePosition, long id);
    }

    public interface OnItemLongClickListener {
        void onItemClick(View view, int section, int relativePosition, int absolutePosition, long id);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    private void onItemHolderClick(RViewHolder itemHolder) {
        if (onItemClickListener != null) {
            // The position is read at click time. The returned array is used as section at [0] and
            // position inside the section at [1], and the flat adapter position is passed
            // alongside them.
            int[] rawPosition = getSectionIndexAndRelativePosition(itemHolder.getAdapterPosition());
            onItemClickListener.onItemClick(itemHolder.itemView, rawPosition[0], rawPosition[1], itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(RViewHolder itemHolder) {
        if (onItemLongClickListener != null) {
            int[] rawPosition = getSectionIndexAndRelativePosition(itemHolder.getAdapterPosition());
            // Long clicks reach OnItemLongClickListener through its method named onItemClick, with
            // the same arguments a click gets.
            onItemLongClickListener.onItemClick(itemHolder.itemView, rawPosition[0], rawPosition[1], itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public class RViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private CardView container;
        private ImageView app_icon;
        private TextView apkname;
        private TextView txt_size_date;
        protected FrameLayout app_select;

        public RViewHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.container);
            app_icon = (ImageView) itemView.findViewById(R.id.img_category);
            apkname = (TextView) itemView.findViewById(R.id.txt_medianame);
            txt_size_date = (TextView) itemView.findViewById(R.id.txt_mediasize);
            app_select = (FrameLayout) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // The holder handles both gestures and forwards them to the adapter's listener fields,
            // so a listener set after the holders exist still takes effect.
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

    public class RHeaderHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public RHeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2: section header, -1: app row
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                final View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_fragment_header, parent, false);
                return new RHeaderHolder(v1);
            case VIEW_TYPE_ITEM:
                final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fmanager_appsrow, parent, false);
                return new RViewHolder(v);
            // Any other view type falls back to the header layout and holder.
            default:
                final View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_fragment_header, parent, false);
                return new RHeaderHolder(v2);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Header holders have no animated container, so only app rows are cleared. This stops a
        // running animation from being carried into a recycled row.
        if (holder instanceof RViewHolder) {
            ((RViewHolder) holder).clearAnimation();
        }
    }

    private void setAnimation(View viewToAnimate, int position) {

        // Only positions past the furthest one seen animate. Binding 0, 1 and 2 animates each row
        // and leaves lastPosition at 2, so scrolling back to 1 shows that row with no animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R
                    .anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

}
