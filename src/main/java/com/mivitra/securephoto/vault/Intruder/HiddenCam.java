package com.mivitra.securephoto.vault.Intruder;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

/**
 * Takes a picture of whoever is at the lock screen with the front camera and keeps it, Base64-encoded,
 * as a .bin file in the intruder folder.
 */
public class HiddenCam {
    private final String folder;

    public HiddenCam(Activity activity, String folder) {
        this.folder = folder;
    }

    public void takeSnapShots() {
        Camera camera = null;
        try {
            camera = Camera.open(frontCamera());
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    if (data != null) {
                        FileUtils.createOrExistsDir(folder);
                        FileIOUtils.writeFileFromBytesByStream(folder + "/" + System.currentTimeMillis() + ".bin",
                                EncodeUtils.base64Encode(data));
                    }
                    cam.release();
                }
            });
        } catch (Exception e) {
            Log.e("HiddenCam", "camera not available", e);
            if (camera != null) {
                camera.release();
            }
        }
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }
}
