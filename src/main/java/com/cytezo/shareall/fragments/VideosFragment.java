/*
 * Shows one of two child views of videos in this fragment's container: a flat file list
 * (VideosFileFragment) or a bucket list (VideosBucketFragment). currentFrag records which one is
 * shown. onAttach creates both children before onCreateView shows the file list. The two buttons,
 * changeView (driven by SendActivity.isFileView) and onBucketClick switch between the children.
 * Opening a bucket puts a third file fragment on the activity's back stack and sets isBucketOpen,
 * which onBackPress and changeView clear when leaving it.
 */
package com.cytezo.shareall.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.SendActivity;
import com.cytezo.shareall.fmanager.FetchData;
import com.cytezo.shareall.fmanager.MediaData;

import java.util.List;

public class VideosFragment extends Fragment implements View.OnClickListener {

    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_LOADBUCKET = "loadBucket";
    private Button btn_folder;
    private Button btn_file;
    private LinearLayout linearLayout;
    /**
     * FRAG_GALLERY stands for any file list, including a bucket's, and FRAG_FOLDER for the bucket
     * list; replaceFrag sets currentFrag from the type of the fragment it shows.
     */
    private int FRAG_GALLERY = 0, FRAG_FOLDER = 1;
    private int currentFrag = FRAG_GALLERY;
    /**
     * Set by onBucketClick. While it is true, changeView ignores isFileView unless isMenuChange is
     * passed.
     */
    private boolean isBucketOpen = false;
    private VideosFileFragment videosFileFragment;
    private VideosBucketFragment videosFolderFragment;
    private VideosFileFragment bucketVideoFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos_fragment, container, false);
        linearLayout = (LinearLayout) view.findViewById(R.id.fragment_containerr);
        btn_folder = (Button) view.findViewById(R.id.btn_folder);
        btn_file = (Button) view.findViewById(R.id.btn_file);
        btn_file.setOnClickListener(this);
        btn_folder.setOnClickListener(this);
        // videosFileFragment exists here because onAttach runs before onCreateView, so the first
        // view shown is the file list, with no back stack entry.
        replaceFrag(false, videosFileFragment);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // New children are made on each attach, replacing any earlier instances held in these
        // fields.
        videosFileFragment = new VideosFileFragment();
        videosFolderFragment = new VideosBucketFragment();
    }

    /**
     * Clears the main file list and, if a bucket was ever opened, the last bucket's list; the
     * bucket list itself is not touched.
     */
    public void clearSelection() {
        if (videosFileFragment != null) {
            videosFileFragment.clearSelection();
        }
        if (bucketVideoFragment != null) {
            bucketVideoFragment.clearSelection();
        }
    }

    /**
     * Swaps only when the shown child disagrees with isFileView; for example, isFileView true
     * while the bucket list is shown switches to the file list. Without an activity it does
     * nothing.
     */
    public void changeView(boolean isMenuChange) {
        if (getActivity() != null) {
            if (!isBucketOpen) {
                if (((SendActivity) getActivity()).isFileView && currentFrag == FRAG_FOLDER) {
                    replaceFrag(false, videosFileFragment);
                } else if (!((SendActivity) getActivity()).isFileView && currentFrag == FRAG_GALLERY) {
                    replaceFrag(false, videosFolderFragment);
                }
            } else if (isMenuChange) {
                // Inside a bucket, only a menu change leaves it. That empties the whole activity
                // back stack, back to the folder list, then shows the view isFileView asks for.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                isBucketOpen = false;
                currentFrag = FRAG_FOLDER;
                // isBucketOpen is now false and currentFrag is FRAG_FOLDER, so this call either
                // shows the file list or keeps the bucket list.
                changeView(false);
            }
        }
    }

    /**
     * When a file list is current it pops one back stack entry and marks the bucket list as
     * current. popBackStack does nothing on an empty stack, but the flags are still reset.
     */
    public void onBackPress() {
        if (currentFrag == FRAG_GALLERY) {
            getActivity().getSupportFragmentManager().popBackStack();
            isBucketOpen = false;
            currentFrag = FRAG_FOLDER;
        }

    }

    /**
     * currentFrag is set before the commit, which runs later, so the field reflects the requested
     * child at once. Only onBucketClick passes addtoStack true, and the entry is named by the
     * fragment's class name.
     */
    private void replaceFrag(boolean addtoStack, Fragment fragment) {
        if (fragment instanceof VideosFileFragment) {
            currentFrag = FRAG_GALLERY;
        } else
            currentFrag = FRAG_FOLDER;

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (addtoStack)
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.replace(linearLayout.getId(), fragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_file) {
            replaceFrag(false, videosFileFragment);
        } else if (v == btn_folder) {
            replaceFrag(false, videosFolderFragment);
        }
    }


    /**
     * Always returns the main file list's items, even while a bucket is open.
     */
    public List<MediaData> getList() {
        return videosFileFragment.getList();
    }

    public void onBucketClick(String bucketName) {
        // open the clicked bucket's videos in a new file fragment on the back stack
        FetchData.videoBucketName = bucketName;
        bucketVideoFragment = new VideosFileFragment();
        Bundle data = new Bundle();
        data.putBoolean(KEY_LOADBUCKET, true);
        bucketVideoFragment.setArguments(data);
        isBucketOpen = true;
        replaceFrag(true, bucketVideoFragment);
    }

}
