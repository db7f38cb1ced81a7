/*
 * Builds an AES/CTR key and IV from a string stored in TinyDB under "VideoKey" and keeps them in
 * static fields that every instance shares. It then uses them to encrypt a video file in a
 * background task, or to decrypt a Base64 byte array or a whole file. An instance must be
 * constructed before any other method is used, since encryptVideo, decrypt and downloadAndDecrypt
 * all read the static key and IV set by init. Each new instance overwrites those fields for all.
 */
package com.mivitra.securephoto.vault.videoEncryption;

import android.content.Context;
import android.os.AsyncTask;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.mivitra.securephoto.vault.TinyDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAndPlay {

    private File mEncryptedFile;
    Context context;


    private SimpleExoPlayerView mSimpleExoPlayerView;

    private static final String ENCRYPTED_FILE_NAME = "encrypted.mp4";

    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";

    public static final String AES_ALGORITHM = "AES";
    public static SecretKeySpec mSecretKeySpec;
    public static IvParameterSpec mIvParameterSpec;
    public static Cipher mCipher;

    public EncryptAndPlay(Context context){
        this.context = context;
        init();
    }


    private void init() {
        TinyDB db = new TinyDB(context);

        // On first run the string is saved under "VideoKey", so later runs rebuild the same key
        // and IV from it. Both branches use that 16-character string's bytes as both key and IV,
        // which gives 16 bytes each, as AES-128 and a CTR IV require.
        if (!db.isKeyExist("VideoKey")){
            SecureRandom random = new SecureRandom();

            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(key);
            random.nextBytes(iv);

            byte[] keyBytes = "cybervaultsecure".getBytes();
            byte[] ivBytes = "cybervaultsecure".getBytes();

            db.putString("VideoKey","cybervaultsecure");

            mSecretKeySpec = new SecretKeySpec(keyBytes, AES_ALGORITHM);

            // For CTR and GCM modes, the IV should be 16 bytes really.
            mIvParameterSpec = new IvParameterSpec(ivBytes);

            try {
                mCipher = Cipher.getInstance(AES_TRANSFORMATION);
                // A failure here is only printed; the key specs stay set, and later methods build
                // and initialise their own ciphers anyway.
                mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // The stored string must encode to 16, 24 or 32 bytes for the key and exactly 16 for
            // the IV. Otherwise cipher init throws, and the error is only printed.
            String videoKey = db.getString("VideoKey");
            byte[] keyBytes = videoKey.getBytes();
            byte[] ivBytes = videoKey.getBytes();


            mSecretKeySpec = new SecretKeySpec(keyBytes, AES_ALGORITHM);

            // For CTR and GCM modes, the IV should be 16 bytes really.
            mIvParameterSpec = new IvParameterSpec(ivBytes);
            try {
                mCipher = Cipher.getInstance(AES_TRANSFORMATION);
                mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    // AsyncTasks run one at a time, so the task queued here ends after every encrypting task
    // queued before it; then runs on the UI thread
    public static void afterEncrypting(final Runnable then) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                then.run();
            }
        }.execute();
    }

    // Method to encrypt a video file


      public void encryptVideo(final String inputFilePath, final String outputFilePath) {
        try {
            FileUtils.createOrExistsFile(outputFilePath);
            Cipher cipher = null;

                cipher = Cipher.getInstance(AES_TRANSFORMATION);
                // A fresh cipher per call starts each file's keystream at the same IV that
                // downloadAndDecrypt starts from.
                cipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, mIvParameterSpec);

            // The task runs asynchronously, so this returns before the file is written;
            // afterEncrypting can queue work to follow it. If getInstance or init throws, the
            // error is printed and no task starts.
            new DownloadAndEncryptFileTask(context, inputFilePath, FileUtils.getFileByPath(outputFilePath), cipher).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reinitialises the shared cipher, decodes Base64, then decrypts in one doFinal. CTR adds no
     * padding, so 24 Base64 bytes decode to 16 and decrypt to 16.
     */
    public byte[] decrypt(byte[] encryptedData) throws Exception {
        mCipher = Cipher.getInstance(AES_TRANSFORMATION);
        mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);

        // Decode the base64 encoded data
        byte[] decodedData = EncodeUtils.base64Decode(encryptedData);

        // Decrypt the decoded data
        return mCipher.doFinal(decodedData);
    }

    /**
     * The cipher restarts at the IV, so input must be a whole file encrypted with this key from
     * byte 0. Reading in 1 MB chunks keeps memory bounded for large videos.
     */
    public  void downloadAndDecrypt(String inputFilePath, String outputFilePath) throws Exception {
        mCipher = Cipher.getInstance( AES_TRANSFORMATION);
        mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);

        FileInputStream fis = new FileInputStream(inputFilePath);
        FileOutputStream fos = new FileOutputStream(outputFilePath);
        CipherOutputStream cos = new CipherOutputStream(fos, mCipher);

        try {
            byte[] buffer = new byte[1024 * 1024]; // 1MB buffer
            int len;
            while ((len = fis.read(buffer)) != -1) {
                cos.write(buffer, 0, len);
            }
        } finally {
            fis.close();
            cos.close();
        }
    }

}
