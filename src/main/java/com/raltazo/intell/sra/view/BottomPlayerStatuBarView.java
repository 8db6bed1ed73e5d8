/*
 * Renders a bottom player bar and keeps it in step with the player's reported state. The view owns
 * a Player, registers itself as its listener and reacts to its callbacks. Play, pause and collect
 * taps go out through the Player. Replies, above all the periodic status polls delivered to
 * onPlayerStatuChange, update the icons and the current track id. btnPlayStatu holds the last
 * status taken from the device and decides what the next tap does. isPlayStatu records a tap still
 * waiting to be confirmed. Callers supply the first track with initBottomPlayer, which also starts
 * polling.
 */
package com.raltazo.intell.sra.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.business.top.bean.AudioDetailBean;
import com.raltazo.intell.auriclibrary.business.top.bean.PlayerStatuBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.player.Player;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BottomPlayerStatuBarView extends LinearLayout implements Player.IPlayerListener {
    private ImageView iv;
    private TextView tv_name, tv_type;
    private Player mPlayer = null;
    /**
     * Id of the track that play and collect act on; replaced by the device's current track on
     * every successful status poll.
     */
    private String mAliId = "";
    private String mAlbumUrl = "";
    private String mAlidsJson = "";//喜欢的曲目
    /**
     * Starts as "stop", so the first tap plays mAliId from the start; afterwards it holds a status
     * string taken from the device or set in onPlayerStatuChange.
     */
    private String btnPlayStatu = "stop";
    private SpinView play_sv,collect_sv;
    private Button iv_play_statu,btn_collect;
    //是否初始化
    private boolean isInit = false;
    //播放宽高
    private int barWidth = 0,barHeight = 0;
    //是否播放与暂停状态
    private int isPlayStatu = 0;


    public BottomPlayerStatuBarView(Context context) {
        super(context);
        init(context);
    }

    public BottomPlayerStatuBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomPlayerStatuBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BottomPlayerStatuBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.view_player_bar, this);
        iv = (ImageView) mView.findViewById(R.id.iv);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_type = (TextView) mView.findViewById(R.id.tv_type);
        iv_play_statu = (Button) mView.findViewById(R.id.iv_play_statu);
        btn_collect = (Button) mView.findViewById(R.id.btn_collect);
        play_sv = (SpinView)mView.findViewById(R.id.play_sv);
        collect_sv = (SpinView)mView.findViewById(R.id.collect_sv);
        iv_play_statu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
            }
        });
        btn_collect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on whatever mAliId holds at tap time, which a status poll may already have
                // replaced.
                mPlayer.addOrDelLikes(mAliId);
            }
        });

        mPlayer = new Player();
        mPlayer.registerListener(this);
        // The listener is registered first, so this view can receive any callback that updateLikes
        // triggers.
        mPlayer.updateLikes();

        View rootView = mView.findViewById(R.id.ll_root);
        ViewGroup.LayoutParams params_play_bar = rootView.getLayoutParams();
        // These are layout-parameter values, so they can be the MATCH_PARENT or WRAP_CONTENT
        // constants rather than measured pixels; getW and getH return them unchanged.
        barWidth = params_play_bar.width;
        barHeight = params_play_bar.height;
    }

    public int getW() {
        return barWidth;
    }

    public int getH() {
        return barHeight;
    }

    /**
     * 播放控制状态
     */
    private void onPlay() {
        // The three checks are separate ifs, but none changes btnPlayStatu, so at most one runs
        // per tap. "stop" starts the track fresh. "pause" calls playOrPause(STATU_RESUME_PLAY),
        // and "play" calls playOrPause(STATU_PAUSE).
        if (TextUtil.equals("stop",btnPlayStatu)) {
            isPlayStatu = 1;
            mPlayer.playMusic(mAliId);
            setPalyOrPause(true);
        }
        if (TextUtil.equals("pause",btnPlayStatu)) {
            isPlayStatu = 1;
            setPalyOrPause(true);
            mPlayer.playOrPause(Player.STATU_RESUME_PLAY);
        }
        if (TextUtil.equals("play",btnPlayStatu)) {
            isPlayStatu = 2;
            setPalyOrPause(false);
            mPlayer.playOrPause(Player.STATU_PAUSE);
        }
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * 初始化播放
     */
    public void initBottomPlayer(String url, String mAliId, String name, String type, String mAlidsJson) {
        // Only a non-empty url and id replace the stored ones, so passing empty keeps the previous
        // track; an empty likes JSON, by contrast, clears mAlidsJson.
        isInit = true;
        if (TextUtil.isNotEmpty(url))
            mAlbumUrl = url;

        if (TextUtil.isNotEmpty(mAliId))
            this.mAliId = mAliId;

        if (TextUtil.isNotEmpty(mAlidsJson))
            this.mAlidsJson = mAlidsJson;
        else
            this.mAlidsJson = "";

        // Any running check is stopped first, then a new one starts with a 500 ms delay and
        // Player.PERIOD_CHECK as its period.
        stopCheckPlayer();
        startCheckPlayer(500l);
        // mAlbumUrl is passed rather than url, so an empty url falls back to the previously stored
        // album image.
        initInfo(mAlbumUrl, name, type);
    }

    /**
     * 更新喜欢列表
     */
    public void updateLikes() {
        mPlayer.updateLikes();
    }

    public void startCheckPlayer(long delay) {
        if (mPlayer != null)
            mPlayer.startPlayerCheck(delay, Player.PERIOD_CHECK);
    }

    public void stopCheckPlayer() {
        if (mPlayer != null)
            mPlayer.stopPlayerCheck();
    }

    /**
     * 播放或者暂停状态
     *
     * @param isPlaying
     */
    public void setPalyOrPause(boolean isPlaying) {
        if (isPlaying) {
            iv_play_statu.setBackgroundResource(R.drawable.home_icon_pause);
        } else {
            iv_play_statu.setBackgroundResource(R.drawable.home_icon_play);
        }
    }

    /**
     * 是否收藏了
     *
     * @param isCollected :true 收藏，false:未收藏
     */
    public void setIsCollected(boolean isCollected) {
        if (isCollected)
            btn_collect.setBackgroundResource(R.drawable.home_icon_collection_add);
        else
            btn_collect.setBackgroundResource(R.drawable.home_icon_collection_default);
    }

    /**
     * 设置图片
     *
     * @param url
     * @param albumName
     * @param type
     */
    public void initInfo(String url, String albumName, String type) {
        // onPlayerStatuChange passes null here, so the stored album image stays while name and
        // type follow the device.
        if (TextUtil.isEmpty(url)) {
            url = mAlbumUrl;
        }
        Glide.with(getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);
        tv_name.setText(albumName);
        tv_type.setText(type);
    }

    /**
     * 播放or暂停加载
     */
    public void setPlayStatuLoading(boolean isLoading) {
        if (isLoading)
            play_sv.setVisibility(View.VISIBLE);
        else
            play_sv.setVisibility(View.GONE);
    }


    /**
     * 喜欢or取消喜欢加载
     */
    public void setCollectStatuLoading(boolean isLoading) {
        if (isLoading)
            collect_sv.setVisibility(View.VISIBLE);
        else
            collect_sv.setVisibility(View.GONE);
    }


    @Override
    public void onAddLikes(String aliId, boolean isSuccess) {
        // On failure the collect icon is left unchanged and only a toast is shown; onDelLikes
        // works the same way.
        if (isSuccess) {
            setIsCollected(true);
        } else {
            //error
            Toast.makeText(getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDelLikes(String aliId, boolean isSuccess) {
        if (isSuccess) {
            setIsCollected(false);
        } else {
            Toast.makeText(getContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSetVolume(int volume, boolean isSuccess) {

    }

    @Override
    public void onGetVolume(int volume, boolean isSuccess) {

    }

    @Override
    public void onResumePlay(boolean isSuccess) {
        // isPlayStatu is not touched here; the next status poll confirms the state and clears it.
        if (isSuccess) {
            setPalyOrPause(true);
        } else {
            Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause(boolean isSuccess) {
        if (isSuccess) {
            setPalyOrPause(false);
        } else {
            Toast.makeText(getContext(), "暂停失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPlayMusic(String aliId, boolean isSuccess) {
        // Polling is reset. After a successful play the first check waits 5000 ms; after a failure
        // polling stays stopped and the bar shows the stopped state again.
        mPlayer.stopPlayerCheck();
        if (isSuccess) {
            mPlayer.startPlayerCheck(Player.DELAY_CHECK, Player.PERIOD_CHECK);
        } else {
            isPlayStatu = 0;
            setPalyOrPause(false);
            Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetAudioDetail(AudioDetailBean mAudioDetailBean, boolean isSuccess) {

    }

    @Override
    public void onPlayerStatuChange(PlayerStatuBean mPlayerStatuBean, boolean isSuccess) {
        if (isSuccess) {
            TopDeviceStatusBean.Player mCurPlayer = mPlayerStatuBean.getPlayer();
            if (mCurPlayer != null) {
                // From here on, play and collect act on the track the device reports.
                mAliId = mCurPlayer.getAudioId();
                initInfo(null, mCurPlayer.getAudioName(), mCurPlayer.getAudioAlbum());
                // While a tap is pending, the icon and btnPlayStatu settle only once the device
                // reports the awaited state. Example: after a pause tap (isPlayStatu 2), a poll
                // still saying "play" sets btnPlayStatu to "pause" and keeps 2. The next poll with
                // "pause" shows the play icon, clears isPlayStatu and stores "pause".
                if(isPlayStatu != 0){
                    if(TextUtil.equals(mCurPlayer.getStatus(),"play")){
                        if(isPlayStatu == 1){
                            setPalyOrPause(true);
                            isPlayStatu = 0;
                            btnPlayStatu = mCurPlayer.getStatus();
                        }else{
                            btnPlayStatu = "pause";
                        }
                    }else{
                        if(isPlayStatu == 2){
                            setPalyOrPause(false);
                            isPlayStatu = 0;
                            btnPlayStatu = mCurPlayer.getStatus();
                        }else{
                            // An unconfirmed play tap makes the next tap take the pause branch of
                            // onPlay.
                            btnPlayStatu = "play";
                        }
                    }
                }else{
                    // With no tap pending, the icon simply mirrors the device, and any status
                    // other than "play" shows the play icon.
                    if(TextUtil.equals(mCurPlayer.getStatus(),"play")){
                        setPalyOrPause(true);
                    }else{
                        setPalyOrPause(false);
                    }
                    // A status other than stop, pause or play is stored as well, and a tap on the
                    // play button then does nothing.
                    btnPlayStatu = mCurPlayer.getStatus();
                }
                // Recomputed on every poll because mAliId may now name a different track.
                setIsCollected(mPlayer.isCollected(mAliId));
            } else {
                // A failed poll, or one without player data, stops polling; it restarts only
                // through startCheckPlayer, initBottomPlayer or a successful onPlayMusic.
                mPlayer.stopPlayerCheck();
            }
        } else {
            mPlayer.stopPlayerCheck();
        }
    }

    @Override
    public void onUpdatedLikes(boolean isSuccess) {
        // Refreshes the icon whether or not the update succeeded, using whatever likes the Player
        // now holds.
        setIsCollected(mPlayer.isCollected(mAliId));
    }

    public String getAliId() {
        return mAliId;
    }

    public String getAlidsJson() {
        // Set only by initBottomPlayer; nothing else in this view reads it.
        return mAlidsJson;
    }
}
