/*
 * Drives a MediaRecorder from the button's touches. ACTION_DOWN checks the microphone permission
 * and starts recording into a new cache file. ACTION_MOVE sets a cancel flag from how far the
 * finger is above the button. ACTION_UP and ACTION_CANCEL call stop, which alone decides whether
 * the file reaches the listener or is deleted. The recorder field is non-null only while a
 * recording runs, so stop does nothing when none is active.
 */
package com.raltazo.intell.sra.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Hold to record a voice message into the cache folder, drag up to cancel, release to send. Less
 * than a second is dropped; recording stops and sends at 60 s.
 */
public class AudioRecorderButton extends Button {
    private static final int MIN_MILLIS = 1000;
    private static final int MAX_MILLIS = 60 * 1000;
    private CharSequence idleText;
    /**
     * 50 dp in pixels, e.g. 150 px at density 3.
     */
    private int cancelDistance;
    private IAudioRecorderListener listener;
    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;
    private boolean cancel;
    /**
     * Posted at each start and removed in stop, so a recording that reaches 60 s is sent as if
     * released; the later ACTION_UP then finds no recorder and does nothing.
     */
    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            stop(true);
        }
    };

    public AudioRecorderButton(Context context) {
        super(context);
        init();
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioRecorderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The resting text, captured at construction and restored whenever a recording ends.
        idleText = getText();
        cancelDistance = (int) (50 * getResources().getDisplayMetrics().density);
    }

    public void registerIAudioRecorder(IAudioRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super keeps the pressed state; returning true keeps the MOVE and UP events
        // coming to this view.
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // getY is measured from the button's top, so with 150 px a finger at y = -200
                    // sets cancel, and moving back down clears it.
                    cancel = event.getY() < -cancelDistance;
                    setText(cancel ? "松开手指，取消发送" : "松开 发送");
                }
                break;
            case MotionEvent.ACTION_UP:
                stop(!cancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                stop(false);
                break;
        }
        return true;
    }

    private void start() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "请允许录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        audioFile = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            // made at once, so the recording's path can be found in the cache folder
            audioFile.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup leaves no file and no recorder behind, and start returns before
            // startTime or the 60 s timer is set.
            audioFile.delete();
            recorder.release();
            recorder = null;
            return;
        }
        // Taken only once recording is running, so the one-second check measures actual recording
        // time.
        startTime = SystemClock.uptimeMillis();
        cancel = false;
        setText("松开 发送");
        postDelayed(maxTimeReached, MAX_MILLIS);
    }

    /**
     * Ends the recording; the file goes to the listener if send is asked, it lasted long enough
     * and holds audio, else it is deleted.
     */
    private void stop(boolean send) {
        if (recorder == null) {
            return;
        }
        removeCallbacks(maxTimeReached);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio was captured
            recorded = false;
        }
        recorder.release();
        recorder = null;
        setText(idleText);
        // E.g. released 800 ms after start: this is too short, a toast shows only if sending was
        // asked, and the file is deleted.
        boolean tooShort = SystemClock.uptimeMillis() - startTime < MIN_MILLIS;
        if (send && tooShort) {
            Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
        }
        if (send && !tooShort && recorded && audioFile.length() > 0 && listener != null) {
            listener.onSendAudio(audioFile.getAbsolutePath());
        } else {
            audioFile.delete();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the microphone and drops any unsent file when the view leaves the window.
        stop(false);
        super.onDetachedFromWindow();
    }

    public interface IAudioRecorderListener {
        void onSendAudio(String audioPath);
    }
}
