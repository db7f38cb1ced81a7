/*
 * Plays one vault video. onCreate takes the encrypted file at the intent's "position" index in
 * VideoShowCase.videoPaths and decrypts it on an AsyncTask into a fixed temp mp4 under TEMP_PATH
 * through EncryptAndPlay.downloadAndDecrypt. On the main thread it then hands that file to the
 * player. The player view is a static field, so onPostExecute and onDestroy compare the view's
 * current player with this activity's own before using or releasing it.
 */
package com.mivitra.securephoto.vault;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.mivitra.securephoto.vault.videoEncryption.EncryptAndPlay;

import java.io.File;

public class videoplayer extends BaseActivity {

    public static SimpleExoPlayerView simpleExoPlayerView;

    SimpleExoPlayer player;
    EncryptAndPlay encryptAndPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_videoplayer);
        super.onCreate(savedInstanceState);

        simpleExoPlayerView = findViewById(R.id.player_view);
        player = new SimpleExoPlayer.Builder(this).build();
        simpleExoPlayerView.setPlayer(player);

        encryptAndPlay = new EncryptAndPlay(this);

        // With no extra the index defaults to 0, so the first video is played.
        int position = getIntent().getIntExtra("position", 0);
        final File encrypted = VideoShowCase.videoPaths.get(position);
        // One fixed name is used for every video, so each opening replaces the previous temp file.
        final String tempPath = TEMP_PATH + "/temp" + ".mp4";

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    FileUtils.createFileByDeleteOldFile(tempPath);
                    encryptAndPlay.downloadAndDecrypt(encrypted.getAbsolutePath(), tempPath);
                    return true;
                } catch (Exception e) {
                    Log.e("videoplayer", e.toString());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean decrypted) {
                // If the activity was destroyed, or another instance set its own player on the
                // shared view, before decryption finished, the player no longer matches and
                // nothing is played.
                if (decrypted && player == simpleExoPlayerView.getPlayer()) {
                    File temp = FileUtils.getFileByPath(tempPath);
                    // deleteOnExit removes the file only when the VM ends normally, not when
                    // playback stops.
                    temp.deleteOnExit();
                    player.setMediaItem(MediaItem.fromUri(Uri.fromFile(temp)));
                    player.prepare();
                    player.setPlayWhenReady(true);
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Releases only when the shared view still holds this activity's player, then detaches it
        // so the view keeps no released player.
        if (simpleExoPlayerView != null && simpleExoPlayerView.getPlayer() == player) {
            player.release();
            simpleExoPlayerView.setPlayer(null);
        }
        super.onDestroy();
    }
}
