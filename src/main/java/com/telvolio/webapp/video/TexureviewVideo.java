/*
 * Plays one video on this view through a MediaPlayer that setUrl builds on the main looper and
 * that stop releases. The player and the drawing Surface may appear in either order, so each
 * attaches to the other when it arrives. While playing, a one-second ticker reports the whole
 * seconds left. prepared guards every call that needs a prepared player, and detaching the view
 * stops everything.
 */
package com.telvolio.webapp.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays one video file with a MediaPlayer (splash ads). setUrl prepares the
 * player asynchronously; the listener gets onPrepared and then starts it with start().
 */
public class TexureviewVideo extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next stop.
     */
    private boolean prepared;
    /**
     * Wraps the view's SurfaceTexture while it exists; null before it is available and after it is
     * destroyed.
     */
    private Surface surface;
    private String url;
    private VideoListener listener;

    public TexureviewVideo(Context context) {
        this(context, null);
    }

    public TexureviewVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TexureviewVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setUrl(String url) {
        this.url = url;
        // Prepared on the next main-loop turn, so a listener set right after setUrl gets the events.
        handler.post(prepareRunnable);
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Removing before posting keeps a single ticker running even when start is called twice.
     */
    public void start() {
        if (player != null && prepared) {
            player.start();
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    public void pause() {
        handler.removeCallbacks(progressRunnable);
        if (isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        // The pending prepare is removed too, so a stop right after setUrl does not let a new
        // player be created later.
        handler.removeCallbacks(prepareRunnable);
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            // stop throws IllegalStateException in states where it is not allowed, such as after
            // an error; release runs either way.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        prepared = false;
    }

    public boolean isPlaying() {
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private final Runnable prepareRunnable = new Runnable() {
        @Override
        public void run() {
            // Releases any earlier player, so calling setUrl again replaces the video.
            stop();
            player = new MediaPlayer();
            player.setOnPreparedListener(TexureviewVideo.this);
            player.setOnCompletionListener(TexureviewVideo.this);
            player.setOnErrorListener(TexureviewVideo.this);
            try {
                player.setDataSource(url);
                // Without a surface yet, onSurfaceTextureAvailable attaches it later.
                if (surface != null) {
                    player.setSurface(surface);
                }
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                player = null;
                if (listener != null) {
                    listener.initError();
                }
            }
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared) {
                return;
            }
            // Rounds the remaining milliseconds up to whole seconds: duration 5000 and position
            // 3200 give (1800 + 999) / 1000 = 2; position 4999 gives 1, and 5000 gives 0.
            int left = (player.getDuration() - player.getCurrentPosition() + 999) / 1000;
            // 0 is reported by onCompletion.
            if (left > 0 && listener != null) {
                listener.onProgress(left);
            }
            // The ticker reschedules only while playing, so pause or completion ends it and start
            // resumes it.
            if (isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback does not start here; the listener decides when to call start.
        prepared = true;
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressRunnable);
        if (listener != null) {
            listener.onProgress(0);
            listener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        if (!prepared) {
            // The file cannot be played at all.
            stop();
            if (listener != null) {
                listener.initError();
            }
            return true;
        }
        // false: MediaPlayer then calls onCompletion, which ends the ad.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released, so it never draws into a released
        // surface.
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player and pending callbacks so nothing runs for a detached view.
        stop();
        super.onDetachedFromWindow();
    }
}
