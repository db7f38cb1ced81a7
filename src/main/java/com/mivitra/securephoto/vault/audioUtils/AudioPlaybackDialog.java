/*
 * Shows a dialog that plays one audio file from a path, with a title and a single play/pause
 * button. onCreate builds the view, creates a MediaPlayer, prepares it synchronously and starts
 * playback at once. The button then toggles between pause and start, and the completion listener
 * turns the icon back to play. The player field is shared by the click listener and onStop. onStop
 * stops, releases and nulls it, so any later tap on the button returns without effect. If
 * preparing fails, the error is only logged and the dialog stays open with a player that never
 * started.
 */
package com.mivitra.securephoto.vault.audioUtils;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.securephoto.vault.R;

public class AudioPlaybackDialog extends Dialog {

    private String path;
    private String title;
    private MediaPlayer mediaPlayer;
    private ImageView playPause;

    public AudioPlaybackDialog(Context context, String path, String title) {
        super(context);
        this.path = path;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_audio_playback);

        TextView titleView = findViewById(R.id.audio_title);
        titleView.setText(title);
        playPause = findViewById(R.id.audio_play_pause);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPause.setImageResource(android.R.drawable.ic_media_play);
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the source is ready; start() is only legal after it, so a
            // failure here skips start and the pause icon.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playPause.setImageResource(android.R.drawable.ic_media_pause);
        } catch (Exception e) {
            Log.e("AudioPlaybackDialog", e.toString());
        }

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is null once onStop has released the player, and a released player
                // must not be touched.
                if (mediaPlayer == null) {
                    return;
                }
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPause.setImageResource(android.R.drawable.ic_media_play);
                    } else {
                        mediaPlayer.start();
                        playPause.setImageResource(android.R.drawable.ic_media_pause);
                    }
                } catch (IllegalStateException e) {
                    Log.e("AudioPlaybackDialog", e.toString());
                }
            }
        });
    }

    @Override
    protected void onStop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e("AudioPlaybackDialog", e.toString());
            }
            // The player is released whether or not stop succeeded, and nulling the field makes
            // later taps return early.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }
}
