package com.mivitra.securephoto.vault.TGallery;

import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.mivitra.securephoto.vault.BaseActivity;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.R;
import com.mivitra.securephoto.vault.ShowCase;

import java.io.File;
import java.util.ArrayList;

public class ZGalleryActivity extends BaseActivity {

    @BindView(R.id.moveToGallery)
    ImageView moveGallery;
    @BindView(R.id.deletePhoto)
    ImageView delphoto;

    Toolbar toolbar;
    ImageView imageView;
    RecyclerView imagesHorizontalList;
    HorizontalListAdapters adapter;

    ArrayList<File> imageFiles;
    int currentPos;
    NightModeUtils nightModeUtils;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        nightModeUtils = new NightModeUtils(this);
        if (nightModeUtils.isNightModeEnabled()) {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }
        setContentView(R.layout.activity_zgallery);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        imageFiles = (ArrayList<File>) getIntent().getSerializableExtra(Constants.IntentPassingParams.IMAGES);
        if (imageFiles == null) {
            imageFiles = new ArrayList<>();
        }
        currentPos = getIntent().getIntExtra(Constants.IntentPassingParams.SELECTED_IMG_POS, 0);
        ZColor bgColor = (ZColor) getIntent().getSerializableExtra(Constants.IntentPassingParams.BG_COLOR);
        ZColor titleColor = (ZColor) getIntent().getSerializableExtra(Constants.IntentPassingParams.TOOLBAR_TITLE_COLOR);
        int toolbarColorIndex = getIntent().getIntExtra(Constants.IntentPassingParams.TOOLBAR_COLOR_ID, 0);

        findViewById(R.id.zgallery_root).setBackgroundColor(bgColor == ZColor.BLACK ? Color.BLACK : Color.WHITE);

        toolbar = findViewById(R.id.zgallery_toolbar);
        setSupportActionBar(toolbar);
        // the callers pass 1 for the night colour and 0 for the day colour
        int barColor = getResources().getColor(toolbarColorIndex == 1 ? R.color.colorPrimaryNight : R.color.colorPrimary);
        toolbar.setBackgroundColor(barColor);
        findViewById(R.id.zgallery_actions).setBackgroundColor(barColor);
        getSupportActionBar().setTitle(getIntent().getStringExtra(Constants.IntentPassingParams.TITLE));
        if (titleColor == ZColor.WHITE) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        } else {
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageView = findViewById(R.id.zgallery_image);

        imagesHorizontalList = findViewById(R.id.imagesHorizontalList);
        imagesHorizontalList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new HorizontalListAdapters(this, imageFiles, new OnImgClick() {
            @Override
            public void onClick(int pos) {
                showImage(pos);
            }
        });
        imagesHorizontalList.setAdapter(adapter);

        moveGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToGallery();
            }
        });
        delphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto();
            }
        });

        if (imageFiles.isEmpty()) {
            finish();
            return;
        }
        showImage(Math.min(Math.max(currentPos, 0), imageFiles.size() - 1));
    }

    void showImage(final int pos) {
        currentPos = pos;
        adapter.setSelectedItem(pos);
        imagesHorizontalList.scrollToPosition(pos);
        final File file = imageFiles.get(pos);
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) {
                return decode(file);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if (ActivityUtils.isActivityAlive(ZGalleryActivity.this) && currentPos < imageFiles.size()
                        && imageFiles.get(currentPos) == file) {
                    Glide.with(ZGalleryActivity.this).load(bytes).into(imageView);
                }
            }
        }.execute();
    }

    static byte[] decode(File file) {
        byte[] data = FileIOUtils.readFile2BytesByMap(file);
        try {
            return EncodeUtils.base64Decode(data);
        } catch (Exception e) {
            return data;
        }
    }

    void moveToGallery() {
        if (currentPos >= imageFiles.size()) {
            return;
        }
        final File file = imageFiles.get(currentPos);
        final String path = Environment.getExternalStorageDirectory().toString() + "/"
                + Environment.DIRECTORY_DCIM + "/" + getString(R.string.app_name) + "/" + getString(R.string.images);
        FileUtils.createOrExistsDir(path);

        String out = path + "/" + System.currentTimeMillis() + ".jpg";
        if (!FileIOUtils.writeFileFromBytesByStream(out, decode(file))) {
            return; // not exported, so the vault copy is kept
        }
        MediaScannerConnection.scanFile(this, new String[]{out}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        FileUtils.delete(file);
        removeShown();
    }

    void deletePhoto() {
        if (currentPos >= imageFiles.size()) {
            return;
        }
        FileUtils.delete(imageFiles.get(currentPos));
        removeShown();
    }

    // drops the shown image from the strip, then shows its neighbour or closes when none is left
    void removeShown() {
        ShowCase.isGalleryback = true;
        imageFiles.remove(currentPos);
        adapter.notifyDataSetChanged();
        if (imageFiles.isEmpty()) {
            finish();
        } else {
            showImage(Math.min(currentPos, imageFiles.size() - 1));
        }
    }
}
