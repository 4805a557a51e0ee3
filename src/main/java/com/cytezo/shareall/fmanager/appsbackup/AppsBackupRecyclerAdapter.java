/*
 * Shows a list of AppInfo entries as cards in a RecyclerView, in one of two modes fixed at
 * construction: INSTALLED or ARCHIVED. The mode sets the action button label when each holder is
 * created, and sets whether the selection mark shows when a row is bound. Row clicks and long
 * clicks go to AdapterView-style listeners, with a null parent and the holder's adapter position.
 * A check-state array sized to the list is rebuilt each time the list is replaced. A row plays its
 * entry animation only when its position is higher than any position animated before.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;

import java.util.List;

public class AppsBackupRecyclerAdapter extends RecyclerView.Adapter<AppsBackupRecyclerAdapter.InstallHolder> {


    /**
     * Mode codes compared against mType in binding and in holder creation.
     */
    protected final static int INSTALLED = 1;
    protected final static int ARCHIVED = 2;


    private Context context;
    private List<AppInfo> packageList;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    /**
     * Stays 0 if the constructor gets neither code, and then the button text and the mark
     * visibility are left as the layout sets them.
     */
    private int mType = 0;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    public int selected_counter;
    /**
     * One flag per list index, replaced by an all-false array whenever the list changes, so its
     * length always matches the current list.
     */
    public boolean[] mCheckStates;

    public AppsBackupRecyclerAdapter(Context context, List<AppInfo> packageList, int type) {
        this.context = context;
        this.packageList = packageList;
        mCheckStates = new boolean[packageList.size()];
        mType=type;
    }

    /**
     * Resets every check state and redraws. lastPosition is kept, so rows at positions already
     * animated do not animate again.
     */
    public void updateList(List<AppInfo> list){
        packageList = list;
        mCheckStates = new boolean[packageList.size()];
        notifyDataSetChanged();
    }

    /**
     * Matches on package name rather than object identity, and returns the index of the first
     * match or -1 when none matches.
     */
    public int getItemIndex(AppInfo apk) {
        int i = -1;
        for (AppInfo item : packageList) {
            if (apk.getPackageName().equals(item.getPackageName())) {
                i = packageList.indexOf(item);
                break;
            }
        }
        return i;
    }

    @Override
    public InstallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fmanager_appbackuprow, parent, false);

        return new InstallHolder(view);
    }

    /**
     * If the row has no cached bitmap, the icon is loaded from the package manager. sourceDir and
     * publicSourceDir are pointed at the item's path so the icon is read from that APK file. The
     * lookup throws if the package is not installed, and the icon is then cleared.
     */
    @Override
    public void onBindViewHolder(InstallHolder holder, int position) {

        AppInfo item = packageList.get(position);
        if (item != null) {


            Bitmap icon = item.getAppIconBitmap();

            if (icon != null) {
                holder.app_icon.setImageBitmap(icon);
            } else {

                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(item.getPackageName(), PackageManager.GET_PERMISSIONS);
                    packageInfo.applicationInfo.sourceDir = item.getPath();
                    packageInfo.applicationInfo.publicSourceDir = item.getPath();
                    Drawable drawable = context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                    holder.app_icon.setImageDrawable(drawable);
                } catch (Exception e) {
                    // Clears the image so a recycled holder does not keep showing the previous
                    // row's icon.
                    holder.app_icon.setImageBitmap(null);
                }
            }

            holder.apkname.setText(item.getAppName());

            // In INSTALLED mode the mark appears only for apps already archived; in ARCHIVED mode
            // it is always hidden.
            if (mType == INSTALLED) {

                if (item.isAppArchived()) {
                    holder.app_select.setVisibility(View.VISIBLE);
                } else {
                    holder.app_select.setVisibility(View.GONE);
                }

            } else if (mType == ARCHIVED) {

                holder.app_select.setVisibility(View.GONE);
            }
        }

        // Runs even when the item is null, so a null row still counts toward lastPosition.
        setAnimation(holder.container,position);
    }

    /**
     * Example: binding positions 0 to 5 animates each one and leaves lastPosition at 5; scrolling
     * back to position 3 does not animate because 3 is not greater than 5.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    public AppInfo getItem(int position) {
        return packageList.get(position);
    }

    public boolean isChecked(int position) {
        return mCheckStates[position];
    }

    /**
     * Stops any running animation when the view leaves the window, so a recycled view does not
     * resume an unfinished animation.
     */
    @Override
    public void onViewDetachedFromWindow(InstallHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.clearAnimation();
    }


    @Override
    public int getItemCount() {
        return packageList.size();
    }


    /**
     * Caches the row views and sends clicks back to the adapter; the button label is fixed once
     * here from the adapter's mode.
     */
    protected class InstallHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {

        private CardView container;
        private ImageView app_icon;
        private TextView apkname;
        protected ImageView app_select;
        private Button app_status;

        public InstallHolder(View itemView) {

            super(itemView);

            container = (CardView) itemView.findViewById(R.id.container);
            app_icon = (ImageView) itemView.findViewById(R.id.img_category);
            apkname = (TextView) itemView.findViewById(R.id.txt_medianame);
            app_select = (ImageView) itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            app_status = (Button) itemView.findViewById(R.id.app_status);


            if (mType == INSTALLED) {
                app_status.setText(context.getString(R.string.option_backup));

            } else if (mType == ARCHIVED) {
                app_status.setText(context.getString(R.string.option_restore));
            }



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
            // Consumes the long press, so no click also fires on release.
            return true;
        }

        public void clearAnimation()
        {
             container.clearAnimation();
        }
    }



    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
        onItemLongClickListener = listener;
    }

    /**
     * The position comes from getAdapterPosition, which can be -1 (NO_POSITION) while the list is
     * changing, so listeners must allow for it.
     */
    private void onItemHolderClick(InstallHolder itemHolder)
    {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(InstallHolder itemHolder) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }
}
