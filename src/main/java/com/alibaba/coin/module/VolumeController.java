/*
 * Process-wide wrapper around the system AudioManager that reads volumes and sets them either as
 * an absolute index or as a fraction of the stream maximum. The AudioManager comes from the first
 * context passed in. The setters print and swallow any error, while the getters let errors
 * propagate.
 */
package com.alibaba.coin.module;

import android.content.Context;
import android.media.AudioManager;

/**
 * 媒体音量控制
 */

public class VolumeController {

    private static VolumeController sInstance;
    private AudioManager audioManager;

    private VolumeController(Context context) {
        if (context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public static VolumeController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VolumeController.class) {
                if (sInstance == null) {
                    sInstance = new VolumeController(context);
                }
            }
        }
        return sInstance;
    }

    public int getStreamMaxVolume(int streamType) {
        return audioManager.getStreamMaxVolume(streamType);
    }

    public int getStreamVolume(int streamType) {
        return audioManager.getStreamVolume(streamType);
    }

    public void setStreamVolumeFloat(int streamType, float percent) {
        try {
            // The fraction is truncated: a maximum of 7 at 0.7 gives 4, not 5.
            int volume = (int) (getStreamMaxVolume(streamType) * percent);
            audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setStreamVolumeInt(int streamType, int volume) {
        try {
            // The index is passed unchanged; callers pass values read earlier from
            // getStreamVolume.
            audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
