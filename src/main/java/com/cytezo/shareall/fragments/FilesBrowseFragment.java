/*
 * Keeps one folder's filtered, sorted children in files and shows them through FilesAdapter. load
 * is the only place that replaces current and files. It also reports the folder to SendActivity
 * and rebuilds the options menu. root is the floor: isFolderOpen and goBack move up only while
 * current differs from it. Which files are picked lives in SendActivity and is read back per row
 * through isExist, so the rows just re-query it when rebound.
 */
package com.cytezo.shareall.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.SendActivity;
import com.cytezo.shareall.fmanager.adapters.SpaceItemDecoration;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Files tab: browses from the "directory" argument, or from external storage. A folder opens;
 * a file is picked or unpicked through SendActivity.add; a long press on a file offers Open or
 * Details.
 */
public class FilesBrowseFragment extends Fragment {

    /**
     * Top folder of browsing; goBack never climbs above it.
     */
    private File root;
    /**
     * Folder on screen. It outlives the view, so a recreated view reopens it instead of root.
     */
    private File current;
    /**
     * Shared by load, the adapter and FileHolder's clicks; adapter positions index straight into
     * it.
     */
    private final List<File> files = new ArrayList<>();
    private FilesAdapter adapter;
    private TextView txt_nodata;

    public FilesBrowseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabfragment, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        txt_nodata = (TextView) view.findViewById(R.id.txt_nodata);
        // Listing is synchronous inside load, so the layout's progress bar is hidden at once.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SendActivity.COLS_ONE));
        recyclerView.addItemDecoration(new SpaceItemDecoration(SendActivity.VERTICAL_ITEM_SPACE));
        adapter = new FilesAdapter();
        recyclerView.setAdapter(adapter);
        // A missing arguments bundle and a missing key both fall back to external storage.
        String directory = getArguments() == null ? null : getArguments().getString(SendActivity.EXTRA_DIR);
        root = directory != null ? new File(directory) : Environment.getExternalStorageDirectory();
        // Reopens the folder shown before the view was destroyed, if there was one.
        load(current != null ? current : root);
        return view;
    }

    public boolean isFolderOpen() {
        // False at root and before the first load, while current is still null.
        return current != null && !current.equals(root);
    }

    public void goBack() {
        if (isFolderOpen())
            load(current.getParentFile());
    }

    public void clearSelection() {
        // Null before onCreateView, when there are no rows to refresh.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Must run after onCreateView, since it uses txt_nodata and adapter, and the host must be a
     * SendActivity.
     */
    private void load(File folder) {
        current = folder;
        files.clear();
        // listFiles gives null for a folder it cannot read. The list then stays empty and the
        // no-data text shows.
        File[] list = folder.listFiles();
        if (list != null) {
            for (File file : list) {
                if (SendActivity.showHidden || !file.isHidden())
                    files.add(file);
            }
        }
        // Folders first, then by name.
        Collections.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                // A folder Zed with files b.txt and A.png sorts as Zed, A.png, b.txt: folders
                // first, then names ignoring case.
                if (a.isDirectory() != b.isDirectory())
                    return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        txt_nodata.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        ((SendActivity) getActivity()).setLastFolder(folder);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The check mark is read back from isExist after add, not taken from add's result. So it shows
     * the state after the call either way, while the animation plays only when add returns true.
     */
    private void onFileClick(View row, File file) {
        if (file.isDirectory()) {
            load(file);
            return;
        }
        SendActivity activity = (SendActivity) getActivity();
        if (activity.add(file.getAbsolutePath(), file))
            activity.animate(row);
        row.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView)
                .setVisibility(activity.isExist(file.getAbsolutePath()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Dialog items are indexed 0 for Open and 1 for Details. These are compared with
     * SendActivity.OPEN and DETAILS, so those constants must follow this order.
     */
    private void showOptions(final File file) {
        new AlertDialog.Builder(getActivity()).setItems(new CharSequence[]{
                getString(R.string.option_open), getString(R.string.option_details)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == SendActivity.OPEN)
                    FileUtils.openFile(getActivity(), file.getAbsolutePath(), null);
                else if (which == SendActivity.DETAILS)
                    showFileInfo(file);
            }
        }).show();
    }

    private void showFileInfo(File file) {
        StringBuilder sb = new StringBuilder();
        // Each line fills a string resource with size, path and modification date.
        sb.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n");
        sb.append(getString(R.string.path_s, file.getAbsolutePath())).append("\n\n");
        sb.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified()))).append("\n");
        new AlertDialog.Builder(getActivity()).setTitle(file.getName())
                .setMessage(sb)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private class FilesAdapter extends RecyclerView.Adapter<FileHolder> {

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.files_browse_row, parent, false);
            ((SendActivity) getActivity()).getFontApplicator().applyFont(row);
            return new FileHolder(row);
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            File file = files.get(position);
            holder.icon.setImageResource(FileUtils.getFileImage(FileUtils.getMediaType(file)));
            holder.name.setText(file.getName());
            // Folders show their modification date, files their size.
            holder.info.setText(file.isDirectory() ? FileUtils.getDate(file.lastModified()) : FileUtils.formatFileSize(file));
            // Selection is re-queried on every bind, which is what clearSelection relies on.
            holder.check.setVisibility(((SendActivity) getActivity()).isExist(file.getAbsolutePath()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    /**
     * The holder handles its own row's taps and looks the file up by its current adapter position.
     */
    private class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView icon;
        TextView name;
        TextView info;
        View check;

        FileHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.imgFileIcon);
            name = (TextView) row.findViewById(R.id.txt_medianame);
            info = (TextView) row.findViewById(R.id.txt_mediasize);
            check = row.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so the file matches what the row currently shows.
            onFileClick(itemView, files.get(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View view) {
            File file = files.get(getAdapterPosition());
            // Returning false leaves the long press unhandled, so folders never get the options
            // dialog.
            if (file.isDirectory())
                return false;
            showOptions(file);
            return true;
        }
    }
}
