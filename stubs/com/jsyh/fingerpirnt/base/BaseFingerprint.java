/* Stand-in for the unserved com.jsyh fingerprint library: the listener types of an identification. */
package com.jsyh.fingerpirnt.base;

public abstract class BaseFingerprint {

    public interface ExceptionListener {
        void onException(Throwable exception);
    }

    public interface IdentifyListener {
        void onSuccess();

        void onFailed();

        void onNotMatch(int availableTimes);
    }
}
