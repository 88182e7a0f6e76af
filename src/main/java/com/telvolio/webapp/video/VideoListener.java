/*
 * Callbacks a TexureviewVideo sends to its owner as the video prepares, plays, fails or ends.
 */
package com.telvolio.webapp.video;

import android.media.MediaPlayer;

/**
 * Events of a TexureviewVideo.
 */
public interface VideoListener {
    /** playback reached the end (after onProgress(0)) */
    void onCompletion(MediaPlayer mediaPlayer);

    /**
     * Called for every player error; before preparation initError follows, and afterwards
     * onProgress(0) and onCompletion follow.
     */
    void onError(MediaPlayer mediaPlayer, int what, int extra);

    /** ready: the listener starts playback with TexureviewVideo.start() */
    void onPrepared(MediaPlayer mediaPlayer);

    /** whole seconds left, once a second while playing; 0 at the end */
    void onProgress(int secondsLeft);

    /** the file could not be opened or prepared */
    void initError();
}
