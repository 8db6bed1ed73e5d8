/*
 * Runs a timed bedtime-story session on a remote player device. Once the user picks a duration, a
 * story list is fetched from TopService and played one story at a time through Player, while the
 * volume fades from start_volume to zero over the chosen time; at zero the device is asked to shut
 * down and the screen closes. Player reports back through IPlayerListener callbacks: onPlayMusic
 * starts periodic status polling, and each poll in onPlayerStatuChange updates the button, pauses
 * or resumes the countdown, and moves to the next story when playback stops or plays something
 * outside the list. The countdown is a java.util.Timer task ticking once a second on its own
 * thread, sharing cur_volume and mPlayer with the UI thread. finish() ends the session: it stops
 * the timer, pauses the device, tells the server, restores the earlier volume and turns the lamp
 * off.
 */
package com.raltazo.intell.sra.main;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.AudioDetailBean;
import com.raltazo.intell.auriclibrary.business.top.bean.PlayerStatuBean;
import com.raltazo.intell.auriclibrary.business.top.bean.SleepStoryBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceControlBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopResult;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.player.Player;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.PlayerViewManager;
import com.raltazo.intell.sra.view.QuitSmartSleepStoryView;
import com.raltazo.intell.sra.view.SmartSleepStoryTimeSelectView;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Acts as the player listener and as the listener for both dialogs it opens, the quit confirmation
 * and the duration picker.
 */
@ContentView(R.layout.activity_smart_sleep)
public class SmartSleepActivity extends BaseActivity implements Player.IPlayerListener,
        QuitSmartSleepStoryView.IQuitListener, SmartSleepStoryTimeSelectView.ISmartSleepStoryTimeListener {

    private static final String TAG = "SmartSleepActivity";

    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.btn_pre)
    private Button btn_pre;
    @ViewInject(R.id.btn_next)
    private Button btn_next;
    @ViewInject(R.id.btn_lamp)
    private Button btn_lamp;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.btn_play_or_pause)
    private Button btn_play_or_pause;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;

    private Player mPlayer = null;
    /**
     * Position in mSleepStoryBean's audio list. getStory returns null when it falls outside
     * 0..size-1, and playNext and playPre use that to undo their step.
     */
    private int index = 0;

    /**
     * Volume each session starts at, and also the number of one-step drops in the fade, since
     * SmartSleepTask divides the total seconds by it.
     */
    private int start_volume = 60;
    /**
     * Session length in minutes, set from the picker in onSelectTime. It is 0 until a duration is
     * chosen and is passed back to the picker as its preselection.
     */
    private int duration = 0;
    /**
     * The robot's volume from before the first session, restored by finish(); -1 until read.
     */
    private int before_volume = -1;
    /**
     * Volume the fade has reached. Each fade step lowers it by one, and it is reset to
     * start_volume for each session.
     */
    private int cur_volume = start_volume;

    /**
     * Text sent to goSleepStory along with the volume and duration.
     */
    private String tts = "宝贝,我们听故事睡觉咯";

    /**
     * Last known play state of the device: stop, pause or play. onPlay branches on it, status
     * polls set it, and resetPlayer puts it back to stop.
     */
    private String btnPlayStatu = "stop";

    private Timer timer = null;
    private SmartSleepTask mSmartSleepTask = null;

    private SleepStoryBean mSleepStoryBean;

    /**
     * Last requested lamp state, 1 for on and 0 for off; the lamp button requests the opposite.
     */
    private int isLampOn = 0;

    /**
     * Set once a duration has been picked. Before that, the play button opens the picker and
     * finish skips the device cleanup.
     */
    private boolean isStart = false;

    /**
     * User request still waiting for a status poll to confirm it: 0 none, 1 play, 2 pause.
     */
    private int isPlayStatu = 0;

    /**
     * Request code 0 lets the caller get onActivityResult when this screen closes. The screen
     * slides in from the bottom, and finish plays the matching exit animation.
     */
    public static void start(FragmentActivity context) {
        Intent intent = new Intent(context, SmartSleepActivity.class);
        context.startActivityForResult(intent, 0);
        context.overridePendingTransition(R.anim.activity_bottom_in, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerViewManager.dismissOnly(null);
    }

    @Override
    public void initViews() {
        // Keeps the display on for the whole session; finish clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void bindEvents() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        btn_lamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the last requested state, not of a confirmed one.
                contorlLamp(isLampOn == 1 ? 0 : 1);
            }
        });
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPre();
            }
        });
        btn_play_or_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetSmartSleepStoryTime();
            }
        });
    }

    @Override
    public void initData() {
        mPlayer = new Player();
        mPlayer.registerListener(this);
        // isLampOn starts at 0, so opening the screen requests the lamp on.
        contorlLamp(isLampOn == 1 ? 0 : 1);
    }

    private void startSleepStory() {
        // Any running countdown is cancelled first, because startSmartSleepTimer does nothing
        // while a timer exists.
        stopSmartSleepTimer();
        // Each session fades from the start volume that beginPlay sets.
        cur_volume = start_volume;
        // The request is asynchronous: playback starts in its callback, while the countdown below
        // starts at once. Example: a duration of 30 gives an 1800-second countdown.
        getSleepStory();
        startSmartSleepTimer(duration * 60);
    }


    private void initInfo(final String name, final String type) {
        // Posted to the UI thread so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_name.setText(name);
                tv_type.setText(type);
            }
        });
    }

    private void initBtnStatu(final boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    btn_play_or_pause.setBackgroundResource(R.drawable.sleep_icon_pause);
                } else {
                    btn_play_or_pause.setBackgroundResource(R.drawable.sleep_icon_play);
                }
            }
        });
    }

    private LoadingView mLoadingView;

    private void getSleepStory() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(this);
        }
        mLoadingView.showLoadingView();
        // On success the bean is kept for getStory and playback begins at the current index. On
        // failure a toast is shown and the screen closes.
        RaltazoSDK.getService(TopService.class).goSleepStory(start_volume, duration, tts,
                "random", new RaltazoRequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        mLoadingView.dismissLoadingView();
                        mSleepStoryBean = (SleepStoryBean) data;
                        beginPlay();
                    }

                    @Override
                    public void onException(RaltazoHttpException raltazoHttpException) {
                        mLoadingView.dismissLoadingView();
                        Toast.makeText(SmartSleepActivity.this, "获取睡眠故事失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private void beginPlay() {
        // Plays the story at index. Nothing happens when the list is empty or index is out of
        // range.
        SleepStoryBean.Story mStory = getStory();
        if (mStory != null) {
            // The result arrives in onGetVolume and is saved as before_volume, which finish()
            // restores later; a later session keeps the first one's. The start volume matches
            // cur_volume's reset, so the fade begins from the level actually set.
            if (before_volume < 0) {
                mPlayer.getVolume();
            }
            mPlayer.setVolume(start_volume);
            mPlayer.playMusic(mStory.getAli_id());
            initInfo(mStory.getTitle(), mStory.getAli_cate_name());
            initBtnStatu(true);
        }
    }

    private void resetPlayer() {
        // Polling stops here and restarts in onPlayMusic once the next track starts. Setting
        // btnPlayStatu to stop means a play tap replays the current story until a poll reports
        // otherwise.
        mPlayer.stopPlayerCheck();
        mPlayer.playOrPause(Player.STATU_PAUSE);
        initBtnStatu(false);
        btnPlayStatu = "stop";

    }

    private void playNext() {
        // Steps forward and undoes the step if it leaves the list. Example: with 5 stories and
        // index 4, index becomes 5, getStory returns null, index goes back to 4 and a toast is
        // shown.
        index++;
        SleepStoryBean.Story mStory = getStory();
        if (mStory != null) {
            resetPlayer();
            initInfo(mStory.getTitle(), mStory.getAli_cate_name());
            mPlayer.playMusic(mStory.getAli_id());
            initBtnStatu(true);
        } else {
            index--;
            Toast.makeText(this, "没有下一首了", Toast.LENGTH_SHORT).show();
        }
    }

    private void playPre() {
        // Mirror of playNext: at index 0 the step to -1 is undone.
        index--;
        SleepStoryBean.Story mStory = getStory();
        if (mStory != null) {
            resetPlayer();
            initInfo(mStory.getTitle(), mStory.getAli_cate_name());
            mPlayer.playMusic(mStory.getAli_id());
            initBtnStatu(true);
        } else {
            index++;
            Toast.makeText(this, "没有上一首了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called after every successful status poll. It advances when the device reports stop or plays
     * an audio id that is not in the fetched list, and wraps to the first story after the last
     * one; otherwise playback is left alone.
     */
    private void audoPlayNext(boolean isStop, String curPlayAliId) {
        if (isStop || !isInAliIds(curPlayAliId)) {
            LogUtil.e(TAG, "====audoPlayNext====isStop=" + isStop + ",curPlayAliId is no in=" + (!isInAliIds(curPlayAliId)));
            index++;
            SleepStoryBean.Story mStory = getStory();
            if (mStory == null) {
                // Past the end of the list, playback wraps to the first story.
                index = 0;
                mStory = getStory();
            }
            resetPlayer();
            initInfo(mStory.getTitle(), mStory.getAli_cate_name());
            mPlayer.playMusic(mStory.getAli_id());
        } else {
            LogUtil.e(TAG, "====no audoPlayNext====");
        }
    }

    /**
     * Linear scan of the fetched stories by ali id. Returns false when nothing has been fetched.
     */
    private boolean isInAliIds(String curPlayAliId) {
        boolean result = false;
        if (mSleepStoryBean != null && mSleepStoryBean.getAudio() != null && mSleepStoryBean.getAudio().size() > 0) {
            for (SleepStoryBean.Story item : mSleepStoryBean.getAudio()) {
                if (item.getAli_id().equals(curPlayAliId)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private SleepStoryBean.Story getStory() {
        SleepStoryBean.Story mStory = null;
        if (mSleepStoryBean != null && mSleepStoryBean.getAudio() != null && mSleepStoryBean.getAudio().size() > 0) {
            if (index >= 0 && index < mSleepStoryBean.getAudio().size()) {
                mStory = mSleepStoryBean.getAudio().get(index);
            }
        }
        return mStory;
    }

    private void onPlay() {
        // Before a session exists, the button opens the duration picker instead of playing.
        if (!isStart) {
            onSetSmartSleepStoryTime();
        } else {
            SleepStoryBean.Story mStory = getStory();

            // None of the three branches changes btnPlayStatu, so at most one runs per tap. The
            // new state arrives with the next status poll, and isPlayStatu records what was asked
            // for until then.
            if (TextUtil.equals("stop", btnPlayStatu)) {
                if (mStory != null) {
                    isPlayStatu = 1;
                    mPlayer.playMusic(mStory.getAli_id());
                    initBtnStatu(true);
                } else {
                    Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
                }
            }

            if (TextUtil.equals("pause", btnPlayStatu)) {
                isPlayStatu = 1;
                mPlayer.playOrPause(Player.STATU_RESUME_PLAY);
                initBtnStatu(true);
                if (mSmartSleepTask != null) {
                    mSmartSleepTask.setPause(false);
                }
            }

            if (TextUtil.equals("play", btnPlayStatu)) {
                isPlayStatu = 2;
                mPlayer.playOrPause(Player.STATU_PAUSE);
                initBtnStatu(false);
                if (mSmartSleepTask != null) {
                    mSmartSleepTask.setPause(true);
                }
            }

        }

    }


    @Override
    public void onGetVolume(int volume, boolean isSuccess) {
        if (isSuccess) {
            // Stored for finish() to restore. If reading fails, the start volume is stored
            // instead, so there is still a value to set back.
            before_volume = volume;
        } else {
            before_volume = start_volume;
        }
    }

    @Override
    public void onSetVolume(int volume, boolean isSuccess) {

    }

    @Override
    public void onGetAudioDetail(AudioDetailBean mAudioDetailBean, boolean isSuccess) {

    }

    @Override
    public void onAddLikes(String aliId, boolean isSuccess) {

    }

    @Override
    public void onDelLikes(String aliId, boolean isSuccess) {

    }

    @Override
    public void onUpdatedLikes(boolean isSuccess) {

    }

    @Override
    public void onResumePlay(boolean isSuccess) {
        if (isSuccess) {
            initBtnStatu(true);
        } else {
            Toast.makeText(SmartSleepActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPause(boolean isSuccess) {
        if (isSuccess) {
            initBtnStatu(false);
        } else {
            Toast.makeText(SmartSleepActivity.this, "暂停失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPlayMusic(String aliId, boolean isSuccess) {
        // Any existing polling is stopped first and restarted only when the track actually
        // started; a failed start leaves polling off.
        mPlayer.stopPlayerCheck();
        if (isSuccess) {
            mPlayer.startPlayerCheck(Player.DELAY_CHECK, Player.PERIOD_CHECK);
        } else {
            Toast.makeText(SmartSleepActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPlayerStatuChange(PlayerStatuBean mPlayerStatuBean, boolean isSuccess) {
        if (isSuccess) {
            TopDeviceStatusBean.Player mCurPlayer = mPlayerStatuBean.getPlayer();
            if (mCurPlayer != null) {
                // With a request pending, only a status that matches it clears the request and
                // updates the button and the countdown. Example: after a pause tap sets 2, a poll
                // still reading play sets btnPlayStatu to pause and keeps the request. A later
                // poll reading pause turns the button to play, pauses the countdown and clears the
                // request.
                if (isPlayStatu != 0) {
                    if (TextUtil.equals(mCurPlayer.getStatus(), "play")) {
                        if (isPlayStatu == 1) {
                            initBtnStatu(true);
                            mSmartSleepTask.setPause(false);
                            isPlayStatu = 0;
                            btnPlayStatu = mCurPlayer.getStatus();
                        } else {
                            btnPlayStatu = "pause";
                        }


                    } else {
                        if (isPlayStatu == 2) {
                            initBtnStatu(false);
                            mSmartSleepTask.setPause(true);
                            isPlayStatu = 0;
                            btnPlayStatu = mCurPlayer.getStatus();
                        } else {
                            btnPlayStatu = "play";
                        }


                    }

                } else {
                    // With nothing pending, the reported state drives the button and the countdown
                    // directly.
                    if (TextUtil.equals(mCurPlayer.getStatus(), "play")) {
                        initBtnStatu(true);
                        mSmartSleepTask.setPause(false);
                    } else {
                        initBtnStatu(false);
                        mSmartSleepTask.setPause(true);
                    }
                    btnPlayStatu = mCurPlayer.getStatus();
                }
                // Runs after btnPlayStatu is updated, so a reported stop moves on to the next
                // story.
                audoPlayNext(TextUtil.equals(btnPlayStatu, "stop"), mCurPlayer.getAudioId());
            } else {
                // A poll without player data, or a failed poll, ends polling. It restarts only
                // when another track starts through onPlayMusic.
                mPlayer.stopPlayerCheck();
            }
        } else {
            mPlayer.stopPlayerCheck();
        }
    }

    @Override
    public boolean hasTitle() {
        return false;
    }

    @Override
    public void finish() {
        // The cleanup below still runs in this call after super.finish(). The volume restore is
        // delayed 500 ms on a Handler bound to the current thread's looper.
        super.finish();
        stopSmartSleepTimer();
        // The device is restored only if a session was started. It is paused, the server is told
        // the session ended, and the previous volume, once read, is set again after 500 ms. The lamp
        // is always switched off.
        if (isStart) {
            resetPlayer();
            PlayerViewManager.removePlayerView();
            outSmartSleepStoryFromServer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (before_volume >= 0) {
                        mPlayer.setVolume(before_volume);
                    }
                }
            }, 500);
        }
        contorlLamp(0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(0, R.anim.activity_top_out);
    }

    private void goBack() {
        // Closing goes through a confirmation dialog; only its onQuitSmartSleepStory callback
        // finishes the screen.
        QuitSmartSleepStoryView mQuitSmartSleepStoryView = new QuitSmartSleepStoryView(this, true, true);
        mQuitSmartSleepStoryView.setIQuitListener(this);
        mQuitSmartSleepStoryView.show();
    }

    @Override
    public void onQuitSmartSleepStory() {
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void outSmartSleepStoryFromServer() {
        // Both outcomes leave the screen unchanged.
        RaltazoSDK.getService(TopService.class).outSleepStory(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {

            }
        });
    }

    public void requestShutdown() {
        // Sent when the countdown reaches zero; neither outcome changes the screen.
        RaltazoSDK.getService(TopService.class).shutdown(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopResult result = (TopResult) data;
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {

            }
        });
    }

    /**
     * Each part is set to null after cancelling, so repeated calls do nothing and a new timer can
     * be started afterwards.
     */
    private void stopSmartSleepTimer() {
        if (mSmartSleepTask != null) {
            mSmartSleepTask.cancel();
            mSmartSleepTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Ticks start at once and repeat every 1000 ms. If either object still exists, nothing is
     * scheduled, which is why startSleepStory stops the old timer first.
     */
    private void startSmartSleepTimer(int seconds) {
        if (timer == null && mSmartSleepTask == null) {
            timer = new Timer();
            mSmartSleepTask = new SmartSleepTask(seconds);
            timer.schedule(mSmartSleepTask, 0, 1000);
        }
    }

    /**
     * Runs on the Timer's background thread. View work is posted to the UI thread, while volume
     * changes go to mPlayer straight from this thread.
     */
    private class SmartSleepTask extends TimerTask {

        private int mSeconds = 0;
        private boolean isPause = false;
        /**
         * Seconds between one-step volume drops.
         */
        private int perMiusVolume = 0;

        public SmartSleepTask(int mSeconds) {
            this.mSeconds = mSeconds;
            // Integer division. Example: 1800 seconds with start_volume 60 gives a drop every 30
            // seconds, at 1770, 1740 and so on down to 0. That is 60 drops, ending at volume 0;
            // 1830 seconds also gives 30.
            perMiusVolume = mSeconds / start_volume;
        }

        public boolean isPause() {
            return isPause;
        }

        public void setPause(boolean pause) {
            isPause = pause;
        }

        @Override
        public void run() {
            // While paused, neither the remaining time nor the volume changes, so pauses lengthen
            // the session.
            if (!isPause) {
                mSeconds--;
                // Copied into a final for the UI runnable, because mSeconds keeps changing on this
                // thread.
                final int seconds = mSeconds;
                if (mSeconds % perMiusVolume == 0) {
                    cur_volume--;
                    mPlayer.setVolume(cur_volume);
                    LogUtil.e(TAG, "SmartSleepTask Set Volume=" + cur_volume + ",mSeconds=" + mSeconds);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_time.setText(getTime(seconds));
                        // At zero the volume is forced to 0, the countdown stops, a shutdown is
                        // requested and the screen closes through finish.
                        if (seconds == 0) {
                            cur_volume = 0;
                            mPlayer.setVolume(cur_volume);
                            stopSmartSleepTimer();
                            Toast.makeText(SmartSleepActivity.this, "睡眠到时退出", Toast.LENGTH_SHORT).show();
                            //请求关机
                            requestShutdown();
                            finish();
                        }
                    }
                });
            } else {
                LogUtil.e(TAG, "SmartSleepTask Pause");
            }
        }

        /**
         * Formats up to one hour as mm:ss and above it as hh:mm:ss. Example: 3725 gives 01:02:05,
         * 125 gives 02:05, and exactly 3600 takes the lower branch and gives 60:00.
         */
        public String getTime(int second) {
            int h = 0;
            int m = 0;
            int s = 0;
            int secondsPastHour = second % 3600;
            if (second > 3600) {
                h = second / 3600;
                if (secondsPastHour != 0) {
                    if (secondsPastHour >= 60) {
                        m = secondsPastHour / 60;
                        if (secondsPastHour % 60 != 0) {
                            s = secondsPastHour % 60;
                        }
                    } else {
                        s = secondsPastHour;
                    }
                }
            } else {
                m = second / 60;
                if (second % 60 != 0) {
                    s = second % 60;
                }
            }
            return h == 0 ? String.format("%02d", m) + ":" + String.format("%02d", s) : String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
        }
    }

    private void contorlLamp(final int isLampOn) {
        // The field records the requested state before the reply arrives. The button image changes
        // only when the reply's model flag is true, and a toast reports either kind of failure.
        this.isLampOn = isLampOn;
        RaltazoSDK.getService(TopService.class).setLamp(isLampOn, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                TopDeviceControlBean result = (TopDeviceControlBean) data;
                if (result.getResult().getModel()) {
                    if (isLampOn == 1) {
                        btn_lamp.setBackgroundResource(R.drawable.sleep_icon_lamp_on);
                    } else {
                        btn_lamp.setBackgroundResource(R.drawable.sleep_icon_lamp_off);
                    }
                } else {
                    Toast.makeText(SmartSleepActivity.this, "小夜灯 开启/关闭 失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                Toast.makeText(SmartSleepActivity.this, "小夜灯 开启/关闭 失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onSetSmartSleepStoryTime() {
        // The picker opens preselected with the current duration, and its choice arrives in
        // onSelectTime.
        SmartSleepStoryTimeSelectView mSmartSleepStoryTimeSelectView = new SmartSleepStoryTimeSelectView(this, true, true);
        mSmartSleepStoryTimeSelectView.setISmartSleepStoryTimeListener(this);
        mSmartSleepStoryTimeSelectView.show();
        mSmartSleepStoryTimeSelectView.select(duration);
    }

    @Override
    public void onSelectTime(int seconds) {
        // The picker reports seconds, kept here as whole minutes. Example: 1800 becomes 30 and the
        // countdown runs 1800 seconds; 90 becomes 1 and it runs 60.
        duration = seconds / 60;
        startSleepStory();
        // From here on, play taps control playback instead of opening the picker, and finish
        // restores the device.
        isStart = true;
    }

}
