// Stand-in for vincent filepicker: lists the device's audio files from MediaStore for multi-select (up to "MaxNumber") and returns them as "ResultPickAudio".
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vincent.filepicker.filter.entity.AudioFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows all MediaStore audio, newest first, as a checkable list; Done returns the checked files
 * under "ResultPickAudio" with RESULT_OK, even when none are checked. Only the "MaxNumber" extra
 * is read (default 9): with a maximum of 2, a third tap pushes the count to 3 and unchecks that
 * row again. There are no folder views or recorder here.
 */
public class AudioPickActivity extends Activity {

    private static final String MAX_NUMBER = "MaxNumber";
    private static final String RESULT_PICK_AUDIO = "ResultPickAudio";

    private final List<AudioFile> audioFiles = new ArrayList<>();
    private ListView listView;
    private int maxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNumber = getIntent().getIntExtra(MAX_NUMBER, 9);

        List<String> labels = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AudioFile file = new AudioFile(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                audioFiles.add(file);
                labels.add(file.getName() + "\n" + Formatter.formatShortFileSize(this, file.getSize())
                        + "  " + DateUtils.formatElapsedTime(file.getDuration() / 1000));
            }
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AudioFile> picked = new ArrayList<>();
                for (int i = 0; i < audioFiles.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        picked.add(audioFiles.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(RESULT_PICK_AUDIO, picked));
                finish();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No more than maxNumber files may be checked.
                if (listView.getCheckedItemCount() > maxNumber) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
