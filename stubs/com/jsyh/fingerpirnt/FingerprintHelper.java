/* Stand-in for the unserved com.jsyh fingerprint library: identifies with the platform FingerprintManager when the
   device has a sensor, an enrolled finger and the permission; otherwise reports itself unavailable. */
package com.jsyh.fingerpirnt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.jsyh.fingerpirnt.base.BaseFingerprint;

public class FingerprintHelper {

    private final Activity activity;
    private final BaseFingerprint.ExceptionListener exceptionListener;
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(Activity activity) {
        this(activity, null);
    }

    public FingerprintHelper(Activity activity, BaseFingerprint.ExceptionListener exceptionListener) {
        this.activity = activity;
        this.exceptionListener = exceptionListener;
    }

    private FingerprintManager manager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            return null;
        return (FingerprintManager) activity.getSystemService(Activity.FINGERPRINT_SERVICE);
    }

    public boolean isFingerprintAvailable() {
        try {
            FingerprintManager fm = manager();
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (Throwable t) {
            if (exceptionListener != null)
                exceptionListener.onException(t);
            return false;
        }
    }

    public boolean isEnable() {
        return isFingerprintAvailable();
    }

    public void startIdentify(final int maxAvailableTimes, final BaseFingerprint.IdentifyListener listener) {
        cancel();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        try {
            manager().authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                private int failures;

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.onSuccess();
                }

                @Override
                public void onAuthenticationFailed() {
                    failures++;
                    if (failures >= maxAvailableTimes) {
                        signal.cancel();
                        listener.onFailed();
                    } else {
                        listener.onNotMatch(maxAvailableTimes - failures);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (!signal.isCanceled())
                        listener.onFailed();
                }
            }, null);
        } catch (Throwable t) {
            if (exceptionListener != null)
                exceptionListener.onException(t);
            listener.onFailed();
        }
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
