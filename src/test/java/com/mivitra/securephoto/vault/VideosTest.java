/*
 * Robolectric tests of the video vault screen, VideoShowCase. Camera files are picked through
 * Album's picker, and the vault files are decrypted back with EncryptAndPlay and compared with the
 * originals. The main test goes on to play one video from a temp file, move one to the DCIM
 * gallery folder and delete another, checking the adapter count and the video and thumbnail
 * folders after each step. The other tests place vault files directly and cover how thumbnails are
 * shown, and a move to the gallery that cannot go through. Thumbnails are checked against
 * nopreview(), the placeholder drawable as PNG bytes.
 */
package com.mivitra.securephoto.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.google.android.exoplayer2.Player;
import com.mivitra.securephoto.vault.videoEncryption.EncryptAndPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/** Videos imported encrypted, listed by thumbnail, played decrypted, moved out and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

    /**
     * VideoShowCase keeps its lists in static fields, so they are replaced with empty lists before
     * each test.
     */
    @Before
    public void reset() {
        VideoShowCase.thumbBytes = new ArrayList<>();
        VideoShowCase.videoPaths = new ArrayList<>();
        VideoShowCase.thumbPaths = new ArrayList<>();
        // Initialises the vault folder paths before any test writes into them.
        BaseActivity.initPaths(Screens.app());
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void videosAreImportedEncryptedPlayedMovedOutAndDeleted() throws Exception {
        Set<String> originals = new HashSet<>();
        File[] picked = new File[4];
        // Four 3000-byte camera videos seeded 0 to 3; their Base64 text is kept so decryption
        // results can be compared as a set.
        for (int i = 0; i < 4; i++) {
            originals.add(Base64.encodeToString(video(i + ".mp4", i), Base64.NO_WRAP));
            picked[i] = camera(i + ".mp4");
        }
        Robolectric.setupContentProvider(PhotosTest.MediaRows.class, MediaStore.AUTHORITY);
        VideoShowCase videos = (VideoShowCase) Screens.start(new Intent(Screens.app(), VideoShowCase.class));
        // The empty vault finishes loading and shows its "no photos" view.
        Screens.waitFor(() -> videos.loadingView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, videos.noPhotosFound.getVisibility());

        // The convert button starts Album's picker, and pick() returns the four camera files as
        // the picker's choice.
        videos.convert.performClick();
        Screens.pick(picked);
        // The delete offer appears once the import is done.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Delete 4 Files from phone permanently?",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        Screens.confirm();
        // Confirming the offer deleted every original camera file.
        for (File original : picked) assertFalse(original.exists());
        Screens.waitFor(() -> videos.saved_imageAdapter.getItemCount() == 4);
        byte[] placeholder = nopreview();
        Set<String> decrypted = new HashSet<>();
        // videoPaths order is not the pick order, so decrypted contents are compared as a set.
        for (File vault : VideoShowCase.videoPaths) {
            decrypted.add(Base64.encodeToString(decrypt(vault), Base64.NO_WRAP));
            File thumb = new File(BaseActivity.VIDEOTHUMB_PATH, vault.getName().replace(".mp4", ".bin"));
            // The picked files are random bytes with no frame registered, so every stored
            // thumbnail is the Base64 of the placeholder PNG.
            assertArrayEquals(placeholder, Base64.decode(Files.readAllBytes(thumb.toPath()), Base64.DEFAULT));
        }
        assertEquals(originals, decrypted);
        // Holds the plain bytes of the first listed video, for comparison with the player's temp
        // file and with the file moved to the gallery.
        byte[] shown = decrypt(VideoShowCase.videoPaths.get(0));

        // Tapping tile 0 starts the player screen with the item's position as the "position"
        // extra.
        tile(videos.image_recycler, 0).performClick();
        Intent play = Screens.nextStarted();
        assertEquals(0, play.getIntExtra("position", -1));
        Screens.start(play);
        // The player decrypts the video to TEMP_PATH/temp.mp4 and plays it from there.
        File temp = new File(BaseActivity.TEMP_PATH, "temp.mp4");
        // The player view is reached through a static field of the player screen.
        Player player = videoplayer.simpleExoPlayerView.getPlayer();
        Screens.waitFor(() -> player.getCurrentMediaItem() != null);
        assertEquals(Uri.fromFile(temp), player.getCurrentMediaItem().playbackProperties.uri);
        assertArrayEquals(shown, Files.readAllBytes(temp.toPath()));

        // a cancelled delete of another video leaves the move to the one then selected
        tile(videos.image_recycler, 1).performLongClick();
        Screens.idle();
        Toolbar cab = videos.findViewById(R.id.cab_stub);
        cab.getMenu().performIdentifierAction(R.id.delete, 0);
        Screens.press(DialogAction.NEGATIVE);
        // A plain tap on tile 1 clears its selection, and the long press on tile 0 selects the
        // first video for the move.
        tile(videos.image_recycler, 1).performClick();
        tile(videos.image_recycler, 0).performLongClick();
        Screens.idle();
        cab.getMenu().performIdentifierAction(R.id.moveToGallery, 0);
        Screens.confirm();
        Screens.waitFor(() -> videos.saved_imageAdapter.getItemCount() == 3);
        // The moved video is decrypted into DCIM/Secure Photo Vault as the only file there.
        File[] gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Secure Photo Vault").listFiles();
        assertEquals(1, gallery.length);
        assertArrayEquals(shown, Files.readAllBytes(gallery[0].toPath()));
        // The moved video's thumbnail is removed along with it, leaving three.
        assertEquals(3, new File(BaseActivity.VIDEOTHUMB_PATH).list().length);

        // Deleting the new first item removes both its video and its thumbnail, leaving two of
        // each.
        tile(videos.image_recycler, 0).performLongClick();
        Screens.idle();
        cab.getMenu().performIdentifierAction(R.id.delete, 0);
        Screens.confirm();
        Screens.waitFor(() -> videos.saved_imageAdapter.getItemCount() == 2);
        assertEquals(2, new File(BaseActivity.VIDEOTHUMB_PATH).list().length);
        assertEquals(2, new File(BaseActivity.VIDEO_PATH).list((dir, name) -> name.endsWith(".mp4")).length);
    }

    @Test
    public void storedThumbnailsAreShownAndMissingOnesGetThePlaceholder() throws Exception {
        // 1.mp4 gets a stored green thumbnail and 2.mp4 gets none.
        byte[] green = png();
        new File(BaseActivity.VIDEOTHUMB_PATH).mkdirs();
        Files.write(new File(BaseActivity.VIDEO_PATH, "1.mp4").toPath(), new byte[]{1});
        Files.write(new File(BaseActivity.VIDEOTHUMB_PATH, "1.bin").toPath(), Base64.encode(green, Base64.NO_WRAP));
        Files.write(new File(BaseActivity.VIDEO_PATH, "2.mp4").toPath(), new byte[]{2});
        VideoShowCase videos = (VideoShowCase) Screens.start(new Intent(Screens.app(), VideoShowCase.class));
        Screens.waitFor(() -> videos.saved_imageAdapter.getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            String name = VideoShowCase.videoPaths.get(i).getName();
            // Items are matched by file name, because the list order follows videoPaths.
            byte[] thumb = name.equals("1.mp4") ? green : nopreview();
            assertArrayEquals(thumb, videos.saved_imageAdapter.getItembytes(i));
        }
        // The missing thumbnail is written out as the placeholder, Base64-encoded.
        assertArrayEquals(nopreview(), Base64.decode(Files.readAllBytes(
                new File(BaseActivity.VIDEOTHUMB_PATH, "2.bin").toPath()), Base64.DEFAULT));
    }

    @Test
    public void aVideoTheGalleryCannotTakeStaysInTheVault() throws Exception {
        new File(BaseActivity.VIDEOTHUMB_PATH).mkdirs();
        Files.write(new File(BaseActivity.VIDEO_PATH, "1.mp4").toPath(), new byte[]{1});
        Files.write(new File(BaseActivity.VIDEOTHUMB_PATH, "1.bin").toPath(), Base64.encode(png(), Base64.NO_WRAP));
        // a file where the gallery folder should be, so the video cannot be decrypted into it
        File blocked = new File(Environment.getExternalStorageDirectory(), "DCIM/Secure Photo Vault");
        blocked.getParentFile().mkdirs();
        // The move cannot create the gallery folder because a plain file has that name.
        Files.write(blocked.toPath(), new byte[]{1});
        VideoShowCase videos = (VideoShowCase) Screens.start(new Intent(Screens.app(), VideoShowCase.class));
        Screens.waitFor(() -> videos.saved_imageAdapter.getItemCount() == 1);

        tile(videos.image_recycler, 0).performLongClick();
        Screens.idle();
        ((Toolbar) videos.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.moveToGallery, 0);
        Screens.confirm();
        // Once loading ends, the failed move has left the video, its thumbnail and the list item
        // in place.
        Screens.waitFor(() -> videos.loadingView.getVisibility() == View.GONE);
        assertTrue(new File(BaseActivity.VIDEO_PATH, "1.mp4").exists());
        assertTrue(new File(BaseActivity.VIDEOTHUMB_PATH, "1.bin").exists());
        assertEquals(1, videos.saved_imageAdapter.getItemCount());
    }

    private static byte[] video(String name, int seed) throws Exception {
        // Seeded random bytes give each video fixed, distinct contents.
        byte[] bytes = new byte[3000];
        new Random(seed).nextBytes(bytes);
        camera(name).getParentFile().mkdirs();
        Files.write(camera(name).toPath(), bytes);
        return bytes;
    }

    private static File camera(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    private static byte[] decrypt(File vault) throws Exception {
        // The decrypted copy goes to a fresh temp file, and its bytes are returned.
        File out = File.createTempFile("plain", ".mp4");
        new EncryptAndPlay(Screens.app()).downloadAndDecrypt(vault.getAbsolutePath(), out.getAbsolutePath());
        return Files.readAllBytes(out.toPath());
    }

    private static byte[] nopreview() {
        // The drawable goes through the same PNG conversion at quality 100, so its bytes can be
        // compared exactly with the stored thumbnails.
        return ConvertUtils.drawable2Bytes(ContextCompat.getDrawable(Screens.app(), R.drawable.nopreview),
                Bitmap.CompressFormat.PNG, 100);
    }

    private static byte[] png() {
        // An 8x8 opaque green bitmap, encoded as PNG.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        return ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    private static View tile(RecyclerView grid, int position) {
        // Returns the view of the holder at that adapter position.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
