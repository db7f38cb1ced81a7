/*
 * Brings files shared from other apps into the app's private vault folders and then offers to
 * delete the originals from the phone. onCreate routes the incoming share by action and MIME type
 * to a single-item handler, which works on the UI thread, or to a multi-item handler that stores
 * the URI list in a field and starts LongOperation. Each URI is resolved to a real file path by
 * getFilePath, which rejects paths inside the app's own storage. The processing methods write a
 * Base64 copy of the bytes, or hand videos to EncryptAndPlay, and record any failure in the shared
 * isError flag. That flag decides between the error dialog and the success and delete dialogs.
 */
package com.mivitra.securephoto.vault;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mivitra.securephoto.vault.videoEncryption.EncryptAndPlay;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class ShareIntent extends Activity {

    /**
     * Created in onCreate and used only by videoProcessing to write the video copy.
     */
    EncryptAndPlay encryptAndPlay;
    /**
     * Each list is filled by its handleSendMultiple* method before LongOperation starts, and null
     * means that kind was not shared. onCreate calls at most one such handler, so at most one list
     * is non-null in a run, and both halves of LongOperation branch on which one it is.
     */
    ArrayList<Uri> videoUris = null;
    ArrayList<Uri> imageUris = null;
    ArrayList<Uri> audioUris = null;
    ArrayList<Uri> documentUris = null;
    /**
     * Sticky for the whole activity: every write sets it to true and nothing resets it. In a
     * batch, one failed file makes the whole batch end in the error dialog with no delete offer,
     * while files already written stay in the vault.
     */
    boolean isError = false;
    // counts the files stored by this share: keeps names unique when several land in the same millisecond
    int imported = 0;


    /**
     * Dispatches on the intent's action and MIME type prefix. Only "application/pdf" counts as a
     * document. An action other than SEND or SEND_MULTIPLE, a null type, or any other type starts
     * no handler and shows no dialog, so the activity only shows its layout.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Called before the handlers below build target paths from BaseActivity's path fields.
        BaseActivity.initPaths(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_intent);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        encryptAndPlay=new EncryptAndPlay(ShareIntent.this);



        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            } else if (type.startsWith("video/")) {
                handleSendVideo(intent); // Handle single video being sent
            } else if (type.startsWith("audio/")) {
                handleSendAudio(intent); // Handle single audio being sent
            } else if (type.startsWith("application/pdf")) {
                handleSendDoc(intent); // Handle single doc being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            } else if (type.startsWith("video/")) {
                handleSendMultipleVideos(intent); // Handle multiple videos being sent
            } else if (type.startsWith("audio/")) {
                handleSendMultipleAudio(intent); // Handle multiple audio being sent
            } else if (type.startsWith("application/pdf")) {
                handleSendMultipleDoc(intent); // Handle multiple doc being sent
            }
        }


    }

    /**
     * Handles a single shared image entirely on the UI thread. A URISyntaxException from
     * getFilePath returns with no dialog, while a null path shows the error dialog. The target
     * name is the current millisecond plus ".bin", without the imported counter.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {

            String path = null;
            try {
                path = getFilePath(this, imageUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            }

            if (path == null) {
                showDialogError();
                return;
            }

            File originalImg = FileUtils.getFileByPath(path);
            byte[] imgBytes = FileIOUtils.readFile2BytesByMap(originalImg);
            byte[] encodedImgBytes = EncodeUtils.base64Encode(imgBytes);
            // The write is attempted only when imgBytes is non-null, because the null check comes
            // first in the condition below.
            String Encodepath = BaseActivity.IMG_PATH + "/" + System.currentTimeMillis() + ".bin";
            // a photo that could not be read or stored is not in the vault: no success, no offer to delete it
            if (imgBytes == null || !FileIOUtils.writeFileFromBytesByStream(Encodepath, encodedImgBytes)) {
                showDialogError();
                return;
            }

            // Shows the success dialog for one file, then immediately builds the delete dialog for
            // the same URI.
            showDialogShare(1);
            ArrayList<Uri> mediaUriFile = new ArrayList<>();
            mediaUriFile.add(imageUri);
            confirmDeletingMediaFromPhone(mediaUriFile);

        }
    }

    /**
     * Stores the list and returns at once; the work and the dialogs happen in LongOperation.
     */
    void handleSendMultipleImages(Intent intent) {
        imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        new LongOperation().execute();
    }

    /**
     * Unlike handleSendImage, a URISyntaxException here leaves path null, so the else branch shows
     * the error dialog. The video is processed synchronously on the UI thread.
     */
    void handleSendVideo(Intent intent) {
        Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (videoUri != null) {

            String path = null;
            try {
                path = getFilePath(this, videoUri);
                Log.e("PATH__", "" + path);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }


            if (path != null) {
                videoProcessing(path);
                // the processing notes in isError a file that could not be stored
                if (isError) {
                    showDialogError();
                    return;
                }

                showDialogShare(1);
                ArrayList<Uri> mediaUriFile = new ArrayList<>();
                mediaUriFile.add(videoUri);
                // The delete offer is passed to EncryptAndPlay.afterEncrypting and is not shown
                // directly, unlike the audio and document paths.
                confirmDeletingAfterEncrypting(mediaUriFile);

            } else {
                showDialogError();
            }
        }
    }

    void handleSendMultipleVideos(Intent intent) {
        videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        new LongOperation().execute();
    }

    /**
     * Follows the same steps as handleSendVideo but calls audioProcessing and shows the delete
     * dialog right away.
     */
    void handleSendAudio(Intent intent) {
        Uri audioUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (audioUri != null) {

            String path = null;
            try {
                path = getFilePath(this, audioUri);
                Log.e("PATH__", "" + path);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }


            if (path != null) {
                audioProcessing(path);
                // the processing notes in isError a file that could not be stored
                if (isError) {
                    showDialogError();
                    return;
                }

                showDialogShare(1);
                ArrayList<Uri> mediaUriFile = new ArrayList<>();
                mediaUriFile.add(audioUri);
                confirmDeletingFileFromPhone(mediaUriFile);

            } else {
                showDialogError();
            }
        }
    }

    void handleSendMultipleAudio(Intent intent) {
        audioUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        new LongOperation().execute();
    }

    // DOC

    void handleSendDoc(Intent intent) {
        // Follows the same steps as handleSendAudio but calls docProcessing, so the stored copy
        // keeps the source file's extension.
        Uri docUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (docUri != null) {

            String path = null;
            try {
                path = getFilePath(this, docUri);
                Log.e("PATH__", "" + path);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }


            if (path != null) {
                docProcessing(path);
                // the processing notes in isError a file that could not be stored
                if (isError) {
                    showDialogError();
                    return;
                }

                showDialogShare(1);
                ArrayList<Uri> mediaUriFile = new ArrayList<>();
                mediaUriFile.add(docUri);
                confirmDeletingFileFromPhone(mediaUriFile);

            } else {
                showDialogError();
            }
        }
    }

    void handleSendMultipleDoc(Intent intent) {
        documentUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        new LongOperation().execute();
    }



    /**
     * Writes a PNG thumbnail as Base64 into VIDEOTHUMB_PATH and asks encryptAndPlay to write the
     * video into VIDEO_PATH. A failed thumbnail write sets isError but the video step still runs,
     * and any exception, such as from a null thumbnail bitmap, also sets isError.
     */
    void videoProcessing(String path) {
        File originalVideo = FileUtils.getFileByPath(path);
        // Both output names share this base so a thumbnail can be paired with its video. For
        // example, at millisecond 1000 with imported at 3, the outputs are "1000_3.bin" and
        // "1000_3.mp4", and imported becomes 4.
        String baseName = System.currentTimeMillis() + "_" + imported++;

        //Generate thumbnail FROM VIDEO...............
        Bitmap bitmapImg = ThumbnailUtils.createVideoThumbnail(originalVideo.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);

        // The thumbnail is compressed as PNG at quality 100 before Base64 encoding.
        byte[] byteArray = ConvertUtils.bitmap2Bytes(bitmapImg, Bitmap.CompressFormat.PNG, 100);
        try {
            byte[] encodedImgThumbBytes = EncodeUtils.base64Encode(byteArray);

            String EncodedThumbpath = BaseActivity.VIDEOTHUMB_PATH + "/" + baseName + ".bin";
            if (!FileIOUtils.writeFileFromBytesByStream(EncodedThumbpath, encodedImgThumbBytes)) {
                isError = true;
            }


            //Now encrypt video............................
            String videoPathEncoded = BaseActivity.VIDEO_PATH + "/" + baseName + ".mp4";
            // Only the source and target paths are passed; the format of the written .mp4 is
            // decided inside EncryptAndPlay.
            encryptAndPlay.encryptVideo(path, videoPathEncoded);

        } catch (Exception e) {
            // also runs on LongOperation's worker thread: the caller shows the error
            isError = true;
        }


    }

    /**
     * Reads the whole file, Base64-encodes it and writes it as ".bin" under IMG_PATH. A null read
     * or a failed write sets isError, and the file is skipped rather than retried.
     */
    void imageProcessing(String path) {
        File originalImg = FileUtils.getFileByPath(path);
        byte[] byteImg = FileIOUtils.readFile2BytesByMap(originalImg);

        try {
            byte[] encodedImgBytes = EncodeUtils.base64Encode(byteImg);
            // The counter separates files handled in the same millisecond: two images at 1000 get
            // "1000_0.bin" and "1000_1.bin".
            String Encodepath = BaseActivity.IMG_PATH + "/" + System.currentTimeMillis() + "_" + imported++ + ".bin";
            if (byteImg == null || !FileIOUtils.writeFileFromBytesByStream(Encodepath, encodedImgBytes)) {
                isError = true;
            }

        } catch (Exception e) {
            // also runs on LongOperation's worker thread: the caller shows the error
            isError = true;
        }

    }


       //Doc
    void docProcessing(String path) {
        // Uses the same Base64 write as imageProcessing, but the target keeps the source
        // extension, and the read sits inside the try so that its exceptions also set isError.
        File originalDocumnet = FileUtils.getFileByPath(path);

        try {
            byte[] docBytes = FileIOUtils.readFile2BytesByMap(originalDocumnet);

            byte[] encodedDocumentBytes = EncodeUtils.base64Encode(docBytes);
            // For example, "report.pdf" at millisecond 1000 with imported at 2 becomes
            // DOCUMENT_PATH/"1000_2.pdf".
            String docPath = BaseActivity.DOCUMENT_PATH + "/" + System.currentTimeMillis() + "_" + imported++ + "." + FileUtils.getFileExtension(path);
            if (docBytes == null || !FileIOUtils.writeFileFromBytesByStream(docPath, encodedDocumentBytes)) {
                isError = true;
            }

        } catch (Exception e) {
            // also runs on LongOperation's worker thread: the caller shows the error
            isError = true;
        }


    }




    /**
     * Uses the same Base64 ".bin" write as imageProcessing, into AUDIO_PATH, and also prints the
     * stack trace of any exception.
     */
    void audioProcessing(String path) {

        File audioFile = FileUtils.getFileByPath(path);
        byte[] audioBytes = FileIOUtils.readFile2BytesByMap(audioFile);

        try {
            byte[] encodedAudioBytes = EncodeUtils.base64Encode(audioBytes);
            String Encodepath = BaseActivity.AUDIO_PATH + "/" + System.currentTimeMillis() + "_" + imported++ + ".bin";
            if (audioBytes == null || !FileIOUtils.writeFileFromBytesByStream(Encodepath, encodedAudioBytes)) {
                isError = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // also runs on LongOperation's worker thread: the caller shows the error
            isError = true;
        }

    }


    /**
     * Tells the user how many files were imported. Because autoDismiss is off, Ok dismisses the
     * dialog itself and then finishes the activity.
     */
    void showDialogShare(int count) {

        // Any exception, such as a missing font asset, is swallowed, so no success dialog appears
        // and the activity is not finished by it.
        try {
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
            new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();

                            finish();
                        }
                    })
                    .title(count + " Media files were imported to the Private Vault")
                    .positiveText("Ok")
                    .theme(Theme.LIGHT)
                    .autoDismiss(false)
                    .typeface(font, font)
                    .titleGravity(GravityEnum.START)
                    .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE).show();
        } catch (Exception e) {

        }

    }

    /**
     * Unlike showDialogShare this is not wrapped in a try, and Ok finishes the activity without a
     * separate dismiss call.
     */
    void showDialogError() {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .title(" Oops, Some error occurred !")
                .content("\nIt seems like selected files have corrupt path, Please move files to other directory and try again")
                .positiveText("Ok")
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .typeface(font, font)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE).show();
    }


    /**
     * Returns the canonical form of path, or null when it lies inside the app data directory or
     * any vault folder, or cannot be canonicalized. Both the import and the delete flows get their
     * paths from here, so such files are never read back in or deleted.
     */
    private static String outsideAppStorage(final Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            // Canonical paths resolve "..", ".", and symbolic links, so "/x/../data/user/0/pkg/f"
            // is compared as "/data/user/0/pkg/f".
            String canonical = new File(path).getCanonicalPath();
            String[] appDirs = {context.getApplicationInfo().dataDir, BaseActivity.IMG_PATH, BaseActivity.VIDEO_PATH,
                    BaseActivity.VIDEOTHUMB_PATH, BaseActivity.AUDIO_PATH, BaseActivity.DOCUMENT_PATH};
            for (String dir : appDirs) {
                if (dir == null || dir.isEmpty()) {
                    continue;
                }
                String base = new File(dir).getCanonicalPath();
                // The separator stops a sibling with a shared prefix from matching: with base
                // "/data/user/0/pkg", "/data/user/0/pkg/f" is rejected, but "/data/user/0/pkgX/f"
                // passes on to the next directory.
                if (canonical.equals(base) || canonical.startsWith(base + File.separator)) {
                    return null;
                }
            }
            // Returns the canonical form, not the input, so callers read and delete the resolved
            // file.
            return canonical;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Turns a shared URI into a filesystem path. Document URIs are first rewritten: external
     * storage returns directly, downloads become a downloads content URI, and media documents
     * become a MediaStore table plus an "_id=?" selection. A content URI is then queried for its
     * DATA column, and a file URI uses its path. Any other scheme, an empty or failing query, or a
     * rejected path returns null.
     */
    public static String getFilePath(final Context context, Uri uri) throws URISyntaxException {

        String[] selectionArgs = null;
        String selection = null;
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                // The document id has the form "volume:relative/path". For "primary:DCIM/a.jpg",
                // split[1] is "DCIM/a.jpg", which is appended to the primary external storage
                // directory whatever the volume part says.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");


                return outsideAppStorage(context, Environment.getExternalStorageDirectory() + "/" + split[1]);
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    // newer providers give ids such as "msf:12" or "raw:/storage/...", which are no row number
                    return null;
                }
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // For "image:42", type is "image" and split[1] "42" becomes the selection
                // argument. A type other than image, video or audio leaves uri as the document URI
                // but still applies the "_id=?" selection.
                final String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Log.e("IS_SDK", "" + uri);
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    Log.e("IS_SDK", "" + uri);
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    Log.e("IS_SDK", "" + uri);
                }

                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        // Both branches swallow every exception, including the one from a null cursor, and fall
        // through to the final return null, as does a cursor with no rows.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // This compares references, so it is true only when the media-document branch above
            // assigned this very constant. Every other content URI takes the second query.
            if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {

                Log.e("IS_CONTENT", "" + uri);

                String[] projection = {MediaStore.Video.Media.DATA};

                // try-with-resources closes the cursor on return and when an exception is thrown.
                try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {

                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return outsideAppStorage(context, cursor.getString(column_index));
                    }
                } catch (Exception e) {

                }

            } else {

                Log.e("IS_CONTENT", "" + uri);

                String[] projection = {MediaStore.Images.Media.DATA};

                try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {

                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return outsideAppStorage(context, cursor.getString(column_index));
                    }
                } catch (Exception e) {

                }
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {

            Log.e("IS_FILE", "" + uri);

            return outsideAppStorage(context, uri.getPath());
        }
        return null;
    }


    /**
     * Works like getFilePath, except that every content URI is queried with the Video DATA
     * projection, with no split by URI.
     */
    public static String getVideoFilePath(final Context context, Uri uri) throws URISyntaxException {

        String[] selectionArgs = null;
        String selection = null;
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");


                return outsideAppStorage(context, Environment.getExternalStorageDirectory() + "/" + split[1]);
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    // newer providers give ids such as "msf:12" or "raw:/storage/...", which are no row number
                    return null;
                }
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    Log.e("IS_SDK", "" + uri);
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    Log.e("IS_SDK", "" + uri);
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    Log.e("IS_SDK", "" + uri);
                }

                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            Log.e("IS_CONTENT", "" + uri);

            String[] projection = {MediaStore.Video.Media.DATA};

            try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {

                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                if (cursor.moveToFirst()) {
                    return outsideAppStorage(context, cursor.getString(column_index));
                }
            } catch (Exception e) {

            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {

            Log.e("IS_FILE", "" + uri);

            return outsideAppStorage(context, uri.getPath());
        }
        return null;
    }

    /**
     * These three checks compare only the URI authority with a system documents provider's
     * authority; the path is not looked at.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    /**
     * Wraps the delete dialog in a Runnable and gives it to EncryptAndPlay.afterEncrypting, which
     * decides when it runs.
     */
    void confirmDeletingAfterEncrypting(final ArrayList<Uri> uris) {
        EncryptAndPlay.afterEncrypting(new Runnable() {
            @Override
            public void run() {
                confirmDeletingMediaFromPhone(uris);
            }
        });
    }

    /**
     * Asks whether to delete the shared originals. "Delete Permanently" resolves each URI again
     * and deletes the file, and "Later" does nothing. The URIs are resolved again at delete time,
     * and not taken from the import step, so outsideAppStorage still guards each deletion.
     */
    void confirmDeletingMediaFromPhone(ArrayList<Uri> result) {
        String finalFilesCount = String.valueOf(result.size());
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(ShareIntent.this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Each item has its own try, so one failing URI is logged and the loop
                        // moves on to the rest.
                        for (int i = 0; i < result.size(); i++) {
                            try {

                                String path = null;
                                try {
                                    // A null path, whether from a rejected location or an
                                    // unresolvable URI, skips the deletion quietly.
                                    path = getFilePath(ShareIntent.this, result.get(i));
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (path != null) {
                                    FileUtils.delete(path);
                                }


                            } catch (Exception e) {
                                Log.e("err", "lightAlbum" + e.toString());
                            }
                        }

                        // The number is the size of the list taken when the dialog was built, not
                        // a count of files actually deleted.
                        ToastUtils.showShort(finalFilesCount + " Files deleted successfully");
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .title("Delete " + finalFilesCount + " Files from phone permanently?")
                .content("You can confirm your files are moved to Vault and then delete from phone later")
                .positiveText("Delete Permanently")
                .negativeText("Later")
                .theme(Theme.LIGHT)
                .typeface(font, font)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE).show();


    }


    /**
     * Identical to confirmDeletingMediaFromPhone. It is used for the audio and document imports,
     * while images and videos use the other method.
     */
    void confirmDeletingFileFromPhone(ArrayList<Uri> result) {
        String finalFilesCount = String.valueOf(result.size());
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(ShareIntent.this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        for (int i = 0; i < result.size(); i++) {
                            try {

                                String path = null;
                                try {
                                    path = getFilePath(ShareIntent.this, result.get(i));
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (path != null) {
                                    FileUtils.delete(path);
                                }


                            } catch (Exception e) {
                                Log.e("err", "lightAlbum" + e.toString());
                            }
                        }

                        ToastUtils.showShort(finalFilesCount + " Files deleted successfully");
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .title("Delete " + finalFilesCount + " Files from phone permanently?")
                .content("You can confirm your files are moved to Vault and then delete from phone later")
                .positiveText("Delete Permanently")
                .negativeText("Later")
                .theme(Theme.LIGHT)
                .typeface(font, font)
                .contentGravity(GravityEnum.START)
                .titleGravity(GravityEnum.START)
                .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE).show();


    }




    /**
     * Processes the shared list off the UI thread. onPreExecute shows the progress view,
     * doInBackground resolves and stores each file and records failures in isError, and
     * onPostExecute hides the progress view and shows either the error dialog or the success and
     * delete dialogs.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            // The video list is checked on its own, and the other three form one else-if chain, so
            // at most one of those is processed. With only one list set by onCreate, this
            // processes exactly the kind that was shared.
            if (videoUris != null) {
                for (int i = 0; i < videoUris.size(); i++) {
                    String path = null;
                    try {
                        path = getFilePath(ShareIntent.this, videoUris.get(i));
                        Log.e("PATH__", "" + path);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }


                    if (path != null) {
                        videoProcessing(path);
                    } else {
                        isError = true;
                    }

                }

            }

            // An unresolved path counts as a failure for the whole batch, as do the errors
            // recorded by the processing methods.
            if (audioUris != null) {
                for (int i = 0; i < audioUris.size(); i++) {


                    String path = null;
                    try {
                        path = getFilePath(ShareIntent.this, audioUris.get(i));
                        Log.e("PATH__", "" + path);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }


                    if (path != null) {
                        audioProcessing(path);
                    } else {
                        isError = true;
                    }
                }
            } else if (imageUris != null) {
                for (int i = 0; i < imageUris.size(); i++) {


                    String path = null;
                    try {
                        path = getFilePath(ShareIntent.this, imageUris.get(i));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }


                    if (path != null) {
                        imageProcessing(path);
                    } else {
                        isError = true;
                    }
                }

            }
            else if (documentUris != null) {
                for (int i = 0; i < documentUris.size(); i++) {


                    String path = null;
                    try {
                        path = getFilePath(ShareIntent.this, documentUris.get(i));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }


                    if (path != null) {
                        docProcessing(path);
                    } else {
                        isError = true;
                    }
                }

            }

            // The returned string is not used by onPostExecute; only the fields decide what is
            // shown.
            return "Executed";
        }

        /**
         * Runs on the UI thread after doInBackground, so the dialogs are built here. The dialog
         * choice follows the same structure as doInBackground: video first, then the audio, image
         * or document chain.
         */
        @Override
        protected void onPostExecute(String result) {

            findViewById(R.id.progress).setVisibility(View.GONE);

            // For videos the delete offer waits on EncryptAndPlay through
            // confirmDeletingAfterEncrypting, while the other kinds show it at once.
            if (videoUris != null) {
                if (isError) {
                    //Alerts
                    showDialogError();
                } else {
                    showDialogShare(videoUris.size());
                    confirmDeletingAfterEncrypting(videoUris);
                }

            }

            if (audioUris != null) {


                if (isError) {
                    //Alerts
                    showDialogError();
                } else {
                    showDialogShare(audioUris.size());
                    confirmDeletingFileFromPhone(audioUris);
                }

            } else if (imageUris != null) {

                if (isError) {
                    //Alerts
                    showDialogError();
                } else {
                    showDialogShare(imageUris.size());
                    confirmDeletingMediaFromPhone(imageUris);
                }

            }
            else if (documentUris != null) {

                if (isError) {
                    //Alerts
                    showDialogError();
                } else {
                    showDialogShare(documentUris.size());
                    confirmDeletingFileFromPhone(documentUris);
                }

            }


        }

        /**
         * The progress view is made visible before any work starts, and onPostExecute hides it
         * again.
         */
        @Override
        protected void onPreExecute() {


            findViewById(R.id.progress).setVisibility(View.VISIBLE);

        }



        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


}
