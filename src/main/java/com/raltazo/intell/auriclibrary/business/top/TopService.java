package com.raltazo.intell.auriclibrary.business.top;

import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;

/**
 * Every method returns void and reports its outcome only through the given callback.
 */
public interface TopService {
    /**
     * 获取小i的量产配网二维码
     */
    void getTopAuthCode( RaltazoRequestCallback callback);

    /**
     * 获取小i的AccessToken
     */
    void getTopAccessToken( RaltazoRequestCallback callback);

    /**
     * 获取小i的设备在线情况
     */
    void getTopDeviceStatu( RaltazoRequestCallback callback);

    /**
     * 获取小i的设备配网情况
     */
    void provision(String uuid, RaltazoRequestCallback callback);

    /**
     * 播放音乐
     */
     void playMusic(String music, RaltazoRequestCallback callback);

    /**
     * 停止播放与播放
     */
    void playOrPause(final int musicStatus, RaltazoRequestCallback callback);

    /**
     * 获取top小i上所绑定的歌单
     */
    void getMeta(RaltazoRequestCallback callback);

    /**
     * 获取小i的播放状态
     */
    void getPlayerStatus(RaltazoRequestCallback callback);

    /**
     * 设置亮灯
     */
    void setLamp(int on, RaltazoRequestCallback callback);

    /**
     * 设置小i的音量
     */
    void setVolume(int volume, RaltazoRequestCallback callback);

    /**
     * 绑定用户
     */
    void ubBind(int raltazo_only, RaltazoRequestCallback callback);

    /**
     * 轮询用户绑定结果
     */
    void getTopAuthResult(String auth_code, RaltazoRequestCallback callback);

    /**
     * 早安/午安/睡前故事
     */
    void goSleepStory(int start_volume, final int duration, String tts, String source, RaltazoRequestCallback callback);

    /**
     * Takes only the callback, unlike goSleepStory, which also needs its start_volume, duration,
     * tts and source arguments.
     */
    void outSleepStory( RaltazoRequestCallback callback);

    void shutdown( RaltazoRequestCallback callback);

    /**
     * moreAlbums and reflashAlbums take the same single string argument category.
     */
    void moreAlbums(String category, RaltazoRequestCallback callback);

    void reflashAlbums(String category, RaltazoRequestCallback callback);

    /**
     * moreAlbumDetail and reflashAlbumDetail also share the single string argument albumId.
     */
    void moreAlbumDetail(String albumId, RaltazoRequestCallback callback);

    void reflashAlbumDetail(String albumId, RaltazoRequestCallback callback);

    void getAudioDetail(String aliId, RaltazoRequestCallback callback);

    void sendMessage(String path, RaltazoRequestCallback callback);

    void getMessages(String before_time, RaltazoRequestCallback callback);

    void getUnReadMessageNum(final RaltazoRequestCallback callback);

    void setMessageRead(String messageId, RaltazoRequestCallback callback);

    /**
     * lastId is passed as a String, so its format is up to the caller.
     */
    void getAiMessage( int limit, String lastId, RaltazoRequestCallback callback);

    void getLikes( RaltazoRequestCallback callback);

    void addLikes( String id,  RaltazoRequestCallback callback);

    void delLikes( String delId,  RaltazoRequestCallback callback);
}
