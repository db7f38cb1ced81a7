/*
 * Lists, imports, plays and exports the vault's encrypted videos, and shows their thumbnails in a
 * drag-select grid. Each stored video NAME.mp4 in VIDEO_PATH is paired with NAME.bin in
 * VIDEOTHUMB_PATH, which holds the Base64 of its thumbnail image. A FetchingImages task calls this
 * activity back through processStarted, processOnGoing and processFinish, which rebuild the shared
 * static lists from disk and then rebind the adapter. Importing, moving to the gallery and
 * deleting all change files and end with startRefreshTask, so the grid is always reloaded from
 * disk afterwards. Long-click selection opens a contextual action bar, and its actions run on the
 * parallel selectedImagePaths and selectedImageBytes lists.
 */
package com.mivitra.securephoto.vault;

import android.content.Intent;
import android.graphics.Bitmap;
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
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.afollestad.materialcab.MaterialCab;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.ConvertUtils;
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
import com.mivitra.securephoto.vault.adapter.AutoFitGridLayoutManager;
import com.mivitra.securephoto.vault.adapter.Video_CardAdapter;
import com.mivitra.securephoto.vault.videoEncryption.EncryptAndPlay;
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

public class VideoShowCase extends BaseActivity implements AsyncResponse, Video_CardAdapter.Listener, MaterialCab.Callback {
    /**
     * Decoded thumbnail bytes in grid order; processOnGoing builds entry i from videoPaths.get(i),
     * so an index into one list is valid in the other. It is public static so other classes can
     * read it by position.
     */
    public static ArrayList<byte[]> thumbBytes = new ArrayList<>();

    /**
     * Both lists are replaced by processOnGoing on every refresh, so a reference held across a
     * refresh may be stale.
     */
    public static List<File>videoPaths = new ArrayList<>();
    public static List<File>thumbPaths = new ArrayList<>();

    /**
     * Parallel lists filled together by onCabItemClicked from the adapter's selected indices, so
     * index i of each refers to the same video; only startRefreshTask clears them.
     */
    ArrayList<File> selectedImagePaths = new ArrayList<>();
    ArrayList<byte[]> selectedImageBytes = new ArrayList<>();


    Video_CardAdapter saved_imageAdapter;
    @BindView(R.id.image_recycler)
    DragSelectRecyclerView image_recycler;

    /**
     * Contextual action bar for multi-select; it is null when no selection is active, and
     * onSelectionChanged creates it on demand.
     */
    private MaterialCab cab;
    TinyDB tinyDB;

    @BindView(R.id.loading_layout)
    View loadingView;

    @BindView(R.id.noPhotosFound)
    View noPhotosFound;

    Toolbar toolbar;

    @BindView(R.id.convert)
    Button convert;

    EncryptAndPlay encryptAndPlay;
    /**
     * True after a long click; while set, a normal click toggles selection instead of opening the
     * player, and it goes back to false once the selection count drops to zero.
     */
    boolean isSelectionMode = false;

    /**
     * Bound both to the convert button and to the import menu item. It configures Album with
     * MediaLoader before each picker launch, then opens the picker themed to match night mode.
     */
    @OnClick(R.id.convert)
    void importPhotos() {
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader())
                .build());

        if (nightModeUtils.isNightModeEnabled()) {
            darkAlbum();
        } else {
            lightAlbum();
        }
    }

    NightModeUtils nightModeUtils;
    /**
     * The theme is chosen before setContentView because the views take their styling from the
     * theme when they are inflated. A FetchingImages task starts loading right away, and the grid
     * is first bound to whatever thumbBytes holds until processFinish swaps in a new adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        nightModeUtils = new NightModeUtils(this);
        if (nightModeUtils.isNightModeEnabled()) {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }
        encryptAndPlay = new EncryptAndPlay(this);

        setContentView(R.layout.activity_video_show_case);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Requests storage permission without waiting for the result; the loading task below
        // starts in parallel.
        AndPermission.with(this)
                .permission(Permission.STORAGE).start();

        tinyDB = new TinyDB(this);

        toolbar = findViewById(R.id.showcase_toolbar);
        setToolbar();

        // This activity is the delegate, so the task's progress reaches processStarted,
        // processOnGoing and processFinish here.
        FetchingImages asyncTask = new FetchingImages(VideoShowCase.this);
        asyncTask.delegate = VideoShowCase.this;
        asyncTask.execute();

        // Restores an action bar that was active before a configuration change, passing this
        // activity as its callback.
        cab = MaterialCab.restoreState(savedInstanceState, this, this);
        // One third of the screen width goes to the layout manager as its sizing argument.
        AutoFitGridLayoutManager mLayoutManager = new AutoFitGridLayoutManager(this, ScreenUtils.getScreenWidth() / 3);
        image_recycler.setLayoutManager(mLayoutManager);
        saved_imageAdapter = new Video_CardAdapter(VideoShowCase.this, thumbBytes, this);
        image_recycler.setAdapter(saved_imageAdapter);

    }


    /**
     * Tints the first three menu icons: white in night mode, black otherwise. The menu must hold
     * at least three items, or getItem throws.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.showcase_menu, menu);
        int iconCount = 3;
        if (nightModeUtils.isNightModeEnabled()) {

            for (int i = 0; i < iconCount; i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate gives this icon its own drawable state, so the colour filter does not
                    // spread to other users of the same drawable.
                    drawable.mutate();
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else {
            for (int i = 0; i < iconCount; i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each recognised item launches its screen or the import picker, and the event is then always
     * passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, Settings.class));
                break;
            case R.id.menu_intruder:
                startActivity(new Intent(this, IntruderPhotos.class));
                break;
            case R.id.menu_import:
                importPhotos();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    void setToolbar() {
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

    /**
     * Called when FetchingImages finishes. It compares the adapter's item count with the new
     * thumbBytes size to choose how to update the loader, the empty-state view and the adapter.
     */
    @Override
    public void processFinish(String output) {

        // Example: the adapter shows 0 items and 4 thumbnails were loaded, so a new adapter over
        // the new list is posted to the main thread and the empty-state view is hidden.
        if ((saved_imageAdapter.getItemCount() != thumbBytes.size()) && (thumbBytes.size() != 0)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    saved_imageAdapter = new Video_CardAdapter(VideoShowCase.this, thumbBytes, VideoShowCase.this);

                    image_recycler.setAdapter(saved_imageAdapter);
                    noPhotosFound.setVisibility(View.GONE);
                }
            });
            loadingView.setVisibility(View.GONE);
        } else if ((saved_imageAdapter.getItemCount() == thumbBytes.size()) && (thumbBytes.size() == 0)) {
            // Nothing on disk and nothing shown: only the loader is hidden and the "no videos"
            // view is shown.
            loadingView.setVisibility(View.GONE);
            noPhotosFound.setVisibility(View.VISIBLE);
        } else if ((saved_imageAdapter.getItemCount() != thumbBytes.size()) && (thumbBytes.size() == 0)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The adapter still shows items but the reloaded list is empty, so a new
                    // adapter is bound over the empty list.
                    saved_imageAdapter = new Video_CardAdapter(VideoShowCase.this, thumbBytes, VideoShowCase.this);
                    image_recycler.setAdapter(saved_imageAdapter);
                }
            });
            loadingView.setVisibility(View.GONE);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Counts match and are non-zero; the adapter is still rebuilt, because
                    // processOnGoing replaced thumbBytes with a new list object and the old
                    // adapter was built on the previous reference.
                    saved_imageAdapter = new Video_CardAdapter(VideoShowCase.this, thumbBytes, VideoShowCase.this);
                    image_recycler.setAdapter(saved_imageAdapter);
                }
            });
            loadingView.setVisibility(View.GONE);
            noPhotosFound.setVisibility(View.GONE);
        }
    }

    /**
     * Runs before loading so that the listings in processOnGoing find existing directories, even
     * on first launch.
     */
    @Override
    public void processStarted() {
        FileUtils.createOrExistsDir(VIDEO_PATH);
        FileUtils.createOrExistsDir(VIDEOTHUMB_PATH);
        // A .nomedia file, by Android convention, keeps the media scanner from indexing the vault
        // directory.
        FileUtils.createOrExistsFile(VIDEO_PATH+"/.nomedia");
    }

    /**
     * Rebuilds videoPaths, thumbPaths and thumbBytes from disk and notifies the grid after each
     * thumbnail is added. UI updates go through notifyChanges, which moves them onto the UI
     * thread.
     */
    @Override
    public void processOnGoing() {


        List<File> videoPaths = FileUtils.listFilesInDirWithFilter(VIDEO_PATH, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".mp4");
            }
        });

        List<File> thumbPaths = FileUtils.listFilesInDirWithFilter(VIDEOTHUMB_PATH, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".bin");
            }
        });

        // The thumbnails go into a new list that replaces the shared one only once it is full, so
        // the bound adapter never sees it change from this thread; processFinish binds a fresh
        // adapter to it.
        ArrayList<byte[]> thumbBytes = new ArrayList<>();
        VideoShowCase.videoPaths = null;
        VideoShowCase.thumbPaths = null;
        VideoShowCase.videoPaths = videoPaths;
        VideoShowCase.thumbPaths = thumbPaths;

        long startTime = System.nanoTime();

        // Equal counts are taken to mean every video has its NAME.bin, so each thumbnail is read
        // without checking that it exists.
        if (VideoShowCase.videoPaths.size() == VideoShowCase.thumbPaths.size()) {
            for (int i = 0; i < VideoShowCase.videoPaths.size(); i++) {

                // The thumbnail name comes from the video's name: "123.mp4" maps to
                // VIDEOTHUMB_PATH + "/123.bin". The file holds Base64 text, which is decoded back
                // to image bytes.
                String thumbFile = VIDEOTHUMB_PATH+"/"+FileUtils.getFileNameNoExtension(VideoShowCase.videoPaths.get(i)) + ".bin";
                byte[] decodedBytes = FileIOUtils.readFile2BytesByMap(thumbFile);
                decodedBytes = EncodeUtils.base64Decode(decodedBytes);

                thumbBytes.add(decodedBytes);
                notifyChanges(i);
            }

        }
        else {
            for (int i = 0; i < VideoShowCase.videoPaths.size(); i++) {

                String thumbFile = VIDEOTHUMB_PATH+"/"+FileUtils.getFileNameNoExtension(VideoShowCase.videoPaths.get(i)) + ".bin";
                // Counts differ, so each video's thumbnail is checked one by one; any missing one
                // is created, which makes the counts match on the next refresh.
                if (!FileUtils.isFileExists(thumbFile)) {
                    // No thumbnail stored for this video: fall back to the placeholder image
                    FileUtils.createOrExistsFile(thumbFile);
                    // The placeholder is compressed to PNG, kept raw in memory, and written
                    // Base64-encoded to match the format of the other .bin files.
                    byte[] encoded = ConvertUtils.drawable2Bytes(ContextCompat.getDrawable(this, R.drawable.nopreview), Bitmap.CompressFormat.PNG, 100);

                    thumbBytes.add(encoded);
                    // Keeps thumbPaths consistent with the file that was just created.
                    VideoShowCase.thumbPaths.add(FileUtils.getFileByPath(thumbFile));
                    FileIOUtils.writeFileFromBytesByStream(thumbFile, EncodeUtils.base64Encode(encoded));
                    notifyChanges(i);

                } else {
                    byte[] decodedBytes = FileIOUtils.readFile2BytesByMap(thumbFile);
                    decodedBytes = EncodeUtils.base64Decode(decodedBytes);


                    thumbBytes.add(decodedBytes);
                    notifyChanges(i);
                }
            }
        }
        VideoShowCase.thumbBytes = thumbBytes;
        long estimatedTime = System.nanoTime() - startTime;
        // Nanoseconds are turned into milliseconds by integer division, so 2,500,000 ns logs as 2.
        Log.e("__", "Elapsed time in milliseconds: " + estimatedTime/1000000);
    }

    /**
     * Posts a grid update to the UI thread: the adapter is told to rebind from the list it holds,
     * which may not be the list that position refers to while a refresh is loading.
     */
    public void notifyChanges(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saved_imageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void progressUpdate(int percent) {

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Opens the light-themed video picker, allowing up to ten videos in three columns with the
     * camera off. Each picked video is encrypted into the vault, and a refresh then runs.
     */
    public void lightAlbum() {
        Widget widget = Widget.newLightBuilder(this)
                .title("Select Videos")
                .statusBarColor(getResources().getColor(R.color.colorPrimaryDark))
                .toolBarColor(getResources().getColor(R.color.colorPrimary))
                .mediaItemCheckSelector(getResources().getColor(R.color.colorPrimaryDark), Color.GREEN)
                .buttonStyle(
                        Widget.ButtonStyle.newLightBuilder(this)
                                .setButtonSelector(Color.WHITE, Color.WHITE)
                                .build())
                .build();

        Album.video(this)
                .multipleChoice()
                .columnCount(3)
                .selectCount(10)
                .widget(widget)
                .camera(false)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {

                        for (int i = 0; i < result.size(); i++) {

                            String oldFilePath = result.get(i).getPath();


                            File pickedFile = FileUtils.getFileByPath(result.get(i).getPath());


                            // The current millisecond time and the pick's index make the shared
                            // base name, so the thumbnail NAME.bin and the encrypted NAME.mp4 pair
                            // up the way processOnGoing expects and no two picks share one.
                            String name = System.currentTimeMillis() + "_" + i;
                            byte[] thumb = FileIOUtils.readFile2BytesByMap(result.get(i).getThumbPath());

                            // The in-memory lists get the picked file and the picker's thumbnail
                            // for an immediate grid update; startRefreshTask later rebuilds both
                            // from disk.
                            thumbBytes.add(thumb);
                            videoPaths.add(pickedFile);

                            byte[] encoded = EncodeUtils.base64Encode(thumb);
                            String thumbFile = VIDEOTHUMB_PATH+"/"+name + ".bin";
                            // Stored as Base64 so processOnGoing can read it back with
                            // base64Decode; with no thumbnail from the picker none is stored, so
                            // processOnGoing gives the video the placeholder.
                            if (thumb != null) FileIOUtils.writeFileFromBytesByStream(thumbFile, encoded);

                            String destFile = VIDEO_PATH+"/"+name + ".mp4";
                            // Writes an encrypted copy of the picked file to the vault; the user
                            // is then asked whether to delete the original.
                            encryptAndPlay.encryptVideo(oldFilePath, destFile);
                            notifyChanges(i);
                        }
                        StartAppAd.showAd(VideoShowCase.this);
                        // Reloads everything from disk so that the lists reflect the encrypted
                        // files instead of the picked originals.
                        startRefreshTask();
                        confirmDeletingAfterEncrypting(result);

                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {

                    }

                })
                .start();
    }

    /**
     * Same import flow as lightAlbum with dark picker colours, except that each thumbnail write,
     * encryption and notify step sits inside a try block.
     */
    public void darkAlbum() {
        Widget widget = Widget.newDarkBuilder(this)
                .title("Select Videos")
                .statusBarColor(getResources().getColor(R.color.colorPrimaryDarkNight))
                .toolBarColor(getResources().getColor(R.color.colorPrimaryNight))
                .mediaItemCheckSelector(getResources().getColor(R.color.colorPrimaryDarkNight),Color.WHITE)
                .buttonStyle(
                        Widget.ButtonStyle.newLightBuilder(this)
                                .setButtonSelector(Color.WHITE, Color.WHITE)
                                .build())
                .build();

        Album.video(this)
                .multipleChoice()
                .columnCount(3)
                .selectCount(10)
                .widget(widget)
                .camera(false)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        for (int i = 0; i < result.size(); i++) {


                            String oldFilePath = result.get(i).getPath();


                            File pickedFile = FileUtils.getFileByPath(result.get(i).getPath());


                            String name = System.currentTimeMillis() + "_" + i;
                            byte[] thumb = FileIOUtils.readFile2BytesByMap(result.get(i).getThumbPath());

                            thumbBytes.add(thumb);
                            videoPaths.add(pickedFile);

                            try {

                                byte[] encoded = EncodeUtils.base64Encode(thumb);
                                String thumbFile = VIDEOTHUMB_PATH+"/"+name + ".bin";

                                if (thumb != null) FileIOUtils.writeFileFromBytesByStream(thumbFile, encoded);

                                String destFile = VIDEO_PATH+"/"+name + ".mp4";

                                encryptAndPlay.encryptVideo(oldFilePath, destFile);

                                notifyChanges(i);
                            }
                            catch (Exception e) {

                            }
                        }
                        StartAppAd.showAd(VideoShowCase.this);
                        startRefreshTask();
                        confirmDeletingAfterEncrypting(result);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                    }

                })
                .start();
    }

    void confirmDeletingAfterEncrypting(final ArrayList<AlbumFile> result) {
        EncryptAndPlay.afterEncrypting(new Runnable() {
            @Override
            public void run() {
                confirmDeletingFromPhone(result);
            }
        });
    }

    void confirmDeletingFromPhone(final ArrayList<AlbumFile> result) {
       final String totalFiles = String.valueOf(result.size());
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int deleted = 0;
                        for (int i = 0;i < result.size();i++) {
                            try {
                                    File pickedFile = FileUtils.getFileByPath(result.get(i).getPath());
                                    if (pickedFile!=null) {
                                       myFileIO.deleteFileFromMediaStore(getContentResolver(), pickedFile);
                                       deleted++;
                                    }


                            }
                            catch (Exception e) {
                                Log.e("err", "lightAlbum" + e.toString());
                            }
                        }
                        StartAppAd.showAd(VideoShowCase.this);
                        ToastUtils.showShort(deleted + " Files deleted successfully");
                        startRefreshTask();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startRefreshTask();
                    }
                })
                .title("Delete " + totalFiles + " Files from phone permanently?")
                .content("You can confirm your files are moved to Vault and then delete from phone later")
                .positiveText("Delete Permanently")
                .negativeText("Later")
                .theme(Theme.LIGHT)
                .typeface(face, face)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)

                .show();

    }


    /**
     * Clears the selection lists, then starts a new FetchingImages load. Import, move and delete
     * all finish here; besides a cancelled move or delete, it is the only place those lists are
     * reset.
     */
    void startRefreshTask() {
        selectedImagePaths = new ArrayList<>();
        selectedImageBytes = new ArrayList<>();
        FetchingImages asyncTask = new FetchingImages(VideoShowCase.this);
        asyncTask.delegate = VideoShowCase.this;
        asyncTask.execute();
    }

    /**
     * In selection mode a tap toggles that item; otherwise an ad is shown and the player opens
     * with the tapped index as "position", an index into the static lists.
     */
    @Override
    public void onClick(int index) {
        if (!isSelectionMode) {
            StartAppAd.showAd(this);
            Intent intent = new Intent(this, videoplayer.class);
            intent.putExtra("position", index);
            startActivity(intent);
        } else {
            saved_imageAdapter.toggleSelected(index);

        }

    }

    /**
     * A long click always enters selection mode, and the adapter's selection callback then brings
     * up the action bar.
     */
    @Override
    public void onLongClick(int index) {
        this.isSelectionMode = true;
        saved_imageAdapter.toggleSelected(index);

    }


    /**
     * The first non-zero count creates the action bar with the menu and close icon for the current
     * theme. Later counts only update the title. A count of zero finishes the bar and leaves
     * selection mode.
     */
    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            if (this.cab == null) {
                if (nightModeUtils.isNightModeEnabled()) {
                    this.cab = new MaterialCab(this, R.id.cab_stub)
                            .setMenu(R.menu.cab_dark)
                            .setCloseDrawableRes(R.drawable.ic_cross)
                            .start(this);
                    this.cab.getToolbar().setTitleTextColor(Color.WHITE);

                } else {
                    this.cab = new MaterialCab(this, R.id.cab_stub)
                            .setMenu(R.menu.cab)
                            .setCloseDrawableRes(R.drawable.ic_cross_dark)
                            .start(this);
                    this.cab.getToolbar().setTitleTextColor(Color.BLACK);
                }
            }
            this.cab.setTitleRes(R.string.cab_title_x, count);
        } else if (this.cab != null && this.cab.isActive()) {
            // The bar is reset, finished and set to null so the next selection builds a new one.
            this.cab.reset().finish();
            this.cab = null;
            this.isSelectionMode = false;
        }
    }


    /**
     * Hides the normal toolbar while the action bar covers it; onCabFinished shows it again.
     */
    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        getSupportActionBar().hide();
        return true;
    }

    /**
     * Both actions copy the selected files and thumbnail bytes into the parallel selection lists,
     * then ask for confirmation. The lists are appended to, not replaced, and are emptied only by
     * startRefreshTask.
     */
    @Override
    public boolean onCabItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.moveToGallery) {


            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (Integer index : saved_imageAdapter.getSelectedIndices()) {
                if (i > 0)
                    sb.append(", ");

                sb.append(index);
                sb.append(saved_imageAdapter.getItemfile(index).getAbsoluteFile());
                // getItemfile and getItembytes are read for the same index so the two lists stay
                // aligned.
                selectedImagePaths.add(saved_imageAdapter.getItemfile(index));
                selectedImageBytes.add(saved_imageAdapter.getItembytes(index));
                ++i;
            }

            // The move happens only after the dialog's positive button; cancelling does nothing
            // more.
            showDialog();
        } else if (item.getItemId() == R.id.delete) {

            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (Integer index : saved_imageAdapter.getSelectedIndices()) {
                if (i > 0)
                    sb.append(", ");

                sb.append(index);
                sb.append(saved_imageAdapter.getItemfile(index).getAbsoluteFile());
                selectedImagePaths.add(saved_imageAdapter.getItemfile(index));
                selectedImageBytes.add(saved_imageAdapter.getItembytes(index));
                ++i;
            }

            // Deletion likewise waits for the dialog's confirmation.
            showDialogDelete();
        }

        return true;
    }

    /**
     * Clears the adapter's selection and brings back the normal toolbar; the confirm dialogs also
     * call it directly.
     */
    @Override
    public boolean onCabFinished(MaterialCab cab) {
        saved_imageAdapter.clearSelected();
        getSupportActionBar().show();
        return true;
    }

    /**
     * On confirm, an ad is shown, the selection UI is reset through onCabFinished, and
     * moveToGallery runs on the already collected lists.
     */
    void showDialog() {
        final Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        StartAppAd.showAd(VideoShowCase.this);
                        onCabFinished(cab);
                        moveToGallery();
                    }
                })

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        selectedImagePaths = new ArrayList<>();
                        selectedImageBytes = new ArrayList<>();
                    }
                })
                .title(R.string.confirmmoving)
                .content(R.string.confirmmovingsubtitle, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(face, face)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)

                .show();

    }


    /**
     * On confirm, an ad is shown, the selection UI is reset, and DeletePermanent runs on the
     * collected selection lists.
     */
    void showDialogDelete() {
        final Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        StartAppAd.showAd(VideoShowCase.this);
                        onCabFinished(cab);
                        DeletePermanent();
                    }
                })

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        selectedImagePaths = new ArrayList<>();
                        selectedImageBytes = new ArrayList<>();
                    }
                })
                .title(R.string.confirmdelete)
                .content(R.string.confirmdeletesubtitle, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(face, face)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)

                .show();

    }

    /**
     * Decrypts each selected vault video into DCIM/<app name> on external storage, asks the media
     * scanner to index it, then deletes the vault copy and its thumbnail; a video whose decryption
     * throws stays in the vault. The work runs in a background AsyncTask, with the loader shown
     * until the refresh starts.
     */
    void moveToGallery() {

        // The gallery folder is created before the task starts, so every output path inside it has
        // a parent directory.
        String galleryPath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/" + getString(R.string.app_name);
        FileUtils.createOrExistsDir(galleryPath);

        // With an empty selection nothing runs, the loader is never shown, and no refresh happens.
        if (selectedImageBytes.size() != 0) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... voids) {

                    for (int i = 0; i < selectedImageBytes.size(); i++) {

                        // Each exported file gets a new name from the millisecond and its index
                        // in the gallery folder.
                        String path = galleryPath+"/"+System.currentTimeMillis() + "_" + i + ".mp4";
                        FileUtils.createOrExistsFile(path);
                        try {
                            encryptAndPlay.downloadAndDecrypt(selectedImagePaths.get(i).getAbsolutePath(),path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue; // not exported, so the vault video and thumbnail are kept
                        }
                        // Tell the media scanner about the new file so that it is
                        // immediately available to the user.
                        MediaScannerConnection.scanFile(VideoShowCase.this,
                                new String[] { path }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });
                        // The thumbnail name is taken from the encrypted video's base name,
                        // matching the NAME.mp4 and NAME.bin pairing.
                        FileUtils.delete(VIDEOTHUMB_PATH+"/"+FileUtils.getFileNameNoExtension(selectedImagePaths.get(i)) + ".bin");
                        FileUtils.delete(selectedImagePaths.get(i));
                    }


                    return null;

                }

                @Override
                protected void onPostExecute(String s) {
                    // The refresh rebuilds the lists and ends with processFinish, which hides the
                    // loader shown in onPreExecute.
                    startRefreshTask();
                    super.onPostExecute(s);
                }
            }.execute();
        }
    }
    /**
     * Deletes each selected encrypted video and its matching thumbnail in the background, then
     * refreshes. It does nothing when the selection is empty.
     */
    void DeletePermanent() {

        if(selectedImagePaths.size()!=0) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... voids) {

                    // Bounded by the bytes list but indexing the paths list; both were filled
                    // together in onCabItemClicked, so their sizes match.
                    for (int i = 0; i < selectedImageBytes.size(); i++) {


                        // For "123.mp4" this deletes VIDEOTHUMB_PATH + "/123.bin" first and the
                        // video itself next.
                        FileUtils.delete(VIDEOTHUMB_PATH+"/" + FileUtils.getFileNameNoExtension(selectedImagePaths.get(i)) + ".bin");
                        FileUtils.delete(selectedImagePaths.get(i));
                    }


                    return null;

                }

                @Override
                protected void onPostExecute(String s) {
                    // Reloading clears the selection lists and lets processFinish hide the loader
                    // and show the empty view if nothing remains.
                    startRefreshTask();
                    super.onPostExecute(s);
                }
            }.execute();
        }



    }
}
