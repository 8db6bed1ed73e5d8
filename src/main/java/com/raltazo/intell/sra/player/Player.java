/*
 * Controls a remote player through TopService. Each request method sends one asynchronous call and
 * reports the outcome to the single registered IPlayerListener, passing false as the success flag
 * whenever the request throws. A cached likes list, refreshed by updateLikes, decides whether
 * addOrDelLikes removes or adds an item, and a successful add or remove refreshes that cache
 * again. A Timer polls player status at a given delay and period. When the device is offline or
 * the poll fails, the listener is notified and the player view is removed through
 * PlayerViewManager; a failed poll also stops the timer. Each startPlayerCheck call needs a
 * matching stopPlayerCheck to cancel the timer's thread.
 */
package com.raltazo.intell.sra.player;

import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.AudioDetailBean;
import com.raltazo.intell.auriclibrary.business.top.bean.PlayerStatuBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceControlBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopLikesBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopResult;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.view.PlayerViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Player {

    /**
     * Values for playOrPause: 1 requests a pause and 0 a resume. Any value other than 0 is
     * reported back through onPause.
     */
    public static final int STATU_PAUSE = 1;
    public static final int STATU_RESUME_PLAY = 0;

    public static final String STR_STATU_PLAY = "play";
    public static final String STR_STATU_PAUSE = "pause";
    public static final String STR_STATU_STOP = "stop";


    /**
     * Millisecond values callers can pass to startPlayerCheck: with 5000 for each, the first poll
     * runs 5 s after start and then every 5 s.
     */
    public static final int DELAY_CHECK = 5*1000;
    public static final int PERIOD_CHECK = 5*1000;

    /**
     * Only one listener is held, so a later registerListener call replaces the earlier one; every
     * callback checks it for null before use.
     */
    private IPlayerListener mIPlayerListener;

    /**
     * Every callback carries a success flag. When a request fails, numeric values are reported as
     * 0 and beans as null where no result exists.
     */
    public interface IPlayerListener {
        void onPlayerStatuChange(PlayerStatuBean playerStatu, boolean isSuccess);
        void onPlayMusic(String aliId, boolean isSuccess);
        void onResumePlay(boolean isSuccess);
        void onPause(boolean isSuccess);
        void onAddLikes(String aliId, boolean isSuccess);
        void onDelLikes(String aliId, boolean isSuccess);
        void onSetVolume(int volume, boolean isSuccess);
        void onGetVolume(int volume, boolean isSuccess);
        void onUpdatedLikes(boolean isSuccess);
        void onGetAudioDetail(AudioDetailBean audioDetailBean, boolean isSuccess);
    }

    /**
     * Null until the first updateLikes reply, and an empty list if that request fails; in both
     * cases isCollected returns false for every id.
     */
    private List<TopLikesBean> mLikes;

    /**
     * Both this field and the task are null when no poll is running. startPlayerTimer only
     * schedules when both are null, so repeated starts never create a second timer.
     */
    private Timer timer = null;
    private PlayerStatusCheckTask mPlayerStatusCheckTask;


    public void registerListener(IPlayerListener mIPlayerListener){
        this.mIPlayerListener = mIPlayerListener;
    }

    /**
     * Scans the cached likes linearly, comparing each bean's id with aliId. For example, with
     * likes [a, b], isCollected("b") returns true on the second comparison. A null id or an unset
     * or empty cache returns false without any network request.
     */
    public boolean isCollected(String aliId){
        boolean isCollected = false;

        if (mLikes == null || mLikes.size() <=0 || aliId == null){
            return false;
        }

        for (TopLikesBean like:mLikes){
            if (like.getId().equals(aliId)){
                isCollected = true;
                break;
            }
        }

        return isCollected;
    }

    /**
     * Each reply replaces the whole cache. Until it arrives, isCollected keeps reading the
     * previous list.
     */
    public void updateLikes(){
        RaltazoSDK.getService(TopService.class).getLikes(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object beanData) {
                mLikes = (List<TopLikesBean>) beanData;
                if (mIPlayerListener != null){
                    mIPlayerListener.onUpdatedLikes(true);
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                mLikes = new ArrayList<>();
                if (mIPlayerListener != null){
                    mIPlayerListener.onUpdatedLikes(false);
                }
            }
        });
    }

    public void addOrDelLikes(final String aliId){
        // The choice between add and delete uses the cache as it stands now. If updateLikes has
        // not replied yet, the item counts as not collected and an add is sent.
        if (isCollected(aliId)){
            RaltazoSDK.getService(TopService.class).delLikes(aliId, new RaltazoRequestCallback() {

                @Override
                public void onSuccess(Object beanData) {
                    TopResult<Boolean> result = (TopResult<Boolean>) beanData;
                    // The toast and likes refresh happen only when the server model is true, but
                    // the listener receives that same boolean either way.
                    if (result.getModel()) {
                        Toast.makeText(RaltazoSRAApplication.getApplication(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                        updateLikes();
                    }

                    if (mIPlayerListener != null) {
                        mIPlayerListener.onDelLikes(aliId, result.getModel());
                    }
                }

                @Override
                public void onException(RaltazoHttpException raltazoHttpException) {
                    if (mIPlayerListener != null) {
                        mIPlayerListener.onDelLikes(aliId, false);
                    }
                }
            });
        }else{
            RaltazoSDK.getService(TopService.class).addLikes(aliId, new RaltazoRequestCallback() {

                @Override
                public void onSuccess(Object beanData) {
                    TopResult<Boolean> result = (TopResult<Boolean>) beanData;

                    // As with delete, a false model skips the refresh and toast but is still
                    // reported to the listener.
                    if (result.getModel()) {
                        updateLikes();
                        Toast.makeText(RaltazoSRAApplication.getApplication(), "收藏成功", Toast.LENGTH_SHORT).show();
                    }

                    if (mIPlayerListener != null) {
                        mIPlayerListener.onAddLikes(aliId, result.getModel());
                    }
                }

                @Override
                public void onException(RaltazoHttpException raltazoHttpException) {
                    if (mIPlayerListener != null) {
                        mIPlayerListener.onAddLikes(aliId, false);
                    }
                }
            });
        }
    }

    public void playOrPause(final int pause){
        RaltazoSDK.getService(TopService.class).playOrPause(pause, new RaltazoRequestCallback() {

            @Override
            public void onSuccess(Object beanData) {
                TopDeviceControlBean result = (TopDeviceControlBean) beanData;
                // The nested model of the control bean is the success flag passed to onResult.
                onResult(pause, result.getResult().getModel());
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                onResult(pause, false);
            }


            // Routes by the pause value captured at call time: 0 goes to onResumePlay, and any
            // other value goes to onPause.
            private void onResult(int pause, boolean result){
                if (mIPlayerListener != null){
                    if (pause == STATU_RESUME_PLAY) {
                        mIPlayerListener.onResumePlay(result);
                    }else {
                        mIPlayerListener.onPause(result);
                    }
                }
            }
        });
    }

    public void playMusic(final String aliId){
        RaltazoSDK.getService(TopService.class).playMusic(aliId, new RaltazoRequestCallback() {

            @Override
            public void onSuccess(Object beanData) {
                TopDeviceControlBean mTopDeviceControlBean = (TopDeviceControlBean)beanData;
                if (mIPlayerListener != null) {
                    mIPlayerListener.onPlayMusic(aliId, mTopDeviceControlBean.getResult().getModel());
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                if (mIPlayerListener != null) {
                    mIPlayerListener.onPlayMusic(aliId, false);
                }
            }
        });
    }

    public void setVolume(final int volume){
        RaltazoSDK.getService(TopService.class).setVolume(volume, new RaltazoRequestCallback() {

            @Override
            public void onSuccess(Object beanData) {
                TopResult<Boolean> result = (TopResult<Boolean>)beanData;
                if (mIPlayerListener != null) {
                    mIPlayerListener.onSetVolume(volume, result.getModel());
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                if (mIPlayerListener != null) {
                    mIPlayerListener.onSetVolume(volume, false);
                }
            }
        });
    }

    public void getAudioDetailBean(final String aliId){
        RaltazoSDK.getService(TopService.class).getAudioDetail(aliId, new RaltazoRequestCallback() {

            @Override
            public void onSuccess(Object beanData) {
                if (mIPlayerListener != null) {
                    mIPlayerListener.onGetAudioDetail((AudioDetailBean) beanData , true);
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                if (mIPlayerListener != null) {
                    mIPlayerListener.onGetAudioDetail(null , false);
                }
            }
        });
    }

    public void getVolume(){

        RaltazoSDK.getService(TopService.class).getTopDeviceStatu(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object beanData) {
                TopDeviceStatusBean mTopDeviceStatusBean = (TopDeviceStatusBean)beanData;
                // Each level of the status bean is null-checked. A missing level reports volume 0
                // with false, the same result as a failed request.
                if (mTopDeviceStatusBean != null && mTopDeviceStatusBean.getStatus() != null && mTopDeviceStatusBean.getStatus().getSpeaker() != null){
                    if (mIPlayerListener != null) {
                        mIPlayerListener.onGetVolume(mTopDeviceStatusBean.getStatus().getSpeaker().getVolume(), true);
                    }
                }else if (mIPlayerListener != null) {
                    mIPlayerListener.onGetVolume(0, false);
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                if (mIPlayerListener != null) {
                    mIPlayerListener.onGetVolume(0, false);
                }
            }
        });

    }

    /**
     * Delay and period are in milliseconds, as Timer.schedule uses them. A call made while a check
     * is already running is ignored, so changing the timing needs stopPlayerCheck first.
     */
    public void startPlayerCheck(long delayCheck, long periodCheck){
        startPlayerTimer(delayCheck, periodCheck);
    }

    public void stopPlayerCheck(){
        stopPlayerTimer();
    }


    /**
     * Timer runs this task on its own background thread, so each status request is issued from
     * that thread.
     */
    private class PlayerStatusCheckTask extends TimerTask{

        @Override
        public void run() {
            checkPlayerStatu();
        }
    }

    /**
     * Cancels the task and the timer and sets both to null, restoring the state startPlayerTimer
     * requires. Calling it again with nothing running does nothing.
     */
    private void stopPlayerTimer(){
        if (mPlayerStatusCheckTask != null){
            mPlayerStatusCheckTask.cancel();
            mPlayerStatusCheckTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void startPlayerTimer(long delay, long period){
        if (timer == null && mPlayerStatusCheckTask == null){
            timer = new Timer();
            mPlayerStatusCheckTask = new PlayerStatusCheckTask();

            // Uses fixed-delay scheduling: with delay 5000 and period 5000, polls run at about 5
            // s, 10 s and 15 s after start.
            timer.schedule(mPlayerStatusCheckTask, delay, period);
        }
    }


    private void checkPlayerStatu(){
        RaltazoSDK.getService(TopService.class).getPlayerStatus(new RaltazoRequestCallback() {

            @Override
            public void onSuccess(Object beanData) {
                PlayerStatuBean mPlayerStatuBean = (PlayerStatuBean) beanData;
                // A null or offline status counts as a failure: the player view is removed and the
                // possibly null bean is passed with false, but the timer keeps running in this
                // case.
                if (mPlayerStatuBean != null && mPlayerStatuBean.isOnline()) {
                    if (mIPlayerListener != null) {
                        mIPlayerListener.onPlayerStatuChange(mPlayerStatuBean, true);
                    }
                } else {
                    PlayerViewManager.removePlayerView();
                    if (mIPlayerListener != null) {
                        mIPlayerListener.onPlayerStatuChange(mPlayerStatuBean, false);
                    }
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                if (mIPlayerListener != null) {
                    mIPlayerListener.onPlayerStatuChange(null, false);
                }

                // A failed status request ends the periodic check
                stopPlayerTimer();

                // The view is removed after the timer has stopped and after the listener has
                // already been told about the failure.
                PlayerViewManager.removePlayerView();
            }
        });
    }



}
