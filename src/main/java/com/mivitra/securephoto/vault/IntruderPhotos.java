/*
 * Shows the photos saved in the intruder folder as a grid and lets the user clear them or turn the
 * feature on. onCreate applies the day or night theme, reads the ALERTS flag, starts
 * FetchingImages with this activity as its delegate and attaches an adapter over the static
 * fileArrayList. Through the AsyncResponse callbacks the folder is created if needed, its .bin
 * files replace fileArrayList, and processFinish chooses between the grid, the empty message and
 * the enable panel. Deleting, enabling and theme changes either rebuild the adapter or recreate
 * the activity so the views match the stored state.
 */
package com.mivitra.securephoto.vault;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.startapp.sdk.adsbase.StartAppAd;
import com.mivitra.securephoto.vault.AsyncTasks.AsyncResponse;
import com.mivitra.securephoto.vault.AsyncTasks.FetchingImages;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.adapter.AutoFitGridLayoutManager;
import com.mivitra.securephoto.vault.adapter.Intruder_CardAdapter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class IntruderPhotos extends BaseActivity implements AsyncResponse {

    @BindView(R.id.intruder_recycler)
    RecyclerView intruder_recycler;
    @BindView(R.id.convert)
    Button convert;
    @BindView(R.id.loading_layout)
    View loadingView;
    @BindView(R.id.noPhotosFound)
    View noPhotosFound;
    @BindView(R.id.enable_intruder_layout) LinearLayout enable_layout;

    Intruder_CardAdapter saved_imageAdapter;
    /**
     * Static, so its contents outlive this activity instance; processOnGoing and the delete dialog
     * assign a new list object to it rather than clearing the old one.
     */
    public static ArrayList<File> fileArrayList = new ArrayList<>();
    /**
     * Copy of the ALERTS flag read once in onCreate; it changes only when enable() stores true and
     * recreates the activity.
     */
    boolean isEnabled;

    Toolbar toolbar;
    NightModeUtils nightModeUtils;

    FetchingImages fetchingImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is picked from the stored night mode setting before setContentView and
        // super.onCreate run.
        nightModeUtils = new NightModeUtils(this);
        if (nightModeUtils.isNightModeEnabled()) {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }
        setContentView(R.layout.activity_intruder_photos);
        super.onCreate(savedInstanceState);

        // Binding needs the layout already set, since it looks up every annotated view by id.
        ButterKnife.bind(this);

        toolbar = findViewById(R.id.showcase_toolbar);
        setToolbar();
        isEnabled = new TinyDB(this).getBoolean("ALERTS");
        fetchingImages = new FetchingImages(this);
        // The delegate is set before execute so the task's callbacks reach this activity.
        fetchingImages.delegate = this;
        fetchingImages.execute();


        // Passes a third of the screen width as the column size, e.g. 360 for a screen 1080 pixels
        // wide.
        intruder_recycler.setLayoutManager(new AutoFitGridLayoutManager(this, ScreenUtils.getScreenWidth() / 3));
        saved_imageAdapter = new Intruder_CardAdapter(this, fileArrayList);
        intruder_recycler.setAdapter(saved_imageAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.intruders_menu, menu);
        if(nightModeUtils.isNightModeEnabled()){
            // Only the first menu item is tinted, white on the night theme and black below on the
            // light one; mutate() keeps the color filter from altering the icon drawable shared by
            // other users of the same resource.
            for (int i = 0; i < 1; i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else {
            for (int i = 0; i < 1; i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_delete) {
            // Deleting is refused while the feature is off, so the dialog only appears once ALERTS
            // has been stored as true.
            if (isEnabled) {
                showDialogDelete();
            } else {
                ToastUtils.showShort("Enable intruders first");
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for camera and storage permission; only when they are granted is ALERTS stored as true,
     * and recreate() reruns onCreate so isEnabled and the views pick up the new value. A denial
     * leaves the flag untouched and shows a toast.
     */
    @OnClick(R.id.enable)
    void enable(){
        TinyDB tinyDB = new TinyDB(this);
        AndPermission.with(this).permission(Permission.CAMERA, Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                tinyDB.putBoolean("ALERTS", true);
                recreate();

            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                ToastUtils.showLong("Please grant permission to enable this feature");
            }
        }).start();
    }

    @Override
    public void processFinish(String output) {

       // Picks the view from the adapter count and the size of the freshly listed files. Example:
       // the adapter reports 0 and 3 files were found, so this branch builds a new adapter over
       // the current list, because processOnGoing assigned a new list object after the old adapter
       // was made.
       if (saved_imageAdapter.getItemCount() != fileArrayList.size() && fileArrayList.size() != 0) {

            // The adapter swap is posted to the main looper, so it runs after this method returns,
            // while the loading view is hidden right away.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    saved_imageAdapter = new Intruder_CardAdapter(IntruderPhotos.this, fileArrayList);
                    intruder_recycler.setAdapter(saved_imageAdapter);
                }
            });
            loadingView.setVisibility(View.GONE);
        } else if (fileArrayList.size() == 0) {
            // an adapter still showing photos (the list was emptied) is swapped for one over the empty list
            if (saved_imageAdapter.getItemCount() != 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        saved_imageAdapter = new Intruder_CardAdapter(IntruderPhotos.this, fileArrayList);
                        intruder_recycler.setAdapter(saved_imageAdapter);
                    }
                });
            }
            loadingView.setVisibility(View.GONE);
            if(isEnabled) {
                noPhotosFound.setVisibility(View.VISIBLE);
            } else {
                intruder_recycler.setVisibility(View.GONE);
                enable_layout.setVisibility(View.VISIBLE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
            if(isEnabled) {
                noPhotosFound.setVisibility(View.GONE);
            } else {
                intruder_recycler.setVisibility(View.GONE);
                enable_layout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void progressUpdate(int progress) {


    }

    @Override
    public void processStarted() {

        // Makes sure the intruder folder exists before processOnGoing lists it.
        FileUtils.createOrExistsDir(BaseActivity.INTRUDER_PATH);
    }

    @Override
    public void processOnGoing() {
        // Only names ending in .bin are shown; other files in the folder are skipped here, though
        // the delete dialog removes them too.
        List<File> fileList = FileUtils.listFilesInDirWithFilter(BaseActivity.INTRUDER_PATH, new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".bin");
            }
        });
        fileArrayList = new ArrayList<>(fileList);
        // Times only the notifyAllChanges call and logs whole milliseconds, e.g. 2,500,000 ns logs
        // 2.
        long startTime = System.nanoTime();
        notifyAllChanges();
        long endTime = System.nanoTime();

        Log.e("__","Elapsed time in milliseconds: " + (endTime-startTime)/1000000);

    }

    public void notifyChanges(final int position) {
        {
            // On the UI thread, tells the adapter that a range starting at position, sized by the
            // current list, was removed and then that one item was inserted at position.
            runOnUiThread(new Runnable() {
                public void run() {
                    saved_imageAdapter.notifyItemRangeRemoved(position, fileArrayList.size());
                    saved_imageAdapter.notifyItemInserted(position);

                }
            });
        }
    }

    public void notifyAllChanges() {


        // runOnUiThread lets this be called from any thread; on the main thread it runs at once,
        // otherwise it is queued there.
        runOnUiThread(new Runnable() {
            public void run() {
                saved_imageAdapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    protected void onResume() {
        // When the night mode flag was changed elsewhere, the theme is reapplied, the flag is
        // cleared so this happens once, and the activity is recreated.
        if (nightModeUtils.isModeChanged()) {
            if (nightModeUtils.isNightModeEnabled()) {
                nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
            } else {
                nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
            }
            nightModeUtils.setIsChanged(false);
            // Posting the recreate with a 1 ms delay lets onResume and super.onResume finish
            // before the activity is torn down.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    IntruderPhotos.this.recreate();
                }
            }, 1);
        }
        super.onResume();
    }

    void showDialogDelete() {


        // The app font is loaded once and used for both the title and the content of the dialog.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");

        new MaterialDialog.Builder(IntruderPhotos.this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // On confirm an ad is shown first, the loaded interstitial if ready,
                        // otherwise the StartApp one, and then the deletion runs.
                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            StartAppAd.showAd(IntruderPhotos.this);
                        }
                        // Every file in the folder is deleted, not just .bin files, and the list
                        // and adapter are replaced with empty ones so the grid clears without
                        // fetching again.
                        List<File> fileList = FileUtils.listFilesInDir(BaseActivity.INTRUDER_PATH);
                        for (int i = 0; i < fileList.size(); i++) {
                            FileUtils.delete(fileList.get(i));
                        }

                        fileArrayList = new ArrayList<>();
                        saved_imageAdapter =  new Intruder_CardAdapter(IntruderPhotos.this, fileArrayList);
                        intruder_recycler.setAdapter(saved_imageAdapter);
                        noPhotosFound.setVisibility(View.VISIBLE);


                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Cancel leaves the files untouched.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .title(R.string.clearIntruder)
                .content(R.string.clearIntruderSub, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }

    void setToolbar() {

        // The navigation arrow color follows the theme, and tapping it behaves like the back
        // button.
        setSupportActionBar(toolbar);

        if (nightModeUtils.isNightModeEnabled()) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
