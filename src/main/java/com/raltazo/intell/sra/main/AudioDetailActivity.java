/*
 * Shows one audio track's cover, title, album, volume and liked state, and drives playback through
 * a Player: play/pause, volume, like/unlike, and previous/next over an id list passed in as JSON.
 * initData picks the starting id by queue position or by id, creates the Player and registers this
 * activity as its listener. The Player then answers through the IPlayerListener callbacks, which
 * update the views through runOnUiThread helpers. A periodic status check feeds
 * onPlayerStatuChange, which syncs the title and button when flagged and moves to the next id when
 * the device reports "stop". Button handlers and callbacks share index, mAudioAliId, mAliIds,
 * isPlay and the sync flags.
 */
package com.raltazo.intell.sra.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.business.top.bean.AudioDetailBean;
import com.raltazo.intell.auriclibrary.business.top.bean.PlayerStatuBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.player.Player;
import com.raltazo.intell.sra.view.GlideRoundTransform;
import com.raltazo.intell.sra.view.PlayerViewManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_audio_detail)
public class AudioDetailActivity extends BaseActivity implements Player.IPlayerListener {
    private static final String TAG = "AudioDetailActivity";
    @ViewInject(R.id.iv_album)
    private ImageView iv_album;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.btn_back)
    private Button btn_back;
    @ViewInject(R.id.btn_collect)
    private Button btn_collect;
    @ViewInject(R.id.btn_play_or_pause)
    private Button btn_play_or_pause;
    @ViewInject(R.id.volume_seek)
    private SeekBar volume_seek;
    @ViewInject(R.id.btn_pre)
    private Button btn_pre;
    @ViewInject(R.id.btn_next)
    private Button btn_next;

    private GestureDetector mGestureDetector;
    private Player mPlayer;
    private AudioDetailBean mAudioDetailBean;
    /**
     * Position of mAudioAliId within mAliIds; -1 means no queue position, so previous reports
     * nothing earlier and next starts at 0.
     */
    private int index = -1;
    private String mAudioAliId = "";
    private List<String> mAliIds = new ArrayList<>();
    /**
     * Last status string the device reported, or "stop" after a reset; the status handler compares
     * it with "stop" to decide whether to advance.
     */
    private String btnPlayStatu = "stop";

    /**
     * Opens the screen at a queue position: index selects an entry of the JSON id list. It is
     * started for result with request code 0 and slides in from the bottom.
     */
    public static void start(FragmentActivity activity, int index, String ali_ids) {
        Intent intent = new Intent(activity, AudioDetailActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("aliIdsJson", ali_ids);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.activity_bottom_in, 0);
    }

    /**
     * Opens the screen for one id; initData finds that id's position in the JSON list, or builds a
     * one-item list when no JSON is given.
     */
    public static void start(Activity activity, String ali_id, String aliIdsJson) {
        Intent intent = new Intent(activity, AudioDetailActivity.class);
        intent.putExtra("aliId", ali_id);
        intent.putExtra("aliIdsJson", aliIdsJson);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.activity_bottom_in, 0);
    }

    @Override
    public void initViews() {
    }

    /**
     * true maps to playOrPause(Player.STATU_RESUME_PLAY) and false to
     * playOrPause(Player.STATU_PAUSE).
     */
    private boolean isPlay = true;

    /**
     * Every handler except back calls into mPlayer, so mPlayer must exist before the user can
     * press these buttons.
     */
    @Override
    public void bindEvents() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioDetailActivity.this.finish();
            }
        });
        btn_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.addOrDelLikes(mAudioAliId);
            }
        });
        btn_play_or_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
            }
        });

        volume_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The volume is sent only when the thumb is released, so one drag makes one request
            // instead of one per progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayer.setVolume(seekBar.getProgress());
            }
        });

        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPreMusic();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextMusic();
            }
        });
    }

    /**
     * When true, the next status report sets the play/pause icon and isPlay from the device's
     * status, then clears itself.
     */
    private boolean shouldSyncPlayStatu = false;
    /**
     * When true, every status report rewrites the title and album from the device's own report; it
     * is set while no track detail is available.
     */
    private boolean shouldSyncMuicInfo = false;

    /**
     * Steps one entry back with no wrap-around, e.g. index 2 of 5 becomes 1, then fetches that
     * track's detail and plays it; at index 0 or -1, or with an empty list, it only shows a toast.
     */
    private void playPreMusic() {
        if (mAliIds != null && mAliIds.size() > 0) {
            int preIndex = index - 1;
            if (preIndex >= 0) {
                index = preIndex;
                mAudioAliId = mAliIds.get(index);
                mPlayer.getAudioDetailBean(mAudioAliId);
                // Polling stops before the new track is requested; onPlayMusic restarts it once
                // the play answer arrives.
                resetPlayerExtend();
                mPlayer.playMusic(mAudioAliId);
            } else {
                Toast.makeText(this, "没有上一首了", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "没有上一首了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps one entry forward and stops at the end: with 3 ids and index 2, nextIndex 3 is not
     * below the size, so only a toast appears.
     */
    private void playNextMusic() {
        if (mAliIds != null && mAliIds.size() > 0) {
            int nextIndex = index + 1;
            if (mAliIds.size() > nextIndex) {
                index = nextIndex;
                mAudioAliId = mAliIds.get(index);
                mPlayer.getAudioDetailBean(mAudioAliId);
                resetPlayerExtend();
                mPlayer.playMusic(mAudioAliId);
            } else {
                Toast.makeText(this, "没有下一首了", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "没有下一首了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepares for playing another track: polling stops and the pause icon (the playing look) is
     * shown without sending any pause command.
     */
    private void resetPlayerExtend() {
        mPlayer.stopPlayerCheck();
        initBtnStatu(true);
        btnPlayStatu = "stop";
    }

    /**
     * Unlike resetPlayerExtend, sends an actual pause to the device and shows the play icon; the
     * auto-advance path uses it before starting the next id.
     */
    private void resetPlayer() {
        mPlayer.stopPlayerCheck();
        mPlayer.playOrPause(Player.STATU_PAUSE);
        initBtnStatu(false);
        btnPlayStatu = "stop";
    }

    /**
     * There are three entry paths: position plus list, id with or without a list, and neither.
     * Only the first starts playback itself; the others read the device's status at once and sync
     * the button from it.
     */
    @Override
    public void initData() {
        index = getIntent().getIntExtra("index", -1);
        String aliIds = getIntent().getStringExtra("aliIdsJson");
        alidsJson = aliIds;
        // The position path needs both a real index and non-empty JSON; anything else falls
        // through to the id path.
        if (index != -1 && TextUtil.isNotEmpty(aliIds)) {
            mAliIds = new Gson().fromJson(aliIds, new TypeToken<List<String>>() {
            }.getType());
            // Out-of-range or empty list: nothing plays; the Player is there for the buttons and
            // pre/next start from no queue position.
            if (mAliIds == null || mAliIds.size() <= 0 || index < 0 || index >= mAliIds.size()) {
                shouldSyncMuicInfo = true;
                index = -1;
                mPlayer = new Player();
                mPlayer.registerListener(this);
            } else {
                //进来后默认是播放
                mAudioAliId = mAliIds.get(index);
                mPlayer = new Player();
                mPlayer.registerListener(this);
                mPlayer.getAudioDetailBean(mAudioAliId);
                mPlayer.getVolume();
                // Shows the playing look up front to match isPlay = true before playMusic is
                // answered.
                stopPlay();
                isPlay = true;
                shouldSyncMuicInfo = false;
                mPlayer.playMusic(mAudioAliId);
                //同步喜爱的歌曲
                mPlayer.updateLikes();
            }
        } else {
            mAudioAliId = getIntent().getStringExtra("aliId");
            if (TextUtil.isNotEmpty(mAudioAliId)) {
                if (TextUtil.isNotEmpty(aliIds)) {
                    mAliIds = new Gson().fromJson(aliIds, new TypeToken<List<String>>() {
                    }.getType());
                    // indexOf gives -1 when the id is not in the list, in which case previous
                    // reports nothing earlier and next starts from the first entry.
                    index = mAliIds.indexOf(mAudioAliId);
                } else {
                    index = 0;
                    mAliIds = new ArrayList<>();
                    mAliIds.add(mAudioAliId);
                }

                shouldSyncPlayStatu = true;
                shouldSyncMuicInfo = false;
                mPlayer = new Player();
                mPlayer.registerListener(this);
                mPlayer.getAudioDetailBean(mAudioAliId);
                mPlayer.getVolume();
                // No playback is started here; polling begins immediately (delay 0), and
                // shouldSyncPlayStatu makes the first report set the button.
                mPlayer.startPlayerCheck(0, Player.PERIOD_CHECK);
                //同步喜爱的歌曲
                mPlayer.updateLikes();
            } else {
                // With no id, if the detail lookup fails, onGetAudioDetail turns on
                // shouldSyncMuicInfo so the title comes from the device's status reports instead.
                shouldSyncPlayStatu = true;
                shouldSyncMuicInfo = false;
                mPlayer = new Player();
                mPlayer.registerListener(this);
                mPlayer.getAudioDetailBean(mAudioAliId);
                mPlayer.getVolume();
                mPlayer.startPlayerCheck(0, Player.PERIOD_CHECK);
                //同步喜爱的歌曲
                mPlayer.updateLikes();
            }
        }

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings slower than 100 px/s vertically are consumed with no action.
                if (Math.abs(velocityY) < 100) {
                    return true;
                }
                // Only a downward drag of more than 200 px closes the screen, e.g. from y=300 to
                // y=600 gives 300; a comparable upward drag is consumed and ignored, and anything
                // shorter goes to the default handling.
                if (e2.getRawY() - e1.getRawY() > 200) {//从上往下滑
                    finish();
                    return true;
                } else {
                    if (e1.getRawY() - e2.getRawY() > 200) {//从下往上滑

                        return true;
                    } else {
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerViewManager.dismissOnly(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector first; the return value is still the default one, so
        // fling detection never changes it.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Shows the pause icon, the same result as initBtnStatu(true), but it sets it directly instead
     * of through runOnUiThread.
     */
    private void stopPlay() {
        btn_play_or_pause.setBackgroundResource(R.drawable.play_icon_pause);
    }

    /**
     * Flips isPlay and changes the icon before the Player answers; onResumePlay and onPause ignore
     * the answer, so the icon follows the tap, not the device.
     */
    private void onPlay() {
        isPlay = !isPlay;
        initBtnStatu(isPlay);
        mPlayer.playOrPause(isPlay == true ? Player.STATU_RESUME_PLAY : Player.STATU_PAUSE);
    }

    /**
     * An empty cover falls back to the one in mAudioDetailBean, then to a placeholder drawable.
     * Like the other init helpers, the work is posted with runOnUiThread so it runs on the main
     * thread whichever thread calls it.
     */
    private void initInfo(final String albumCover, final String name, final String type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String curAlbumCover = albumCover;
                if (TextUtil.isEmpty(curAlbumCover)) {
                    if (mAudioDetailBean != null) {
                        curAlbumCover = mAudioDetailBean.getAlbum().getCover();
                    }
                }
                tv_name.setText(name);
                tv_type.setText(type);
                if (TextUtil.isEmpty(curAlbumCover)) {
                    iv_album.setImageResource(R.drawable.icon_play_collection);
                } else {
                    // The image is cached on disk in all variants and drawn with the
                    // rounded-corner transform.
                    Glide.with(AudioDetailActivity.this)
                            .load(curAlbumCover)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(AudioDetailActivity.this))
                            .into(iv_album);
                }
            }
        });
    }

    private void initBtnStatu(final boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    btn_play_or_pause.setBackgroundResource(R.drawable.play_icon_pause);
                } else {
                    btn_play_or_pause.setBackgroundResource(R.drawable.play_icon_play);
                }
            }
        });
    }

    /**
     * Sets the slider directly; since onProgressChanged does nothing and the volume is sent only
     * on stop-tracking, this never sends a volume request back.
     */
    private void initVolume(final int volume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                volume_seek.setProgress(volume);
            }
        });
    }

    private void initLikes(final boolean isLike) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLike) {
                    btn_collect.setBackgroundResource(R.drawable.home_icon_collection_add);
                } else {
                    btn_collect.setBackgroundResource(R.drawable.home_icon_collection_default);
                }
            }
        });
    }

    /**
     * Runs on every successful status report. It advances only when the device is stopped on an id
     * from the list; the end wraps to the start, e.g. ids [a,b,c] at index 2 give index 3,
     * getAliId returns null, and index 0 plays a. If the device's id is not in the list, the
     * button shows play and the bottom player bar stops checking and is removed.
     */
    private void audoPlayNext(boolean isStop, String curPlayAliId) {
        boolean isInAlids = isInAliIds(curPlayAliId);
        LogUtil.e(TAG, "====audoPlayNext====isStop=" + isStop + ",curPlayAliId isInAlids=" + isInAlids);
        if (isStop && isInAlids) {
            LogUtil.e(TAG, "====audoPlayNext====isStop=" + isStop + ",curPlayAliId is no in=" + (!isInAliIds(curPlayAliId)));

            //播放完自动跳转下一首
            index += 1;

            mAudioAliId = getAliId();
            if (mAudioAliId == null) {
                index = 0;
                mAudioAliId = getAliId();
            }

            //停掉定时检测
            resetPlayer();
            // The next report then sets the button from the device's real state instead of the
            // play icon resetPlayer just showed.
            shouldSyncPlayStatu = true;
            mPlayer.getAudioDetailBean(mAudioAliId);
            mPlayer.playMusic(mAudioAliId);
        } else {
            if (!isInAlids) {
                initBtnStatu(false);
                btnPlayStatu = "stop";
                if (PlayerViewManager.getBottomPlayerStatuBarView() != null) {
                    PlayerViewManager.getBottomPlayerStatuBarView().stopCheckPlayer();
                }
                PlayerViewManager.removePlayerView();
            }
            LogUtil.e(TAG, "====no audoPlayNext====");
        }
    }

    /**
     * Returns null for an empty list or an index outside it, which audoPlayNext uses to detect
     * running off the end.
     */
    private String getAliId() {
        String aliId = null;
        if (mAliIds != null && mAliIds.size() > 0) {
            if (index >= 0 && index < mAliIds.size()) {
                aliId = mAliIds.get(index);
            }
        }
        return aliId;
    }

    /**
     * A linear scan with equals; it gives false for a null or empty list.
     */
    private boolean isInAliIds(String curPlayAliId) {
        boolean result = false;
        if (mAliIds != null && mAliIds.size() > 0) {
            for (String aliId : mAliIds) {
                if (aliId.equals(curPlayAliId)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Refreshes the bottom bar's liked state so changes made here show there, then closes with the
     * slide-out-to-top animation.
     */
    @Override
    public void finish() {
        if (PlayerViewManager.getBottomPlayerStatuBarView() != null) {
            PlayerViewManager.getBottomPlayerStatuBarView().updateLikes();
        }
        super.finish();
        overridePendingTransition(0, R.anim.activity_top_out);
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    /**
     * The icon changes only on success; a failure shows a toast and the icon stays as it was.
     */
    @Override
    public void onAddLikes(String aliId, boolean isSuccess) {
        if (isSuccess) {
            initLikes(true);
        } else {
            Toast.makeText(AudioDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDelLikes(String aliId, boolean isSuccess) {
        if (isSuccess) {
            initLikes(false);
        } else {
            Toast.makeText(AudioDetailActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResumePlay(boolean isSuccess) {

    }

    @Override
    public void onPause(boolean isSuccess) {

    }

    /**
     * Polling restarts after DELAY_CHECK whether or not isSuccess is true. The floating bar gets
     * the detail bean's cover, title and album when the detail has arrived, and placeholder texts
     * otherwise, along with alidsJson.
     */
    @Override
    public void onPlayMusic(String aliId, boolean isSuccess) {
        mPlayer.stopPlayerCheck();
        mPlayer.startPlayerCheck(Player.DELAY_CHECK, Player.PERIOD_CHECK);
        //播放或者是暂停服务显示
        PlayerViewManager.showPlayerView();
        if (PlayerViewManager.getBottomPlayerStatuBarView() != null && mAudioDetailBean != null) {
            PlayerViewManager.getBottomPlayerStatuBarView().initBottomPlayer(mAudioDetailBean.getAlbum().getCover(), mAudioAliId, mAudioDetailBean.getTitle(), mAudioDetailBean.getAlbum().getName(), alidsJson);
        } else if (PlayerViewManager.getBottomPlayerStatuBarView() != null) {
            PlayerViewManager.getBottomPlayerStatuBarView().initBottomPlayer(null, mAudioAliId, "获取中...", "获取中...", alidsJson);
        }
    }

    /**
     * The parameter shadows the field, hence the this. assignment. On failure the title comes from
     * the status reports, and the liked icon is still set from mAudioAliId.
     */
    @Override
    public void onGetAudioDetail(AudioDetailBean mAudioDetailBean, boolean isSuccess) {
        if (isSuccess && mAudioDetailBean != null) {
            shouldSyncMuicInfo = false;
            this.mAudioDetailBean = mAudioDetailBean;
            initInfo(mAudioDetailBean.getAlbum().getCover(), mAudioDetailBean.getTitle(), mAudioDetailBean.getAlbum().getName());
            initLikes(mPlayer.isCollected(mAudioDetailBean.getAli_id()));
        } else {
            shouldSyncMuicInfo = true;
            initLikes(mPlayer.isCollected(mAudioAliId));
        }
    }

    /**
     * When the read fails, the slider shows 20.
     */
    @Override
    public void onGetVolume(int volume, boolean isSuccess) {
        if (isSuccess) {
            initVolume(volume);
        } else {
            initVolume(20);
        }
    }

    /**
     * The id list JSON as it came in the intent, kept unparsed so onPlayMusic can hand it to the
     * bottom bar.
     */
    private String alidsJson;

    /**
     * A failed report or one with no player info stops polling, so nothing updates until another
     * playMusic answer restarts it.
     */
    @Override
    public void onPlayerStatuChange(PlayerStatuBean mPlayerStatuBean, boolean isSuccess) {
        if (isSuccess) {
            TopDeviceStatusBean.Player mCurPlayer = mPlayerStatuBean.getPlayer();
            if (mCurPlayer != null) {
                //刷新歌名
                if (shouldSyncMuicInfo) {
                    initInfo(null, mCurPlayer.getAudioName(), mCurPlayer.getAudioAlbum());
                }
                if (shouldSyncPlayStatu) {
                    if (TextUtil.equals(mCurPlayer.getStatus(), "play")) {
                        initBtnStatu(true);
                        isPlay = true;
                    } else {
                        initBtnStatu(false);
                        isPlay = false;
                    }
                    shouldSyncPlayStatu = false;
                }
                // Stored before audoPlayNext so the "stop" check sees this report's status.
                btnPlayStatu = mCurPlayer.getStatus();
                audoPlayNext(TextUtil.equals(btnPlayStatu, "stop"), mCurPlayer.getAudioId());
            } else {
                mPlayer.stopPlayerCheck();
            }
        } else {
            mPlayer.stopPlayerCheck();
        }
    }

    /**
     * Only failure is surfaced, as a toast; the slider keeps where the user left it.
     */
    @Override
    public void onSetVolume(int volume, boolean isSuccess) {
        if (!isSuccess) {
            Toast.makeText(this, "音量设置失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nothing in onResume restarts polling, so after returning only a new play answer resumes
     * status updates.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.stopPlayerCheck();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // A play answer arriving after onPause would start polling again; the gone screen
            // hears no more.
            mPlayer.stopPlayerCheck();
            mPlayer.registerListener(null);
        }
    }

    /**
     * isSuccess is ignored; the icon is recomputed from the Player's liked set for the current id
     * either way.
     */
    @Override
    public void onUpdatedLikes(boolean isSuccess) {
        initLikes(mPlayer.isCollected(mAudioAliId));
    }
}
