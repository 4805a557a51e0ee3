/*
 * Binds AppInfo items to card rows with an icon, a name and an "installed" label, using the same
 * icon fallback as the list adapter. Taps and long presses on a row are forwarded to
 * AdapterView-style listeners with the holder's current adapter position. Each row is also
 * animated in the first time a position beyond the furthest already shown is bound. The adapter
 * works on the list reference passed to its constructor.
 */
package com.cytezo.shareall.fmanager.appsbackup;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;

import java.util.ArrayList;
import java.util.List;

public class ArchivedRecyclerAdapter extends RecyclerView.Adapter<ArchivedRecyclerAdapter.ArchivedHolder>{
    private List<AppInfo> appInfos = new ArrayList<>();
    private Context mContext;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    /**
     * The highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    public ArchivedRecyclerAdapter(Context context, List<AppInfo> appInfos){
        this.appInfos = appInfos;
        this.mContext = context;
    }
    @Override
    public ArchivedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fmanager_appbackuprow, parent, false);

        // Return a new holder instance
        return new ArchivedHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ArchivedHolder holder, int position) {
        // Binding errors are swallowed, and the animation step below still runs afterwards.
        try {

            AppInfo appInfo = appInfos.get(position);
            if(appInfo!=null){
                Bitmap bitmap = appInfo.getAppIconBitmap();
                if(bitmap!=null){
                    holder.app_icon.setImageBitmap(bitmap);
                }
                else{

                    // With no cached bitmap, the installed package's icon is loaded with its paths
                    // pointed at the archive; if that fails, the icon is cleared.
                    try {
                        PackageInfo packageInfo =  mContext.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = appInfo.getPath();
                        packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
                        holder.app_icon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        holder.app_icon.setImageBitmap(null);
                    }

                }
                if(appInfo.isApkInstalled()){
                    holder.app_status.setText(mContext.getResources().getString(R.string.frag_installed));
                }
                else{
                    holder.app_status.setText("");
                }
                holder.apkname.setText(appInfo.getAppName());
                // The selection image carries its row position as a tag.
                holder.app_select.setTag(position);

            }
        } catch (Exception e) {	}

        setAnimation(holder.container, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return appInfos == null ? 0 : appInfos.size();
    }

    @Override
    public void onViewDetachedFromWindow(ArchivedHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running row animation when the view leaves the window, so a recycled view does
        // not resume it mid-way.
        holder.clearAnimation();
    }

    protected class ArchivedHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private ImageView app_icon;
        private TextView apkname;
        private Button app_status;
        private CardView container;
        protected ImageView app_select;

        public ArchivedHolder(View v) {
            super(v);
            container = (CardView) v.findViewById(R.id.container);
            app_icon = (ImageView) v.findViewById(R.id.img_category);
            apkname = (TextView) v.findViewById(R.id.txt_medianame);
            app_select = (ImageView) v.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            app_status = (Button) v.findViewById(R.id.app_status);
            // Click and long-click handlers are set on the whole row view, not on a child widget.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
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

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    private void onItemHolderClick(ArchivedHolder itemHolder) {
        if (onItemClickListener != null) {
            // The parent view passed on is null. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while a removal is still pending layout, and the
            // listener receives that value unchanged.
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(),
                    itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(ArchivedHolder itemHolder) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(),
                    itemHolder.getItemId());
        }
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
