/*
 * Hosts the image tab and swaps a child container between a flat image list and the folder grid,
 * pushing a per-folder image list onto the back stack when a folder is opened. currentFrag records
 * which kind is shown and isBucketOpen whether a folder's list is on top; replaceFrag keeps
 * currentFrag in step with each swap. onAttach must create both child fragments before
 * onCreateView shows the flat list. changeView matches the display to the activity's isFileView
 * flag, and onBackPress and onBucketClick move in and out of a folder.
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

public class ImagesFragment extends Fragment implements View.OnClickListener {

    public static final String KEY_LOADBUCKET = "loadBucket";
    public static final String KEY_CALLBACK = "callback";
    private LinearLayout linearLayout;
    private Button btn_folder;
    private Button btn_file;
    /**
     * Both a folder's image list and the flat list count as FRAG_GALLERY, because replaceFrag
     * classifies only by fragment type.
     */
    private int FRAG_GALLERY = 0;
    private int FRAG_FOLDER = 1;
    private int currentFrag = FRAG_GALLERY;
    private ImageFileFragment bucketImageFragment;
    private ImageFileFragment imageFileFragment;
    private ImageFolderFragment imageFolderFragment;
    private boolean isBucketOpen=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_fragment, container, false);
        linearLayout = (LinearLayout) view.findViewById(R.id.fragment_container);
        btn_folder = (Button) view.findViewById(R.id.btn_folder);
        btn_file = (Button) view.findViewById(R.id.btn_file);

        btn_file.setOnClickListener(this);
        btn_folder.setOnClickListener(this);
        // The flat list is shown first and is not placed on the back stack.
        replaceFrag(false,imageFileFragment);
        return view;
    }
    /**
     * With no bucket open, the view is swapped only when the activity's isFileView disagrees with
     * what is shown. With a bucket open, only a menu change acts: it clears the whole back stack
     * and shows the view that isFileView asks for.
     */
    public void changeView(boolean isMenuChange)
    {
        if (getActivity()==null)
            return;
        if(!isBucketOpen) {
            boolean isFileView = (getActivity()==null) ? false : ((SendActivity) getActivity()).isFileView;
            // For example, isFileView true while the folder grid is shown switches to the flat
            // list; if the two already agree, nothing changes.
            if (isFileView && currentFrag == FRAG_FOLDER)
                replaceFrag(false, imageFileFragment);
            else if (!isFileView && currentFrag == FRAG_GALLERY)
                replaceFrag(false, imageFolderFragment);
        }
        else
        {
            if(isMenuChange)
            {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, not just
                // the bucket view. That leaves the folder grid, which is then matched to isFileView.
                getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                isBucketOpen=false;
                currentFrag=FRAG_FOLDER;
                // With isBucketOpen now false, this call takes the first branch and swaps to the
                // flat list only if isFileView asks for it.
                changeView(false);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        imageFileFragment =new ImageFileFragment();
        imageFolderFragment =new ImageFolderFragment();
    }

    public void clearSelection() {
        if (imageFileFragment != null)
            imageFileFragment.clearSelection();
        if (bucketImageFragment != null)
            bucketImageFragment.clearSelection();
    }

    private void replaceFrag(boolean addtoStack,Fragment frag) {
        // Any fragment that is not an ImageFileFragment, including the folder grid, is recorded as
        // FRAG_FOLDER.
        if (frag instanceof ImageFileFragment)
            currentFrag = FRAG_GALLERY;
        else
            currentFrag = FRAG_FOLDER;
        // Uses the activity's fragment manager, the same manager that onBackPress pops.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (addtoStack)
            fragmentTransaction.addToBackStack(frag.getClass().getName());
        // commit() is applied asynchronously, so the new child appears after the current call
        // returns.
        fragmentTransaction.replace(linearLayout.getId(), frag).commit();

    }

    /**
     * Acts only when currentFrag is FRAG_GALLERY: it pops the top back stack entry, then marks the
     * folder grid as current and no folder as open.
     */
    public void onBackPress() {
        if (currentFrag == FRAG_GALLERY) {
            getActivity().getSupportFragmentManager().popBackStack();
            isBucketOpen=false;
            currentFrag=FRAG_FOLDER;
        }

    }

    @Override
    public void onClick(View view) {
        if (view == btn_file)
            replaceFrag(false,imageFileFragment);
        else if (view == btn_folder)
            replaceFrag(false,imageFolderFragment);

    }


    /**
     * Always delegates to the flat list fragment, never to an open folder's list.
     */
    public List<MediaData> getList(){
        return imageFileFragment.getList();
    }

    public void onBucketClick(String bucketName) {
        // The folder name goes through a static FetchData field rather than the bundle; only the
        // loadBucket flag travels as an argument.
        FetchData.imageBucketName=bucketName;
        bucketImageFragment=new ImageFileFragment();
        Bundle bundle =new Bundle();
        bundle.putBoolean(KEY_LOADBUCKET,true);
        bucketImageFragment.setArguments(bundle);
        // Set before replaceFrag, which then records FRAG_GALLERY because the folder view is an
        // ImageFileFragment.
        isBucketOpen=true;
        replaceFrag(true,bucketImageFragment);
    }
}
