/*
 * Fills a ListView-style grid with MediaData rows through BaseAdapter's getView, reusing rows
 * through a tagged ViewHolder. Each cell shows an icon or thumbnail and the file name taken from
 * the media path. It also shows a selection overlay when the hosting SendActivity reports the path
 * through isExist. APK entries take their icon straight from PackageManager and use a smaller
 * square. Audio, image and other types load through ImageLoadAsync on MediaAsync's pool, with a
 * per-type drawable from FileUtils.
 */
package com.cytezo.shareall.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class GridAdapter extends BaseAdapter {

    /**
     * Starts empty so that an adapter built with a null context reports zero rows instead of
     * failing in getCount.
     */
    private List<MediaData> list = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    /**
     * Pixels subtracted from the cell side for APK rows: a 346 px side gives a 226 px icon square.
     */
    private int APK_DIFFERENCE = 120;
    private int image_height;
    public boolean viewCheckbox;

    /**
     * With a null context nothing is assigned, so list stays empty and inflater stays null.
     */
    public GridAdapter(Context context, List<MediaData> list) {
        if (context != null) {
            this.list = list;
            mContext = context;
            inflater = LayoutInflater.from(context);
            packageManager = context.getPackageManager();

            image_height = (ShareAllApplication.width -
                    (context.getResources().getDimensionPixelSize(R.dimen.fm_grid_horizontalspace) * 2 +
                            context.getResources().getDimensionPixelSize(R.dimen.fm_grid_padding) * 2)) / 3;

        }

    }

    public void updateList(List<MediaData> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    /**
     * Scales dp by xdpi / 160 and rounds, for example 10 dp at xdpi 320 gives 20 px; APK types
     * always get 0. The callers here pass 0 dp, so the overlay keeps the same size as the image.
     */
    public int dpToPx(int dp, int media_type) {
        if (media_type != MediaConstants.MEDIA_APK) {
            Resources r = mContext.getResources();
            float px = dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
            return Math.round(px);
        }
        return 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MediaData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Sizing runs only when a new row is inflated; a reused row keeps the layout params set
        // for the item it was first created for.
        if (convertView == null && inflater != null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.fmanager_media_gridrow, parent, false);

            holder.img_category = (ImageView) convertView.findViewById(R.id.img_category);
            holder.txt_category_name = (TextView) convertView.findViewById(R.id.txt_medianame);
            holder.imageSelection = (FrameLayout) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

            // Fixes the square by the item's type, so APK rows are shrunk by APK_DIFFERENCE and
            // the other types use the full cell side.
            if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {

                holder.img_category.getLayoutParams().height = image_height - APK_DIFFERENCE;
                holder.img_category.getLayoutParams().width = image_height - APK_DIFFERENCE;

                holder.imageSelection.getLayoutParams().height = image_height - APK_DIFFERENCE - dpToPx(0, list.get(position).getMediaType());
                holder.imageSelection.getLayoutParams().width = image_height - APK_DIFFERENCE - dpToPx(0, list.get(position).getMediaType());

            } else {
                holder.img_category.getLayoutParams().height = image_height;
                holder.img_category.getLayoutParams().width = image_height;
                holder.imageSelection.getLayoutParams().height = image_height - dpToPx(0, list.get(position).getMediaType());
                holder.imageSelection.getLayoutParams().width = image_height - dpToPx(0, list.get(position).getMediaType());
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // mContext must be a SendActivity, otherwise this cast throws ClassCastException.
        if (((SendActivity) mContext).isExist(list.get(position).getMediaPath())) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }
        // APK icons are set at once on the UI thread from the stored ApplicationInfo; without one,
        // a transparent drawable clears any icon left on a reused row.
        if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {
            ((FrameLayout.LayoutParams) holder.img_category.getLayoutParams()).gravity = Gravity.CENTER;
            if (list.get(position).getApplicationInfo() != null)
                holder.img_category.setImageDrawable(packageManager.getApplicationIcon(list.get(position).getApplicationInfo()));
            else {
                holder.img_category.setImageResource(R.drawable.fm_transparent);
            }
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            ImageLoadAsync image = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(list.get(position).getMediaType()));
            image.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_IMAGE) {
            ImageLoadAsync image = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(list.get(position).getMediaType()));
            image.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaPath());
        } else {
            ImageLoadAsync deviceImageLoadTask = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils.getFileImage(list.get(position).getMediaType()));
            // Other types pass an array holding a single null path, so the task gets only the
            // per-type drawable to work with.
            deviceImageLoadTask.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[1]);
        }
        // Keeps the text after the last slash: "/x/y/photo.jpg" shows "photo.jpg", and a path with
        // no slash shows whole, because -1 + 1 = 0.
        holder.txt_category_name.setText(list.get(position).getMediaPath().substring(list.get(position).getMediaPath().lastIndexOf("/") + 1));
        return convertView;
    }


    class ViewHolder {
        private ImageView img_category;
        private TextView txt_category_name;
        FrameLayout image_frame;
        FrameLayout imageSelection;


    }

}
