/*
 * Forwards each call to the matching IRaltazoApi request, runs the request on the Rx io scheduler,
 * and hands the result to a RaltazoRequestCallback on the Android main thread. Errors from every
 * method go to a RaltazoAction built around the same callback. Albums and album details are paged.
 * A reflash method resets its counter to 1 and replaces the accumulated list, a more method
 * advances the counter and appends, and a failed request steps the counter back. The two paged
 * lists keep separate counters and lists. Neither records the category or album id it was built
 * from, so switching to a new one takes a refresh.
 */
package com.raltazo.intell.auriclibrary.business.top;

import com.raltazo.intell.auriclibrary.business.IRaltazoApi;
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
import com.raltazo.intell.auriclibrary.business.top.bean.TopLinks;
import com.raltazo.intell.auriclibrary.business.top.bean.TopMessageBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopMeta;
import com.raltazo.intell.auriclibrary.business.top.bean.TopResult;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryBean;
import com.raltazo.intell.auriclibrary.business.top.bean.TopStoryDetailBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.Network;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoAction;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Thin wrapper over IRaltazoApi: each method sends one request on the io scheduler and delivers its
 * result on the Android main thread. Success goes to callback.onSuccess only when a callback is
 * given. Errors go through RaltazoAction, which receives the same callback. The only state kept
 * between calls is the paging for albums and album details.
 */
public class TopServiceImp implements TopService {

    /**
     * Sent as the page size with every album and album-detail request, and as the count for
     * getMessages. getAiMessage takes its limit from the caller instead.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Accumulated album list handed to every album callback. It is created by a successful
     * refresh, or by the first page that succeeds while it is still missing.
     */
    private TopDataBean<TopStoryBean> mTopDataBean;
    /**
     * Accumulated album-detail list. Like mTopDataBean, it is created by a successful
     * reflashAlbumDetail (or the first page that succeeds while it is missing) and then appended to.
     */
    private TopDataBean<TopStoryDetailBean> mTopDetailDataBean;
    /**
     * One-based album page number used when the next getAlbums request is built. reflashAlbums
     * resets it to 1, moreAlbums raises it before the request, and the error handler lowers it. It
     * is one counter for all categories.
     */
    private int page = 1;
    /**
     * Same role as page but for album details. The two counters never touch each other, so paging
     * one album's details leaves the album list position where it was.
     */
    private int detail_page = 1;

    @Override
    public void getTopAccessToken(final RaltazoRequestCallback callback) {
        // Every method uses this chain: get the API proxy, subscribe on io so the network call
        // leaves the calling thread, observe on the main thread so the callback can update views,
        // then subscribe with a success action and a RaltazoAction. The returned Subscription is
        // not kept, so a request cannot be cancelled from here, and the callback runs whenever the
        // response arrives.
        Network.getApi(IRaltazoApi.class)
                .getTopAccessToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopAuthBean>() {
                    @Override
                    public void call(TopAuthBean result) {
                        // A null callback is accepted. The request is still sent and its result is
                        // dropped, while the error path gets the same null through RaltazoAction.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getTopAuthCode(final RaltazoRequestCallback callback) {
        Network.getApi(IRaltazoApi.class)
                .getTopAuthCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopAuthCodeBean>() {
                    @Override
                    public void call(TopAuthCodeBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getTopAuthResult(final String auth_code,
                                 final RaltazoRequestCallback callback) {
        // auth_code is passed through unchanged. Nothing here checks it for null or empty, so such
        // values reach the API as given.
        Network.getApi(IRaltazoApi.class)
                .getTopAuthResult(auth_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopAuthResultBean>() {
                    @Override
                    public void call(TopAuthResultBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getTopDeviceStatu(final RaltazoRequestCallback callback) {
        Network.getApi(IRaltazoApi.class)
                .getTopDeviceStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopDeviceStatusBean>() {
                    @Override
                    public void call(TopDeviceStatusBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getMeta(final RaltazoRequestCallback callback) {
        // The result is typed as Object, so the callback receives whatever the API layer produced
        // with no cast, and the receiver must know the concrete type.
        Network.getApi(IRaltazoApi.class)
                .getMeta()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void reflashAlbums(String category,
                              RaltazoRequestCallback callback) {
        // Resetting before the request means a refresh always asks for page 1, even after many
        // more calls. If the refresh fails, the error handler lowers the counter to 0. The next
        // moreAlbums then asks for page 1 again and appends it to whatever list is held, or starts
        // a new one if none exists.
        page = 1;
        // isReflash true makes the success handler replace mTopDataBean instead of appending to
        // it.
        getAlbums(true, category, callback);
    }

    @Override
    public void moreAlbums(String category,
                           RaltazoRequestCallback callback) {
        // The counter is advanced before the request, so the call fetches the next page, and a
        // failed request steps it back. For example, after a refresh and two more calls page is 3,
        // and with PAGE_SIZE 20 the list holds at most 60 items.
        page++;
        // The category is sent only with this request and is not remembered. Passing a different
        // category than the last refresh appends its items to the list built for the earlier one,
        // at the current page number.
        getAlbums(false, category, callback);
    }

    /**
     * Shared body of reflashAlbums and moreAlbums. It reads page when the request is built, so the
     * caller must set the counter first. The success action merges into mTopDataBean, and the
     * error action undoes the page step.
     */
    private void getAlbums(final boolean isReflash,
                           String category,
                           final RaltazoRequestCallback callback) {
        // page is read here, when the Observable is created. A later reflash or more call that
        // changes the counter does not change the page this request asks for.
        Network.getApi(IRaltazoApi.class)
                .getAlbums(category, page, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopDataBean<TopStoryBean>>() {
                    @Override
                    public void call(TopDataBean<TopStoryBean> result) {
                        // The list is built and extended only inside this branch. A call without a
                        // callback still moves page but leaves mTopDataBean as it was.
                        if (callback != null) {
                            // A refresh, or a first page after a failed refresh, builds a fresh
                            // bean with an empty list and blank links and meta. Callers never
                            // receive null, even when the first page is empty.
                            if (isReflash || mTopDataBean == null) {
                                mTopDataBean = new TopDataBean<>();
                                mTopDataBean.setData(new ArrayList<TopStoryBean>());
                                mTopDataBean.setLinks(new TopLinks());
                                mTopDataBean.setMeta(new TopMeta());
                            }
                            // Only a non-empty page changes the list. An empty or null result
                            // still counts as success: the counter stays advanced and the callback
                            // gets the list unchanged. For example, with 40 items held after page
                            // 2, an empty page 3 returns the same 40 items, and the next
                            // moreAlbums asks for page 4.
                            if (result != null && result.getData() != null && result.getData().size() > 0) {
                                mTopDataBean.getData().addAll(result.getData());
                                // Links and meta come from the latest non-empty page, so after
                                // several more calls they describe the last page fetched, not the
                                // first.
                                mTopDataBean.setLinks(result.getLinks());
                                mTopDataBean.setMeta(result.getMeta());
                            }
                            // The same mTopDataBean instance is handed out on every success until
                            // a refresh replaces it. A receiver holding it sees later pages appear
                            // in its list, and any change it makes to the list carries into later
                            // appends.
                            callback.onSuccess(mTopDataBean);
                        }
                    }
                },new RaltazoAction(callback) {
                    // Only the two paged requests use this subclass. Every other method passes
                    // RaltazoAction unchanged.
                    @Override
                    public void call(Object throwable) {
                        // The page asked for was not had, so the next call asks for it again.
                        page--;
                        // The counter is lowered before delegating. If the error callback retries
                        // at once with moreAlbums, it asks for the failed page again instead of
                        // skipping it.
                        super.call(throwable);
                    }
                });
    }

    @Override
    public void reflashAlbumDetail(String albumId,
                                   RaltazoRequestCallback callback) {
        // As with albums, a failed refresh leaves detail_page at 0, so the next moreAlbumDetail
        // asks for page 1 and appends it to any list still held.
        detail_page = 1;
        getAlbumDetail(true, albumId, callback);
    }

    @Override
    public void moreAlbumDetail(String albumId,
                                RaltazoRequestCallback callback) {
        // After reflashAlbumDetail and two successful calls, detail_page is 3. A third call raises
        // it to 4, and if that request fails, the error handler brings it back to 3, so the next
        // call retries page 4.
        detail_page++;
        getAlbumDetail(false, albumId, callback);
    }

    /**
     * Mirrors getAlbums but uses detail_page and mTopDetailDataBean. albumId is sent with each
     * request but not stored, so moving to a new album needs reflashAlbumDetail to drop the old
     * album's items.
     */
    private void getAlbumDetail(final boolean isReflash,
                                String albumId,
                                final RaltazoRequestCallback callback) {
        // detail_page is read when the request is built, so the value set by the calling reflash
        // or more method is the one sent.
        Network.getApi(IRaltazoApi.class)
                .getAlbumDetail(albumId, detail_page, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopDataBean<TopStoryDetailBean>>() {
                    @Override
                    public void call(TopDataBean<TopStoryDetailBean> result) {
                        if (callback != null) {
                            // A refresh, or a first page after a failed refresh, starts from an
                            // empty list with blank links and meta, so the callback always gets a
                            // non-null bean.
                            if (isReflash || mTopDetailDataBean == null) {
                                mTopDetailDataBean = new TopDataBean<>();
                                mTopDetailDataBean.setData(new ArrayList<TopStoryDetailBean>());
                                mTopDetailDataBean.setLinks(new TopLinks());
                                mTopDetailDataBean.setMeta(new TopMeta());
                            }
                            // An empty or null success leaves the list, links and meta as they
                            // were, while detail_page stays advanced. Paging past the end keeps
                            // counting up with each call.
                            if (result != null && result.getData() != null && result.getData().size() > 0) {
                                mTopDetailDataBean.getData().addAll(result.getData());
                                mTopDetailDataBean.setLinks(result.getLinks());
                                mTopDetailDataBean.setMeta(result.getMeta());
                            }
                            // The same mTopDetailDataBean is passed each time, so the receiver's
                            // reference grows in place until the next refresh builds a new one.
                            callback.onSuccess(mTopDetailDataBean);
                        }
                    }
                },new RaltazoAction(callback) {
                    @Override
                    public void call(Object throwable) {
                        // Undoing the step before super.call means detail_page, by the time the
                        // error callback runs, points at the last page that loaded, or at 0 after
                        // a failed refresh.
                        detail_page--;
                        super.call(throwable);
                    }
                });
    }

    @Override
    public void playMusic(String music,
                          RaltazoRequestCallback callback) {
        // music is forwarded as given. The reply is the same TopDeviceControlBean type that
        // playOrPause and setLamp deliver.
        Network.getApi(IRaltazoApi.class)
                .playMusic(music)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopDeviceControlBean>() {
                    @Override
                    public void call(TopDeviceControlBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getMessages(String before_time,
                            RaltazoRequestCallback callback) {
        // Unlike albums, no page counter or list is kept here. The caller supplies before_time for
        // each batch and gets back only that batch, with PAGE_SIZE sent as the count.
        Network.getApi(IRaltazoApi.class)
                .getMessages(before_time, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TopMessageBean>>() {
                    @Override
                    public void call(List<TopMessageBean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void sendMessage(String path,
                            RaltazoRequestCallback callback) {
        // path is forwarded unchanged. The TopResult<Boolean> wrapper is passed to the callback
        // without its value being read, so the receiver must check the outcome itself.
        Network.getApi(IRaltazoApi.class)
                .sendMessage(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopResult<Boolean>>() {
                    @Override
                    public void call(TopResult<Boolean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void provision(String uuid,
                          RaltazoRequestCallback callback) {
        // The result is typed as Object and handed on uncast, and uuid is sent without any check
        // for null or empty.
        Network.getApi(IRaltazoApi.class)
                .provision(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void ubBind(int raltazo_only,
                       RaltazoRequestCallback callback) {
        // raltazo_only goes to the API as given, with no range check. The TopResult<Boolean> is
        // passed on unread.
        Network.getApi(IRaltazoApi.class)
                .ubBind(raltazo_only)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopResult<Boolean>>() {
                    @Override
                    public void call(TopResult<Boolean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getAiMessage(int limit, String lastId, RaltazoRequestCallback callback) {
        // limit and lastId come from the caller rather than PAGE_SIZE. No cursor is remembered
        // between calls, so the caller tracks lastId for the next batch.
        Network.getApi(IRaltazoApi.class)
                .getAiMessage(limit, lastId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AiMessageBean>>() {
                    @Override
                    public void call(List<AiMessageBean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getUnReadMessageNum(RaltazoRequestCallback callback) {
        // The unread count arrives inside a TopResult<Integer>, which is passed on without being
        // unwrapped.
        Network.getApi(IRaltazoApi.class)
                .getUnread()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopResult<Integer>>() {
                    @Override
                    public void call(TopResult<Integer> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void setMessageRead(String messageId, RaltazoRequestCallback callback) {
        // messageId is forwarded as given. The result is an untyped Object, and nothing here
        // changes any local count, so getUnReadMessageNum must be called again to see the new
        // number.
        Network.getApi(IRaltazoApi.class)
                .setMessageRead(messageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getLikes(RaltazoRequestCallback callback) {
        // Returns the list from the API directly. Nothing is cached, so addLikes and delLikes do
        // not change any list held here.
        Network.getApi(IRaltazoApi.class)
                .getLikes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TopLikesBean>>() {
                    @Override
                    public void call(List<TopLikesBean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void addLikes(String aliId, RaltazoRequestCallback callback) {
        // Receivers that show likes need a new getLikes call to see the addition, because no
        // cached list is updated.
        Network.getApi(IRaltazoApi.class)
                .addLikes(aliId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopResult<Boolean>>() {
                    @Override
                    public void call(TopResult<Boolean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getAudioDetail(String aliId, RaltazoRequestCallback callback) {
        // aliId is forwarded unchanged, and the parsed AudioDetailBean is passed straight to the
        // callback.
        Network.getApi(IRaltazoApi.class)
                .getAudioDetail(aliId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AudioDetailBean>() {
                    @Override
                    public void call(AudioDetailBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void getPlayerStatus(RaltazoRequestCallback callback) {
        // No player state is stored in this class, so this call is the only source here of the
        // device's current playback status.
        Network.getApi(IRaltazoApi.class)
                .getPlayerStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayerStatuBean>() {
                    @Override
                    public void call(PlayerStatuBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void delLikes(String aliId, RaltazoRequestCallback callback) {
        // Like addLikes, this sends aliId and passes the TopResult<Boolean> on unread. Any list
        // from getLikes must be fetched again.
        Network.getApi(IRaltazoApi.class)
                .delLikes(aliId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopResult<Boolean>>() {
                    @Override
                    public void call(TopResult<Boolean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void playOrPause(final int pause,
                            RaltazoRequestCallback callback) {
        // pause goes to the API unchanged. No local play state is toggled, so the caller learns
        // the new state from the reply or from getPlayerStatus.
        Network.getApi(IRaltazoApi.class)
                .playOrPause(pause)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopDeviceControlBean>() {
                    @Override
                    public void call(TopDeviceControlBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void setVolume(int volume, RaltazoRequestCallback callback) {
        // volume is forwarded without a range check. The TopResult<Boolean> is handed on, so the
        // receiver must read whether the change took.
        Network.getApi(IRaltazoApi.class)
                .setVolume(volume)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopResult<Boolean>>() {
                    @Override
                    public void call(TopResult<Boolean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void goSleepStory(int start_volume, int duration, String tts, String source, RaltazoRequestCallback callback) {
        // All four arguments are forwarded in the same order with no validation, and the reply
        // arrives as a SleepStoryBean.
        Network.getApi(IRaltazoApi.class)
                .goSleepStory(start_volume, duration, tts, source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SleepStoryBean>() {
                    @Override
                    public void call(SleepStoryBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void outSleepStory(RaltazoRequestCallback callback) {
        // Takes no arguments and delivers an untyped Object result, so the receiver must know what
        // the API returns.
        Network.getApi(IRaltazoApi.class)
                .outSleepStory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void setLamp(int on, RaltazoRequestCallback callback) {
        // Sends on to the API's lamp request unchanged and returns its TopDeviceControlBean.
        Network.getApi(IRaltazoApi.class)
                .lamp(on)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopDeviceControlBean>() {
                    @Override
                    public void call(TopDeviceControlBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }

    @Override
    public void shutdown(RaltazoRequestCallback callback) {
        // Sends the fixed value -1 to the hibernation request, since shutdown takes no argument of
        // its own. The TopResult<Boolean> reply is passed on unchecked.
        Network.getApi(IRaltazoApi.class)
                .hibernation(-1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopResult<Boolean>>() {
                    @Override
                    public void call(TopResult<Boolean> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                },new RaltazoAction(callback));
    }
}
