/*
 * Shows a list of audio kept in a vault folder under AUDIO_PATH, where each item is stored as a
 * base64-encoded .bin file, and lets the user import, play, move out or delete those items. An
 * import reads each picked file, writes its base64 form into the vault, and passes the raw bytes
 * to notifyChanges, which appends them to the static bytesArrayList and imagesArrayListPaths so
 * the adapter shows them at once. A full reload starts FetchingImages with this activity as its
 * AsyncResponse delegate. Of those callbacks, processStarted makes the folder, processOnGoing
 * reads and decodes the .bin files into fresh lists, and processFinish builds a new adapter over
 * them. Long-press starts a selection, and the MaterialCab actions copy the chosen files and bytes
 * into selectedImagePaths and selectedImageBytes before a confirm dialog moves them to the public
 * music folder or deletes them.
 */
package com.mivitra.securephoto.vault;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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
import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.blankj.utilcode.util.ToastUtils;
import com.kbeanie.multipicker.api.AudioPicker;
import com.startapp.sdk.adsbase.StartAppAd;
import com.vincent.filepicker.activity.AudioPickActivity;
import com.vincent.filepicker.filter.entity.AudioFile;
import com.mivitra.securephoto.vault.AsyncTasks.AsyncResponse;
import com.mivitra.securephoto.vault.AsyncTasks.FetchingImages;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.MyFileIO.myFileIO;
import com.mivitra.securephoto.vault.adapter.Audio_CardAdapter;
import com.mivitra.securephoto.vault.audioUtils.AudioPlaybackDialog;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the delegate for the loading task (AsyncResponse), as the listener for taps on list
 * cards (Audio_CardAdapter.Listener), and as the callback for the contextual selection bar
 * (MaterialCab.Callback).
 */
public class AudioShowCase extends BaseActivity implements AsyncResponse, Audio_CardAdapter.Listener, MaterialCab.Callback {

    /**
     * Built in onCreate with a MediaLoader and passed to Album.initialize, so the Album pickers
     * opened by lightAlbum and darkAlbum have a loader.
     */
    AlbumConfig albumConfig;
    @BindView(R.id.noPhotosFound)
    View noPhotosFound;
    Toolbar toolbar;
    NightModeUtils nightModeUtils;
    /**
     * Replaced by a new dialog on every playback in playByteArray.
     */
    public AudioPlaybackDialog audioPlaybackDialog;
    /**
     * Null while no selection bar is shown. onSelectionChanged creates it when the count rises
     * above zero and sets it back to null when the count drops to zero; onCreate may restore it
     * from saved state.
     */
    private MaterialCab cab;
    /**
     * Decoded audio bytes, one entry per vault item. Entry i belongs to the file at index i of
     * imagesArrayListPaths. processOnGoing replaces the whole list, and notifyChanges appends to
     * it. Because the field is static, it outlives this activity instance.
     */
    public static ArrayList<byte[]> bytesArrayList = new ArrayList<>();
    /**
     * Vault file for each entry of bytesArrayList at the same index. playByteArray takes the
     * dialog title from it, so the two lists must grow and shrink together.
     */
    public static List<File> imagesArrayListPaths = new ArrayList<>();
    Audio_CardAdapter audio_cardAdapter;
    @BindView(R.id.image_recycler)
    DragSelectRecyclerView image_recycler;
    @BindView(R.id.loading_layout)
    View loadingView;
    /**
     * Read and cleared in onResume; when it is true, the list is reloaded from disk once.
     */
    public static boolean isGalleryback = false;

    /**
     * Vault files chosen through the selection bar, filled in step with selectedImageBytes by
     * onCabItemClicked. moveToGallery and DeletePermanent consume the list; startRefreshTask and a
     * Cancel press empty it.
     */
    ArrayList<File> selectedImagePaths = new ArrayList<>();
    /**
     * Bytes of the chosen items, index-aligned with selectedImagePaths. moveToGallery writes these
     * out and then deletes the vault file at the same index.
     */
    ArrayList<byte[]> selectedImageBytes = new ArrayList<>();
    public static boolean isAudioPicking = false;
    /**
     * Decides what a tap does: play the item when false, toggle its selection when true. A long
     * press sets it; onSelectionChanged clears it when the count reaches zero with an active bar.
     */
    boolean isSelectionMode;
    @BindView(R.id.convert)
    Button convert;
    AudioPicker audioPicker;
    MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * The same picker opens from the button and from the import menu item. The recorder is enabled
     * and at most 10 picks are allowed. The result arrives in onActivityResult.
     */
    @OnClick(R.id.convert)
    void importPhotos() {

        Intent intent = new Intent(AudioShowCase.this, AudioPickActivity.class);
        intent.putExtra("IsNeedRecorder", true);
        intent.putExtra("MaxNumber", 10);
        startActivityForResult(intent, 768);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before setContentView so the layout inflates with the night or light
        // styling.
        nightModeUtils = new NightModeUtils(AudioShowCase.this);
        if (nightModeUtils.isNightModeEnabled()) {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }
        setContentView(R.layout.activity_audio_show_case);

        super.onCreate(savedInstanceState);
        // Must run before any bound view (convert, image_recycler, loadingView, noPhotosFound) is
        // touched below.
        ButterKnife.bind(this);
        // the binding wires only noPhotosFound, so the import button is wired here
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importPhotos();
            }
        });

        // The permission request is not awaited; the loading steps below start right after it.
        AndPermission.with(this)
                .permission(Permission.STORAGE)
                .start();
        // A failure to set up the Album library is only logged, so the screen still opens; only
        // the Album pickers depend on it.
        try {
            albumConfig=AlbumConfig.newBuilder(this).setAlbumLoader(new MediaLoader()).build();
            Album.initialize(albumConfig);
        } catch (Exception e) {
            Log.e("err",e.toString());
        }
        toolbar = findViewById(R.id.showcase_toolbar);
        setToolbar();
        // Starts the first load. The adapter built below shows the static list as it stands now,
        // which may still hold entries from an earlier visit; processFinish swaps in a new adapter
        // when the load is done.
        FetchingImages asyncTask = new FetchingImages(AudioShowCase.this);
        asyncTask.delegate = this;
        asyncTask.execute();

        //setup materialcab
        cab = MaterialCab.restoreState(savedInstanceState, this, this);

        //setup recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(AudioShowCase.this);
        image_recycler.setLayoutManager(layoutManager);
        // The adapter is given the list reference itself, so notifyChanges appends show up through
        // setItems without a rebuild.
        audio_cardAdapter = new Audio_CardAdapter(AudioShowCase.this, bytesArrayList, this);
        image_recycler.setAdapter(audio_cardAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the showcase menu and recolours its icons to match the theme.
        getMenuInflater().inflate(R.menu.showcase_menu, menu);
        //Apply Icon Tint
        if (nightModeUtils.isNightModeEnabled()) {
            // Tints the icons of the first three menu items white for night mode. mutate() gives
            // each icon its own drawable state, so the colour filter does not leak into other
            // users of the same drawable resource.
            for (int i = 0; i < 3; i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else {
            // Day theme: the same three icons are tinted black.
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

    /**
     * Settings and intruder screens open as new activities. Import uses the same picker as the
     * button. The result of super is still returned after each case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(AudioShowCase.this, Settings.class));
                break;
            case R.id.menu_intruder:
                startActivity(new Intent(AudioShowCase.this, IntruderPhotos.class));
                break;
            case R.id.menu_import:
                importPhotos();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any OK result is treated as an audio pick. The picked files come in the "ResultPickAudio"
     * extra, and the copy into the vault runs off the UI thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            ArrayList<AudioFile> audioFiles = intent.getParcelableArrayListExtra("ResultPickAudio");
            // Filled in doInBackground and read only in onPostExecute, which runs after the
            // background work ends, so the two never touch it at once.
            final ArrayList<AudioFile> stored = new ArrayList<>();
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {

                    // For each pick: read its bytes, base64-encode them, choose a vault name,
                    // write the file, then list it. One failing file does not stop the rest.
                    for (int i = 0; i < audioFiles.size(); i++) {
                        try {
                            File file= FileUtils.getFileByPath(audioFiles.get(i).getPath());
                            byte[] bytes = FileIOUtils.readFile2BytesByMap(file);

                            byte[] enc = EncodeUtils.base64Encode(bytes);

                            // a name already in the vault gets the time and index, so no stored file is overwritten
                            File vault = new File(AUDIO_PATH, FileUtils.getFileNameNoExtension(file) + ".bin");
                            // Worked example: picking song.mp3 gives song.bin; if song.bin is
                            // already there and this is the third pick (i = 2), the file becomes
                            // song_<millis>_2.bin. The part before .bin is what playback later
                            // shows as the title.
                            if (vault.exists()) vault = new File(AUDIO_PATH, FileUtils.getFileNameNoExtension(file) + "_" + System.currentTimeMillis() + "_" + i + ".bin");
                            // only a pick the vault holds is listed and offered for deleting from the phone
                            if (bytes != null && FileIOUtils.writeFileFromBytesByStream(vault, enc)) {
                                stored.add(audioFiles.get(i));
                                // The raw bytes, not the encoded ones, go to the list, because
                                // that is the same form processOnGoing produces when it decodes a
                                // .bin file.
                                notifyChanges(bytes, vault);
                            }
                        } catch (Exception e) {
                            // A file that throws is logged and never added to stored, so it is
                            // counted in the shortfall below.
                            Log.e("err","lightAlbum"+e.toString());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // An interstitial is shown if one is loaded; otherwise StartApp's ad is shown.
                    // The same ad step recurs after most actions on this screen.
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();

                    } else {
                        StartAppAd.showAd(AudioShowCase.this);
                    }
                    // Worked example: 5 picks with 3 written gives "2 Files could not be moved to
                    // Vault".
                    if (stored.size() < audioFiles.size()) {
                        ToastUtils.showLong((audioFiles.size() - stored.size()) + " Files could not be moved to Vault");
                    }
                    // With nothing stored there is nothing to offer for deletion, so the list is
                    // just reloaded.
                    if (stored.size() == 0) {
                        startRefreshTask();
                        return;
                    }
                    // Only the picks whose vault copy was written are offered for removal from the
                    // phone.
                    confirmDeletingFromPhone(stored);

                }
            }.execute();

        }
    }

    /**
     * Asks whether to delete the originals of the imported files from the phone. "Delete
     * Permanently" removes each one through myFileIO.deleteFileFromMediaStore; "Later" keeps them.
     * Both buttons end in startRefreshTask, so the list is rebuilt from disk either way.
     */
    void confirmDeletingFromPhone(ArrayList<AudioFile> result) {
        // Fixed from the list size before the dialog opens; it is used in both the title and the
        // success toast.
        final String total = String.valueOf(result.size());
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(AudioShowCase.this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Each file is deleted on its own try, so one error is logged and the loop
                        // moves on to the next file.
                        for (int i = 0; i < result.size(); i++) {
                            try {
                                File file = FileUtils.getFileByPath(result.get(i).getPath());
                                if (file != null) {
                                    myFileIO.deleteFileFromMediaStore(getContentResolver(), file);
                                }
                            } catch (Exception e) {
                                Log.e("err","lightAlbum"+e.toString());
                            }
                        }

                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();

                        } else {
                            StartAppAd.showAd(AudioShowCase.this);
                        }
                        ToastUtils.showShort(total+" Files deleted successfully");
                        startRefreshTask();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startRefreshTask();
                    }
                })

                .title("Delete " + total + " Files from phone permanently?")
                .content("You can confirm your files are moved to Vault and then delete from phone later")
                .positiveText("Delete Permanently")
                .negativeText("Later")
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }

    @Override
    public void processFinish(String output) {

        // Four cases comparing the adapter's count with the freshly loaded list. Example: the
        // adapter shows 0 and 4 files were read, so this branch builds a new adapter over the 4
        // entries and hides the empty view.
        if (audio_cardAdapter.getItemCount() != bytesArrayList.size() && bytesArrayList.size() != 0) {
            // The adapter swap is posted to the main looper because views may only be changed on
            // the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    audio_cardAdapter = new Audio_CardAdapter(AudioShowCase.this, bytesArrayList, AudioShowCase.this);
                    image_recycler.setAdapter(audio_cardAdapter);
                    noPhotosFound.setVisibility(View.GONE);
                }
            });
            loadingView.setVisibility(View.GONE);

        } else if (audio_cardAdapter.getItemCount() == bytesArrayList.size() && bytesArrayList.size() == 0) {
            // Both are zero: the vault is empty, so the empty view is shown.
            loadingView.setVisibility(View.GONE);
            noPhotosFound.setVisibility(View.VISIBLE);

        } else if (audio_cardAdapter.getItemCount() != bytesArrayList.size() && bytesArrayList.size() == 0) {
            // The adapter still shows items but the load found none, for example after the last
            // file was deleted. A new adapter over the empty list clears the screen; the empty
            // view is left as it was.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    audio_cardAdapter = new Audio_CardAdapter(AudioShowCase.this, bytesArrayList, AudioShowCase.this);
                    image_recycler.setAdapter(audio_cardAdapter);

                }
            });
            loadingView.setVisibility(View.GONE);

        } else {
            // Same non-zero count on both sides. The adapter is still rebuilt, because the static
            // field now points at a new list that the old adapter does not hold.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    audio_cardAdapter = new Audio_CardAdapter(AudioShowCase.this, bytesArrayList, AudioShowCase.this);
                    image_recycler.setAdapter(audio_cardAdapter);

                }
            });
            loadingView.setVisibility(View.GONE);
            noPhotosFound.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every .bin file in the vault and decodes it back to audio bytes. The results are built
     * in local lists and published to the static fields only at the end.
     */
    @Override
    public void processOnGoing() {
        // Only names ending in .bin are taken, so other files in the folder are ignored.
        List<File> files = FileUtils.listFilesInDirWithFilter(AUDIO_PATH, new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".bin");
            }
        });
        // both lists are filled here, in step, and handed over together when all are read
        List<File> paths = new ArrayList<>();
        ArrayList<byte[]> bytesList = new ArrayList<>();
        long startTime = System.nanoTime();
        try {

            // A file that fails to read or decode is skipped. Because the decode is added before
            // its path and a failure throws before either add, the two lists stay the same length
            // and index-aligned.
            for (int i = 0; i < files.size(); i++) {
                try {
                    byte[] bytes = FileIOUtils.readFile2BytesByMap(files.get(i));
                    // Reverses the base64 encoding written at import time.
                    bytesList.add(EncodeUtils.base64Decode(bytes));
                    paths.add(files.get(i));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            Log.e("WTF", "" + e);
        }
        // The static fields get new list objects, not new contents. An adapter made on the old
        // list keeps showing it until processFinish sets a new adapter.
        imagesArrayListPaths = paths;
        bytesArrayList = bytesList;

        long endTime = System.nanoTime();
        long elapsedTime = endTime - startTime;
        // Integer division turns nanoseconds into whole milliseconds; 2,750,000 ns logs as 2.
        Log.e("__", "Elapsed time in milliseconds: " + elapsedTime / 1000000);
    }

    @Override
    public void processStarted() {
        // Makes sure the vault folder exists before processOnGoing lists it; if it is already
        // there, this changes nothing.
        FileUtils.createOrExistsDir(AUDIO_PATH);
    }

    /**
     * Called from the background import loops. Each call is queued to the UI thread, and the
     * runnables run in call order, so list order follows pick order and the new bytes and file
     * land at the same index.
     */
    public void notifyChanges(final byte[] bytes, final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the lists change on the UI thread only, and the adapter shows the list they are in
                bytesArrayList.add(bytes);
                imagesArrayListPaths.add(file);
                // Hands the adapter the same list it already had, now one item longer, so the new
                // card appears without a full reload.
                audio_cardAdapter.setItems(bytesArrayList);
            }
        });
    }


    @Override
    protected void onResume() {
        // The flag is cleared before reloading, so only one refresh happens per flag set.
        if (isGalleryback) {
            isGalleryback = false;
            startRefreshTask();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources along with the activity.
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Progress reports are ignored; loadingView is the only sign of work on this screen.
     */
    @Override
    public void progressUpdate(int progress) {

    }

    /**
     * Opens the Album library's multi-choice picker with light colours: 3 columns, at most 30
     * picks, no camera. Each picked file is copied into the vault and then removed from the phone
     * straight away, with no prompt, unlike the onActivityResult path.
     */
    public void lightAlbum() {
        Widget widget=Widget.newLightBuilder(this)
                .title("Select Photos") // Title.
                .statusBarColor(getResources().getColor(R.color.colorPrimaryDark)) // StatusBar color.
                .toolBarColor(getResources().getColor(R.color.colorPrimary)) // Toolbar color.
                .mediaItemCheckSelector(getResources().getColor(R.color.colorPrimaryDark), Color.GREEN) // Item selector color.
                .buttonStyle(Widget.ButtonStyle.newLightBuilder(this) // Button style.
                        .setButtonSelector(Color.WHITE, Color.WHITE)
                        .build())
                .build();
        Album.image(this) // Image selection.
                .multipleChoice()
                .columnCount(3)
                .selectCount(30)
                .widget(widget)
                .camera(false)
                .onCancel(new Action<String>() {
                    // A cancelled pick changes nothing.
                    @Override
                    public void onAction(String result) {

                    }
                })
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(final ArrayList<AlbumFile> result) {
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected void onPreExecute() {
                                loadingView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected String doInBackground(Void... params) {

                                // Counts the files actually written, so the shortfall can be
                                // reported.
                                int stored = 0;
                                for (int i = 0; i < result.size(); i++) {
                                    try {
                                        File file= FileUtils.getFileByPath(result.get(i).getPath());
                                        byte[] bytes = FileIOUtils.readFile2BytesByMap(file);

                                        byte[] enc = EncodeUtils.base64Encode(bytes);

                                        // index keeps names unique when several files land in the same millisecond
                                        File vault = new File(AUDIO_PATH, System.currentTimeMillis() + "_" + i + ".bin");
                                        // only a pick the vault holds is listed and deleted from the phone
                                        if (bytes != null && FileIOUtils.writeFileFromBytesByStream(vault, enc)) {
                                            stored++;
                                            notifyChanges(bytes, vault);
                                            // The original is deleted only after the vault copy
                                            // was written, so a failed write never loses a file.
                                            myFileIO.deleteFileFromMediaStore(getContentResolver(), file);
                                        }
                                    } catch (Exception e) {
                                        Log.e("err","lightAlbum"+e.toString());
                                    }
                                }
                                // Worked example: 30 picks with 28 written returns "2 Files could
                                // not be moved to Vault". When all are written it returns null,
                                // and onPostExecute shows no toast.
                                return stored < result.size() ? (result.size() - stored) + " Files could not be moved to Vault" : null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                if (result != null) {
                                    ToastUtils.showLong(result);
                                }
                                if (interstitialAd.isAdLoaded()) {
                                    interstitialAd.show();

                                } else {
                                    StartAppAd.showAd(AudioShowCase.this);
                                }
                                // Reloads from disk so the list matches the folder, not just the
                                // items appended during the import.
                                startRefreshTask();

                            }
                        }.execute();

                    }
                })
                .start();
    }

    /**
     * Shows the loading view, empties both selection lists, and starts a new FetchingImages load
     * with this activity as delegate. Without the reset, a later cab action would also act on
     * items gathered for an earlier one, because onCabItemClicked appends to these lists.
     */
    void startRefreshTask() {
        loadingView.setVisibility(View.VISIBLE);
        selectedImagePaths = new ArrayList<>();
        selectedImageBytes = new ArrayList<>();
        FetchingImages asyncTask = new FetchingImages(AudioShowCase.this);
        asyncTask.delegate = this;
        asyncTask.execute();
    }

    /**
     * Same flow as lightAlbum, but with the dark widget and the night colours.
     */
    public void darkAlbum() {
        Widget widget=Widget.newDarkBuilder(this)
                .title("Select Photos") // Title.
                .statusBarColor(getResources().getColor(R.color.colorPrimaryDarkNight)) // StatusBar color.
                .toolBarColor(getResources().getColor(R.color.colorPrimaryNight)) // Toolbar color.
                .mediaItemCheckSelector(getResources().getColor(R.color.colorPrimaryDarkNight), Color.WHITE) // Item selector color.
                .buttonStyle(Widget.ButtonStyle.newLightBuilder(this) // Button style.
                        .setButtonSelector(Color.WHITE, Color.WHITE)
                        .build())
                .build();
        Album.image(this) // Image selection.
                .multipleChoice()
                .columnCount(3)
                .selectCount(30)
                .widget(widget)
                .camera(false)
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {

                    }
                })
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(final ArrayList<AlbumFile> result) {
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected void onPreExecute() {
                                loadingView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected String doInBackground(Void... params) {

                                int stored = 0;
                                for (int i = 0; i < result.size(); i++) {
                                    try {
                                        File file= FileUtils.getFileByPath(result.get(i).getPath());
                                        byte[] bytes = FileIOUtils.readFile2BytesByMap(file);

                                        byte[] enc = EncodeUtils.base64Encode(bytes);

                                        // index keeps names unique when several files land in the same millisecond
                                        File vault = new File(AUDIO_PATH, System.currentTimeMillis() + "_" + i + ".bin");
                                        // only a pick the vault holds is listed and deleted from the phone
                                        if (bytes != null && FileIOUtils.writeFileFromBytesByStream(vault, enc)) {
                                            // The original is removed only after its vault copy is
                                            // written. An exception for one file is dropped
                                            // silently and that file is counted as not stored.
                                            stored++;
                                            notifyChanges(bytes, vault);
                                            myFileIO.deleteFileFromMediaStore(getContentResolver(), file);
                                        }
                                    } catch (Exception e) {}
                                }
                                // Same message rule as the light picker: for example, 10 picks
                                // with 9 written reports 1 file; all written returns null.
                                return stored < result.size() ? (result.size() - stored) + " Files could not be moved to Vault" : null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                if (result != null) {
                                    ToastUtils.showLong(result);
                                }
                                if (interstitialAd.isAdLoaded()) {
                                    interstitialAd.show();

                                } else {
                                    StartAppAd.showAd(AudioShowCase.this);
                                }
                                startRefreshTask();

                            }
                        }.execute();

                    }
                })
                .start();

    }


    /**
     * Installs the toolbar as the action bar, gives it a back arrow that contrasts with the theme,
     * and makes that arrow behave like the system back button.
     */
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
     * Outside selection mode a tap shows an ad and plays the item; inside selection mode it only
     * toggles the item's selection.
     */
    @Override
    public void onClick(int index) {
        if (!isSelectionMode) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();

            } else {
                StartAppAd.showAd(this);
            }
            // The index is used in bytesArrayList here and in imagesArrayListPaths inside
            // playByteArray, which is why the two lists must stay aligned.
            playByteArray(bytesArrayList.get(index), index);
        } else {
            audio_cardAdapter.toggleSelected(index);
        }
    }

    /**
     * Writes the decoded bytes to a temp .mp3 and opens a playback dialog on that path. The title
     * is the vault file's name without its extension, so song.bin shows as "song". An IOException
     * is only printed, and no dialog opens.
     */
    private void playByteArray(byte[] data, int index) {
        try {
            String tempPath = TEMP_PATH + "/temp" + ".mp3";
            // One fixed temp path serves every playback, so each play replaces the previous temp
            // file.
            FileUtils.createFileByDeleteOldFile(tempPath);
            File temp = FileUtils.getFileByPath(tempPath);
            // Marks the temp file for deletion when the VM exits.
            temp.deleteOnExit();
            // try-with-resources closes the stream before the dialog reads the file, so all bytes
            // are flushed first.
            try (FileOutputStream fos = new FileOutputStream(temp)) {
                fos.write(data);
            }

            audioPlaybackDialog= new AudioPlaybackDialog(AudioShowCase.this,temp.getAbsolutePath(),FileUtils.getFileNameNoExtension(imagesArrayListPaths.get(index)));
            audioPlaybackDialog.show();

        } catch (IOException ex) {
            ex.toString();
            ex.printStackTrace();
        }
    }

    @Override
    public void onLongClick(int index) {
        // A long press enters selection mode and selects the pressed item, so taps after this
        // toggle instead of playing.
        isSelectionMode = true;
        audio_cardAdapter.toggleSelected(index);
    }

    @Override
    public void onSelectionChanged(int count) {
        // The bar is created once, on the first selection, with menu and close icon matching the
        // theme. Each later change only updates the title with the count.
        if (count > 0) {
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
            cab.setTitleRes(R.string.cab_title_x, count);
        } else {
            // A count of zero finishes an active bar, drops the reference so the next selection
            // makes a fresh one, and returns taps to playing.
            if (cab != null && cab.isActive()) {
                cab.reset().finish();
                cab = null;
                isSelectionMode = false;

            }
        }
    }

    /**
     * Hides the action bar so the selection bar takes its place; returning true lets the bar show.
     */
    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        /**
         * Hide ActionBar
         */
        getSupportActionBar().hide();
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        /**
         * Handle Cab Menu
         */
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        // Both actions copy each selected index's vault file and bytes into the selection lists in
        // the same order, then ask for confirmation.
        if (item.getItemId() == R.id.moveToGallery) {
            for (Integer index : audio_cardAdapter.getSelectedIndices()) {
                if (i > 0) stringBuilder.append(", ");
                stringBuilder.append(index);
                stringBuilder.append(audio_cardAdapter.getItemfile(index).getAbsoluteFile());
                // Paths and bytes are appended together, so index i of each refers to the same
                // item; moveToGallery pairs them by that index.
                selectedImagePaths.add(audio_cardAdapter.getItemfile(index));
                selectedImageBytes.add(audio_cardAdapter.getItembytes(index));
                i++;
            }
            showDialog();
        } else if (item.getItemId() == R.id.delete) {
            for (Integer index : audio_cardAdapter.getSelectedIndices()) {
                if (i > 0) stringBuilder.append(", ");
                stringBuilder.append(index);
                stringBuilder.append(audio_cardAdapter.getItemfile(index).getAbsoluteFile());
                selectedImagePaths.add(audio_cardAdapter.getItemfile(index));
                selectedImageBytes.add(audio_cardAdapter.getItembytes(index));
                i++;
            }
            showDialogDelete();
        }
        // True marks the click as handled.
        return true;
    }

    /**
     * Clears the adapter's selection and brings back the action bar. The confirm dialogs call this
     * directly too, before they run their action.
     */
    @Override
    public boolean onCabFinished(MaterialCab cab) {
        /**
         * Reset ActionBar
         */
        audio_cardAdapter.clearSelected();
        getSupportActionBar().show();
        return true;
    }

    /**
     * Asks the user to confirm moving the selection out of the vault. "Ok" closes the selection UI
     * and runs moveToGallery; "Cancel" empties the selection lists so the next action starts
     * clean.
     */
    void showDialog() {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The selection lists are not touched by onCabFinished, so moveToGallery
                        // still sees the chosen items.
                        onCabFinished(cab);

                        moveToGallery();

                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();

                        } else {
                            StartAppAd.showAd(AudioShowCase.this);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        selectedImagePaths = new ArrayList<>();
                        selectedImageBytes = new ArrayList<>();
                    }
                })

                .title(R.string.confirmmoving)
                .content(R.string.confirmmovingsubtitle, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }

    /**
     * Confirmation for permanent deletion; it follows the same pattern as showDialog, but "Ok"
     * runs DeletePermanent.
     */
    void showDialogDelete() {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onCabFinished(cab);

                        DeletePermanent();

                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();

                        } else {
                            StartAppAd.showAd(AudioShowCase.this);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        selectedImagePaths = new ArrayList<>();
                        selectedImageBytes = new ArrayList<>();
                    }
                })

                .title(R.string.confirmdelete)
                .content(R.string.confirmdeletesubtitle, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                .show();
    }

    /**
     * Copies each selected item out of the vault as an .mp3 in the public music folder, under the
     * app-name and audio subfolders. The vault copy is deleted only after that write succeeds, and
     * the list is reloaded when done. An empty selection starts no task and no reload.
     */
    void moveToGallery() {

        final String folderPath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_MUSIC + "/" + getString(R.string.app_name) + "/" + getString(R.string.audio);
        FileUtils.createOrExistsDir(folderPath);

        if (selectedImageBytes.size() != 0) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {

                    for (int i = 0; i < selectedImageBytes.size(); i++) {
                        // index keeps names unique when several files land in the same millisecond
                        String path = folderPath + "/" + System.currentTimeMillis() + "_" + i + ".mp3";
                        // the vault copy is deleted only once the copy out is written
                        if (!FileIOUtils.writeFileFromBytesByStream(path, selectedImageBytes.get(i))) {
                            continue;
                        }

                        // Asks the media scanner to index the new file so other apps can see it.
                        // The completion callback only logs.
                        MediaScannerConnection.scanFile(AudioShowCase.this, new String[]{path}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });
                        // Uses the same index as the bytes just written, relying on the two
                        // selection lists being aligned.
                        FileUtils.delete(selectedImagePaths.get(i));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Rebuilds the list from the vault folder, which no longer holds the moved
                    // files.
                    startRefreshTask();
                }
            }.execute();
        }
    }

    /**
     * Deletes the vault files of the selection on a background thread, logging each index and any
     * exception per file, then reloads the list. Nothing runs when the selection is empty.
     */
    void DeletePermanent() {
        if (selectedImagePaths.size() != 0) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    for (int i = 0; i < selectedImageBytes.size(); i++) {
                        try {
                            Log.e("del", "" + i);
                            selectedImagePaths.get(i).delete();

                        } catch (Exception e) {
                            Log.e("del", e.toString());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    startRefreshTask();
                }
            }.execute();
        }

    }
}
