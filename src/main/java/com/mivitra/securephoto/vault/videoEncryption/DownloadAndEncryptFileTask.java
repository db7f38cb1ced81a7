/*
 * Encrypts a file on a background thread. It reads the source path in 1 MB chunks and writes each
 * chunk through a CipherOutputStream that wraps the output file, using a Cipher the caller must
 * already have initialised. Any exception is only logged, and the task returns no result.
 */
package com.mivitra.securephoto.vault.videoEncryption;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public class DownloadAndEncryptFileTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String mSourcePath;
    private File mFile;
    private Cipher mCipher;

    public DownloadAndEncryptFileTask(Context context, String sourcePath, File file, Cipher cipher) {
        this.context = context;
        mSourcePath = sourcePath;
        mFile = file;
        mCipher = cipher;
    }

    private void encrypt() throws Exception {
        FileInputStream inputStream = new FileInputStream(mSourcePath);
        FileOutputStream fileOutputStream = new FileOutputStream(mFile);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, mCipher);

        byte[] buffer = new byte[1024 * 1024]; // 1MB buffer
        int len;
        // read returns -1 only at end of file; len can be less than the buffer size, so only the
        // first len bytes are written.
        while ((len = inputStream.read(buffer)) != -1) {
            cipherOutputStream.write(buffer, 0, len);
        }

        inputStream.close();
        // Closing the CipherOutputStream finalises the cipher and writes the last block and
        // padding, then closes the file; without it the output would lack its final bytes.
        cipherOutputStream.close();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            encrypt();
        } catch (Exception e) {
            Log.e("encrypt", e.toString());
        }
        return null;
    }
}
