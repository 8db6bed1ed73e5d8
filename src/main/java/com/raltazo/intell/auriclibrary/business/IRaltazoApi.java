/*
 * Retrofit interface declaring the server endpoints. Each method pairs an HTTP verb with a path.
 * Query arguments are appended to the query string, and path arguments replace the braced segment.
 * Each call returns an RxJava Observable of the converted response body. A path with a leading
 * slash resolves from the host root, while one without it resolves against the base URL's path.
 * For example, with a base path of api/, m/likes becomes api/m/likes, but /m/likes drops the api
 * segment. That is why some endpoints below are relative and others are absolute.
 */
package com.raltazo.intell.auriclibrary.business;

import com.raltazo.intell.auriclibrary.business.account.bean.AccountBean;
import com.raltazo.intell.auriclibrary.business.account.bean.STSTokenBean;
import com.raltazo.intell.auriclibrary.business.account.bean.UserBean;
import com.raltazo.intell.auriclibrary.business.content.bean.AlbumBean;
import com.raltazo.intell.auriclibrary.business.content.bean.CherryPickBean;
import com.raltazo.intell.auriclibrary.business.top.bean.AiMessageBean;
import com.raltazo.intell.auriclibrary.business.top.bean.AudioDetailBean;
import com.raltazo.intell.auriclibrary.business.top.bean.PlayerStatuBean;
import com.raltazo.intell.auriclibrary.business.top.bean.SleepStoryBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopAuthBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopAuthCodeBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopAuthResultBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDataBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceControlBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopDeviceStatusBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopLikesBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopMessageBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopResult;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryDetailBean;
import com.raltazo.intell.auriclibrary.business.update.bean.AppBean;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * api定义类
 */

public interface IRaltazoApi {

    /**
     * 获取登录状态
     *
     * @return
     */
    @GET("/m/me")
    Observable<UserBean> getMe();

    /**
     * 登出
     *
     * @return
     */
    @DELETE("/m/token")
    Observable<Object> logOut();

    /**
     * 获取登录验证码
     *
     * @param phone
     * @return
     */
    @GET("/m/token/code")
    Observable<AccountBean> getLoginCode(@Query("mobile") String phone);

    /**
     * 获取注册验证码
     *
     * @param phone
     * @return
     */
    @GET("/m/account/code")
    Observable<AccountBean> getRegisterCode(@Query("mobile") String phone);

    /**
     * 获取token
     *
     * @param phone
     * @param code
     * @return
     */
    @POST("/m/token")
    Observable<AccountBean> getToken(@Query("mobile") String phone, @Query("code") String code);

    /**
     * 刷新token
     *
     * @return
     */
    @PUT("/m/token")
    Observable<AccountBean> getReflashToken();

    /**
     * 注册
     *
     * @param phone
     * @param code
     * @return
     */
    @POST("/m/account")
    Observable<AccountBean> register(@Query("mobile") String phone, @Query("code") String code);

    /**
     * 获取sts token
     *
     * @param service
     * @return
     */
    @GET("/m/ststoken")
    Observable<STSTokenBean> getStsToken(@Query("type") String service);

    //************************设备相关
    /**
     * 配置设备
     * @param uuid
     * @return
     */
    @POST("/m/setup/provision")
    Observable<Object> provision(@Query("uuid") String uuid);

    /**
     * Takes no arguments, so the request carries no device identifier of its own.
     */
    @GET("/m/device/status")
    Observable<TopDeviceStatusBean> getTopDeviceStatus();

    @GET("/m/setup/accesstoken")
    Observable<TopAuthBean> getTopAccessToken();

    @GET("/m/setup/authcode")
    Observable<TopAuthCodeBean> getTopAuthCode();

    /**
     * Several codes travel as one string under the single auth_codes key.
     */
    @GET("/m/setup/authresult")
    Observable<TopAuthResultBean> getTopAuthResult(@Query("auth_codes") String authCodes);

    /**
     * The flag goes out as an integer query value. The outcome comes back wrapped in TopResult
     * with a Boolean payload.
     */
    @POST("/m/setup/unbind")
    Observable<TopResult<Boolean>> ubBind(@Query("raltazo_only") int raltazoOnly);
    //**************************设备操作相关
    @POST("/m/messages")
    Observable<TopResult<Boolean>> sendMessage(@Query("path") String path);

    /**
     * Pages backwards through messages by time. Retrofit leaves out a query parameter whose value
     * is null, so a null before_time sends only limit.
     */
    @GET("/m/messages")
    Observable<List<TopMessageBean>> getMessages(@Query("before_time") String before_time,@Query("limit") int limit);

    /**
     * A relative path that marks a message read with a GET. Retrofit URL-encodes messageId before
     * substituting it into the braces.
     */
    @GET("m/messages/{messageId}/read")
    Observable<Object> setMessageRead(@Path("messageId") String messageId);

    /**
     * Volume is sent as a bare integer query value, with no range checked on the client side.
     */
    @POST("m/device/volume")
    Observable<TopResult<Boolean>> setVolume(@Query("volume")int volume);

    /**
     * Flags such as pause, on, wait and raltazo_only go out as integer query values, not booleans.
     */
    @POST("m/device/pause")
    Observable<TopDeviceControlBean> playOrPause(@Query("pause") int pause);

    /**
     * Uses GET on the absolute player path, yet returns the same control bean as the pause and
     * lamp calls.
     */
    @GET("/m/player")
    Observable<TopDeviceControlBean> playMusic(@Query("music") String music);

    /**
     * The integer on flag selects the lamp state.
     */
    @POST("m/device/lamp")
    Observable<TopDeviceControlBean> lamp(@Query("on") int on);

    /**
     * The wait value goes out as an integer query parameter, and the result is a Boolean inside
     * TopResult.
     */
    @POST("m/device/hibernation")
    Observable<TopResult<Boolean>> hibernation(@Query("wait") int wait);

    /**
     * The unread count arrives as the Integer payload of TopResult.
     */
    @GET("m/messages/unread")
    Observable<TopResult<Integer>> getUnread();


    /**
     * All four settings go in the query string. A null tts or source is left out rather than sent
     * as an empty value.
     */
    @POST("m/sleepstory")
    Observable<SleepStoryBean> goSleepStory(@Query("start_volume") int startVolume,@Query("duration") int duration,@Query("tts") String tts,@Query("source") String source);

    /**
     * 退出睡前故事模式
     * @return
     */
    @DELETE("m/sleepstory")
    Observable<Object> outSleepStory();

    /**
     * 获取播放器状态
     * @return
     */
    @GET("m/player/status")
    Observable<PlayerStatuBean> getPlayerStatus();
    /**
     * 获取当前播放内容详情
     * @return
     */
    @GET("m/player/items/{ali_id}")
    Observable<AudioDetailBean> getAudioDetail(@Path("ali_id") String aliId);

    /**
     * 获取首页喜欢的音频列表
     * @return
     */
    @GET("m/likes")
    Observable<List<TopLikesBean>> getLikes();

    /**
     * 添加喜欢
     */

    @POST("m/likes")
    Observable<TopResult<Boolean>> addLikes(@Query("ali_id") String aliId);

    /**
     * 删除喜欢
     */
    @DELETE("m/likes/{ali_id}")
    Observable<TopResult<Boolean>> delLikes(@Path("ali_id") String aliId);

    /**
     * 语音消息记录
     * @param limit
     * @return
     */
    @GET("/m/feedlist")
    Observable<List<AiMessageBean>> getAiMessage(@Query("limit") int limit,@Query("last_sentence_id") String last_sentence_id);

    /**
     * The body type is Object, so no specific bean is bound to the media metadata.
     */
    @GET("m/media/meta")
    Observable<Object> getMeta();


    /**
     * 获取专辑
     * @param category
     * @param page
     * @param per_page
     * @return
     */

    @GET("media/albums")
    Observable<TopDataBean<TopStoryBean>> getAlbums(@Query("category") String category,@Query("page") int page,@Query("per_page") int per_page);


    /**
     * Overloaded with the one-argument getAlbumDetail below, and Java picks between them by
     * argument count. This version is relative and paged, and it returns a TopDataBean. The other
     * is absolute, unpaged, and returns a plain list.
     */
    @GET("media/albums/{albumId}/items")
    Observable<TopDataBean<TopStoryDetailBean>> getAlbumDetail(@Path("albumId") String albumId, @Query("page") int page, @Query("per_page") int per_page);
//**************************精选

    @GET("/cherrypick")
    Observable<List<CherryPickBean>> cherrypick();

    /**
     * The id fills the path segment, and the response is a flat list of albums with no paging.
     */
    @GET("/cherrypick/{cherrypickId}/albums")
    Observable<List<AlbumBean>> albums(@Path("cherrypickId") String cherrypickId);

    /**
     * Same item path as the paged overload, but absolute, so it ignores any path in the base URL.
     */
    @GET("/media/albums/{albumId}/items")
    Observable<List<AlbumBean>> getAlbumDetail(@Path("albumId") String albumId);

    /**
     * Sends the caller's version string as the version query value and returns a single AppBean.
     */
    @GET("m/releases")
    Observable<AppBean> check(@Query("version") String version);

}
