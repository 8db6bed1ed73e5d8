/*
 * Plays one fixed file path by building a fresh MediaPlayer on each start, hooking completion and
 * error to release it, then starting it and posting a repeating progress tick on the main looper.
 * The player field is the state the tick, getDuration and start all share; release clears it and
 * cancels the tick, so once a playback completes, fails or is replaced, no more onPlaying calls
 * arrive for it.
 */
package com.raltazo.intell.auriclibrary.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one local audio file. start prepares synchronously, so getDuration is known when it
 * returns; the listener is called on the main thread.
 */
public class AudioPlayer {
    private static final long PROGRESS_INTERVAL = 500;

    private String filePath;
    private OnPlayListener listener;
    private MediaPlayer player;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every 500 ms while a player is held; the null check ends the loop if release
     * cleared the field before this run.
     */
    private Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                listener.onPlaying(player.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * The context is not kept.
     */
    public AudioPlayer(Context context, String filePath, OnPlayListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    /**
     * Starts from the beginning; a playback still running is stopped and reported as interrupted.
     */
    public void start(int audioStreamType) throws IOException {
        // The old player is released before onInterrupt, so a listener that calls getDuration
        // inside onInterrupt reads 0.
        if (player != null) {
            release();
            listener.onInterrupt();
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(audioStreamType);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                listener.onError("what=" + what + " extra=" + extra);
                return true;
            }
        });
        // Set only after prepare succeeded, so the tick and getDuration never see an unprepared
        // player.
        player = mediaPlayer;
        listener.onPrepared();
        player.start();
        handler.postDelayed(progress, PROGRESS_INTERVAL);
    }

    /**
     * Length in ms of the file last started, 0 when nothing is loaded.
     */
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    /**
     * Precondition: player must be non-null.
     */
    private void release() {
        handler.removeCallbacks(progress);
        player.release();
        player = null;
    }

    public interface OnPlayListener {
        void onPrepared();

        void onPlaying(long curPosition);

        void onCompletion();

        void onInterrupt();

        void onError(String error);
    }
}
