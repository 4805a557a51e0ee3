/*
 * Shows a list of TransferDataHistory entries as device rows, each with a device name, a
 * last-transfer date and a profile picture loaded in the background. The adapter keeps the list it
 * was given and binds each position to a DeviceItemViewHolder. When a row is tapped, the holder
 * reads the device name it stored as the view tag during binding and passes it to the hosting
 * DeviceAndHistoryActivity.
 */
package com.app.share.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.models.TransferDataHistory;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;

import java.util.List;

public class DeviceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private AHandler aHandler = BaseActivity.getHandler();
    private final List<TransferDataHistory> mList;

    /**
     * Keeps the caller's list reference; a null list is allowed and shows as zero rows through
     * getItemCount.
     */
    public DeviceHistoryAdapter(List<TransferDataHistory> list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_device_history_item, null);
        return new DeviceItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceItemViewHolder itemViewHolder = (DeviceItemViewHolder) holder;
        // The cast holds because onCreateViewHolder builds a DeviceItemViewHolder for every view
        // type.
        itemViewHolder.updateData(mList.get(position));
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
       // The view type comes from each history item's own type value.
       return mList.get(position).getType();
    }


    private static class DeviceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View view;
        final TextView tv_last_transfer_date;
        final TextView tv_device_name;
        final ImageView iv_device_image;
        final int imgSize;

        DeviceItemViewHolder(View convertView) {
            super(convertView);
            view = convertView;
            tv_last_transfer_date = (TextView) convertView.findViewById(R.id.tv_last_transfer_date);
            tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
            iv_device_image = (ImageView) convertView.findViewById(R.id.iv_device_image);
            // The image size in pixels is read once per holder and reused for every image load on
            // that row.
            imgSize = iv_device_image.getContext().getResources().getDimensionPixelSize(R.dimen.device_img_size);
            view.setOnClickListener(this);
        }

        void updateData(TransferDataHistory dataHistory) {
            // The device name goes into the tag so that onClick can recover it from the clicked
            // view alone.
            view.setTag(dataHistory.getDeviceName());
            tv_device_name.setText(dataHistory.getDeviceName());
            tv_last_transfer_date.setText(tv_last_transfer_date.getResources().getString(R.string.last_time) + ":" + dataHistory.getLastTransferDate());
            // A new loader is started on each bind, using MediaAsync's shared pool, with
            // ic_user_default passed as its default drawable.
            ImageLoadAsync loadAsync = new ImageLoadAsync(iv_device_image.getContext(), iv_device_image, imgSize, R.drawable.ic_user_default);
            loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[]{dataHistory.getProfilePicPath()});
        }

        @Override
        public void onClick(View v) {
            // The click only works when the row's context is a DeviceAndHistoryActivity; any other
            // host makes this cast throw ClassCastException.
            DeviceAndHistoryActivity activity = (DeviceAndHistoryActivity) v.getContext();
            activity.addParticularDeviceHistory((String)v.getTag());
        }
    }
}
