/*
 * Fills ListView rows with media entries for the send screen and reuses row views through a
 * ViewHolder stored as each view's tag. Each getView marks the row selected when the hosting
 * SendActivity knows its media path, picks an icon by media type, and shows the file name, the
 * upper-cased date and the formatted size. Audio covers and video thumbnails load asynchronously
 * on MediaAsync's shared pool; APK and other icons are set directly.
 */
package com.cytezo.shareall.fmanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.cytezo.shareall.fragments.VideosFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListAdapter extends BaseAdapter {

    private PackageManager packageManager;
    /**
     * Starts empty, so getCount returns 0 when the constructor gets a null context and skips
     * assignment.
     */
    private List<MediaData> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    public boolean viewCheckbox;
    /**
     * Handed to VideoLoadAsync for video rows; the owner sets it directly.
     */
    public VideosFragment videosFragment;

    /**
     * With a null context nothing is assigned, and inflater and packageManager stay null.
     */
    public ListAdapter(Context context, List<MediaData> list) {
        if (context != null) {
            this.list = list;
            mContext = context;
            inflater = LayoutInflater.from(context);
            packageManager = context.getPackageManager();
        }
    }

    /**
     * Swaps in the caller's list by reference and redraws every row.
     */
    public void updateList(List<MediaData> mediaData) {
        list = mediaData;
        notifyDataSetChanged();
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // A row is inflated only when there is no view to reuse. Otherwise its holder comes back
        // from the tag set here.
        if (view == null && inflater != null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.fmanager_media_listrow, parent, false);
            holder.img_category = (ImageView) view.findViewById(R.id.img_category);
            holder.txt_category_name = (TextView) view.findViewById(R.id.txt_medianame);
            holder.txt_category_date = (TextView) view.findViewById(R.id.txt_mediapath);
            holder.txt_category_size = (TextView) view.findViewById(R.id.txt_mediasize);
            holder.imageSelection = (FrameLayout) view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Selection is keyed by the full media path, and mContext must be a SendActivity for the
        // cast.
        if (((SendActivity) mContext).isExist(list.get(position).getMediaPath())) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }

        if (list.get(position).getMediaType() == MediaConstants.MEDIA_APK) {
            holder.img_category.setImageDrawable(packageManager.getApplicationIcon(list.get(position).getApplicationInfo()));
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            // Audio art is forced into a square fm_list_img_height pixels wide. getDimension
            // returns a float, which is truncated here. The last ImageLoadAsync argument is the
            // type's default icon resource, and the cover path is the task input.
            int imageHeight = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            holder.img_category.getLayoutParams().height = imageHeight;
            holder.img_category.getLayoutParams().width = imageHeight;
            ImageLoadAsync imageLoadAsync = new ImageLoadAsync(mContext, holder.img_category, imageHeight, FileUtils.getFileImage(list.get(position).getMediaType()));
            imageLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaCoverPath());
        } else if (list.get(position).getMediaType() == MediaConstants.MEDIA_VIDEO) {
            int imageHeight = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            // The thumbnail task also gets the row position, along with the target view and the
            // size.
            VideoLoadAsync loadAsync = new VideoLoadAsync(videosFragment, holder.img_category, false, imageHeight, position);
            loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(position).getMediaPath());
        } else {
            holder.img_category.setImageResource(FileUtils.getFileImage(list.get(position).getMediaType()));
        }

        // The name is the text after the last '/', so "/sdcard/Music/a.mp3" shows "a.mp3". With no
        // slash, lastIndexOf returns -1, so +1 gives 0 and the whole path is shown.
        holder.txt_category_name.setText(list.get(position).getMediaPath().substring(list.get(position).getMediaPath().lastIndexOf("/") + 1));
        holder.txt_category_date.setText(FileUtils.getDate(list.get(position).getDateAdded()).toUpperCase(Locale.getDefault()));
        holder.txt_category_size.setText(FileUtils.formatFileSize(list.get(position).getMediaSize()));
        return view;
    }

    class ViewHolder {
        private ImageView img_category;
        private TextView txt_category_name;
        private TextView txt_category_size;
        private TextView txt_category_date;
        FrameLayout imageSelection;
    }

}
