/*
 * Lists the documents held in the vault folder DOCUMENT_PATH, imports new ones from the system
 * picker, opens them in an outside viewer, and moves chosen ones out to the public Documents
 * folder or deletes them. Each listing runs through FetchingImages. processStarted makes the
 * folder, processOnGoing reads and base64-decodes each non-hidden file into the static parallel
 * lists bytesArrayList and imagesArrayListPaths, and processFinish rebuilds the adapter on the UI
 * thread. A long press starts selection mode, whose action bar gathers files into
 * selectedImagePaths and selectedImageBytes for the move or delete dialog. After an import, move
 * or delete, startRefreshTask clears the selection and lists the folder again.
 */
package com.mivitra.securephoto.vault;

import android.content.ActivityNotFoundException;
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
import android.webkit.MimeTypeMap;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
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
import com.startapp.sdk.adsbase.StartAppAd;
import com.mivitra.securephoto.vault.AsyncTasks.AsyncResponse;
import com.mivitra.securephoto.vault.AsyncTasks.FetchingImages;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.MyFileIO.myFileIO;
import com.mivitra.securephoto.vault.adapter.Documents_CardAdapter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class DocumentsShowCase extends BaseActivity implements AsyncResponse, Documents_CardAdapter.Listener, MaterialCab.Callback {

    /**
     * Request code that lets onActivityResult tell the document picker's answer apart from any
     * other result.
     */
    static final int PICK_DOCUMENTS = 769;
    // the document types ShareIntent takes and Documents_CardAdapter has icons for
    static final String[] DOCUMENT_TYPES = {
            "application/pdf",
            "text/plain",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    };

    @BindView(R.id.noPhotosFound)
    View noPhotosFound;
    Toolbar toolbar;
    NightModeUtils nightModeUtils;
    private MaterialCab cab;
    /**
     * Filled by processOnGoing. Index i in this list and in imagesArrayListPaths is always the
     * same stored file, which onClick relies on when it opens a document by position.
     */
    public static ArrayList<byte[]> bytesArrayList = new ArrayList<>();
    public static List<File> imagesArrayListPaths = new ArrayList<>();
    Documents_CardAdapter documents_cardAdapter;
    @BindView(R.id.image_recycler)
    DragSelectRecyclerView image_recycler;
    @BindView(R.id.loading_layout)
    View loadingView;

    /**
     * Filled side by side by onCabItemClicked, so index i in both is one document. Emptied by a
     * dialog's Cancel or by startRefreshTask.
     */
    ArrayList<File> selectedImagePaths = new ArrayList<>();
    ArrayList<byte[]> selectedImageBytes = new ArrayList<>();
    /**
     * Set by a long press and cleared when the selection count falls to zero. It decides whether a
     * tap opens a document or toggles its selection.
     */
    boolean isSelectionMode;
    @BindView(R.id.convert)
    Button convert;

    @OnClick(R.id.noPhotosFound)
    void importPhotos() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, DOCUMENT_TYPES);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // the picker is another app: keep BaseActivity from locking the vault while it is open
        isPauseChecking = true;
        startActivityForResult(intent, PICK_DOCUMENTS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before setContentView, because a theme has to be set before the
        // layout is inflated for the views to use it.
        nightModeUtils = new NightModeUtils(DocumentsShowCase.this);
        if (nightModeUtils.isNightModeEnabled()) {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }
        setContentView(R.layout.activity_documents_show_case);

        super.onCreate(savedInstanceState);
        // Binding needs the layout already set, which is why it follows setContentView.
        ButterKnife.bind(this);
        // the binding wires only noPhotosFound, so the import button is wired here
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importPhotos();
            }
        });

        AndPermission.with(this)
                .permission(Permission.STORAGE)
                .start();

        toolbar = findViewById(R.id.showcase_toolbar);
        setToolbar();
        // First listing of the vault folder; its result arrives in processFinish.
        FetchingImages asyncTask = new FetchingImages(DocumentsShowCase.this);
        asyncTask.delegate = this;
        asyncTask.execute();

        //setup materialcab
        cab = MaterialCab.restoreState(savedInstanceState, this, this);

        //setup recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(DocumentsShowCase.this);
        image_recycler.setLayoutManager(layoutManager);
        // Built on whatever bytesArrayList holds now, which may be empty or left from an earlier
        // visit; processFinish replaces this adapter once the listing is done.
        documents_cardAdapter = new Documents_CardAdapter(DocumentsShowCase.this, bytesArrayList, this);
        image_recycler.setAdapter(documents_cardAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.showcase_menu, menu);
        //Apply Icon Tint
        if (nightModeUtils.isNightModeEnabled()) {
            // Tints the first three menu items, so showcase_menu must hold at least three. mutate
            // keeps the tint from spreading to other users of the same icon drawable.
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
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(DocumentsShowCase.this, Settings.class));
                break;
            case R.id.menu_intruder:
                startActivity(new Intent(DocumentsShowCase.this, IntruderPhotos.class));
                break;
            case R.id.menu_import:
                importPhotos();
                break;
        }
        // The chosen screen opens, but the call still goes on to super, whose answer is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cleared for any result, since the picker has closed whatever it returned.
        isPauseChecking = false;
        if (requestCode != PICK_DOCUMENTS || resultCode != RESULT_OK || intent == null) {
            return;
        }
        final ArrayList<Uri> uris = new ArrayList<>();
        // Several picks arrive as ClipData; a single pick may come only through getData. Either
        // way uris ends up with one entry per chosen document.
        if (intent.getClipData() != null) {
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                uris.add(intent.getClipData().getItemAt(i).getUri());
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }

        final ArrayList<File> imported = new ArrayList<>();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Becomes true if any document fails, but the loop goes on, so the rest still
                // import. Three picks with one unresolved path give the error toast plus a delete
                // offer for the other two.
                boolean isError = false;
                for (int i = 0; i < uris.size(); i++) {
                    String path = null;
                    try {
                        // Turns the content uri into a file path; null means it could not be
                        // resolved.
                        path = ShareIntent.getFilePath(DocumentsShowCase.this, uris.get(i));
                    } catch (Exception e) {
                        // URISyntaxException, or a document id the resolver cannot parse
                        e.printStackTrace();
                    }
                    if (path == null) {
                        isError = true;
                        continue;
                    }
                    try {
                        File file = FileUtils.getFileByPath(path);
                        // The stored copy holds the original bytes in base64, which processOnGoing
                        // decodes again when listing.
                        byte[] bytes = FileIOUtils.readFile2BytesByMap(file);
                        byte[] enc = EncodeUtils.base64Encode(bytes);
                        // index keeps names unique when several files land in the same millisecond
                        String stored = DOCUMENT_PATH + "/" + System.currentTimeMillis() + "_" + i + "." + FileUtils.getFileExtension(path);
                        // only a document the vault holds is offered for deleting from the phone
                        if (bytes == null || !FileIOUtils.writeFileFromBytesByStream(stored, enc)) {
                            isError = true;
                            continue;
                        }
                        // Keeps the original outside the vault, not the stored copy; these are
                        // what confirmDeletingFromPhone offers to remove.
                        imported.add(file);
                    } catch (Exception e) {
                        Log.e("err", "importDocuments" + e.toString());
                        isError = true;
                    }
                }
                return isError;
            }

            @Override
            protected void onPostExecute(Boolean isError) {
                if (isError) {
                    ToastUtils.showLong(R.string.media_import_error);
                }
                // With nothing imported there is no ad and no delete offer, only a fresh listing.
                if (imported.size() == 0) {
                    startRefreshTask();
                    return;
                }
                // The interstitial is shown if one is loaded; otherwise the fallback ad call is
                // used.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    StartAppAd.showAd(DocumentsShowCase.this);
                }
                confirmDeletingFromPhone(imported);
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so the flag set for the picker or viewer covers only that
        // one trip out of the app.
        isPauseChecking = false;
        super.onResume();
    }

    void confirmDeletingFromPhone(final ArrayList<File> result) {
        // Counts every file passed in; it is used in both the dialog title and the toast.
        final String total = String.valueOf(result.size());
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(DocumentsShowCase.this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Removes the originals from the phone one by one, each in its own try, so
                        // one failure does not stop the others.
                        for (int i = 0; i < result.size(); i++) {
                            try {
                                myFileIO.deleteFileFromMediaStore(getContentResolver(), result.get(i));
                            } catch (Exception e) {
                                Log.e("err", "importDocuments" + e.toString());
                            }
                        }
                        ToastUtils.showShort(total + " Files deleted successfully");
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
        // Four cases follow, comparing the adapter's count with the new list. processOnGoing
        // assigns new list objects, so three cases build a fresh adapter on the current list.
        // Count 3 with 5 found: rebuild and hide the empty view.
        if (documents_cardAdapter.getItemCount() != bytesArrayList.size() && bytesArrayList.size() != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    documents_cardAdapter = new Documents_CardAdapter(DocumentsShowCase.this, bytesArrayList, DocumentsShowCase.this);
                    image_recycler.setAdapter(documents_cardAdapter);
                    noPhotosFound.setVisibility(View.GONE);
                }
            });
            // The spinner is hidden at once, while the adapter swap waits in the main looper's
            // queue.
            loadingView.setVisibility(View.GONE);
        } else if (documents_cardAdapter.getItemCount() == bytesArrayList.size() && bytesArrayList.size() == 0) {
            loadingView.setVisibility(View.GONE);
            noPhotosFound.setVisibility(View.VISIBLE);
        } else if (documents_cardAdapter.getItemCount() != bytesArrayList.size() && bytesArrayList.size() == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    documents_cardAdapter = new Documents_CardAdapter(DocumentsShowCase.this, bytesArrayList, DocumentsShowCase.this);
                    image_recycler.setAdapter(documents_cardAdapter);
                    noPhotosFound.setVisibility(View.VISIBLE);
                }
            });
            loadingView.setVisibility(View.GONE);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    documents_cardAdapter = new Documents_CardAdapter(DocumentsShowCase.this, bytesArrayList, DocumentsShowCase.this);
                    image_recycler.setAdapter(documents_cardAdapter);
                }
            });
            loadingView.setVisibility(View.GONE);
            noPhotosFound.setVisibility(View.GONE);
        }
    }

    @Override
    public void processOnGoing() {
        // Lists only plain files in the vault folder, skipping subfolders and names starting with
        // '.'.
        List<File> files = FileUtils.listFilesInDirWithFilter(DOCUMENT_PATH, new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isFile() && !pathname.getName().startsWith(".");
            }
        });
        ArrayList<byte[]> bytes = new ArrayList<>();
        List<File> paths = new ArrayList<>();
        // A file that fails to read or decode is left out of both lists, so they stay aligned by
        // index.
        for (int i = 0; i < files.size(); i++) {
            try {
                bytes.add(EncodeUtils.base64Decode(FileIOUtils.readFile2BytesByMap(files.get(i))));
                paths.add(files.get(i));
            } catch (Exception e) {
                Log.e("err", "processOnGoing" + e.toString());
            }
        }
        // Both static lists are replaced together once the loop ends, not filled in place;
        // processFinish then shows them.
        imagesArrayListPaths = paths;
        bytesArrayList = bytes;
    }

    @Override
    public void processStarted() {
        // Runs on the UI thread before the background listing, so a first run lists an empty
        // folder and does not fail on a missing one.
        FileUtils.createOrExistsDir(DOCUMENT_PATH);
    }

    @Override
    public void progressUpdate(int progress) {

    }

    void startRefreshTask() {
        // Clears the gathered selection so a later move or delete starts from nothing.
        loadingView.setVisibility(View.VISIBLE);
        selectedImagePaths = new ArrayList<>();
        selectedImageBytes = new ArrayList<>();
        FetchingImages asyncTask = new FetchingImages(DocumentsShowCase.this);
        asyncTask.delegate = this;
        asyncTask.execute();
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

    @Override
    public void onClick(int index) {
        // Outside selection mode a tap opens the document; inside it the tap toggles the
        // document's selection.
        if (!isSelectionMode) {
            openDocument(bytesArrayList.get(index), imagesArrayListPaths.get(index));
        } else {
            documents_cardAdapter.toggleSelected(index);
        }
    }

    private void openDocument(byte[] data, File stored) {
        // Lowercased because MimeTypeMap matches lowercase extensions: "Report.PDF" becomes "pdf",
        // giving TEMP_PATH/temp.pdf and type application/pdf.
        String ext = FileUtils.getFileExtension(stored).toLowerCase();
        String tempPath = TEMP_PATH + "/temp." + ext;
        // One temp file per extension, so opening another document of the same type overwrites it.
        FileUtils.createFileByDeleteOldFile(tempPath);
        File temp = FileUtils.getFileByPath(tempPath);
        temp.deleteOnExit();
        if (!FileIOUtils.writeFileFromBytesByStream(temp, data)) {
            ToastUtils.showShort(R.string.media_open_error);
            return;
        }

        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The viewer gets a FileProvider uri under the package name plus ".provider", with read
        // permission granted, rather than a raw file path.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", temp);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // the viewer is another app: keep BaseActivity from locking the vault while it is open
            isPauseChecking = true;
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No viewer was found, so nothing left the app and the flag is undone.
            isPauseChecking = false;
            ToastUtils.showShort(R.string.media_no_viewer);
        }
    }

    @Override
    public void onLongClick(int index) {
        // A long press enters selection mode and selects the pressed document.
        isSelectionMode = true;
        documents_cardAdapter.toggleSelected(index);
    }

    @Override
    public void onSelectionChanged(int count) {
        if (count > 0) {
            // The action bar is made on the first selection; its menu, close icon and title colour
            // follow night mode.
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
            // The title shows how many documents are selected.
            cab.setTitleRes(R.string.cab_title_x, count);
        } else {
            // Zero selected ends the action bar and leaves selection mode; the next selection
            // builds a new one.
            if (cab != null && cab.isActive()) {
                cab.reset().finish();
                cab = null;
                isSelectionMode = false;
            }
        }
    }

    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        // The normal toolbar is hidden while the action bar shows; onCabFinished shows it again.
        getSupportActionBar().hide();
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.moveToGallery) {
            // Appends the selected documents to the lists; they are empty at this point after a
            // refresh or a Cancel.
            for (Integer index : documents_cardAdapter.getSelectedIndices()) {
                selectedImagePaths.add(documents_cardAdapter.getItemfile(index));
                selectedImageBytes.add(documents_cardAdapter.getItembytes(index));
            }
            showDialog();
        } else if (item.getItemId() == R.id.delete) {
            for (Integer index : documents_cardAdapter.getSelectedIndices()) {
                selectedImagePaths.add(documents_cardAdapter.getItemfile(index));
                selectedImageBytes.add(documents_cardAdapter.getItembytes(index));
            }
            showDialogDelete();
        }
        return true;
    }

    @Override
    public boolean onCabFinished(MaterialCab cab) {
        documents_cardAdapter.clearSelected();
        getSupportActionBar().show();
        return true;
    }

    void showDialog() {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Called directly to clear the adapter's selection and bring the toolbar
                        // back; the gathered lists stay for the move.
                        onCabFinished(cab);

                        // Works from the lists gathered in onCabItemClicked, not from the
                        // adapter's selection, which was just cleared.
                        moveToGallery();

                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            StartAppAd.showAd(DocumentsShowCase.this);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel drops the gathered lists so the next action starts fresh.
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

    void showDialogDelete() {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onCabFinished(cab);

                        // Deletes the gathered vault files in the background and then lists the
                        // folder again.
                        DeletePermanent();

                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            StartAppAd.showAd(DocumentsShowCase.this);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel drops the gathered lists so the next action starts fresh.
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

    void moveToGallery() {
        // Destination is a folder named after the app, with a document subfolder, inside the
        // public Documents directory.
        final String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getString(R.string.app_name) + "/" + getString(R.string.document);
        FileUtils.createOrExistsDir(folderPath);

        // With nothing gathered, no task runs and no refresh follows.
        if (selectedImageBytes.size() != 0) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Walks the two gathered lists side by side; index i in each is the same
                    // document.
                    for (int i = 0; i < selectedImageBytes.size(); i++) {
                        // the stored name (time stamp and extension) is unique in the vault
                        String path = folderPath + "/" + FileUtils.getFileName(selectedImagePaths.get(i));
                        // the vault copy is deleted only once the copy out is written
                        if (!FileIOUtils.writeFileFromBytesByStream(path, selectedImageBytes.get(i))) {
                            continue;
                        }

                        // Asks the media scanner to index the new file so other apps can find it.
                        MediaScannerConnection.scanFile(DocumentsShowCase.this, new String[]{path}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });
                        // The vault copy is removed only after its bytes were written out.
                        FileUtils.delete(selectedImagePaths.get(i));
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

    void DeletePermanent() {
        // With nothing gathered, nothing is deleted and no refresh runs.
        if (selectedImagePaths.size() != 0) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    for (int i = 0; i < selectedImagePaths.size(); i++) {
                        try {
                            // Deletes the vault's stored copy. A file that is not removed shows up
                            // again when the refresh lists the folder.
                            selectedImagePaths.get(i).delete();
                        } catch (Exception e) {
                            Log.e("del", e.toString());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Lists the folder again and clears the gathered selection.
                    startRefreshTask();
                }
            }.execute();
        }
    }
}
