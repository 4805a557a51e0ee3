/*
 * Lists the file entries of one history session inside a HistoryAdapter row. Each entry string is
 * parsed into a display name, an optional size and a File on disk. Rows show a status label when
 * the file no longer exists, hide the divider on the last row, and show an app icon, video
 * thumbnail or typed image. Tapping a row shows a toast if the file is gone; otherwise it tries
 * FileUtils.openFile.
 */
package com.app.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.MediaConstants;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;
import com.cytezo.shareall.fmanager.media.VideoLoadAsync;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.File;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private final List<String> mList;

    /**
     * values must not be null here because its size is logged, even though getItemCount allows a
     * null list.
     */
    HistoryListAdapter(List<String> values, Context ctx) {
        mContext = ctx;
        this.mList = values;
        Log.d("HistoryListAdapter", "Hello HistoryListAdapter " + values.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_history_list_item, null);
        return new HistoryItemViewHolder(mContext, convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HistoryItemViewHolder) {
            final HistoryItemViewHolder itemViewHolder = (HistoryItemViewHolder) holder;
            // The last row is flagged so its divider can be hidden.
            itemViewHolder.updateData(mList.get(position), (position == mList.size() - 1), position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private static class HistoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tv_last_transfer_date;
        final TextView tv_device_name;
        final TextView iv_file_status;
        final ImageView iv_device_image;
        final View view_line;
        final int imgSize;
        /**
         * Replaced on every bind and read by onClick, so a tap acts on the entry bound last.
         */
        File file;
        Context mContext;

        HistoryItemViewHolder(Context ctx, View convertView) {
            super(convertView);
            convertView.setOnClickListener(this);
            mContext = ctx;
            tv_last_transfer_date = (TextView) convertView.findViewById(R.id.tv_last_transfer_date);
            tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
            iv_file_status = (TextView) convertView.findViewById(R.id.iv_file_status);
            iv_device_image = (ImageView) convertView.findViewById(R.id.iv_device_image);
            view_line = convertView.findViewById(R.id.view_line);
            imgSize = iv_device_image.getContext().getResources().getDimensionPixelSize(R.dimen.history_list_img_size);
        }

        void updateData(String fileData, boolean last, int position) {
            Log.d("HistoryItemViewHolder", "Hello updateData "+fileData);
            file = null;
            String fileName;
            String fileSizeText = "";
            // App entries are colon-separated: "/app:Demo:/sdcard/a.apk:x:2048" gives name Demo,
            // file /sdcard/a.apk and size 2048. Field 3 is not read here.
            boolean isApp = fileData.startsWith("/app:");
            if (isApp) {
                String[] appFileData = fileData.split(":");
                fileName = appFileData[1];
                file = new File(appFileData[2]);
                fileSizeText = FileUtils.formatFileSize(Long.parseLong(appFileData[4]));
            } else {
                // Plain entries are "path" or "path:size": "/sdcard/a.jpg:1024" gives name a.jpg
                // and a formatted 1024. Without a size part the size text stays empty.
                String[] fileDataArray = fileData.split(":");
                file = new File(fileDataArray[0]);
                fileName = file.getName();
                if(fileDataArray.length > 1) fileSizeText = FileUtils.formatFileSize(Long.parseLong(fileDataArray[1]));
            }
            tv_device_name.setText(fileName);
            tv_last_transfer_date.setText(fileSizeText);

            view_line.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
            // The status label is shown only when the file is no longer on disk.
            iv_file_status.setVisibility(file.exists() ? View.GONE : View.VISIBLE);

            if (isApp) {
                // The generic app image is set first and replaced only when loadAppIcon returns a
                // drawable. That load runs during binding, not on the executor.
                iv_device_image.setImageResource(R.drawable.fmanager_ic_cat_app);
                Drawable iconDrawable = ImageLoadAsync.loadAppIcon(iv_device_image.getContext(), file.getAbsolutePath());
                if (iconDrawable != null) {
                    iv_device_image.setImageDrawable(iconDrawable);
                }
            } else {
                int mediaType = FileUtils.getMediaType(file);
                if (mediaType == MediaConstants.MEDIA_VIDEO) {
                    // Video thumbnails need the context to be an Activity because of this cast.
                    new VideoLoadAsync((Activity) mContext, iv_device_image, false, imgSize, position).executeOnExecutor(
                            MediaAsync.THREAD_POOL_EXECUTOR, file.getAbsolutePath());
                } else {
                    ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, iv_device_image, imgSize, FileUtils.getFileImage(mediaType));
                    loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, file.getAbsolutePath());
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A missing file only gets a toast. Otherwise any exception from openFile is printed
            // and nothing is shown to the user.
            if (file != null && !file.exists()) {
                Toast.makeText(v.getContext(), "File not exist", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    FileUtils.openFile(v.getContext(), file.getAbsolutePath(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
