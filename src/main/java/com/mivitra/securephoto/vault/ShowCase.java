/*
 * Shows the app's vault of hidden images and moves photos into and out of it. A FetchingImages
 * task lists the ".bin" files under IMG_PATH into the static imagesArrayListPaths, and
 * processFinish then rebuilds the grid adapter from that list. Imported photos are read from the
 * phone, base64-encoded and written as ".bin" files, after which the user may delete the
 * originals. Long-pressing an item starts multi-select with a contextual action bar. From there
 * the selected items can be decoded back to ".jpg" files under DCIM or deleted outright. Every
 * import, export or delete ends with startRefreshTask, which clears the selection lists and
 * rescans the folder.
 */
package com.mivitra.securephoto.vault;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.afollestad.materialcab.MaterialCab;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.startapp.sdk.adsbase.StartAppAd;
import com.mivitra.securephoto.vault.AsyncTasks.AsyncResponse;
import com.mivitra.securephoto.vault.AsyncTasks.FetchingImages;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.MyFileIO.myFileIO;
import com.mivitra.securephoto.vault.TGallery.ZColor;
import com.mivitra.securephoto.vault.TGallery.ZGallery;
import com.mivitra.securephoto.vault.adapter.AutoFitGridLayoutManager;
import com.mivitra.securephoto.vault.adapter.Saved_CardAdapter_redesign;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ShowCase extends BaseActivity implements AsyncResponse, Saved_CardAdapter_redesign.Listener, MaterialCab.Callback {
    /**
     * Shared list of vault files that feeds the grid adapter and the full-screen viewer.
     * processOnGoing and startRefreshTask replace it with a new list rather than clearing it.
     * Until processFinish builds a new adapter, the adapter may still hold the list it was built
     * on.
     */
    public static ArrayList<File> imagesArrayListPaths = new ArrayList<>();
    /**
     * Checked in onResume, where a true value is reset before the reload starts, so each setting
     * causes only one refresh.
     */
    public static boolean isGalleryback = false;

    @BindView(R.id.image_recycler)
    DragSelectRecyclerView image_recycler;
    @BindView(R.id.convert)
    Button convert;
    @BindView(R.id.loading_layout)
    View loadingView;
    @BindView(R.id.noPhotosFound)
    View noPhotosFound;


    Toolbar toolbar;

    Saved_CardAdapter_redesign saved_imageAdapter;

    /**
     * The cab actions fill these two lists in parallel: the bytes at index i are the decoded
     * contents of the file at index i. The delete action fills only the paths. Both lists are
     * reset on dialog cancel and on every refresh, so the next action starts empty.
     */
    ArrayList<File> selectedImagePaths = new ArrayList<>();
    ArrayList<byte[]> selectedImageBytes = new ArrayList<>();

    AlbumConfig albumConfig;
    NightModeUtils nightModeUtils;
    /**
     * Decides whether a tap opens the viewer or toggles selection. A long press sets it, and it is
     * cleared when the selection count drops to zero.
     */
    boolean isSelectionMode = false;

    @OnClick(R.id.convert)
    void importPhotos() {
        // The picker is styled to match the current day or night theme. Both branches lead to the
        // same import flow.
        if (nightModeUtils.isNightModeEnabled()) {
            //night
            darkAlbum();
        } else {
            //light
            lightAlbum();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so that the inflated layout picks up the
        // chosen style attributes.
        nightModeUtils = new NightModeUtils(this);
        if (nightModeUtils.isNightModeEnabled()) {
            //night
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            //light
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }
        setContentView(R.layout.activity_show_case);
        super.onCreate(savedInstanceState);
        // Binding happens after setContentView, so the @BindView fields are usable only from this
        // point on.
        ButterKnife.bind(this);


        // Storage permission is requested but its result is not awaited; the folder scan below
        // starts at once.
        AndPermission.with(this)
                .permission(Permission.STORAGE)
                .start();

        // Sets up the album picker with the app's image loader. A failure here is only logged, and
        // the picker is still called later from importPhotos.
        try {
            albumConfig = AlbumConfig.newBuilder(this).setAlbumLoader(new MediaLoader()).build();
            Album.initialize(albumConfig);
        } catch (Exception e) {
            Log.e("err", e.toString());
        }
        toolbar = findViewById(R.id.showcase_toolbar);
        setToolbar();
        // Starts the vault scan. Its callbacks processStarted, processOnGoing and processFinish
        // come back to this activity through delegate.
        FetchingImages asyncTask = new FetchingImages(this);
        asyncTask.delegate = this;
        asyncTask.execute();

        // Brings back an action bar that was open before a restart. If none was saved, this leaves
        // cab as whatever restoreState returns for that case.
        cab = MaterialCab.restoreState(savedInstanceState, this, this);

        // The grid fits as many columns as a third of the screen width allows, which gives three
        // columns on the current screen.
        image_recycler.setLayoutManager(new AutoFitGridLayoutManager(this, ScreenUtils.getScreenWidth() / 3));

        // A first adapter is built over whatever the static list holds now. processFinish replaces
        // it once the scan is done.
        saved_imageAdapter = new Saved_CardAdapter_redesign(this, imagesArrayListPaths, this);
        image_recycler.setAdapter(saved_imageAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.showcase_menu, menu);
        // Tints the first three menu icons white at night and black by day. mutate() stops the
        // tint from spreading to other users of the same drawable. The loop needs the menu to have
        // at least three items.
        if (nightModeUtils.isNightModeEnabled()) {

            for (int i = 0; i < 3; i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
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


        // Settings and intruder photos open new screens, while import runs the same picker flow as
        // the convert button.
        if (id == R.id.menu_settings) {
            startActivity(new Intent(this, com.mivitra.securephoto.vault.Settings.class));
        } else if (id == R.id.menu_intruder) {
            startActivity(new Intent(this, IntruderPhotos.class));
        } else if (id == R.id.menu_import) {
            importPhotos();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares the adapter's item count with the freshly scanned list to choose what to show. For
     * example, an adapter showing 5 and a scan finding 7 uses the first branch: a new adapter is
     * built and the empty view hidden. A count of 0 against 0 shows the empty view. A count of 5
     * against 0 builds an empty adapter and leaves the empty view as it was. A count of 7 against
     * 7 rebuilds and hides the empty view.
     */
    @Override
    public void processFinish(String output) {
        if (saved_imageAdapter.getItemCount() != imagesArrayListPaths.size() && imagesArrayListPaths.size() != 0) {
            // The adapter swap is posted to the main looper, while the loading view below is
            // hidden straight away on the calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    saved_imageAdapter = new Saved_CardAdapter_redesign(ShowCase.this, imagesArrayListPaths, ShowCase.this);
                    image_recycler.setAdapter(saved_imageAdapter);
                    noPhotosFound.setVisibility(View.GONE);
                }
            });
            loadingView.setVisibility(View.GONE);
        } else if (saved_imageAdapter.getItemCount() == imagesArrayListPaths.size() && imagesArrayListPaths.size() == 0) {
            loadingView.setVisibility(View.GONE);
            noPhotosFound.setVisibility(View.VISIBLE);
        } else if (saved_imageAdapter.getItemCount() != imagesArrayListPaths.size() && imagesArrayListPaths.size() == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    saved_imageAdapter = new Saved_CardAdapter_redesign(ShowCase.this, imagesArrayListPaths, ShowCase.this);
                    image_recycler.setAdapter(saved_imageAdapter);
                }
            });
            loadingView.setVisibility(View.GONE);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    saved_imageAdapter = new Saved_CardAdapter_redesign(ShowCase.this, imagesArrayListPaths, ShowCase.this);
                    image_recycler.setAdapter(saved_imageAdapter);
                }
            });
            loadingView.setVisibility(View.GONE);
            noPhotosFound.setVisibility(View.GONE);
        }


    }

    @Override
    public void progressUpdate(int progress) {
    }

    @Override
    public void processStarted() {
        // Makes sure the vault folder exists before processOnGoing lists it.
        FileUtils.createOrExistsDir(IMG_PATH);
    }

    @Override
    public void processOnGoing() {
        // Keeps only ".bin" files, the names the import flow writes.
        FileFilter onlyRealPhotos = new FileFilter() {
            public boolean accept(File file) {
                return file.getName().endsWith(".bin");
            }
        };

        List<File> files = FileUtils.listFilesInDirWithFilter(IMG_PATH, onlyRealPhotos);
        // Assigns a new list instead of filling the old one. processFinish relies on this to see
        // that the adapter's count differs from the new list.
        imagesArrayListPaths = new ArrayList<>(files);

        long startTime, elapsedTime;
        startTime = System.nanoTime();

        elapsedTime = System.nanoTime() - startTime;

        Log.e("__", "Elapsed time in milliseconds: " + elapsedTime / 1000000);

    }


    /**
     * Called from the import loop on a background thread. Both the list change and the adapter
     * notification are posted to the UI thread, so the grid grows one file at a time while the
     * import runs. The file is added to whatever list the static field refers to when the runnable
     * runs.
     */
    public void notifyChanges(final File vaultFile) {

        ShowCase.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imagesArrayListPaths.add(vaultFile);
                saved_imageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        // A reload is needed only when the flag was set; otherwise resuming keeps the current
        // grid.
        if (isGalleryback) {
            isGalleryback = false;
            startRefreshTask();
        }
        super.onResume();
    }

    public void lightAlbum() {


        // Light-themed picker allowing up to 30 images in a three-column grid, with the camera
        // disabled. Cancelling does nothing.
        Widget.Builder widget = Widget.newLightBuilder(this);
        Album.image(this)
                .multipleChoice()
                .columnCount(3)
                .selectCount(30)
                .widget(widget
                        .title("Select Photos")
                        .statusBarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .toolBarColor(getResources().getColor(R.color.colorPrimary))  // Toolbar color.
                        .mediaItemCheckSelector(getResources().getColor(R.color.colorPrimaryDark), Color.GREEN)  // Multi-Select State indicator for MediaItem.
                        .buttonStyle(
                                Widget.ButtonStyle.newLightBuilder(this)  // Light button style.
                                        .setButtonSelector(Color.WHITE, Color.WHITE)
                                        .build())
                        .build()
                )
                .camera(false)
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                    }
                })
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(final ArrayList<AlbumFile> result) {
                        // only the picks whose vault copy was written are offered for deletion
                        final ArrayList<AlbumFile> stored = new ArrayList<>();

                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected void onPreExecute() {
                                loadingView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected String doInBackground(Void... voids) {

                                // Each pick is read in full, base64-encoded and written to a new
                                // ".bin" file. The name is the current millisecond plus the loop
                                // index, so two picks handled in the same millisecond still get
                                // different names.
                                for (int i = 0; i < result.size(); i++) {
                                    try {
                                        File file = FileUtils.getFileByPath(result.get(i).getPath());
                                        byte[] pic = FileIOUtils.readFile2BytesByMap(file);

                                        byte[] fileData = EncodeUtils.base64Encode(pic);
                                        File vaultFile = new File(IMG_PATH + "/" + System.currentTimeMillis() + "_" + i + ".bin");
                                        // A null read skips the write. An exception from any step
                                        // is logged and the loop moves on to the next pick. For
                                        // example, picking 3 images of which the second cannot be
                                        // read leaves 2 in stored, and the dialog asks about 2
                                        // files.
                                        if (pic != null && FileIOUtils.writeFileFromBytesByStream(vaultFile, fileData)) {
                                            stored.add(result.get(i));
                                            notifyChanges(vaultFile);
                                        }

                                    } catch (Exception e) {
                                        Log.e("err", "lightAlbum" + e.toString());

                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {

                                // Shows the interstitial if one is ready, and otherwise falls back
                                // to a StartApp ad.
                                if (interstitialAd.isAdLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    StartAppAd.showAd(ShowCase.this);
                                }
                                // The loading view stays visible here. Either dialog button starts
                                // a refresh, and the refresh's processFinish hides it.
                                confirmDeletingFromPhone(stored);

                            }
                        }.execute();
                    }
                })
                .start();
    }

    void startRefreshTask() {
        loadingView.setVisibility(View.VISIBLE);
        // Replaces the static list and empties both selection lists, so a stale selection can't
        // point into the new list. The adapter keeps the old list until the scan ends and
        // processFinish swaps in a new one.
        imagesArrayListPaths = new ArrayList<>();
        selectedImagePaths = new ArrayList<>();
        selectedImageBytes = new ArrayList<>();


        FetchingImages asyncTask = new FetchingImages(this);
        asyncTask.delegate = this;
        asyncTask.execute();

    }

    void confirmDeletingFromPhone(final ArrayList<AlbumFile> result) {
        // The title counts only the files that were actually copied into the vault, because
        // callers pass the stored list.
        final String totalFiles = String.valueOf(result.size());
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // deleted goes up for each non-null file whose media-store delete returns
                        // without an exception. Files that fail with an exception are logged and
                        // skipped, and they are not counted.
                        int deleted = 0;
                        for (int i = 0; i < result.size(); i++) {


                            try {
                                File file = FileUtils.getFileByPath(result.get(i).getPath());
                                if (file != null) {
                                    myFileIO.deleteFileFromMediaStore(getContentResolver(), file);
                                    deleted++;
                                }

                            } catch (Exception e) {
                                Log.e("err", "lightAlbum" + e.toString());

                            }
                        }


                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            StartAppAd.showAd(ShowCase.this);
                        }

                        ToastUtils.showShort(deleted + " Files deleted successfully");
                        startRefreshTask();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // "Later" leaves the phone originals in place and only reloads the vault
                        // grid.
                        startRefreshTask();
                    }
                })
                .title("Delete " + totalFiles + " Files from phone permanently?")
                .content("You can confirm your files are moved to Vault and then delete from phone later")
                .positiveText("Delete Permanently")
                .negativeText("Later")
                .theme(Theme.LIGHT)
                .typeface(font, font)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();

    }


    public void darkAlbum() {


        // Same import flow as lightAlbum, built on the dark picker style with the night palette
        // and a white check mark. Exceptions in its copy loop are dropped without a log entry.
        Widget.Builder widget = Widget.newDarkBuilder(this);
        Album.image(this)
                .multipleChoice()
                .columnCount(3)
                .selectCount(30)
                .widget(widget
                        .title("Select Photos")
                        .statusBarColor(getResources().getColor(R.color.colorPrimaryDarkNight))
                        .toolBarColor(getResources().getColor(R.color.colorPrimaryNight))  // Toolbar color.
                        .mediaItemCheckSelector(getResources().getColor(R.color.colorPrimaryDarkNight), Color.WHITE)  // Multi-Select State indicator for MediaItem.
                        .buttonStyle(
                                Widget.ButtonStyle.newLightBuilder(this)  // Light button style.
                                        .setButtonSelector(Color.WHITE, Color.WHITE)
                                        .build())
                        .build()
                )
                .camera(false)
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                    }
                })
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(final ArrayList<AlbumFile> result) {
                        // only the picks whose vault copy was written are offered for deletion
                        final ArrayList<AlbumFile> stored = new ArrayList<>();

                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected void onPreExecute() {
                                loadingView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected String doInBackground(Void... voids) {

                                for (int i = 0; i < result.size(); i++) {
                                    try {
                                        File file = FileUtils.getFileByPath(result.get(i).getPath());
                                        byte[] pic = FileIOUtils.readFile2BytesByMap(file);

                                        byte[] fileData = EncodeUtils.base64Encode(pic);
                                        File vaultFile = new File(IMG_PATH + "/" + System.currentTimeMillis() + "_" + i + ".bin");
                                        if (pic != null && FileIOUtils.writeFileFromBytesByStream(vaultFile, fileData)) {
                                            stored.add(result.get(i));
                                            notifyChanges(vaultFile);
                                        }

                                    } catch (Exception e) {
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {

                                if (interstitialAd.isAdLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    StartAppAd.showAd(ShowCase.this);
                                }
                                confirmDeletingFromPhone(stored);

                            }
                        }.execute();
                    }
                })
                .start();
    }

    void setToolbar() {

        // The toolbar becomes the support action bar. The back icon matches the theme, and tapping
        // it acts like the back button.
        setSupportActionBar(toolbar);
        if (nightModeUtils.isNightModeEnabled()) {
            //NightMode
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        } else {
            //light mode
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
    public void onClick(int index) {
        // Outside selection mode, a tap opens the full-screen viewer over the whole vault list at
        // the tapped position and then shows an ad. Inside selection mode, it only toggles that
        // item.
        if (!isSelectionMode) {

            // Night uses a black background with white title and toolbar colour index 1. Day uses
            // white with black and index 0.
            if (new NightModeUtils(this).isNightModeEnabled()) {
                //night mode
                ZGallery.with(this, imagesArrayListPaths)
                        .setGalleryBackgroundColor(ZColor.BLACK)
                        .setSelectedImgPosition(index)
                        .setTitle("Gallery")
                        .setToolbarColorIndex(1)
                        .setToolbarTitleColor(ZColor.WHITE) // toolbar title color
                        .show();
            } else {
                ZGallery.with(this, imagesArrayListPaths)
                        .setGalleryBackgroundColor(ZColor.WHITE)
                        .setSelectedImgPosition(index)
                        .setTitle("Gallery")
                        .setToolbarColorIndex(0)
                        .setToolbarTitleColor(ZColor.BLACK) // toolbar title color
                        .show();
            }

            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                StartAppAd.showAd(ShowCase.this);
            }
        } else {
            saved_imageAdapter.toggleSelected(index);

        }
    }

    /**
     * Contextual action bar. It is null whenever no selection is active, and it is created lazily
     * by onSelectionChanged.
     */
    private MaterialCab cab;

    @Override
    public void onLongClick(int index) {
        //start selection mode
        isSelectionMode = true;
        // The adapter reports the new count back through onSelectionChanged, which opens the
        // action bar.
        saved_imageAdapter.toggleSelected(index);

    }

    @Override
    public void onSelectionChanged(int count) {

        //update cab's title
        if (count > 0) {
            // Created only on the first selected item, with the dark or light menu and close icon.
            // Later changes only update the title.
            if (cab == null) {
                if (nightModeUtils.isNightModeEnabled()) {
                    cab = new MaterialCab(this, R.id.cab_stub)
                            .setMenu(R.menu.cab_dark)
                            .setCloseDrawableRes(R.drawable.ic_cross)
                            .start(this);
                    cab.getToolbar().setTitleTextColor(Color.WHITE);
                } else {
                    cab = new MaterialCab(this, R.id.cab_stub)
                            .setMenu(R.menu.cab)
                            .setCloseDrawableRes(R.drawable.ic_cross_dark)
                            .start(this);
                    cab.getToolbar().setTitleTextColor(Color.BLACK);
                }

            }
            // The title shows the current count, for example 3 when three items are selected.
            cab.setTitleRes(R.string.cab_title_x, count);

        } else if (cab != null && cab.isActive()) {
            // When the last item is deselected, the bar is reset and closed, the field cleared and
            // taps go back to opening the viewer.
            cab.reset().finish();
            cab = null;
            isSelectionMode = false;
        }
    }


    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        // The main action bar is hidden while the contextual bar replaces it. onCabFinished shows
        // it again.
        getSupportActionBar().hide();
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {

        // Export collects each selected vault file and its base64-decoded bytes into the parallel
        // lists on this thread before the confirmation dialog appears.
        if (item.getItemId() == R.id.moveToGallery) {
            // This text joins each index with its path, separated by commas.
            StringBuilder selectedIdsList = new StringBuilder();
            int i = 0;
            for (Integer index : saved_imageAdapter.getSelectedIndices()) {
                if (i > 0) selectedIdsList.append(", ");
                selectedIdsList
                        .append(index)
                        .append(saved_imageAdapter.getItemfile(index).getAbsoluteFile());

                selectedImagePaths.add(saved_imageAdapter.getItemfile(index));
                selectedImageBytes.add(EncodeUtils.base64Decode(FileIOUtils.readFile2BytesByStream(saved_imageAdapter.getItemfile(index))));

                i++;
            }

            showDialog();

        } else if (item.getItemId() == R.id.delete) {
            StringBuilder selectedIdsList = new StringBuilder();
            int i = 0;
            for (Integer index : saved_imageAdapter.getSelectedIndices()) {
                if (i > 0) selectedIdsList.append(", ");
                selectedIdsList
                        .append(index)
                        .append(saved_imageAdapter.getItemfile(index).getAbsoluteFile());

                selectedImagePaths.add(saved_imageAdapter.getItemfile(index));

                i++;
            }

            showDialogDelete();

        }
        // Returning true marks every item click as handled, including ids matched by neither
        // branch.
        return true;
    }


    @Override
    public boolean onCabFinished(MaterialCab cab) {
        // Clears the adapter's selection and restores the main action bar. The dialogs call this
        // directly when confirmed.
        saved_imageAdapter.clearSelected();
        getSupportActionBar().show();
        return true;

    }

    void showDialog() {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The selection is cleared before the export starts. The export works from
                        // the lists gathered earlier, not from the adapter.
                        onCabFinished(cab);
                        ShowCase.this.moveToGallery();

                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            StartAppAd.showAd(ShowCase.this);
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling discards the gathered files and bytes, so the next cab action
                        // doesn't append to them.
                        selectedImagePaths = new ArrayList<>();
                        selectedImageBytes = new ArrayList<>();
                    }
                })
                .title(R.string.confirmmoving)
                .content(R.string.confirmmovingsubtitle, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(font, font)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }

    void showDialogDelete() {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onCabFinished(cab);
                        // Confirming clears the selection and then removes the gathered vault
                        // files.
                        ShowCase.this.DeletePermanent();

                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            StartAppAd.showAd(ShowCase.this);
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling throws away the gathered paths, so a later action starts from
                        // empty lists.
                        selectedImagePaths = new ArrayList<>();
                        selectedImageBytes = new ArrayList<>();
                    }
                })
                .title(R.string.confirmdelete)
                .content(R.string.confirmdeletesubtitle, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(font, font)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }


    void moveToGallery() {
        // Export target is a folder under the public DCIM directory, named from the app name and
        // the images string resource. It is created if it is missing.
        final String path = Environment.getExternalStorageDirectory().toString() + "/"
                + Environment.DIRECTORY_DCIM + "/" + getString(R.string.app_name) + "/" + getString(R.string.images);
        FileUtils.createOrExistsDir(path);

        // With no decoded bytes there is nothing to export, and no refresh runs.
        if (selectedImageBytes.size() != 0) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... voids) {
                    // Entry i of selectedImageBytes is written as "<millis>_<i>.jpg", and
                    // selectedImagePaths entry i is its vault source. A vault file is deleted only
                    // after its own export succeeded.
                    for (int i = 0; i < selectedImageBytes.size(); i++) {
                        String filename = System.currentTimeMillis() + "_" + i + ".jpg";
                        final String file = path + "/" + filename;

                        if (!FileIOUtils.writeFileFromBytesByStream(file, selectedImageBytes.get(i))) {
                            continue; // not exported, so the vault copy is kept
                        }
                        // Scanning adds the new ".jpg" to the media store so gallery apps can list
                        // it. The completion callback only logs the path and uri.
                        MediaScannerConnection.scanFile(ShowCase.this, new String[]{file}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });

                        FileUtils.delete(selectedImagePaths.get(i));

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Reloads the grid and empties both selection lists once every item has been
                    // processed.
                    startRefreshTask();
                }

            }.execute(new Void[0]);
        }
    }

    void DeletePermanent() {


        // Runs only when at least one vault file was gathered by the delete action.
        if (selectedImagePaths.size() != 0) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... voids) {
                    // Each gathered vault file is removed straight from disk, without the
                    // media-store step used for phone originals. An exception is logged and the
                    // loop goes on to the next file.
                    for (int i = 0; i < selectedImagePaths.size(); i++) {
                        try {
                            Log.e("del", i + "");
                            selectedImagePaths.get(i).delete();
                        } catch (Exception e) {
                            Log.e("del", e.toString());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Reloads the vault list after the deletes, which also resets the selection
                    // lists.
                    startRefreshTask();
                }

            }.execute(new Void[0]);
        }
    }
}
