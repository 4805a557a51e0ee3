/*
 * Takes the group and the start index from the Gallery singleton, which must be filled before this
 * activity starts; the intent carries neither. Each page is a plain ImageView, built when the
 * pager asks for it and removed when the pager drops it.
 */
package com.cytezo.shareall.imagefinder.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.imagefinder.DuplicateImageFindTask;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/** Shows the pictures of one duplicate group full screen, one a page, opening at Gallery's index. */
public class GalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Held by reference for the adapter's lifetime; getCount reads its size each time.
        final List<DuplicateImageFindTask.ImageHolder> images = Gallery.get().getData();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // A page is keyed by its own view, since instantiateItem returns the view it adds.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // fit waits for the new view's measured size, then scales the whole picture inside
                // it without cropping.
                Picasso.get().load(new File(images.get(position).getImagePath())).fit().centerInside().into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter, so the index has pages to land on.
        pager.setCurrentItem(Gallery.get().index);
    }
}
