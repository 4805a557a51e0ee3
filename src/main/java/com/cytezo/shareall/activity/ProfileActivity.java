package com.cytezo.shareall.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.appsbackup.AppConstant;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.utils.ProfileDB;

import java.io.IOException;
import java.io.InputStream;

/**
 * The user's name and picture, which the dashboard header shows and transfers send to the peer.
 * The picture is one of the eight avatars, stored as "1" to "8", or a photo from the gallery,
 * kept scaled down in ProfileDB and stored as a longer key.
 */
public class ProfileActivity extends BaseActivity {
    private static final int PICK_IMAGE = 1;
    /**
     * A picked photo is sampled down until neither side is twice this size.
     */
    private static final int PHOTO_SIZE = 256;
    private static final int[] AVATARS = {R.drawable.share_user_icon_1, R.drawable.share_user_icon_2,
            R.drawable.share_user_icon_3, R.drawable.share_user_icon_4, R.drawable.share_user_icon_5,
            R.drawable.share_user_icon_6, R.drawable.share_user_icon_7, R.drawable.share_user_icon_8};
    private ImageView imgProfile;
    private EditText etName;
    private ProfileDB profileDB;
    private String imagePath;
    private Bitmap photo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profileDB = new ProfileDB(this);
        imgProfile = (ImageView) findViewById(R.id.img_profile);
        etName = (EditText) findViewById(R.id.et_name);
        etName.setText(AppPreference.getInstance(this).getUserName());

        GridLayout grid = (GridLayout) findViewById(R.id.grid_avatars);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < AVATARS.length; i++) {
            final int avatar = i + 1;
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(AVATARS[i]);
            imageView.setPadding(size / 8, size / 8, size / 8, size / 8);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAvatar(avatar);
                }
            });
            grid.addView(imageView, size, size);
        }

        String path = AppPreference.getInstance(this).getUserImagePath();
        int avatar = path.length() == 1 ? "12345678".indexOf(path) + 1 : 0;
        Bitmap saved = path.length() > 1 && !path.equalsIgnoreCase("NA") ? profileDB.getImage() : null;
        if (saved != null) {
            imagePath = path;
            imgProfile.setImageBitmap(saved);
        } else {
            selectAvatar(avatar > 0 ? avatar : 1);
        }

        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void selectAvatar(int avatar) {
        imagePath = String.valueOf(avatar);
        photo = null;
        imgProfile.setImageResource(AVATARS[avatar - 1]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = decodePhoto(data.getData());
            if (bitmap != null) {
                photo = bitmap;
                imagePath = AppConstant.USER_IMAGE;
                imgProfile.setImageBitmap(photo);
            }
        }
    }

    private Bitmap decodePhoto(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (options.outWidth / options.inSampleSize >= 2 * PHOTO_SIZE
                    && options.outHeight / options.inSampleSize >= 2 * PHOTO_SIZE)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void save() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etName.setError(getString(R.string.your_name));
            return;
        }
        AppPreference preference = AppPreference.getInstance(this);
        if (photo != null)
            profileDB.insertPic(photo);
        preference.addUserName(name);
        preference.setUserImagePath(imagePath);
        preference.addProfileSetupStatus(true);
        setResult(RESULT_OK);
        supportFinishAfterTransition();
    }
}
