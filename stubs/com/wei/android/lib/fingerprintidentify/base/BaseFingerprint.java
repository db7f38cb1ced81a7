// Stand-in for fingerprintidentify: holds the listener that FingerprintIdentify reports an identification to.
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {

    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }
}
