/*
 * Backs a grid of app tiles with a list of AppInfo and a matching array of check flags, one per
 * app. setSectionedPos lets getItem turn a grid position into a list index when the grid has
 * header rows of four cells. getView fills each tile with the size of the file at the app's path,
 * its icon and name, and an overlay shown when the hosting SendActivity already holds that path.
 * fillCheckbox, setChecked and setList change the flags, which stay sized to the list.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.SendActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class InstalledAdapter extends BaseAdapter {

    private List<AppInfo> packageList;

    /**
     * Number of four-cell header rows that getItem skips when the grid is split into sections.
     */
    private final int TOTAL_SECTIONS = 2;

    /**
     * Cells per grid row, used by both getItem and setSectionedPos for their offsets.
     */
    private final int SINGLE_ROW_VALUE = 4;

    /**
     * Same length as packageList; replaced by an all-false array whenever the list is replaced.
     */
    public boolean mCheckStates[];

    private int extra_space = 0;

    /**
     * Set only by fillCheckbox: the list size after checking all, zero after clearing all.
     */
    public int selected_counter;

    /**
     * Number of apps in the first section; zero means the grid has no headers.
     */
    private int sectioned_pos;

    private Context context;

    public InstalledAdapter(Context context, List<AppInfo> installed_apps) {
        this.context = context;
        packageList = installed_apps;
        mCheckStates = new boolean[packageList.size()];
    }

    /**
     * extra_space pads the first section out to a full row of 4. For example, sectionedPos 6 gives
     * 6 % 4 = 2, so extra_space is 2. A multiple of 4 gives 0.
     */
    public void setSectionedPos(int sectionedPos) {
        sectioned_pos = sectionedPos;
        int temp = sectioned_pos % SINGLE_ROW_VALUE;
        extra_space = 0;
        if (temp != 0) {
            extra_space = SINGLE_ROW_VALUE - temp;
        }
    }

    public void fillCheckbox(boolean status) {
        Arrays.fill(mCheckStates, status);
        if (status)
            selected_counter = packageList.size();
        else
            selected_counter = 0;
        checkChange();

        notifyDataSetChanged();
    }

    /**
     * Does nothing here; a subclass can override it to react after fillCheckbox changes the flags.
     */
    protected void checkChange() {

    }

    public void setList(List<AppInfo> installed_apps) {
        packageList = installed_apps;
        // The old flags are dropped because their indexes belonged to the old list.
        mCheckStates = new boolean[packageList.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public AppInfo getItem(int position) {
        // With sections, one header row comes before the first section, and two header rows plus
        // extra_space padding come before the second. Example with sectioned_pos 6 and extra_space
        // 2: position 4 gives index 0, position 9 gives 5, and position 16 gives 16 - 8 - 2 = 6,
        // the first app of the second section.
        if (sectioned_pos == 0)
            return packageList.get(position);
        else {
            if ((position - SINGLE_ROW_VALUE) < sectioned_pos)
                return packageList.get(position - SINGLE_ROW_VALUE);
            else
                return packageList.get(position - (SINGLE_ROW_VALUE * TOTAL_SECTIONS) - extra_space);
        }
    }

    protected void setAppArchived(int clickedPosition) {
        packageList.get(clickedPosition).setAppArchived(true);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View itemview, ViewGroup parent) {
        InstallHolder holder = null;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // A new row view is inflated only when none is recycled; its child views are looked up
        // once and stored in the tag.
        if (itemview == null) {
            itemview = mLayoutInflater.inflate(R.layout.fmanager_appsrow, parent, false);
            holder = new InstallHolder();

            holder.app_icon = (ImageView) itemview.findViewById(R.id.img_category);
            holder.apkname = (TextView) itemview.findViewById(R.id.txt_medianame);
            holder.txt_size_date = (TextView) itemview.findViewById(R.id.txt_mediasize);
            holder.app_select = (FrameLayout) itemview.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

            itemview.setTag(holder);

        } else {

            holder = (InstallHolder) itemview.getTag();
        }
        // Any exception below is swallowed, and the row is returned as far as it was filled.
        try {
            AppInfo packageblock = packageList.get(position);

            if (packageblock != null) {
                // The size comes from the file at the app's path; a missing file reports length 0.
                holder.txt_size_date.setText(Utility.formatSize(new File(packageblock.getPath()).length()));
                Bitmap bitmap = packageblock.getAppIconBitmap();
                if (bitmap != null) {
                    holder.app_icon.setImageBitmap(bitmap);
                } else {
                    // With no cached bitmap, the icon is loaded by pointing the package's source
                    // directories at the stored path; any failure leaves the icon empty.
                    try {
                        PackageInfo packageInfo =
                                context.getPackageManager().getPackageInfo(packageblock.getPackageName(),
                                        PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = packageblock.getPath();
                        packageInfo.applicationInfo.publicSourceDir = packageblock.getPath();
                        holder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon
                                (packageInfo.applicationInfo));
                    } catch (Exception x) {
                        holder.app_icon.setImageBitmap(null);
                    }
                }
                holder.apkname.setText(packageblock.getAppName());
                holder.app_select.setTag(position);
                // The context must be the SendActivity that keeps the chosen paths; the overlay
                // shows only for a path that activity reports.
                final boolean checked = ((SendActivity) context).isExist(packageList.get(position).getPath());
                if (checked) {
                    holder.app_select.setVisibility(View.VISIBLE);
                } else {
                    holder.app_select.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
        return itemview;
    }

    /**
     * position indexes the flag array directly, so it must be below the size of the current list.
     */
    public boolean isChecked(int position) {
        return mCheckStates[position];
    }

    public void setChecked(int position, boolean isChecked) {
        mCheckStates[position] = isChecked;
    }

    /**
     * Kept in the row's tag so a recycled row reuses its views.
     */
    protected class InstallHolder {

        private ImageView app_icon;
        private TextView apkname;
        private TextView txt_size_date;

        protected FrameLayout app_select;
    }

}
