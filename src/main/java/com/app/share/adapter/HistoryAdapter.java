/*
 * Shows transfer history as one list mixing date header rows and session rows; the row kind comes
 * from each TransferFileData's getType. A session row shows who sent to whom with one side
 * highlighted, a file count with total size, the other device's picture, and a nested
 * HistoryListAdapter with the session's files. Tapping a row's delete icon opens a three-choice
 * dialog. The chosen index and the position stored on the icon go back to onclickDelete, which
 * passes that row's TransferFileData to the matching OnDeleteListener method.
 */
package com.app.share.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.app.share.activity.BaseActivity;
import com.app.share.interfaces.OnDeleteListener;
import com.app.share.models.TransferFileData;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    /**
     * Kept by reference and may be null, which gives a count of 0. Binding and getItemViewType
     * index it directly.
     */
    private final List<TransferFileData> mList;
    /**
     * Compared with each session's sender name to choose which side of the "send to" text is
     * highlighted.
     */
    private final String userName;
    private final OnDeleteListener onDeleteListener;
    private Context mContext;
    private AHandler aHandler;

    public HistoryAdapter(Context mContext, List<TransferFileData> values, String userName, OnDeleteListener onDeleteListener) {
        this.mContext = mContext;
        this.aHandler = BaseActivity.getHandler();
        this.mList = values;
        this.userName = userName;
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder;
        // Type 12 from getItemViewType makes a date header; any other type gets a session row.
        if (type == 12) {
            viewHolder = new DateItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_date_item, parent, false));
        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_item, null);
            // Session rows receive this adapter so the delete dialog can call back into
            // onclickDelete.
            viewHolder = new HistoryItemViewHolder(convertView, this, mContext);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's class decides the binding, so it follows whatever onCreateViewHolder built
        // for the view type.
        if (holder instanceof DateItemViewHolder) {
            final DateItemViewHolder dateItemViewHolder = (DateItemViewHolder) holder;
            dateItemViewHolder.updateData(mList.get(position));
        }
        if (holder instanceof HistoryItemViewHolder) {
            final HistoryItemViewHolder itemViewHolder = (HistoryItemViewHolder) holder;
            itemViewHolder.updateData(mList.get(position), userName, position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private void onclickDelete(int which, int position) {
        // which is the index of the chosen dialog entry: 0 deletes the file, 1 the history entry,
        // 2 both. Any other index does nothing.
        switch (which) {
            case 0:
                onDeleteListener.onDeleteFile(mList.get(position));
                break;

            case 1:
                onDeleteListener.onDeleteHistory(mList.get(position));
                break;

            case 2:
                onDeleteListener.onDeleteBoth(mList.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A type of 12 makes a date header row; every other value makes a session row.
        return mList.get(position).getType();
    }

    private static class DateItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_date_view;

        DateItemViewHolder(View convertView) {
            super(convertView);
            tv_date_view = (TextView) convertView.findViewById(R.id.tv_date_view);
        }

        void updateData(TransferFileData transferFileData) {
            tv_date_view.setText(transferFileData.getTransferDate());
        }
    }

    private static class HistoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tv_last_transfer_date;
        final TextView tv_device_name;
        final ImageView iv_device_image;
        final ImageView iv_delete;
        /**
         * Pixel sizes read once per holder; lisItemSize is the height of one nested file row.
         */
        final int imgSize;
        final int lisItemSize;
        final HistoryAdapter historyAdapter;
        final RecyclerView transfer_recycler_view;
        Context mContext;

        HistoryItemViewHolder(View convertView, HistoryAdapter historyAdapter, Context ctx) {
            super(convertView);
            mContext = ctx;
            tv_last_transfer_date = (TextView) convertView.findViewById(R.id.tv_last_transfer_date);
            tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
            iv_device_image = (ImageView) convertView.findViewById(R.id.iv_device_image);
            iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            transfer_recycler_view = (RecyclerView) convertView.findViewById(R.id.transfer_recycler_view);
            imgSize = iv_device_image.getContext().getResources().getDimensionPixelSize(R.dimen.history_device_img_size);
            lisItemSize = iv_device_image.getContext().getResources().getDimensionPixelSize(R.dimen.history_list_item_height);
            this.historyAdapter = historyAdapter;
            iv_delete.setOnClickListener(this);
            // Each holder's nested list gets a vertical LinearLayoutManager once, and a new
            // adapter on every bind.
            transfer_recycler_view.setLayoutManager(new LinearLayoutManager(transfer_recycler_view.getContext()));
        }

        void updateData(TransferFileData transferFileData, String userName, int position) {
            // The position is stored on the delete icon, and showDeleteDialog reads it back when
            // tapped.
            iv_delete.setTag(position);
            // Here getFileSize serves as the number of files: it sets the nested list height and
            // the "N files" text.
            int listSize = transferFileData.getFileSize();
            // The nested list gets a fixed height of files times row height, for example 3 × 60 px
            // = 180 px.
            transfer_recycler_view.getLayoutParams().height = listSize * lisItemSize;
            String deviceName = transferFileData.getSenderName() + " send to " + transferFileData.getReceiverName();
            SpannableStringBuilder sb = new SpannableStringBuilder(deviceName);
            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(tv_device_name.getContext(), R.color.colorAccent));
            // When the user sent the files, the sender name at the start is coloured from 0 to its
            // length. For "Amy send to Bob" sent by Amy that is 0 to 3. Otherwise the colour runs
            // from the first occurrence of the receiver name to the end, 12 to 15 for Bob.
            if (transferFileData.getSenderName().equals(userName)) {
                sb.setSpan(fcs, 0, userName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                sb.setSpan(fcs, deviceName.indexOf(transferFileData.getReceiverName()), deviceName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tv_device_name.setText(sb);

            tv_last_transfer_date.setText(listSize + " files, total " + FileUtils.formatFileSize(transferFileData.getTransferFilesSize()));
            Log.d("HistoryItemViewHolder", "Hello updateData " + listSize);

            // The other device's picture loads in the background; ic_user_default is the default
            // image passed to the loader.
            ImageLoadAsync loadAsync = new ImageLoadAsync(iv_device_image.getContext(), iv_device_image, imgSize, R.drawable.ic_user_default);
            loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, transferFileData.getOtherDeviceProfilePicPath());

            // A new nested adapter is built on every bind from the session's path list.
            transfer_recycler_view.setAdapter(new HistoryListAdapter(transferFileData.getFilePathList(), mContext));
        }

        @Override
        public void onClick(View v) {
            showDeleteDialog(v);
        }

        private void showDeleteDialog(View iv_delete) {
            // Reads the position stored in updateData, so it is the position from the row's latest
            // bind.
            final int position = (Integer) iv_delete.getTag();
            String[] array = iv_delete.getResources().getStringArray(R.array.history_delete_array);
            AlertDialog.Builder builder = new AlertDialog.Builder(iv_delete.getContext());
            builder.setTitle("Select");
            builder.setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the delete is forwarded, so the listener acts
                    // with the dialog gone.
                    dialog.dismiss();
                    historyAdapter.onclickDelete(which, position);
                }
            });
            builder.show();
        }
    }
}
