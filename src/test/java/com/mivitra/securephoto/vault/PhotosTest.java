/*
 * These Robolectric tests drive the vault grid (ShowCase), the ZGalleryActivity viewer and
 * IntruderPhotos against images the tests make themselves: 8×8 PNGs of one solid colour, written
 * as camera originals or as Base64 .bin files in the vault folders. Each test starts a screen
 * through the Screens helpers and polls until the tiles show decoded bitmaps. It then clicks
 * tiles, menu items and dialog buttons. Finally it checks the files on disk, dialog titles, toasts
 * and the colour at each tile's centre. The @Before hook resets the static lists and flags the
 * screens share, so each test starts from empty state.
 */
package com.mivitra.securephoto.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.TGallery.ZGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Photos, the photo viewer and intruder photos, on images made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    @Before
    public void reset() {
        ShowCase.imagesArrayListPaths = new ArrayList<>();
        ShowCase.isGalleryback = false;
        IntruderPhotos.fileArrayList = new ArrayList<>();
        // The helpers below use BaseActivity.IMG_PATH and INTRUDER_PATH as directories, so the
        // paths are set up before any test body runs.
        BaseActivity.initPaths(Screens.app());
        // Storage is granted up front so reading camera originals and writing the vault are not
        // refused; camera access is granted later, only in the intruder test.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void importedPhotosAreStoredAsBase64AndTheOriginalsDeleted() throws Exception {
        // Two distinct colours let each stored copy and each grid tile be matched to its original.
        File red = original("red.png", Color.RED), blue = original("blue.png", Color.BLUE);
        // The list is static and outlives a test, so it is emptied before this test records media
        // deletions.
        MediaRows.deleted.clear();
        // Registers the fake provider under the media authority, so the app's media-row deletes
        // land in MediaRows.deleted.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        ShowCase showCase = (ShowCase) Screens.start(new Intent(Screens.app(), ShowCase.class));
        Screens.waitFor(() -> showCase.loadingView.getVisibility() == View.GONE);
        // The vault starts empty, so once loading ends the empty-state view is shown.
        assertEquals(View.VISIBLE, showCase.noPhotosFound.getVisibility());

        showCase.convert.performClick();
        Screens.pick(red, blue);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title counts the picked files that were stored: two here.
        assertEquals("Delete 2 Files from phone permanently?", dialog.getTitleView().getText().toString());
        Set<String> stored = new HashSet<>();
        // Each .bin is decoded and turned into an ISO-8859-1 string. A set is compared because the
        // vault file names do not say which colour each file holds.
        for (File bin : vault(BaseActivity.IMG_PATH)) {
            stored.add(new String(Base64.decode(Files.readAllBytes(bin.toPath()), Base64.DEFAULT), "ISO-8859-1"));
        }
        assertEquals(new HashSet<>(Arrays.asList(text(red), text(blue))), stored);

        // Confirming removes the originals from disk and, through the fake provider, their media
        // rows, matched by the DATA path.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(red.exists() || blue.exists());
        assertEquals(new HashSet<>(Arrays.asList(red.getPath(), blue.getPath())), new HashSet<>(MediaRows.deleted));
        // the grid is reloaded from the vault before its tiles are looked at again
        Screens.waitFor(() -> showCase.loadingView.getVisibility() == View.GONE);
        // colors stays empty until every visible tile has a bitmap, so waiting for two colours
        // waits for both tiles to be decoded.
        Screens.waitFor(() -> colors(showCase.image_recycler).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE)), colors(showCase.image_recycler));
        assertEquals(View.GONE, showCase.noPhotosFound.getVisibility());
    }

    @Test
    public void onlyThePhotosStoredInTheVaultAreOfferedForDeletion() throws Exception {
        // One photo is already in the vault, so the counts below start from one.
        stash(BaseActivity.IMG_PATH, "1.bin", png(Color.GREEN));
        File red = original("red.png", Color.RED), blue = original("blue.png", Color.BLUE);
        // Never written to disk, so the delete dialog counts only the one picked file that exists.
        File gone = new File(red.getParentFile(), "gone.png"); // listed by the picker, removed since
        ShowCase showCase = (ShowCase) Screens.start(new Intent(Screens.app(), ShowCase.class));
        Screens.waitFor(() -> colors(showCase.image_recycler).size() == 1);

        // The same import runs once in day and once in night mode. Each pass picks a different
        // original, so the vault grows from 1 to 2, then to 3.
        for (boolean night : new boolean[]{false, true}) {
            new NightModeUtils(Screens.app()).setIsNightModeEnabled(night);
            showCase.convert.performClick();
            Screens.pick(gone, night ? blue : red);
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("Delete 1 Files from phone permanently?", dialog.getTitleView().getText().toString());
            // Day pass: 1 stashed + red = 2. Night pass: 2 + blue = 3. The missing file adds
            // nothing.
            assertEquals(night ? 3 : 2, vault(BaseActivity.IMG_PATH).size());
            // the grid lists the vault copies, not the picked originals
            assertEquals(night ? 3 : 2, showCase.saved_imageAdapter.getItemCount());
            // Every adapter item lives directly in IMG_PATH, so no picked original appears in the
            // grid.
            for (int i = 0; i < showCase.saved_imageAdapter.getItemCount(); i++) {
                assertEquals(BaseActivity.IMG_PATH, showCase.saved_imageAdapter.getItemfile(i).getParent());
            }
            // Declining the delete keeps both originals, which the check after the loop confirms.
            Screens.press(DialogAction.NEGATIVE);
            Screens.waitFor(() -> showCase.loadingView.getVisibility() == View.GONE);
        }
        assertTrue(red.exists() && blue.exists());
        Screens.waitFor(() -> colors(showCase.image_recycler).size() == 3);
    }

    @Test
    public void aPhotoTheGalleryCannotTakeStaysInTheVault() throws Exception {
        stash(BaseActivity.IMG_PATH, "1.bin", png(Color.RED));
        // a file where the gallery folder should be, so no photo can be written there
        File blocked = new File(Environment.getExternalStorageDirectory(), "DCIM/Secure Photo Vault");
        blocked.getParentFile().mkdirs();
        // A one-byte regular file takes the folder's name, so the gallery directory cannot be
        // created.
        Files.write(blocked.toPath(), new byte[]{1});
        ShowCase showCase = (ShowCase) Screens.start(new Intent(Screens.app(), ShowCase.class));
        Screens.waitFor(() -> colors(showCase.image_recycler).size() == 1);

        // A long click starts selection and brings up the contextual toolbar whose menu is used
        // next.
        tile(showCase.image_recycler, 0).performLongClick();
        Screens.idle();
        ((Toolbar) showCase.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.moveToGallery, 0);
        Screens.confirm();
        Screens.waitFor(() -> showCase.loadingView.getVisibility() == View.GONE);
        // The move failed, so the single .bin is still in the vault.
        assertEquals(1, vault(BaseActivity.IMG_PATH).size());

        tile(showCase.image_recycler, 0).performClick();
        ZGalleryActivity viewer = (ZGalleryActivity) Screens.next();
        ImageView large = viewer.findViewById(R.id.zgallery_image);
        Screens.waitFor(() -> color(large) == Color.RED);
        // The viewer's move fails the same way: the vault keeps its file, the viewer stays open
        // and the strip still lists the photo.
        viewer.findViewById(R.id.moveToGallery).performClick();
        assertEquals(1, vault(BaseActivity.IMG_PATH).size());
        assertFalse(viewer.isFinishing());
        Screens.waitFor(() -> colors(viewer.findViewById(R.id.imagesHorizontalList)).size() == 1);
    }

    @Test
    public void selectedPhotosMoveToTheGalleryAsJpgOrAreDeleted() throws Exception {
        byte[] red = png(Color.RED), blue = png(Color.BLUE);
        stash(BaseActivity.IMG_PATH, "1.bin", red);
        stash(BaseActivity.IMG_PATH, "2.bin", blue);
        // Not a .bin file: neither vault() nor the grid counts it, so two tiles are expected.
        Files.write(new File(BaseActivity.IMG_PATH, "stray.txt").toPath(), new byte[]{1});
        ShowCase showCase = (ShowCase) Screens.start(new Intent(Screens.app(), ShowCase.class));
        Screens.waitFor(() -> colors(showCase.image_recycler).size() == 2);
        // a cancelled delete of the other photo leaves the move to the one then selected
        tile(showCase.image_recycler, 1).performLongClick();
        Screens.idle();
        Toolbar cab = showCase.findViewById(R.id.cab_stub);
        cab.getMenu().performIdentifierAction(R.id.delete, 0);
        Screens.press(DialogAction.NEGATIVE);
        // With the toolbar still open, clicking tile 1 takes it out of the selection, so the title
        // below counts only tile 0.
        tile(showCase.image_recycler, 1).performClick();

        tile(showCase.image_recycler, 0).performLongClick();
        Screens.idle();
        assertEquals("1 selected", cab.getTitle().toString());
        File moved = showCase.saved_imageAdapter.getItemfile(0);
        // The tile order is not fixed, so the expected bytes are chosen by the file name: 1.bin
        // holds red, 2.bin holds blue.
        byte[] expected = moved.getName().equals("1.bin") ? red : blue;
        cab.getMenu().performIdentifierAction(R.id.moveToGallery, 0);
        Screens.confirm();
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Secure Photo Vault/Images");
        // Waits both for the .bin to vanish and for the grid reload to finish before the gallery
        // folder is listed.
        Screens.waitFor(() -> !moved.exists() && showCase.loadingView.getVisibility() == View.GONE);
        File[] jpgs = gallery.listFiles();
        assertEquals(1, jpgs.length);
        assertTrue(jpgs[0].getName().endsWith(".jpg"));
        // The .jpg file holds exactly the decoded PNG bytes; only its name changes.
        assertArrayEquals(expected, Files.readAllBytes(jpgs[0].toPath()));
        Screens.waitFor(() -> showCase.saved_imageAdapter.getItemCount() == 1);

        tile(showCase.image_recycler, 0).performLongClick();
        Screens.idle();
        cab.getMenu().performIdentifierAction(R.id.delete, 0);
        Screens.confirm();
        Screens.waitFor(() -> showCase.saved_imageAdapter.getItemCount() == 0);
        assertEquals(0, vault(BaseActivity.IMG_PATH).size());
        // Deleting the last vault photo leaves the file already moved to the gallery untouched.
        assertEquals(1, gallery.listFiles().length);
    }

    @Test
    public void theViewerShowsTheChosenPhotoMovesAndDeletesIt() throws Exception {
        byte[] red = png(Color.RED), blue = png(Color.BLUE);
        stash(BaseActivity.IMG_PATH, "1.bin", red);
        stash(BaseActivity.IMG_PATH, "2.bin", blue);
        // A controller is kept so ShowCase can be paused while the viewer is in front and resumed
        // afterwards.
        ActivityController<ShowCase> photos = Robolectric.buildActivity(ShowCase.class,
                new Intent(Screens.app(), ShowCase.class)).setup();
        ShowCase showCase = photos.get();
        Screens.waitFor(() -> colors(showCase.image_recycler).size() == 2);

        tile(showCase.image_recycler, 1).performClick();
        // The colour of grid position 1 is read from its file name; "other" is the remaining
        // colour.
        int chosen = showCase.saved_imageAdapter.getItemfile(1).getName().equals("1.bin") ? Color.RED : Color.BLUE;
        int other = chosen == Color.RED ? Color.BLUE : Color.RED;
        // Pauses the grid as if the viewer covered it; the resume at the end makes it reload.
        photos.pause();
        ZGalleryActivity viewer = (ZGalleryActivity) Screens.next();
        ImageView large = viewer.findViewById(R.id.zgallery_image);
        RecyclerView strip = viewer.findViewById(R.id.imagesHorizontalList);
        assertEquals("Gallery", ((Toolbar) viewer.findViewById(R.id.zgallery_toolbar)).getTitle().toString());
        // The large image shows the clicked photo, and the strip lists both vault photos.
        Screens.waitFor(() -> color(large) == chosen && colors(strip).size() == 2);

        // The strip's first tile holds the other photo, as the next wait proves.
        strip.getChildAt(0).findViewById(R.id.iv).performClick();
        Screens.waitFor(() -> color(large) == other);
        // Moves the photo on display; the single .jpg must hold its bytes, and the viewer then
        // falls back to the chosen photo.
        viewer.findViewById(R.id.moveToGallery).performClick();
        File[] jpgs = new File(Environment.getExternalStorageDirectory(), "DCIM/Secure Photo Vault/Images").listFiles();
        assertEquals(1, jpgs.length);
        assertArrayEquals(other == Color.RED ? red : blue, Files.readAllBytes(jpgs[0].toPath()));
        Screens.waitFor(() -> color(large) == chosen);
        assertEquals(1, vault(BaseActivity.IMG_PATH).size());

        // Deleting the only photo left empties the vault and finishes the viewer.
        viewer.findViewById(R.id.deletePhoto).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(0, vault(BaseActivity.IMG_PATH).size());
        photos.resume();
        Screens.waitFor(() -> showCase.saved_imageAdapter.getItemCount() == 0);
    }

    @Test
    public void deletingAPhotoWhileTheStripIsStillLoadingShowsTheOther() throws Exception {
        byte[] red = png(Color.RED), blue = png(Color.BLUE);
        stash(BaseActivity.IMG_PATH, "1.bin", red);
        stash(BaseActivity.IMG_PATH, "2.bin", blue);
        ShowCase showCase = (ShowCase) Screens.start(new Intent(Screens.app(), ShowCase.class));
        Screens.waitFor(() -> colors(showCase.image_recycler).size() == 2);
        // The viewer opens at position 0, so the photo at position 1 is the one expected to remain
        // after the delete.
        int other = showCase.saved_imageAdapter.getItemfile(1).getName().equals("1.bin") ? Color.RED : Color.BLUE;

        // the viewer's loads wait, as on a slow card, until the shown photo has been deleted
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued in the list instead of running, so nothing loads before the
        // delete.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        tile(showCase.image_recycler, 0).performClick();
        ZGalleryActivity viewer = (ZGalleryActivity) Screens.next();
        viewer.findViewById(R.id.deletePhoto).performClick();
        Screens.idle();
        // Runs queued loads one at a time and lets the main looper settle after each one, because
        // a load can queue further work.
        while (!loads.isEmpty()) {
            loads.remove(0).run();
            Screens.idle();
        }
        // Restores the normal executor so later AsyncTask work runs without this queue.
        ShadowPausedAsyncTask.reset();
        RecyclerView strip = viewer.findViewById(R.id.imagesHorizontalList);
        // After the late loads, both the strip and the large image show only the photo that was
        // not deleted.
        Screens.waitFor(() -> colors(strip).equals(new HashSet<>(Arrays.asList(other)))
                && color(viewer.findViewById(R.id.zgallery_image)) == other);
    }

    @Test
    public void intrudersAreEnabledListedOpenedAndCleared() throws Exception {
        // With alerts off, the screen offers the enable layout instead of a list.
        new TinyDB(Screens.app()).putBoolean("ALERTS", false);
        ActivityController<IntruderPhotos> controller = Robolectric.buildActivity(IntruderPhotos.class,
                new Intent(Screens.app(), IntruderPhotos.class)).setup();
        IntruderPhotos off = controller.get();
        Screens.waitFor(() -> off.loadingView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, off.enable_layout.getVisibility());
        // Clearing is refused while intruders are disabled; the refusal shows up only as a toast.
        shadowOf(off).clickMenuItem(R.id.menu_delete);
        Screens.idle();
        assertEquals("Enable intruders first", toast());

        // Camera access is granted before enabling, which the ALERTS flag check then confirms.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
        off.findViewById(R.id.enable).performClick();
        Screens.idle();
        assertTrue(new TinyDB(Screens.app()).getBoolean("ALERTS"));
        stash(BaseActivity.INTRUDER_PATH, "1.bin", png(Color.GREEN));
        stash(BaseActivity.INTRUDER_PATH, "2.bin", png(Color.GREEN));
        IntruderPhotos on = (IntruderPhotos) Screens.start(new Intent(Screens.app(), IntruderPhotos.class));
        // Both photos are green, so one colour is expected; the child count checks that both tiles
        // were laid out.
        Screens.waitFor(() -> colors(on.intruder_recycler).size() == 1 && on.intruder_recycler.getChildCount() == 2);
        assertEquals(View.GONE, on.enable_layout.getVisibility());

        // Opening a tile starts the viewer with the "Intruder" title and both photos.
        on.intruder_recycler.getChildAt(0).findViewById(R.id.image_card).performClick();
        Intent gallery = Screens.nextStarted();
        assertEquals(ZGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Intruder", gallery.getStringExtra("title"));
        assertEquals(2, ((ArrayList<?>) gallery.getSerializableExtra("images")).size());

        // Confirming the clear deletes every intruder file and empties the list, which brings back
        // the empty-state view.
        shadowOf(on).clickMenuItem(R.id.menu_delete);
        Screens.confirm();
        assertEquals(0, new File(BaseActivity.INTRUDER_PATH).listFiles().length);
        assertEquals(0, on.intruder_recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, on.noPhotosFound.getVisibility());
    }

    // utilcode's ToastUtils shows its text in a view of its own
    static String toast() {
        // The message view is found inside the toast's own layout.
        android.widget.TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    /**
     * Lists only .bin files in dir. A missing directory makes listFiles return null, which gives
     * an empty list.
     */
    static ArrayList<File> vault(String dir) {
        ArrayList<File> bins = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(".bin")) bins.add(file);
        }
        return bins;
    }

    /**
     * PNG is lossless, so the centre pixel of the decoded image equals the requested colour
     * exactly.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Originals go under DCIM/Camera on external storage, where the import picker finds them;
     * parent folders are created first.
     */
    private static File original(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png(color));
        return file;
    }

    /** The device's media provider, as far as the app uses it: it deletes the rows of a path. */
    public static class MediaRows extends ContentProvider {
        /**
         * Static because the provider instance is created by the framework; tests read and clear
         * the list directly.
         */
        static final List<String> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only deletes that select by path are accepted; any other selection fails the test.
            assertEquals(MediaStore.MediaColumns.DATA + "=?", selection);
            // The single argument is the path of the removed original, which the import test
            // compares with the files it made.
            deleted.add(args[0]);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries, inserts, updates and type lookups return nothing; only delete is recorded.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * ISO-8859-1 maps each byte to one char, so two strings are equal only when the bytes are
     * equal.
     */
    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    /**
     * Writes the image as single-line Base64, the same form the import test finds the vault
     * storing; the dir is created if missing.
     */
    private static void stash(String dir, String name, byte[] image) throws Exception {
        new File(dir).mkdirs();
        Files.write(new File(dir, name).toPath(), Base64.encode(image, Base64.NO_WRAP));
    }

    /**
     * Works only for positions that have a laid-out view holder; otherwise the lookup returns null
     * and the call fails.
     */
    private static View tile(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    // the colours the grid's tiles show, once every visible tile shows a decoded image
    private static Set<Integer> colors(RecyclerView grid) {
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            ImageView image = child.findViewById(R.id.image_card);
            // Grid and intruder tiles are looked up by image_card; strip tiles have no such view
            // and use iv instead.
            int c = color(image != null ? image : (ImageView) child.findViewById(R.id.iv));
            // Any tile still without a bitmap makes the whole result empty, so size checks in
            // waits keep polling.
            if (c == 0) return new HashSet<>();
            colors.add(c);
        }
        return colors;
    }

    /**
     * Returns 0 when no bitmap is set. None of the test colours is 0, so 0 always means "not
     * loaded yet".
     */
    static int color(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
