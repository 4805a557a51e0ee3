/*
 * Shows groups of duplicate images as RecyclerView sections, each with a header and square
 * thumbnail cells. It keeps running totals of how many images are marked for deletion and their
 * summed size. In auto mode every image not flagged isBestPicture counts as marked; in manual mode
 * only those with isSelected count. Groups are added with addSection and totals are recomputed by
 * setAutoSelect. Checkbox clicks and group removals adjust the totals, and each change calls
 * DuplicateImageActivity.updateValues, which can read them through getSelectedCount and
 * getSelectedItemsSize. The context must be a DuplicateImageActivity, since it is cast to that.
 */
package com.cytezo.shareall.imagefinder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.cytezo.shareall.R;
import com.cytezo.shareall.imagefinder.gallery.Gallery;
import com.cytezo.shareall.imagefinder.gallery.GalleryActivity;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CountSectionAdapter
        extends SectionedRecyclerViewAdapter<CountHeaderViewHolder, CountItemViewHolder, CountFooterViewHolder> {

    protected Context context = null;

    /**
     * Defaults to auto mode, but the totals stay zero until setAutoSelect runs, because addSection
     * does not touch them.
     */
    public boolean isAutoSelect = true;

    /**
     * Groups in display order; the section index the base adapter passes in is an index into this
     * list.
     */
    List<DuplicateImageFindTask.SectionItem> mList = new ArrayList<>();

    private long totalSelectedSize;
    /**
     * Only findBestPictures adds to this, so in manual mode it stays 0 after setAutoSelect resets
     * it.
     */
    private int totalImagesCount;
    private int totalSelectedCount;
    /**
     * Edge length passed to ImageAsyncTask, using the same formula as CountItemViewHolder.
     */
    private int size;

    public CountSectionAdapter(Context context) {
        this.context = context;
        size = PlatformUtils.getScreenWidth(context) / 3 - 10;
    }

    /**
     * Totals are reset and recomputed: auto mode picks the best pictures again, manual mode counts
     * the isSelected flags that are kept.
     */
    public void setAutoSelect(boolean status) {
        isAutoSelect = status;
        totalImagesCount = 0;
        totalSelectedCount = 0;
        totalSelectedSize = 0;
        if (status) {
            findBestPictures();
        } else {
            for (DuplicateImageFindTask.SectionItem sectionItem : mList) {
                totalSelectedCount += getSelectedCount(sectionItem);
                totalSelectedSize += getSelectedSize(sectionItem);
            }
        }
        ((DuplicateImageActivity) context).updateValues();
        // Rebinds every cell so the checkboxes show the new mode's marks.
        notifyDataSetChanged();
    }

    public void addSection(DuplicateImageFindTask.SectionItem listItem) {
        mList.add(listItem);
    }

    @Override
    protected int getItemCountForSection(int section) {
        return mList.get(section).getImages().size();
    }

    @Override
    protected int getSectionCount() {
        return mList.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    protected CountHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.duplicate_item_header, parent, false);
        return new CountHeaderViewHolder(view);
    }

    @Override
    protected CountFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.duplicate_item_header, parent, false);
        return new CountFooterViewHolder(view);
    }

    @Override
    protected CountItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.duplicate_item_image_left, parent, false);
        return new CountItemViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(final CountHeaderViewHolder holder, final int section, final int realPosition) {
        final DuplicateImageFindTask.SectionItem sectionItem = mList.get(section);
        holder.render(sectionItem.getHeader());

        // Drops the group from the list without touching its files, and takes its marked images
        // out of the totals.
        holder.close_current_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("CountSectionAdapter.onClick " + realPosition + " " + (realPosition + sectionItem.getImages().size()));
                // Counted from the flags before removal; for example, a group of 3 in auto mode
                // with one best image subtracts 2 and their sizes.
                int selectedCount = getSelectedCount(sectionItem);
                long selectedSize = getSelectedSize(sectionItem);
                System.out.println("CountSectionAdapter.onClick " + selectedCount + " " + selectedSize + " ");

                mList.remove(section);
                notifyDataSetChanged();
                totalSelectedCount -= selectedCount;
                totalSelectedSize -= selectedSize;
                System.out.println("CountSectionAdapter.onClick " + totalSelectedCount + " " + totalSelectedSize + " ");
                ((DuplicateImageActivity) context).updateValues();
            }
        });
        // Asks for confirmation with the group's marked count. Only on confirm are the files
        // deleted and the group removed. With nothing marked it shows a toast instead.
        holder.delete_current_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupSelectedCount = getSelectedCount(sectionItem);
                if (groupSelectedCount > 0) {
                    ((DuplicateImageActivity) context)
                            .showAlertDialog(groupSelectedCount, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteSection(sectionItem);
                                    // Must follow deleteSection, which leaves the flags as they
                                    // were, so the totals drop by the marked count even if some
                                    // deletes failed.
                                    removeSection(sectionItem);
                                    notifyDataSetChanged();
                                    ((DuplicateImageActivity) context).updateValues();
                                }
                            });
                } else {
                    Toast.makeText(context, context.getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Deletes the selected files of every group and returns how many were deleted. It leaves mList
     * alone, so it may run off the UI thread; removeDeletedSections then drops the groups.
     */
    int deleteAll() {
        int deleted = 0;
        // An exception ends the loop early, but the number of files deleted so far is still
        // returned.
        try {
            for (int i = mList.size() - 1; i >= 0; i--) {
                DuplicateImageFindTask.SectionItem sectionItem = mList.get(i);
                int groupSelectedCount = getSelectedCount(sectionItem);
                if (groupSelectedCount > 0) {
                    deleted += deleteSection(sectionItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    void removeDeletedSections() {
        // Walks backwards because removeSection removes entries from mList.
        for (int i = mList.size() - 1; i >= 0; i--) {
            // After deleteAll this drops exactly the groups it tried to delete, whether or not
            // every file went away, since the flags are unchanged.
            if (getSelectedCount(mList.get(i)) > 0) {
                removeSection(mList.get(i));
            }
        }
    }

    /**
     * Computed from the flags, not from the running totals; for example, a group of 4 in auto mode
     * with one best image gives 3.
     */
    private int getSelectedCount(DuplicateImageFindTask.SectionItem sectionItem) {
        int groupSelectedCount = 0;
        for (DuplicateImageFindTask.ImageHolder imageHolder : sectionItem.getImages()) {
            if (isAutoSelect) {
                if (!imageHolder.isBestPicture) {
                    groupSelectedCount++;
                }
            } else {
                if (imageHolder.isSelected) {
                    groupSelectedCount++;
                }
            }
        }
        return groupSelectedCount;
    }

    private long getSelectedSize(DuplicateImageFindTask.SectionItem sectionItem) {
        long groupSelectedSize = 0;
        for (DuplicateImageFindTask.ImageHolder imageHolder : sectionItem.getImages()) {
            // Same marking rule as getSelectedCount, folded into one condition.
            if (isAutoSelect ? !imageHolder.isBestPicture : imageHolder.isSelected) {
                groupSelectedSize += imageHolder.getImageSize();
            }
        }
        return groupSelectedSize;
    }

    /** Deletes the group's selected files and returns how many were deleted. */
    private int deleteSection(DuplicateImageFindTask.SectionItem sectionItem) {
        int deleted = 0;
        try {
            for (DuplicateImageFindTask.ImageHolder imageHolder : sectionItem.getImages()) {
                // The mode picks which flag marks a file, matching getSelectedCount, so the
                // deleted files are the ones counted there.
                if (isAutoSelect) {
                    if (!imageHolder.isBestPicture) {
                        File file = new File(imageHolder.getImagePath());
                        if (file.delete()) {
                            // Only files whose delete() returned true are passed to
                            // SingleMediaScanner and counted.
                            deleted++;
                            new SingleMediaScanner(context, file);
                        }
                    }
                } else {
                    if (imageHolder.isSelected) {
                        File file = new File(imageHolder.getImagePath());
                        if (file.delete()) {
                            deleted++;
                            new SingleMediaScanner(context, file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    private void removeSection(DuplicateImageFindTask.SectionItem sectionItem) {
        try {
            // If the section is no longer in mList, indexOf gives -1 and remove throws. The
            // exception is caught and the list stays.
            int sectionIndex = mList.indexOf(sectionItem);
            // Taken before removal so the totals drop by what this group contributed.
            int selectedCount = getSelectedCount(sectionItem);
            long selectedSize = getSelectedSize(sectionItem);
            mList.remove(sectionIndex);
            totalSelectedCount -= selectedCount;
            totalSelectedSize -= selectedSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(CountFooterViewHolder holder, int section) {
        holder.render("Footer " + (section + 1));
    }

    @Override
    protected void onBindItemViewHolder(final CountItemViewHolder holder, final int section, final int position, int realPosition) {
        final DuplicateImageFindTask.ImageHolder image = mList.get(section).getImages().get(position);
        // A new thumbnail load is started on the thread pool on every bind, with size as the
        // target edge.
        new ImageAsyncTask(holder.imageView,size).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image.getImagePath());

        // In auto mode a checked box means not best, so by default all but one image per group
        // appear checked.
        if (isAutoSelect) {
            holder.checkBox.setChecked(!image.isBestPicture);
        } else {
            holder.checkBox.setChecked(image.isSelected);
        }
        holder.txt_size.setText(StringUtils.convertFileSize(image.getImageSize()));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GalleryActivity gets the group's images and the tapped position through the
                // Gallery singleton, set before the start; the intent carries no extras.
                Gallery.get().index = position;
                Gallery.get().setData(mList.get(section).getImages());
                context.startActivity(new Intent(context, GalleryActivity.class));
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DuplicateImageFindTask.ImageHolder image = mList.get(section).getImages().get(position);
                System.out.println("CountSectionAdapter.onClick " + image.isBestPicture);
                boolean isChecked = ((CheckBox) v).isChecked();
                // In auto mode, checking clears isBestPicture and unchecking sets it, so a group
                // can end up with several best images or none until findBestPictures runs again.
                if (isAutoSelect) {
                    image.isBestPicture = !isChecked;
                } else {
                    image.isSelected = isChecked;
                }
                System.out.println("CountSectionAdapter.onClick " + image.isBestPicture);
                // Each click moves the totals by one image; for example, checking a 2,000,000-byte
                // image adds 1 to the count and 2,000,000 to the size.
                if (isChecked) {
                    totalSelectedCount++;
                    totalSelectedSize += image.getImageSize();
                } else {
                    totalSelectedCount--;
                    totalSelectedSize -= image.getImageSize();
                }
                ((DuplicateImageActivity) context).updateValues();
            }
        });

    }

    /**
     * In each group the largest file becomes best. Ties go to the later item because of >=, so
     * sizes 5, 8, 8 make the third one best. Every other image loses its flag.
     */
    private void findBestPictures() {
        for (int index = 0; index < mList.size(); index++) {
            DuplicateImageFindTask.ImageHolder maxItem = null;
            for (DuplicateImageFindTask.ImageHolder item : mList.get(index).getImages()) {
                item.isBestPicture = false;
                if (maxItem == null) {
                    maxItem = item;
                    maxItem.isBestPicture = true;
                } else {
                    long preMaxFileSize = maxItem.getImageSize();
                    long currentFileSize = item.getImageSize();
                    if (currentFileSize >= preMaxFileSize) {
                        maxItem.isBestPicture = false;
                        maxItem = item;
                        maxItem.isBestPicture = true;
                    }
                }
            }
            // A second pass, after the best image is settled, sums the sizes of all other images
            // as marked.
            for (DuplicateImageFindTask.ImageHolder item : mList.get(index).getImages()) {
                if (!item.isBestPicture) {
                    totalSelectedSize += item.getImageSize();
                }
            }
            this.totalImagesCount += mList.get(index).getImages().size();
        }
        // Each non-empty group has exactly one best image, so marked equals all images minus
        // groups; for example, 3 groups holding 10 images give 7. An empty group is subtracted
        // too.
        totalSelectedCount = this.totalImagesCount - mList.size();
        System.out.println("CountSectionAdapter.findBestPictures " + totalImagesCount + " " + totalSelectedCount + " " + totalSelectedSize);

    }

    /**
     * Returns the running total as kept by the methods above; nothing is recomputed here.
     */
    public long getSelectedItemsSize() {
        return totalSelectedSize;
    }

    public int getSelectedCount() {
        return totalSelectedCount;
    }
}
