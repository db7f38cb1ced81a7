/*
 * Robolectric tests for the vault's audio and document screens, working on random files written
 * under external storage. They cover import through the pickers, the stored base64 copies, the
 * prompt to delete originals, playback through AudioPlaybackDialog, moving files back out and
 * deleting them through the contextual action bar. setUp resets static screen and lifecycle state,
 * records every MediaPlayer created, and registers a MediaStore provider whose queries return
 * null. Background work is awaited by polling with await for up to 5 s. Rows are found by the end
 * of their title after forcing a layout.
 */
package com.mivitra.securephoto.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.dragselectrecyclerview.IDragSelectAdapter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.EncodeUtils;
import com.mivitra.securephoto.vault.audioUtils.AudioPlaybackDialog;
import com.vincent.filepicker.activity.AudioPickActivity;
import com.vincent.filepicker.filter.entity.AudioFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Audio and documents, each from its Navigation tile, on files made here. */
@RunWith(RobolectricTestRunner.class)
public class AudioDocumentsTest {

    /**
     * The external storage root that made() writes under.
     */
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * Every MediaPlayer created, in order; the last one belongs to the newest playback dialog.
     */
    private final ArrayList<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These fields are static and keep their values across tests, so they are reset here to
        // keep one test's state out of the next.
        BaseActivity.isPauseChecking = false;
        BaseActivity.isWindowFocused = false;
        BaseActivity.isBackPressed = false;
        ReflectionHelpers.setStaticField(MyLifecycleHandler.class, "resumed", 0);
        ReflectionHelpers.setStaticField(MyLifecycleHandler.class, "paused", 0);
        AudioShowCase.bytesArrayList = new ArrayList<>();
        AudioShowCase.imagesArrayListPaths = new ArrayList<>();
        DocumentsShowCase.bytesArrayList = new ArrayList<>();
        DocumentsShowCase.imagesArrayListPaths = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every query to the MediaStore authority returns null.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void audio_importedListedPlayedMovedOutAndDeleted() throws Exception {
        // Two random files of 3000 and 5000 bytes; the first one's bytes are kept to compare with
        // what is stored and played.
        File first = made("Music/first.mp3", 3000), second = made("Music/second.mp3", 5000);
        byte[] firstBytes = Files.readAllBytes(first.toPath());
        AudioShowCase screen = fromNavigation(R.id.nav_audio, AudioShowCase.class).get();

        // The convert button opens AudioPickActivity for a result, which is answered with both
        // files under "ResultPickAudio".
        screen.convert.performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AudioPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<AudioFile> picked = new ArrayList<>(Arrays.asList(
                new AudioFile(first.getPath(), "first", first.length(), 1000),
                new AudioFile(second.getPath(), "second", second.length(), 1000)));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickAudio", picked));
        // The prompt counts the two imported files; the stored copy of the first is
        // AUDIO_PATH/first.bin holding the base64 of its bytes.
        await(() -> "Delete 2 Files from phone permanently?".equals(title()));
        File stored = new File(BaseActivity.AUDIO_PATH, "first.bin");
        assertArrayEquals(EncodeUtils.base64Encode(firstBytes), Files.readAllBytes(stored.toPath()));
        Screens.press(DialogAction.POSITIVE);
        await(() -> row(screen, "first") != null && row(screen, "second") != null);
        assertFalse(first.exists() || second.exists());
        // The size column shows the stored .bin file's size, which is larger than the 3000-byte
        // original because it holds base64.
        assertEquals(com.blankj.utilcode.util.FileUtils.getSize(stored), text(row(screen, "first"), R.id.size));

        String temp = BaseActivity.TEMP_PATH + "/temp.mp3";
        // The shadow player prepares a data source only when media info is registered for it; here
        // the temp path gets a 60000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Tapping a row decodes it into TEMP_PATH/temp.mp3 and opens the dialog, whose newest
        // player is set to that file and started.
        row(screen, "first").performClick();
        Screens.idle();
        Dialog playback = ShadowDialog.getLatestDialog();
        assertTrue(playback instanceof AudioPlaybackDialog && playback.isShowing());
        assertEquals("first", text(playback.findViewById(android.R.id.content), R.id.audio_title));
        assertArrayEquals(firstBytes, Files.readAllBytes(new File(temp).toPath()));
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(temp), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        playback.dismiss();

        // Delete followed by the negative answer keeps the second file; tapping it again deselects
        // it, so only the first is moved out.
        row(screen, "second").performLongClick();
        cab(screen, R.id.delete);
        Screens.press(DialogAction.NEGATIVE);
        row(screen, "second").performClick();
        row(screen, "first").performLongClick();
        cab(screen, R.id.moveToGallery);
        Screens.press(DialogAction.POSITIVE);
        await(() -> row(screen, "first") == null && row(screen, "second") != null);
        // The moved file lands in Music/Secure Photo Vault/Audio, decoded back to the original
        // bytes.
        File[] music = new File(sd, "Music/Secure Photo Vault/Audio").listFiles();
        assertEquals(1, music.length);
        assertArrayEquals(firstBytes, Files.readAllBytes(music[0].toPath()));

        row(screen, "second").performLongClick();
        cab(screen, R.id.delete);
        Screens.press(DialogAction.POSITIVE);
        await(() -> row(screen, "second") == null);
        assertEquals(0, new File(BaseActivity.AUDIO_PATH).listFiles().length);
    }

    @Test
    public void audio_sameNamesKeptApart_unreadablePickNeitherListedNorOffered() throws Exception {
        // initPaths sets up AUDIO_PATH so an older first.bin holding the base64 of {7, 7, 7} can
        // be written before the screen opens.
        BaseActivity.initPaths(Screens.app());
        byte[] old = {7, 7, 7};
        Files.write(made("Secure Photo Vault/Audio/first.bin", 0).toPath(), EncodeUtils.base64Encode(old));
        // Two picks share the title "first" from different folders, and a third names gone.mp3,
        // which does not exist.
        File first = made("Music/first.mp3", 3000), other = made("Download/first.mp3", 4000);
        byte[] firstBytes = Files.readAllBytes(first.toPath()), otherBytes = Files.readAllBytes(other.toPath());
        AudioShowCase screen = fromNavigation(R.id.nav_audio, AudioShowCase.class).get();
        await(() -> row(screen, "first") != null);

        screen.convert.performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<AudioFile> picked = new ArrayList<>(Arrays.asList(
                new AudioFile(first.getPath(), "first", first.length(), 1000),
                new AudioFile(new File(sd, "Music/gone.mp3").getPath(), "gone", 1000, 1000),
                new AudioFile(other.getPath(), "first", other.length(), 1000)));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickAudio", picked));
        // The prompt counts only the two readable picks, and the toast reports the one that
        // failed.
        await(() -> "Delete 2 Files from phone permanently?".equals(title()));
        assertEquals("1 Files could not be moved to Vault",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // Three rows: the older first plus the two new ones, and none for gone.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.image_recycler)).getAdapter().getItemCount());
        assertTrue(row(screen, "gone") == null);
        Screens.press(DialogAction.POSITIVE);
        await(() -> ((RecyclerView) screen.findViewById(R.id.image_recycler)).getChildCount() == 3);
        assertFalse(first.exists() || other.exists());

        // Three stored files with the three distinct contents show that no same-named import
        // overwrote another.
        ArrayList<String> stored = new ArrayList<>();
        for (File file : new File(BaseActivity.AUDIO_PATH).listFiles()) {
            stored.add(new String(Files.readAllBytes(file.toPath())));
        }
        assertEquals(3, stored.size());
        assertTrue(stored.containsAll(Arrays.asList(new String(EncodeUtils.base64Encode(old)),
                new String(EncodeUtils.base64Encode(firstBytes)), new String(EncodeUtils.base64Encode(otherBytes)))));
    }

    @Test
    public void audio_storedFileThatCannotBeDecoded_othersKeepTheirNames() throws Exception {
        BaseActivity.initPaths(Screens.app());
        // Both are written empty first so the folder lists them; their contents are set below in
        // listed order.
        made("Secure Photo Vault/Audio/one.bin", 0);
        made("Secure Photo Vault/Audio/two.bin", 0);
        // the screen lists the folder in this order: the first one listed is the broken one
        File[] listed = new File(BaseActivity.AUDIO_PATH).listFiles();
        Files.write(listed[0].toPath(), "not base64 !".getBytes());
        Files.write(listed[1].toPath(), EncodeUtils.base64Encode(new byte[]{4, 5, 6}));
        // The row title is the stored name without ".bin".
        String good = listed[1].getName().replace(".bin", "");
        String temp = BaseActivity.TEMP_PATH + "/temp.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioShowCase screen = fromNavigation(R.id.nav_audio, AudioShowCase.class).get();
        // Only the decodable file gets a row.
        await(() -> ((RecyclerView) screen.findViewById(R.id.image_recycler)).getChildCount() == 1);

        row(screen, good).performClick();
        Screens.idle();
        assertEquals(good, text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.audio_title));
        // The temp file holds the decoded bytes {4, 5, 6}.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(temp).toPath()));
    }

    @Test
    public void dragSelection_selectsTheRowsItPasses() throws Exception {
        // One stored audio file and one stored document, each holding a single base64-encoded
        // byte.
        BaseActivity.initPaths(Screens.app());
        Files.write(made("Secure Photo Vault/Audio/song.bin", 0).toPath(), EncodeUtils.base64Encode(new byte[]{1}));
        Files.write(made("Secure Photo Vault/Documents/1_0.txt", 0).toPath(), EncodeUtils.base64Encode(new byte[]{2}));
        for (Class<? extends Activity> type : Arrays.asList(AudioShowCase.class, DocumentsShowCase.class)) {
            Activity screen = fromNavigation(type == AudioShowCase.class ? R.id.nav_audio : R.id.nav_documents, type).get();
            RecyclerView list = screen.findViewById(R.id.image_recycler);
            await(() -> list.getAdapter().getItemCount() == 1);
            // the drag-select list calls this for each row the finger passes
            ((IDragSelectAdapter) list.getAdapter()).setSelected(0, true);
            cab(screen, R.id.delete);
            Screens.press(DialogAction.POSITIVE);
            await(() -> list.getAdapter().getItemCount() == 0);
        }
        // Each screen deleted its one row, so both vault folders end empty.
        assertEquals(0, new File(BaseActivity.AUDIO_PATH).listFiles().length + new File(BaseActivity.DOCUMENT_PATH).listFiles().length);
    }

    @Test
    public void moveOutThatCannotBeWritten_keepsTheVaultCopy() throws Exception {
        BaseActivity.initPaths(Screens.app());
        Files.write(made("Secure Photo Vault/Audio/song.bin", 0).toPath(), EncodeUtils.base64Encode(new byte[]{1}));
        Files.write(made("Secure Photo Vault/Documents/1_0.txt", 0).toPath(), EncodeUtils.base64Encode(new byte[]{2}));
        // the folders the files move out to cannot be made: a file has each one's name
        made("Music/Secure Photo Vault/Audio", 1);
        // The same is done in the public Documents folder for the documents screen.
        File documents = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Secure Photo Vault/Documents");
        documents.getParentFile().mkdirs();
        Files.write(documents.toPath(), new byte[]{1});
        for (Class<? extends Activity> type : Arrays.asList(AudioShowCase.class, DocumentsShowCase.class)) {
            Activity screen = fromNavigation(type == AudioShowCase.class ? R.id.nav_audio : R.id.nav_documents, type).get();
            RecyclerView list = screen.findViewById(R.id.image_recycler);
            await(() -> list.getChildCount() == 1);
            list.getChildAt(0).performLongClick();
            cab(screen, R.id.moveToGallery);
            Screens.press(DialogAction.POSITIVE);
            // The loading layout disappears when the move has finished, whatever its outcome.
            await(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        }
        assertTrue(new File(BaseActivity.AUDIO_PATH, "song.bin").exists());
        assertTrue(new File(BaseActivity.DOCUMENT_PATH, "1_0.txt").exists());
    }

    @Test
    public void audioPlayback_pausesAndResumes_keepsScreensOpenWhenLeaving_releasesPlayerOnDismiss() throws Exception {
        BaseActivity.initPaths(Screens.app());
        // song.bin holds the base64 of {1, 2, 3}.
        Files.write(made("Secure Photo Vault/Audio/song.bin", 0).toPath(), EncodeUtils.base64Encode(new byte[]{1, 2, 3}));
        String temp = BaseActivity.TEMP_PATH + "/temp.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<AudioShowCase> controller = fromNavigation(R.id.nav_audio, AudioShowCase.class);
        AudioShowCase screen = controller.get();
        await(() -> row(screen, "song") != null);

        row(screen, "song").performClick();
        Screens.idle();
        Dialog playback = ShadowDialog.getLatestDialog();
        MediaPlayer player = players.get(players.size() - 1);
        ImageView playPause = playback.findViewById(R.id.audio_play_pause);
        // The first tap pauses the playing player and the second starts it again.
        playPause.performClick();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        playPause.performClick();
        assertEquals(State.STARTED, shadowOf(player).getState());

        // Leaving the app while the dialog is open does not finish the screen, and it comes back
        // with restart and resume.
        controller.pause().windowFocusChanged(false).stop();
        assertFalse(screen.isFinishing());
        controller.restart().resume().windowFocusChanged(true);

        // Dismissing the dialog runs its onStop, which releases the player into the END state.
        playback.dismiss();
        assertEquals(State.END, shadowOf(player).getState());
        // With the dialog gone, leaving again finishes the screen.
        controller.pause().windowFocusChanged(false).stop();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void documents_importedListedOpenedMovedOutAndDeleted() throws Exception {
        // A 2000-byte pdf and a 700-byte txt in Download.
        File pdf = made("Download/report.pdf", 2000), txt = made("Download/notes.txt", 700);
        byte[] pdfBytes = Files.readAllBytes(pdf.toPath()), txtBytes = Files.readAllBytes(txt.toPath());
        DocumentsShowCase screen = fromNavigation(R.id.nav_documents, DocumentsShowCase.class).get();

        pickDocuments(screen, Uri.fromFile(pdf), Uri.fromFile(txt));
        await(() -> "Delete 2 Files from phone permanently?".equals(title()));
        // The negative answer keeps the originals on the phone.
        Screens.press(DialogAction.NEGATIVE);
        await(() -> row(screen, ".pdf") != null && row(screen, ".txt") != null);
        assertTrue(pdf.exists() && txt.exists());
        // The stored document's file name is the row title, and its content is the base64 of the
        // original bytes.
        File storedPdf = new File(BaseActivity.DOCUMENT_PATH, text(row(screen, ".pdf"), R.id.title));
        assertArrayEquals(EncodeUtils.base64Encode(pdfBytes), Files.readAllBytes(storedPdf.toPath()));
        assertEquals(R.drawable.vw_ic_pdf, icon(row(screen, ".pdf")));
        assertEquals(R.drawable.vw_ic_txt, icon(row(screen, ".txt")));

        // Tapping the pdf decodes it to TEMP_PATH/temp.pdf and starts an ACTION_VIEW intent typed
        // application/pdf.
        row(screen, ".pdf").performClick();
        Intent view = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(pdfBytes, Files.readAllBytes(new File(BaseActivity.TEMP_PATH, "temp.pdf").toPath()));

        String txtName = text(row(screen, ".txt"), R.id.title);
        // Move out followed by the negative answer keeps the pdf; tapping it again deselects it,
        // so only the txt moves.
        row(screen, ".pdf").performLongClick();
        cab(screen, R.id.moveToGallery);
        Screens.press(DialogAction.NEGATIVE);
        row(screen, ".pdf").performClick();
        row(screen, ".txt").performLongClick();
        cab(screen, R.id.moveToGallery);
        Screens.press(DialogAction.POSITIVE);
        await(() -> row(screen, ".txt") == null);
        // The moved txt lands in the public Documents folder under Secure Photo Vault/Documents
        // with its stored name and original bytes.
        assertArrayEquals(txtBytes, Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Secure Photo Vault/Documents/" + txtName).toPath()));

        row(screen, ".pdf").performLongClick();
        cab(screen, R.id.delete);
        Screens.press(DialogAction.POSITIVE);
        await(() -> row(screen, ".pdf") == null);
        assertEquals(0, new File(BaseActivity.DOCUMENT_PATH).listFiles().length);
    }

    @Test
    public void documents_pickInsideTheAppStoresOnlyTheOthersAndSaysSo() throws Exception {
        File txt = made("Download/notes.txt", 300);
        File inApp = new File(Screens.app().getApplicationInfo().dataDir, "files/secret.pdf");
        inApp.getParentFile().mkdirs();
        Files.write(inApp.toPath(), new byte[]{9});
        DocumentsShowCase screen = fromNavigation(R.id.nav_documents, DocumentsShowCase.class).get();

        // Four picks: a file in the app's own data directory, a content uri from another
        // authority, a real txt and a missing pdf.
        pickDocuments(screen, Uri.fromFile(inApp), Uri.parse("content://com.example.other/doc/7"), Uri.fromFile(txt),
                Uri.fromFile(new File(sd, "Download/gone.pdf")));
        // Only the txt is imported, so the prompt counts 1, and the toast shows media_import_error
        // for the rest.
        await(() -> "Delete 1 Files from phone permanently?".equals(title()));
        assertEquals(Screens.app().getString(R.string.media_import_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, new File(BaseActivity.DOCUMENT_PATH).listFiles().length);
        assertTrue(new File(BaseActivity.DOCUMENT_PATH).listFiles()[0].getName().endsWith(".txt"));
    }

    /** The device's MediaStore, which lists none of the made files. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Home opens the screen from its tile; Android pauses home, shows the screen, then stops home. */
    private static <T extends Activity> ActivityController<T> fromNavigation(int tile, Class<T> type) {
        // setup runs create, start and resume on Navigation before its tile is tapped.
        ActivityController<Navigation> home = Robolectric.buildActivity(Navigation.class).setup();
        home.get().findViewById(tile).performClick();
        Intent next = Screens.nextStarted();
        // The tile must start exactly the requested screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        home.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        home.stop();
        Screens.idle();
        return screen;
    }

    /** Taps the empty state and answers the host's document picker with the uris. */
    private static void pickDocuments(Activity screen, Uri... uris) {
        screen.findViewById(R.id.noPhotosFound).performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The first uri creates the ClipData with an empty label and the rest are added as items,
        // matching a multi-select document pick.
        ClipData picked = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            picked.addItem(new ClipData.Item(uris[i]));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        // The result is delivered to the screen as the answer to the picker request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, result);
    }

    private File made(String path, int size) throws Exception {
        File file = new File(sd, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes repeatable: every made file of 3000 bytes gets the
        // same content, and size 0 writes an empty file.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, then the condition is asserted once more so a
        // timeout fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Screens.idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String title() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a showing MaterialDialog, so await keeps polling until
        // a prompt is on screen.
        return dialog instanceof MaterialDialog && dialog.isShowing()
                ? ((MaterialDialog) dialog).getTitleView().getText().toString() : null;
    }

    /** The listed row whose title ends with the text, or null. */
    private static View row(Activity screen, String end) {
        RecyclerView list = screen.findViewById(R.id.image_recycler);
        // Measuring and laying out at 1080 by 1920 creates the row views without a window; only
        // rows laid out are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by the end of their title, so ".pdf" finds a document row whatever
            // its stored name.
            if (text(list.getChildAt(i), R.id.title).endsWith(end)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource the row's type icon drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    private static void cab(Activity screen, int item) {
        Screens.idle();
        ((Toolbar) screen.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(item, 0);
        Screens.idle();
    }
}
