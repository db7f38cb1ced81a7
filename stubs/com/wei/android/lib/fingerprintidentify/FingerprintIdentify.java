// Stand-in for fingerprintidentify: hands identification to Android's FingerprintManager and counts the tries left.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

/**
 * Drives only Android's own FingerprintManager, unlike the library, which can also fall back to
 * vendor fingerprint SDKs on some devices.
 */
public class FingerprintIdentify {

    private final Context context;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    public FingerprintIdentify(Context context) {
        this.context = context;
    }

    public void init() {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isHardwareEnable() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    public boolean isRegisteredFingerprint() {
        return isHardwareEnable() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startIdentify(final int maxAvailableTimes, final BaseFingerprint.IdentifyListener listener) {
        cancelIdentify();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        fingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            private int availableTimes = maxAvailableTimes;
            private boolean tried;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (!signal.isCanceled()) {
                    listener.onSucceed();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal.isCanceled()) {
                    return;
                }
                tried = true;
                availableTimes--;
                if (availableTimes > 0) {
                    listener.onNotMatch(availableTimes);
                } else {
                    signal.cancel();
                    listener.onFailed(false);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal.isCanceled()) {
                    return;
                }
                boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                if (locked && !tried) {
                    listener.onStartFailedByDeviceLocked();
                } else {
                    listener.onFailed(locked);
                }
            }
        }, null);
    }

    public void cancelIdentify() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
