package com.mivitra.securephoto.vault.MyFileIO;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

/**
 * Removes an original after it was copied into the vault: its MediaStore row, then the file.
 */
public class myFileIO {

    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String[] path = {file.getAbsolutePath()};
        contentResolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", path);
        if (file.exists()) {
            file.delete();
        }
    }
}
