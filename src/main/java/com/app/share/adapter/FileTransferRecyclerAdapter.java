/*
 * Shows one row per FileData in a live transfer list, and serves both the sending and the
 * receiving screen as chosen by isFromSender. onBindViewHolder reads each item's completed,
 * canceled, progress and text fields and sets the progress bar, size text, thumbnail and action
 * button from them. Thumbnails load on MediaAsync.THREAD_POOL_EXECUTOR, except APK icons, which
 * are read straight from the package manager. The cancel button marks the FileData canceled, greys
 * the row and passes the position to the hosting activity's cancelItemTransfer. The list is kept
 * by reference, so changes made by the caller only appear after the adapter is notified.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class FileTransferRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for resources, the package manager and the content resolver. It is also cast to
     * Activity for video thumbnails, so video items need an Activity context. Cancel reaches a
     * transfer only when it is one of the two device activities.
     */
    private Context mContext;
    /**
     * Not copied: getData, getItemCount and binding all index this same list, so its order must
     * match the positions the host uses in cancelItemTransfer.
     */
    private List<FileData> fileDatas;
    /**
     * Starts true and is only stored and returned here; binding does not read it.
     */
    private boolean isComplete = true;
    private LayoutInflater mLayoutInflater;
    /**
     * True on the sending side. It decides whether the select box can show, where APK icons come
     * from (installed package or received archive), and how a finished row's button looks.
     */
    private final boolean isFromSender;
    /**
     * Stays null until set, and while null row taps are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FileTransferRecyclerAdapter(Context context, List<FileData> fileDatas, boolean isFromSender) {
        this.fileDatas = fileDatas;
        this.mContext = context;
        this.isFromSender = isFromSender;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isComplete() {
        return isComplete;
    }

    /**
     * A tap on a row reports it as a list would, with no parent view.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Indexes the list directly, so a position outside 0..size-1 throws.
     */
    public FileData getData(int position) {
        return fileDatas.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every row uses this one layout whatever the viewType, which is why binding can always
        // cast to TransferHolder.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_file_transfer_row, null);
        return new TransferHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only creates TransferHolder.
        final TransferHolder holder = (TransferHolder) viewHolder;
        final FileData mediaData = fileDatas.get(position);
        // The listener is replaced on each bind, so a recycled view reports the position of its
        // latest bind. Both the position and id arguments receive that position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        //select box
        if (isFromSender) {
            // On the sending side the select box shows only once the item has finished.
            holder.app_select.setVisibility(mediaData.isCompleted() ? View.VISIBLE : View.GONE);
        } else {
            holder.app_select.setVisibility(View.GONE);
        }

        //ProgressBar
        holder.progress_transfer.setVisibility(mediaData.isCompleted() ? View.GONE : View.VISIBLE);
        // The text is null until the transfer reports progress. The row then shows "0 KB / "
        // followed by the formatted total size.
        String txt = mediaData.getTransferTxt();
        if (txt == null) {
            txt = "0 KB / " + FileUtils.formatFileSize(fileDatas.get(position).getFileSize());
        }
        int progress = mediaData.getTransferProgress();
        // Negative progress is clamped, so a value of -1 shows an empty bar instead of being
        // passed to the ProgressBar.
        if (progress < 0) {
            progress = 0;
        }
        holder.progress_transfer.setProgress(progress);
        //set name
        if (!mediaData.isCompleted()) {
            holder.txt_transfer.setText(txt);
        } else {
            // Finished rows drop the "sent / total" text and show only the formatted total size.
            holder.txt_transfer.setText(FileUtils.formatFileSize(fileDatas.get(position).getFileSize()));
        }
        holder.txt_medianame.setText(mediaData.getFileName());
        //src and icon
        final int dimen = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
        // MEDIA_APK rows are handled as apps. Any failure below, including a null result from
        // getPackageArchiveInfo, falls back to the generic app icon.
        if (mediaData.getMediaType() == MediaConstants.MEDIA_APK) {
            try {
                System.out.println("FileTransferAdapter.getView " + mediaData.getPackageName());
                // The sender picks from installed apps, so the icon is looked up by package name.
                if (isFromSender) {
                    holder.image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(mediaData.getPackageName()));
                } else {
                    // On the receiving side only the APK file exists. Pointing sourceDir and
                    // publicSourceDir at that file lets getApplicationIcon load the icon from the
                    // archive's resources.
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(mediaData.getFilePath(), 0);
                    packageInfo.applicationInfo.sourceDir = mediaData.getFilePath();
                    packageInfo.applicationInfo.publicSourceDir = mediaData.getFilePath();
                    holder.image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                }
            } catch (Exception e) {
                holder.image.setImageResource(R.drawable.fmanager_ic_cat_app);
            }
        } else if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO) {
            // Video rows with no path start no loader and leave the image as it is.
            if (mediaData.getFilePath() != null) {
                new VideoLoadAsync((Activity) mContext, holder.image, false, dimen, position).executeOnExecutor(
                        MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getFilePath());
            }
        } else if (mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
            if (mediaData.getFilePath() != null) {
                // The loader receives the album art path, not the audio file.
                // getArtUriFromMusicFile runs its MediaStore queries here on the binding thread.
                // The image from getFileImage for the type is passed as the default.
                ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, holder.image, dimen, FileUtils.getFileImage(mediaData.getMediaType()));
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, getArtUriFromMusicFile(mContext, new File(mediaData.getFilePath())));
            }
        } else {
            // All other types pass the file path itself, with a fixed size of 120 and the default
            // image for their type.
            ImageLoadAsync loadAsync = new ImageLoadAsync(mContext, holder.image, 120, FileUtils.getFileImage(mediaData.getMediaType()));
            loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, fileDatas.get(position).getFilePath());
        }
        //set button
        if (!mediaData.isCompleted()) {
            // Any unfinished row is labelled Cancel, whether or not it is already canceled.
            holder.btn_action.setText(mContext.getString(R.string.action_cancel));
            if (!mediaData.isCanceled()) {
                // Active rows get a clickable button and normal text colours, which resets views
                // recycled from canceled rows.
                holder.btn_action.setClickable(true);
                holder.btn_action.setVisibility(View.VISIBLE);
                holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
                holder.btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("FileTransferAdapter.onClick cancel");
                        // The flag is set on the shared FileData, so later binds of this item take
                        // the canceled branch.
                        mediaData.setCanceled(true);
                        holder.btn_action.setClickable(false);
                        // Clearing the listener and hiding the button stops a second tap from
                        // cancelling twice.
                        holder.btn_action.setOnClickListener(null);
                        holder.btn_action.setVisibility(View.INVISIBLE);
                        holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, R.color.disable_black));
                        holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.disable_fm_maintext_color));
                        // The position is forwarded to whichever device activity hosts the list.
                        // Any other context only gets the greyed row.
                        if (mContext instanceof ReceiverDeviceActivity) {
                            System.out.println("FileTransferRecyclerAdapter.onClick cancel");
                            ((ReceiverDeviceActivity) mContext).cancelItemTransfer(position);
                        } else if (mContext instanceof SenderDeviceActivity) {
                            System.out.println("FileTransferRecyclerAdapter.onClick cancel");
                            ((SenderDeviceActivity) mContext).cancelItemTransfer(position);
                        }
                    }
                });
            } else {
                // An already canceled row keeps its space with an INVISIBLE, dead button and
                // greyed text.
                holder.btn_action.setClickable(false);
                holder.btn_action.setVisibility(View.INVISIBLE);
                holder.btn_action.setOnClickListener(null);
                holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, R.color.disable_black));
                holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.disable_fm_maintext_color));
            }
        } else {
            if (!isFromSender) {
                // On the receiving side a finished row's button only shows a label; it has no
                // click listener here, and row taps go to mOnItemClickListener.
                holder.btn_action.setClickable(false);
                holder.btn_action.setVisibility(View.VISIBLE);
                holder.btn_action.setOnClickListener(null);
                holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
                // Receiver side: an app that is not installed gets Install, video and audio get
                // Play, and everything else gets Open.
                if (mediaData.getMediaType() == MediaConstants.MEDIA_APK && !isPackageInstalled(mediaData.getPackageName())) {
                    holder.btn_action.setText(mContext.getString(R.string.option_install));
                } else if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO || mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
                    holder.btn_action.setText(mContext.getString(R.string.option_play));
                } else {
                    holder.btn_action.setText(mContext.getString(R.string.option_open));
                }
            } else {
                // On the sending side a finished row has no button at all; GONE also frees its
                // space in the layout.
                holder.btn_action.setText("");
                holder.btn_action.setClickable(false);
                holder.btn_action.setVisibility(View.GONE);
                holder.btn_action.setOnClickListener(null);
                holder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                holder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.fileDatas.size();
    }

    /***
     * get the path of cover art from a music file
     *
     * @return -- path of cover art, empty if the file is not in the media store
     */
    private String getArtUriFromMusicFile(Context context, File file) {
        // Returned unchanged when the cursor is null or the file is not found as music.
        String artUriStr = "";
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] cursor_cols = {MediaStore.Audio.Media.ALBUM_ID};
        // Matches only rows flagged as music whose stored path equals the file's absolute path.
        // The path is passed as a selection argument.
        String where = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " = ?";

        Cursor cursor = context.getContentResolver().query(uri, cursor_cols, where,
                new String[]{file.getAbsolutePath()}, null);
        // Only the first match is used if several rows share the path.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // getColumnIndexOrThrow throws if ALBUM_ID is missing from the result.
            Long album_id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            cursor.close();

            // getCoverArtPath can return null, so the result is a path, "" or null.
            artUriStr = getCoverArtPath(album_id);
        } else if (cursor != null) {
            cursor.close();
        }

        return artUriStr;
    }

    private String getCoverArtPath(long androidAlbumId) {
        String path = null;
        // Looks up the album row by _ID and asks only for ALBUM_ART, which becomes column 0 below.
        Cursor albumCursor = mContext.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?",
                new String[]{Long.toString(androidAlbumId)},
                null
        );
        boolean isFirstElement;
        if (albumCursor != null) {
            // moveToFirst is false for an empty result, which leaves path null. The cursor is
            // closed in both cases.
            isFirstElement = albumCursor.moveToFirst();
            if (isFirstElement) {
                path = albumCursor.getString(0);
            }
            albumCursor.close();
        }
        return path;
    }

    /***
     * check if this package is installed in this device
     */
    private boolean isPackageInstalled(String packagename) {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when no package has this name, and the
            // catch turns that into false.
            mContext.getPackageManager().getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Looks up each row view once when the row is inflated, so binding can reuse them. app_select
     * is the FrameLayout that binding shows or hides.
     */
    public static class TransferHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView txt_medianame, btn_action;
        public TextView txt_transfer;
        public ProgressBar progress_transfer;
        public FrameLayout app_select;

        public TransferHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img_category);
            txt_medianame = (TextView) view.findViewById(R.id.txt_medianame);
            txt_transfer = (TextView) view.findViewById(R.id.txt_transfer);
            progress_transfer = (ProgressBar) view.findViewById(R.id.progress_transfer);
            btn_action = (TextView) view.findViewById(R.id.btn_action);
            app_select = (FrameLayout) view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
        }
    }
}
