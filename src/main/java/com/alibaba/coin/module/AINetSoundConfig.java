/*
 * Packs Wi-Fi credentials, a user id and a token into a checksummed packet and splits it into
 * 32-byte frames. A native encoder writes each frame to a WAV file, and the files play back to
 * back in an endless cycle while looping background audio plays on the ring stream.
 * startEncodeAndPlayAudio runs this path: packData, with packSSID and getFlagByte, builds the
 * packet, genAudio makes the files, and MediaPlayers chained through a main-thread Handler play
 * them. Music and ring volumes are saved before they are changed, and stopPlayAudio with stopBgm
 * cancels the cycle, releases the players and restores the volumes.
 */
package com.alibaba.coin.module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class AINetSoundConfig {

    private static final String TAG = "#Broadcast_SOUND#";

    static {
        // Runs when the class is first initialised; if either library is missing, that first use
        // fails with an UnsatisfiedLinkError.
        System.loadLibrary("AWT_Generator");
        System.loadLibrary("AwtEncoder");
    }

    /**
     * Set by packSSID and read by getFlagByte, so packData must pack the SSID before building the
     * flag byte; the value persists between calls on the shared instance.
     */
    private boolean isChinessSSID = false;
    /**
     * -1 means nothing is saved. startEncodeAndPlayAudio saves both volumes, and stopBgm and
     * stopPlayAudio restore them.
     */
    private int preRingVolume = -1;
    private int preMusicVolume = -1;

    private static AINetSoundConfig instance;

    private Context ctx;
    private File appFs;

    private MediaPlayer[] players;

    private AINetSoundConfig(Context ctx) {
        this.ctx = ctx;
        this.appFs = ctx.getCacheDir();
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static AINetSoundConfig getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AINetSoundConfig.class) {
                if (instance == null) {
                    instance = new AINetSoundConfig(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the calling thread: every frame player and the background player are prepared
     * synchronously before this returns. An oversized packet or a failed frame throws before any
     * running playback is touched.
     */
    public void startEncodeAndPlayAudio(String ssid, String password, String usrId, String token) throws IOException {
        byte[] tempData = packData(ssid, password, usrId, token);
        if (tempData == null) {
            throw new IOException("Network config data exceeds packet size");
        }
        // Byte 0 holds the total packet length including the check bytes, so this trims the
        // 200-byte buffer to the real packet.
        byte[] sendData = Arrays.copyOf(tempData, tempData[0]);
        // Each piece has to fit the 30 bytes that follow the two-byte frame header.
        byte[][] dataArray = ByteUtils.splitBytes(sendData, 30);

        File[] audioFiles = new File[dataArray.length];
        for (int i = 0; i < dataArray.length; i++) {
            byte[] waveData = new byte[32];
            // Only the final frame gets filler: each index j from the piece length to 31 gets 2*j.
            // The payload copied at offset 2 then covers indices up to length+1, so a 10-byte
            // piece keeps 24, 26, … 62 at indices 12 to 31.
            if (i == dataArray.length - 1) {//最后一个
                for (int j = dataArray[i].length; j < 32; j++) {
                    waveData[j] = (byte) (j * 2);
                }
            }
            // Byte 0 is the frame count and byte 1 the 1-based frame number, so three pieces yield
            // headers 3,1 then 3,2 then 3,3.
            waveData[0] = (byte) dataArray.length;
            waveData[1] = (byte) (i + 1);

            System.arraycopy(dataArray[i], 0, waveData, 2, dataArray[i].length);
            // Null when the native encoder returns nonzero; then nothing is played.
            audioFiles[i] = genAudio(waveData, "encoded_" + (i + 1) + ".wav");
            if (audioFiles[i] == null) {
                throw new IOException("Native encoder failed on frame " + (i + 1));
            }
        }

        //获取N个音频
        int maxLoopNum = 5;
        int playTimes = audioFiles.length - 2 > maxLoopNum - 1 ? maxLoopNum - 1 : audioFiles.length - 2;
        playTimes = maxLoopNum - playTimes;
        // A run still going is stopped first: its players released, its volumes restored.
        if (players != null) {
            stopPlayAudio();
        }
        players = new MediaPlayer[audioFiles.length];//数组长度不变
        // The tagged d overload in LogUtils has an empty body, so this log and the one in
        // onCompletion print nothing.
        LogUtils.d(TAG, "audioFiles.length is " + audioFiles.length);

        for (int i = 0; i < players.length; i++) {
            players[i] = new MediaPlayer();
            players[i].setDataSource(audioFiles[i].getAbsolutePath());
            players[i].prepare();
            final int idx = i;
            // Each player, once done, starts the next one 1.5 s later, wrapping to 0. The frames
            // therefore repeat until stopPlayAudio. The wait is a delayed post, so the thread that
            // delivers completion callbacks is not held.
            players[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                int playCount = 0;

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // stopPlayAudio nulls players, so a completion that arrives after that returns
                    // without scheduling another frame.
                    if (players == null || players.length < 1) {
                        return;
                    }
                    playCount++;
                    LogUtils.d(TAG, "playCount is " + playCount);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With three frames, index 2 hands over to index 0. seekTo(0) rewinds
                            // a player that has already finished once.
                            int nextIdx = (idx + 1) % players.length;
                            players[nextIdx].seekTo(0);
                            players[nextIdx].start();
                        }
                    }, AUDIO_DELAY_MILLIS);
                }
            });

        }
        // Empty only when no frames were produced; then no volume is saved and nothing starts.
        if (players == null || players.length < 1) {
            return;
        }
        // Both volumes are read before either changes; the ring volume is lowered later, in
        // playBgm.
        preMusicVolume = VolumeController.getInstance(ctx).getStreamVolume(AudioManager.STREAM_MUSIC);
        preRingVolume = VolumeController.getInstance(ctx).getStreamVolume(AudioManager.STREAM_RING);
        // This is 30 % of the stream maximum, truncated: a maximum of 15 gives 4.
        VolumeController.getInstance(ctx).setStreamVolumeFloat(AudioManager.STREAM_MUSIC, 0.3f);
        // Only frame 0 is started here, and the completion listeners start the rest. playBgm then
        // blocks while the remote file prepares.
        players[0].start();
        playBgm();
    }

    private static final int AUDIO_DELAY_MILLIS = 1500;
    /**
     * Bound to the main looper, so delayed frame starts run on the main thread and
     * removeCallbacksAndMessages(null) can cancel every pending one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * During the 1.5 s gap between frames every player is idle, so this returns false although the
     * cycle is still scheduled. The background player is not checked.
     */
    public boolean isPlaying() {
        if (players == null || players.length < 1) {
            return false;
        }
        for (MediaPlayer pl : players) {
            if (pl.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops a pending next frame, restores music volume, then stops and releases every frame
     * player. Errors are swallowed, so one player in a bad state cannot keep the others from being
     * released. The music is stopped even when no frames exist.
     */
    public void stopPlayAudio() {
        handler.removeCallbacksAndMessages(null);
        if (players != null && players.length >= 1) {
            if (preMusicVolume != -1) {
                //恢复媒体音量
                VolumeController.getInstance(ctx).setStreamVolumeInt(AudioManager.STREAM_MUSIC, preMusicVolume);
            }
            for (MediaPlayer pl : players) {
                try {
                    pl.stop();
                    pl.release();
                } catch (Throwable ignored) {
                }
            }
            players = null;
        }
        stopBgm();
    }

    /**
     * Looping player on the ring stream, separate from the frame players on the music stream. It
     * is null when no background audio is playing or when preparing failed.
     */
    private MediaPlayer bgmPlayer;

    /**
     * prepare() blocks until the remote file is ready. On an IOException the player, never
     * prepared, is released at once and bgmPlayer cleared, so stopBgm does not stop it.
     */
    public void playBgm() {
        bgmPlayer = new MediaPlayer();
        bgmPlayer.setLooping(true);
        bgmPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        // Set to 70 % of the maximum, truncated, so 7 gives 4. The volume stays there if preparing
        // fails, until stopBgm restores the saved value.
        VolumeController.getInstance(ctx).setStreamVolumeFloat(AudioManager.STREAM_RING, 0.7f);
        try {
            bgmPlayer.setDataSource("https://media.example/sound_music/musicfile.wav");
            bgmPlayer.prepare();
            bgmPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    /**
     * Safe to call with no player: the ring volume is still restored whenever one was saved,
     * because playBgm changes it before its player can fail.
     */
    private void stopBgm() {
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
        if (preRingVolume != -1) {
            VolumeController.getInstance(ctx).setStreamVolumeInt(AudioManager.STREAM_RING, preRingVolume);
        }
    }

    /**
     * Frame bytes go to a WAV file with this name in the cache directory, and a nonzero native
     * result becomes null. The same names are reused on every run.
     */
    private File genAudio(byte[] sendData, String fileName) {
        File audioFile = new File(appFs, fileName);
        int result = genAudio(audioFile.getAbsolutePath(), sendData);
        return result != 0 ? null : audioFile;
    }

    /**
     * Implemented in the libraries loaded by the static block; callers treat 0 as success.
     */
    private native int genAudio(String filename, byte[] data);

    /**
     * Returns the whole 200-byte buffer, or null only when the packet would exceed 127 bytes and
     * so not fit the positive length byte 0. The layout is length, flag, then the field lengths
     * and the fields (SSID, password, user id, token). Without an SSID, its length and data are
     * left out.
     */
    private byte[] packData(String mSsid, String mPsw, String mUsrId, String mToken) {
        byte[] sendDataByte = new byte[200];
        int i = 0;
        try {
            byte[] pswByte = mPsw == null ? new byte[0] : mPsw.getBytes("UTF-8");
            byte[] usridByte = mUsrId.getBytes("UTF-8");
            byte[] aliToken = mToken.getBytes("UTF-8");

            if (mSsid != null && mSsid.length() > 0) {
                byte[] ssidDataByte = mSsid.getBytes("UTF-8");
                byte[] ssidSixBitArr = packSSID(ssidDataByte);

                // 8 counts six header bytes plus two check bytes, so a 4-byte packed SSID, an
                // 8-byte password, a 6-byte user id and a 20-byte token give 46.
                int packedLength = ssidSixBitArr.length + 8 + pswByte.length + usridByte.length + aliToken.length;
                if (packedLength > Byte.MAX_VALUE || packedLength > sendDataByte.length) {
                    return null;
                }
                sendDataByte[i++] = (byte) packedLength;
                sendDataByte[i++] = getFlagByte(true);
                sendDataByte[i++] = (byte) ssidSixBitArr.length;
                sendDataByte[i++] = (byte) pswByte.length;
                sendDataByte[i++] = (byte) usridByte.length;
                sendDataByte[i++] = (byte) aliToken.length;

                for (int j = 0; j < ssidSixBitArr.length; j++) {
                    sendDataByte[i++] = ssidSixBitArr[j];
                }
                for (int j = 0; j < pswByte.length; j++) {
                    sendDataByte[i++] = (byte) (pswByte[j] & 0xff);
                }
                for (int j = 0; j < usridByte.length; j++) {
                    sendDataByte[i++] = (byte) (usridByte[j] & 0xff);
                }
                for (int j = 0; j < aliToken.length; j++) {
                    sendDataByte[i++] = (byte) (aliToken[j] & 0xff);
                }
            } else {
                // Without SSID there are 5 header bytes before the payload, 2 check bytes after.
                int packedLength = pswByte.length + usridByte.length + aliToken.length + 7;
                if (packedLength > Byte.MAX_VALUE || packedLength > sendDataByte.length) {
                    return null;
                }
                sendDataByte[i++] = (byte) packedLength;
                sendDataByte[i++] = getFlagByte(false);
                sendDataByte[i++] = (byte) pswByte.length;
                sendDataByte[i++] = (byte) usridByte.length;
                sendDataByte[i++] = (byte) aliToken.length;

                for (int j = 0; j < pswByte.length; j++) {
                    sendDataByte[i++] = (byte) (pswByte[j] & 0xff);
                }
                for (int j = 0; j < usridByte.length; j++) {
                    sendDataByte[i++] = (byte) (usridByte[j] & 0xff);
                }
                for (int j = 0; j < aliToken.length; j++) {
                    sendDataByte[i++] = (byte) (aliToken[j] & 0xff);
                }
            }
            // 计算check head
            short check = 0;
            for (int j = 0; j < i; ++j) {
                check += sendDataByte[j] & 0xff;
            }
            sendDataByte[i++] = (byte) ((check >> 7) & 0x7f);
            sendDataByte[i++] = (byte) (check & 0x7f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendDataByte;
    }

    /**
     * Printable ASCII is copied unchanged. Any other SSID is read bit by bit, least significant
     * first, and regrouped into ceil(8n/6) 6-bit values, so 3 bytes give 4 values. The 7 spare
     * zero slots pad the last group: 1 byte gives 2 values, the second holding its top two bits.
     * Empty input returns null.
     */
    private byte[] packSSID(byte[] ssidByte) {
        byte[] ssidSixBitArr = null;
        if (ssidByte != null && ssidByte.length != 0) {
            if (isSSidDataASCII(ssidByte)) {
                isChinessSSID = false;

                ssidSixBitArr = new byte[ssidByte.length];
                for (int i = 0; i < ssidByte.length; i++) {
                    ssidSixBitArr[i] = (byte) (ssidByte[i] & 0xff);
                }
            } else {
                isChinessSSID = true;

                int k = 0;
                byte[] ssidEightBitArr = new byte[ssidByte.length * 8 + 7];
                //8位repack数组
                for (int i = 0; i < ssidByte.length; i++) {
                    ssidEightBitArr[k++] = (byte) (ssidByte[i] & 0x01);
                    ssidEightBitArr[k++] = (byte) ((ssidByte[i] >> 1) & 0x01);
                    ssidEightBitArr[k++] = (byte) ((ssidByte[i] >> 2) & 0x01);
                    ssidEightBitArr[k++] = (byte) ((ssidByte[i] >> 3) & 0x01);
                    ssidEightBitArr[k++] = (byte) ((ssidByte[i] >> 4) & 0x01);
                    ssidEightBitArr[k++] = (byte) ((ssidByte[i] >> 5) & 0x01);
                    ssidEightBitArr[k++] = (byte) ((ssidByte[i] >> 6) & 0x01);
                    ssidEightBitArr[k++] = (byte) ((ssidByte[i] >> 7) & 0x01);
                }
                //6位repack数组
                int nLength = (ssidByte.length * 8 + 5) / 6;
                ssidSixBitArr = new byte[nLength];
                for (int i = 0; i < nLength; i++) {
                    ssidSixBitArr[i] = (byte) (ssidEightBitArr[i * 6]
                            | (ssidEightBitArr[i * 6 + 1] << 1) | (ssidEightBitArr[i * 6 + 2] << 2)
                            | (ssidEightBitArr[i * 6 + 3] << 3) | (ssidEightBitArr[i * 6 + 4] << 4)
                            | (ssidEightBitArr[i * 6 + 5] << 5));
                }
            }
        }
        return ssidSixBitArr;
    }

    /**
     * An ASCII SSID gives 0x01, a 6-bit packed one 0x21, and no SSID gives 0x00 unless the
     * previous SSID set isChinessSSID.
     */
    private byte getFlagByte(boolean isPackedSSID) {
        byte flagByte = 0;
        if (isPackedSSID) {
            flagByte = (byte) (flagByte | 0x01);
        }
        if (isChinessSSID) {
            flagByte = (byte) (flagByte | 0x20);
        }
        return flagByte;
    }

    /**
     * 判断 SSID 是否是ASCII
     */
    private boolean isSSidDataASCII(byte[] data) {
        if (data != null && data.length != 0) {
            for (int i = 0; i < data.length; i++) {
                int temp = data[i] & 0xff;
                if (temp < 0x20 || temp > 0x7e) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
