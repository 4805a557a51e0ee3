/*
 * Renders one ListView row per FileData in a transfer, showing the name, progress or size text, a
 * progress bar, a type-specific icon and an action button. getView reuses rows through a
 * TransferHolder kept as the row tag. APK icons come from PackageManager, video thumbnails from
 * VideoLoadAsync, and other images from ImageLoadAsync, with audio art resolved through MediaStore
 * album ids. While a file is incomplete, the button cancels it and forwards the position to the
 * hosting ReceiverDeviceActivity or SenderDeviceActivity. Once the file is complete, the receiving
 * side labels the button install, play or open, and the sending side hides it.
 */
package com.app.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.share.activity.ReceiverDeviceActivity;
import com.app.share.activity.SenderDeviceActivity;
import com.app.share.models.FileData;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.MediaConstants;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;
import com.cytezo.shareall.fmanager.media.VideoLoadAsync;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.File;
import java.util.List;

public class FileTransferAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<FileData> fileDatas;
    /**
     * Fixed at construction, this flag picks sender or receiver behaviour for the selection
     * overlay, the APK icon source and the completed-row button.
     */
    private final boolean isFromSender;
    /**
     * Starts true; setComplete and isComplete only store and return it, and getView never reads
     * it.
     */
    private boolean isComplete = true;

    public FileTransferAdapter(Context context, List<FileData> list, boolean isFromSender) {
        fileDatas = list;
        mContext = context;
        this.isFromSender = isFromSender;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isComplete() {
        return isComplete;
    }

    @Override
    public int getCount() {
        return (fileDatas != null) ? fileDatas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return fileDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TransferHolder holder;
        // A row and holder are created only when there is no recycled view; otherwise the stored
        // holder is reused, so its state, including isCancelled, carries over to the new position.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.view_file_transfer_row, parent, false);
            holder = new TransferHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TransferHolder) convertView.getTag();
        }

        final FileData mediaData = fileDatas.get(position);
        // The overlay appears only on the sender side, and only for completed files.
        if (isFromSender) {
            holder.app_select.setVisibility(mediaData.isCompleted()?View.VISIBLE:View.GONE);
        } else {
            holder.app_select.setVisibility(View.GONE);
        }

        holder.progress_transfer.setVisibility(mediaData.isCompleted() ? View.GONE : View.VISIBLE);
        String txt = mediaData.getTransferTxt();
        // When no transfer text has been set yet, the label is built as "0 KB / " followed by the
        // formatted total size.
        if (txt == null)
            txt = "0 KB / " + FileUtils.formatFileSize(fileDatas.get(position).getFileSize());

        int progress = mediaData.getTransferProgress();
        // A negative progress value is clamped to 0 before it reaches the bar.
        if(progress<0)
            progress = 0;

        holder.progress_transfer.setProgress(progress);
        // Incomplete rows show the running transfer text; completed rows show only the total size.
        if (!mediaData.isCompleted()) {
            holder.txt_transfer.setText(txt);
        } else {
            holder.txt_transfer.setText(FileUtils.formatFileSize(fileDatas.get(position).getFileSize()));
        }

        holder.txt_medianame.setText(mediaData.getFileName());
        if (mediaData.getMediaType() == MediaConstants.MEDIA_APK) {

            try {
                System.out.println("FileTransferAdapter.getView "+mediaData.getPackageName());
                // On the sender the package is installed, so its icon is looked up by package
                // name. On the receiver only the received archive exists, so the icon is read from
                // it after sourceDir and publicSourceDir point at the file. Any exception,
                // including a null PackageInfo, falls back to the generic app icon.
                if (isFromSender) {
                    holder.image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(mediaData.getPackageName()));
                } else {
                    PackageInfo pi = mContext.getPackageManager().getPackageArchiveInfo(mediaData.getFilePath(), 0);
                    pi.applicationInfo.sourceDir = mediaData.getFilePath();
                    pi.applicationInfo.publicSourceDir = mediaData.getFilePath();
                    holder.image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(pi.applicationInfo));
                }

            } catch (Exception e) {
                e.printStackTrace();
                holder.image.setImageResource(R.drawable.fmanager_ic_cat_app);
            }
        } else if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO) {
            // Video and audio images are sized from fm_list_img_height, and no load is started
            // when the file path is null.
            int viewWidth = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            if (mediaData.getFilePath() != null) {
                VideoLoadAsync videoLoadAsync = new VideoLoadAsync((Activity) mContext, holder.image, false, viewWidth, position);
                videoLoadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[]{mediaData.getFilePath()});
            }
        } else if (mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
            int viewWidth = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            if (mediaData.getFilePath() != null) {
                ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, holder.image, viewWidth, FileUtils.getFileImage(mediaData.getMediaType()));
                // The album-art path is found by two MediaStore queries on the calling thread,
                // then loaded asynchronously, with the type icon from FileUtils.getFileImage
                // passed to the loader.
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[]{getArtUriFromMusicFile(mContext, new File(mediaData.getFilePath()))});
            }
        } else {
            // All other types use a fixed size of 120 and load from the file path itself.
            ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, holder.image, 120, FileUtils.getFileImage(mediaData.getMediaType()));
            loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[]{fileDatas.get(position).getFilePath()});
        }

        // The holder is stored on the button so that the click listener can reach this row's views
        // from the clicked view.
        holder.btn_action.setTag(holder);
        // The label is reset to cancel on every bind; only completed rows on the receiver side
        // replace it.
        holder.btn_action.setText(mContext.getString(R.string.action_cancel));

        if (!mediaData.isCompleted()) {
            // The holder's cancelled flag decides whether the row shows an active cancel button or
            // the dimmed cancelled state.
            if (!holder.isCancelled) {
                holder.btn_action.setClickable(true);
                holder.btn_action.setVisibility(View.VISIBLE);
                holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black ));
                holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
                // The listener captures this bind's position, and that is the index sent to
                // cancelItemTransfer.
                holder.btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("FileTransferAdapter.onClick cancel");
                        TransferHolder viewHolder = (TransferHolder) v.getTag();
                        // The row is marked cancelled and its button is disabled, hidden and
                        // unhooked, with the text dimmed, before the host is told. A host that is
                        // neither activity gets only the visual change.
                        viewHolder.isCancelled = true;
                        viewHolder.btn_action.setClickable(false);
                        viewHolder.btn_action.setOnClickListener(null);
                        viewHolder.btn_action.setVisibility(View.INVISIBLE);
                        viewHolder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, R.color.disable_black ));
                        viewHolder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.disable_fm_maintext_color));
                        if (mContext instanceof ReceiverDeviceActivity) {
                            ((ReceiverDeviceActivity) mContext).cancelItemTransfer(position);
                        } else if (mContext instanceof SenderDeviceActivity) {
                            ((SenderDeviceActivity) mContext).cancelItemTransfer(position);
                        }
                    }
                });
            } else {
                // Rows already cancelled stay dimmed, and their button stays hidden and
                // unclickable.
                holder.btn_action.setClickable(false);
                holder.btn_action.setVisibility(View.INVISIBLE);
                holder.btn_action.setOnClickListener(null);
                holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, R.color.disable_black));
                holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.disable_fm_maintext_color));
            }
        } else {
            // On the receiver, a completed row keeps a visible button that is not clickable and
            // has no listener, so it only shows a label.
            if(!isFromSender) {
                holder.btn_action.setClickable(false);
                holder.btn_action.setVisibility(View.VISIBLE);
                holder.btn_action.setOnClickListener(null);
                holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black ));
                holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
                // An APK that is not installed gets Install. An installed APK falls through to
                // Open, because only video and audio get Play.
                if (mediaData.getMediaType() == MediaConstants.MEDIA_APK && !isPackageInstalled(mediaData.getPackageName())) {
                    holder.btn_action.setText(mContext.getString(R.string.option_install));
                } else if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO || mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
                    holder.btn_action.setText(mContext.getString(R.string.option_play));
                } else {
                    holder.btn_action.setText(mContext.getString(R.string.option_open));
                }
            } else {
                // On the sender, a completed row removes the button from the layout entirely.
                holder.btn_action.setClickable(false);
                holder.btn_action.setVisibility(View.GONE);
                holder.btn_action.setOnClickListener(null);
                holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black ));
                holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
            }
        }
        return convertView;
    }

    /**
     * Matches the file by absolute path among MediaStore music entries, takes the album id of the
     * first match, and then asks getCoverArtPath for the art. It returns "" when the cursor is
     * null or empty, and it can return null when the album has no row or no art.
     */
    private String getArtUriFromMusicFile(Context context, File file) {
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String _id = MediaStore.Audio.Media.ALBUM_ID;
        String[] cursor_cols = {_id};
        String where = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " = ?";
        Cursor cursor = context.getContentResolver().query(uri, cursor_cols, where, new String[]{file.getAbsolutePath()}, null);
        String path = "";
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first matching row is read, and the cursor is closed in both branches.
            cursor.moveToFirst();
            // album id of the track
            Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(_id));
            cursor.close();
            path = getCoverArtPath(albumId);
        } else if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Queries the albums table for ALBUM_ART by id; the result stays null when the cursor is null
     * or has no row.
     */
    private String getCoverArtPath(long androidAlbumId) {
        String path = null;
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?",
                new String[]{Long.toString(androidAlbumId)},
                null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private boolean isPackageInstalled(String packagename) {
        // The result starts as found; only a NameNotFoundException from getPackageInfo turns it to
        // false.
        boolean found = true;
        try {
            mContext.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Caches one row's views so that getView needs no lookups on reuse; isCancelled starts false
     * on each new holder and then follows that row view through recycling.
     */
    private static class TransferHolder {
        public ImageView image;
        public TextView txt_medianame, txt_transfer;
        public ProgressBar progress_transfer;
        public Button btn_action;
        public boolean isCancelled;
        public FrameLayout app_select;

        public TransferHolder(View view) {
            image = (ImageView) view.findViewById(R.id.img_category);
            txt_medianame = view.findViewById(R.id.txt_medianame);
            txt_transfer = view.findViewById(R.id.txt_transfer);
            progress_transfer = view.findViewById(R.id.progress_transfer);
            btn_action = view.findViewById(R.id.btn_action);
            app_select = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
        }
    }
}
