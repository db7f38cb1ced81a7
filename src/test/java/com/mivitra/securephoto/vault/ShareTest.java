/*
 * Robolectric tests that share files into the vault the way another app does and check what the
 * vault does with them. A test makes files under external storage, sends a SEND or SEND_MULTIPLE
 * intent with their uris as EXTRA_STREAM to the one activity the manifest's filters resolve, and
 * then checks the dialogs shown, the vault folders' contents and the list screens. made() records
 * what each folder should end up holding: Base64 text for images, audio and documents, and file
 * lengths for videos. stored() and sizes() read the same things back for comparison. The nested
 * Media provider, registered under MediaStore's authority, resolves the content uris that media()
 * hands out.
 */
package com.mivitra.securephoto.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.EncodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Another app shares files into the vault (SEND / SEND_MULTIPLE with EXTRA_STREAM). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Robolectric's external storage root; every made file and the vault's own folders sit under
     * it.
     */
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * Base64 text of each file's bytes, one set per vault folder, for comparison with stored();
     * documents are read back from .pdf files and the others from .bin files.
     */
    private final Set<String> images = new HashSet<>(), audio = new HashSet<>(), documents = new HashSet<>();
    /**
     * Videos are checked by file length only, so this holds the length of every video made.
     */
    private final Set<Long> videos = new HashSet<>();
    /**
     * Counts the files made so far; each file gets 1000 + made bytes from a Random seeded with the
     * new count. So the first file is 1000 bytes from seed 1 and the second 1001 bytes from seed
     * 2, and no two files share contents or a length.
     */
    private int made;

    @Before
    public void setUp() {
        // Camera and storage permissions are granted before any screen starts, so the runtime
        // permission checks pass.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity.isPauseChecking = false;
    }

    @Test
    public void sharedOneByOneAndSeveralAtOnce_eachLandsInItsScreen() throws Exception {
        // Content uris built by media() resolve through this provider, because it is registered
        // under MediaStore's authority.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The video is passed no set, so made() records its length and metadata; the image and the
        // song expect Base64 entries.
        File video = made("Movies/clip.mp4", null), image = made("Pictures/photo.jpg", images), song = made("Music/f.mp3", audio);
        // Answering the delete offer with POSITIVE deletes the shared original, which the next
        // line checks.
        shareAndOffer(Intent.ACTION_SEND, "image/jpeg", 1, DialogAction.POSITIVE, media(image));
        assertFalse(image.exists());
        shareAndOffer(Intent.ACTION_SEND, "video/mp4", 1, DialogAction.NEGATIVE, at(video));
        shareAndOffer(Intent.ACTION_SEND, "audio/mpeg", 1, DialogAction.NEGATIVE, at(made("Music/song.mp3", audio)));
        shareAndOffer(Intent.ACTION_SEND, "application/pdf", 1, DialogAction.NEGATIVE, at(made("Download/a.pdf", documents)));
        // One batch mixes a MediaStore row uri with a plain file uri.
        shareAndOffer(Intent.ACTION_SEND_MULTIPLE, "image/*", 2, DialogAction.NEGATIVE,
                media(made("Pictures/b.jpg", images)), at(made("Pictures/c.png", images)));
        shareAndOffer(Intent.ACTION_SEND_MULTIPLE, "video/*", 2, DialogAction.NEGATIVE,
                at(made("Movies/d.mp4", null)), at(made("Movies/e.mp4", null)));
        // The song is shared together with g.ogg, and the POSITIVE answer deletes both originals.
        shareAndOffer(Intent.ACTION_SEND_MULTIPLE, "audio/*", 2, DialogAction.POSITIVE, at(song), at(made("Music/g.ogg", audio)));
        assertFalse(song.exists());
        shareAndOffer(Intent.ACTION_SEND_MULTIPLE, "application/pdf", 2, DialogAction.NEGATIVE,
                at(made("Download/h.pdf", documents)), at(made("Download/i.pdf", documents)));

        // Each folder has received three files in total: images photo, b and c; audio f, song and
        // g; documents a, h and i.
        assertEquals(images, stored(BaseActivity.IMG_PATH, ".bin"));
        assertEquals(audio, stored(BaseActivity.AUDIO_PATH, ".bin"));
        assertEquals(documents, stored(BaseActivity.DOCUMENT_PATH, ".pdf"));
        // Stored videos are awaited rather than asserted at once, and they match when the set of
        // .mp4 lengths equals the lengths recorded by made().
        await(() -> videos.equals(sizes(BaseActivity.VIDEO_PATH)));
        for (File stored : new File(BaseActivity.VIDEO_PATH).listFiles((dir, name) -> name.endsWith(".mp4"))) {
            // The thumbnail for x.mp4 is VIDEOTHUMB_PATH/x.bin, and it holds a PNG as Base64 text.
            byte[] png = EncodeUtils.base64Decode(Files.readAllBytes(
                    new File(BaseActivity.VIDEOTHUMB_PATH, stored.getName().replace(".mp4", ".bin")).toPath()));
            // The width is 64 because made() registered a 64x48 frame for each video.
            assertEquals(64, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        }

        // Every one of the four list screens should list the three files shared into its folder.
        for (Class<? extends Activity> screen : List.of(ShowCase.class, VideoShowCase.class, AudioShowCase.class, DocumentsShowCase.class)) {
            RecyclerView list = Screens.start(new Intent(Screens.app(), screen)).findViewById(R.id.image_recycler);
            await(() -> list.getAdapter().getItemCount() == 3);
        }
    }

    @Test
    public void unresolvableOrInsideTheAppOrTheVault_storesNothingAndShowsTheError() throws Exception {
        // The vault folder paths are set first, so that kept.bin can be placed inside the vault's
        // Audio folder.
        BaseActivity.initPaths(Screens.app());
        // kept.bin lies inside the vault already; it is passed no set and is not a video, so it is
        // expected nowhere else.
        File kept = made("Secure Photo Vault/Audio/kept.bin", null);
        // inApp sits in the app's private data directory, which the vault must not import from.
        File inApp = new File(Screens.app().getApplicationInfo().dataDir, "files/own.pdf");
        inApp.getParentFile().mkdirs();
        Files.write(inApp.toPath(), new byte[]{1});

        // No provider serves this authority, so the uri cannot be resolved.
        shareFails(Intent.ACTION_SEND, "image/jpeg", Uri.parse("content://com.example.gallery/photos/7"));
        // The path goes through "Music/.." and resolves to kept.bin inside the vault itself.
        shareFails(Intent.ACTION_SEND, "audio/mpeg", Uri.fromFile(new File(sd, "Music/../Secure Photo Vault/Audio/kept.bin")));
        shareFails(Intent.ACTION_SEND_MULTIPLE, "application/pdf", Uri.fromFile(inApp));
        // files the vault cannot read: nothing is stored, no success is shown and no delete is offered
        shareFails(Intent.ACTION_SEND, "image/jpeg", at(new File(sd, "Pictures/gone.jpg")));
        // The file is never made, so the vault cannot read it.
        shareFails(Intent.ACTION_SEND_MULTIPLE, "application/pdf", at(new File(sd, "Download/gone.pdf")));
        // a downloads document whose id is no row number, as newer Android gives
        ResolveInfo downloads = new ResolveInfo();
        // Registers the downloads authority as a documents provider, so DocumentsContract treats
        // the uri built below as a document uri.
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(Screens.app().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        // The document id "msf:12" is not a plain number.
        shareFails(Intent.ACTION_SEND, "application/pdf", DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:12"));

        // Nothing reached the image or document folders, and the Audio folder still holds only
        // kept.bin.
        assertEquals(0, count(BaseActivity.IMG_PATH) + count(BaseActivity.DOCUMENT_PATH));
        assertEquals(1, count(BaseActivity.AUDIO_PATH));
        // Neither kept.bin nor the in-app file was deleted.
        assertTrue(kept.exists() && inApp.exists());
    }

    @Test
    public void videoWhoseThumbnailCannotBeStored_showsTheErrorAndOffersNoDelete() throws Exception {
        BaseActivity.initPaths(Screens.app());
        // the thumbnails' folder cannot be made: a file has its name
        new File(BaseActivity.VIDEOTHUMB_PATH).getParentFile().mkdirs();
        // A plain file written at the thumbnails' path stops that folder from being created.
        Files.write(new File(BaseActivity.VIDEOTHUMB_PATH).toPath(), new byte[]{1});
        File video = made("Movies/clip.mp4", null);

        shareFails(Intent.ACTION_SEND, "video/mp4", at(video));

        // The original video remains, since the failed import offered no delete.
        assertTrue(video.exists());
    }

    @Test
    public void coldStart_shareLandsInTheVaultFolders() throws Exception {
        // Every static folder path is cleared, as in a fresh process, so the sharing screen has to
        // set them up itself.
        BaseActivity.ROOT_PATH = BaseActivity.IMG_PATH = BaseActivity.VIDEO_PATH = BaseActivity.VIDEOTHUMB_PATH = null;
        BaseActivity.AUDIO_PATH = BaseActivity.DOCUMENT_PATH = BaseActivity.TEMP_PATH = BaseActivity.INTRUDER_PATH = null;

        shareAndOffer(Intent.ACTION_SEND, "application/pdf", 1, DialogAction.NEGATIVE, at(made("Download/cold.pdf", documents)));

        // The document lands in the default vault Documents folder under external storage.
        assertEquals(documents, stored(new File(sd, "Secure Photo Vault/Documents").getPath(), ".pdf"));
    }

    /** Shares the files, checks both dialogs (imported, then the offer to delete), answers the offer. */
    private void shareAndOffer(String action, String type, int count, DialogAction answer, Uri... uris) throws Exception {
        // The shown-dialog list keeps every dialog shown so far, so only the entries after this
        // index belong to this share.
        int before = ShadowDialog.getShownDialogs().size();
        share(action, type, uris);
        // Exactly two new dialogs are expected: the import message, then the offer to delete.
        await(() -> ShadowDialog.getShownDialogs().size() == before + 2);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The count is put into both titles, e.g. 2 gives "2 Media files were imported to the
        // Private Vault".
        assertEquals(count + " Media files were imported to the Private Vault", title(shown.get(before)));
        assertEquals("Delete " + count + " Files from phone permanently?", title(shown.get(before + 1)));
        ((MaterialDialog) shown.get(before + 1)).getActionButton(answer).performClick();
        // Idling lets the answer's work run before the next share starts.
        Screens.idle();
    }

    /** Sends the share as another app does: the manifest's filters pick the activity. */
    private static void share(String action, String type, Uri... uris) {
        // Only the action and the MIME type are set, so the manifest's intent filters alone decide
        // the handler.
        Intent intent = new Intent(action).setType(type);
        if (Intent.ACTION_SEND.equals(action)) {
            // SEND carries a single uri; any further uris passed are ignored.
            intent.putExtra(Intent.EXTRA_STREAM, uris[0]);
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(uris)));
        }
        // Exactly one activity must match; none, or more than one, fails the test.
        List<ResolveInfo> handlers = Screens.app().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        // Screens.start finds the activity class through the component, so the resolved name is
        // set on the intent.
        intent.setClassName(Screens.app(), handlers.get(0).activityInfo.name);
        Screens.start(intent);
    }

    private static void shareFails(String action, String type, Uri uri) throws Exception {
        // A failing share must add exactly one dialog, whose title is the error message with its
        // leading space.
        int before = ShadowDialog.getShownDialogs().size();
        share(action, type, uri);
        await(() -> ShadowDialog.getShownDialogs().size() == before + 1);
        assertEquals(" Oops, Some error occurred !", title(ShadowDialog.getLatestDialog()));
    }

    /** A made file, its Base64 noted in the set the vault should hold; a made video is one Android can read. */
    private File made(String path, Set<String> expected) throws Exception {
        // The path is relative to external storage, and missing parent folders are created.
        File file = new File(sd, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[1000 + made++];
        new Random(made).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        // A null set marks a file that is not expected in any image, audio or document folder;
        // only .mp4 files are then recorded as videos.
        if (expected != null) {
            // The expected entry is the Base64 of the raw bytes, matching how stored() reads vault
            // files back as text.
            expected.add(new String(EncodeUtils.base64Encode(bytes)));
        } else if (path.endsWith(".mp4")) {
            videos.add(file.length());
            String at = file.getAbsolutePath();
            // Each video is given metadata of 64 by 48 and a zero duration, plus a 64x48 frame at
            // time 0, so a MediaMetadataRetriever on this path can read a frame.
            ShadowMediaMetadataRetriever.addMetadata(at, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(at, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            ShadowMediaMetadataRetriever.addMetadata(at, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
            ShadowMediaMetadataRetriever.addFrame(at, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        return file;
    }

    private static Uri at(File file) {
        return Uri.fromFile(file);
    }

    /** The file as a gallery app shares it: by its MediaStore row. */
    private static Uri media(File file) {
        // The row id is the file's index in rows: the first file passed to media() becomes row 0.
        Media.rows.add(file.getPath());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.rows.size() - 1);
    }

    /** The device's MediaStore: it knows the files media() gave it, by row id. */
    public static class Media extends ContentProvider {
        /**
         * File paths indexed by row id, filled by media().
         */
        static final List<String> rows = new ArrayList<>();

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The cursor has the caller's columns but only one value per row, so the query must
            // ask for exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(columns);
            // The uri's last segment is used as the index into rows.
            cursor.addRow(new Object[]{rows.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        /**
         * Only queries are served; insert, update and delete change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static Set<String> stored(String dir, String ext) throws Exception {
        Set<String> contents = new HashSet<>();
        // Each file with the extension is read as text; files with other extensions in the folder
        // are skipped.
        for (File file : new File(dir).listFiles((d, name) -> name.endsWith(ext))) {
            contents.add(new String(Files.readAllBytes(file.toPath())));
        }
        return contents;
    }

    /**
     * The lengths go into a set, so two videos of equal length would count once; made() gives
     * every file its own length.
     */
    private static Set<Long> sizes(String dir) {
        Set<Long> sizes = new HashSet<>();
        for (File file : new File(dir).listFiles((d, name) -> name.endsWith(".mp4"))) {
            sizes.add(file.length());
        }
        return sizes;
    }

    private static int count(String dir) {
        // Every entry in the folder is counted, whatever its extension; 0 when the folder cannot
        // be listed.
        String[] names = new File(dir).list();
        return names == null ? 0 : names.length;
    }

    private static String title(Dialog dialog) {
        // Gives null for a dialog that is not a MaterialDialog, so a title comparison against it
        // fails.
        return dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getTitleView().getText().toString() : null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, so it
        // waits at least about five seconds before the final assert.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Screens.idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
