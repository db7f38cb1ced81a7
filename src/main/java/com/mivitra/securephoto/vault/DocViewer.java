/*
 * Shows the activity_doc_viewer layout. It extends AppCompatActivity directly, so it gets none of
 * BaseActivity's ads or background lock.
 */
package com.mivitra.securephoto.vault;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DocViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_viewer);
    }
}
