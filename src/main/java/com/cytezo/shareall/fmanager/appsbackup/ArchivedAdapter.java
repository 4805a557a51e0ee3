/*
 * Shows backed-up apps as list rows with an icon, a name and an "installed" label, and keeps a
 * boolean check state for each row position. The constructor casts the context to onCheckChange,
 * so the hosting context must implement it. fillCheckbox sets every check state at once and
 * reports the new count through that callback under the archived tag. setList swaps in a new list
 * and allocates a matching all-false check array, so the array length follows the list size.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArchivedAdapter extends BaseAdapter {

	private Context context;
	/**
	 * One entry per row, indexed by position; setChecked writes here without touching
	 * selected_counter, so only fillCheckbox keeps the counter in step.
	 */
	public boolean[] mCheckStates;
	public int selected_counter;
	private onCheckChange checkChange;
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();
	protected List<Boolean> checked;

	public ArchivedAdapter(Context context, List<AppInfo> appInfos,
			List<Boolean> selection) {
		this.context = context;
		// A context that does not implement onCheckChange makes this cast throw ClassCastException
		// at construction.
		this.checkChange = (onCheckChange) context;
		this.appInfos = appInfos;
		
		// A new boolean array starts all false, so no row begins checked.
		mCheckStates = new boolean[appInfos.size()];
	}
	
	public void fillCheckbox(boolean status){
		Arrays.fill(mCheckStates, status);
		if (status) {
			// With 5 apps listed, selecting all sets the counter to 5.
			selected_counter = appInfos.size();
		} else {
			selected_counter=0;
		}
		// Reports the count to the host first, then redraws the rows.
		checkChange();
		notifyDataSetChanged();
	}
	
	public void setList(List<AppInfo> list) {
		appInfos = list;
		mCheckStates = new boolean[appInfos.size()];
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	protected void setAppInstalled(int position){
		appInfos.get(position).setApkInstalled(true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ArchivedViewHolder holder;
		// Row views are recycled: a new row is inflated and its holder stored as the tag, and a
		// reused row gets its holder back from that tag.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.fmanager_appbackuprow, parent,false);
			holder = new ArchivedViewHolder();
			holder.app_icon = (ImageView) convertView.findViewById(R.id.img_category);
			holder.apkname = (TextView)convertView.findViewById(R.id.txt_medianame);
			holder.app_select = (ImageView) convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
			holder.app_status = (Button) convertView.findViewById(R.id.app_status);

			convertView.setTag(holder);
		} else {
			
			holder = (ArchivedViewHolder) convertView.getTag();
		}
		
		// Any exception while binding is swallowed, and the row is returned with whatever the
		// reused view last showed.
		try {
			
			AppInfo appInfo = appInfos.get(position);
			if(appInfo!=null){
				Bitmap bitmap = appInfo.getAppIconBitmap();
				if(bitmap!=null){
					holder.app_icon.setImageBitmap(bitmap);
				}
				else{
					
					// Without a cached bitmap, the installed package's info is loaded and its
					// source paths are pointed at the archived apk before the icon is requested.
					// getPackageInfo throws when the package is not installed, and the catch then
					// clears the icon.
					try {
						PackageInfo packageInfo =  context.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
						packageInfo.applicationInfo.sourceDir = appInfo.getPath();
						packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
						holder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
					} catch (Exception e) {
						holder.app_icon.setImageBitmap(null);
					}

				}
				if(appInfo.isApkInstalled()){
					holder.app_status.setText(context.getResources().getString(R.string.frag_installed));
				}
				else{
					holder.app_status.setText("");
				}
				holder.apkname.setText(appInfo.getAppName());
				// The selection image carries its row position as a tag.
				holder.app_select.setTag(position);
				
			}
		} catch (Exception e) {	}

		return convertView;
	}

	
	public boolean isChecked(int position) {
			// There is no bounds check, so a position outside the array throws
			// ArrayIndexOutOfBoundsException.
			return mCheckStates[position];
	}
	
	public void setChecked(int position, boolean isChecked) {
		mCheckStates[position] = isChecked;
	}
	
	protected class ArchivedViewHolder {
		private TextView apkname;
		private ImageView app_icon;
		private Button app_status;
		protected ImageView app_select;
	}
	
	protected void checkChange(){
		checkChange.oncheckchange(AppConstant.FRAG_ARCHIVED, selected_counter);
	}
}
