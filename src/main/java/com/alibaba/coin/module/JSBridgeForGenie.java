/*
 * Handles two web-page actions. The start action reads ssid, password, userId and token from the
 * JSON params and passes them to the shared AINetSoundConfig, and the stop action stops its
 * playback. The method returns true for these two actions and false for any other.
 */
package com.alibaba.coin.module;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeForGenie extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext wvCallBackContext) {
        if ("genieForTaobaoStartLink".equals(action)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String ssid = jsonObject.optString("ssid");
                String password = jsonObject.optString("password");
                String userId = jsonObject.optString("userId");
                String token = jsonObject.optString("token");
                // optString yields an empty string for a missing key, so absent fields are
                // rejected too. The password must be non-empty, although AINetSoundConfig accepts
                // null.
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)
                        || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                    wvCallBackContext.error();
                } else {
                    // An oversized packet or a failed frame arrives as an IOException and is
                    // reported through error().
                    AINetSoundConfig.getInstance(mContext).startEncodeAndPlayAudio(ssid, password, userId, token);
                    wvCallBackContext.success();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                wvCallBackContext.error();
            } catch (IOException e) {
                e.printStackTrace();
                wvCallBackContext.error();
            }
        } else if ("genieForTaobaoStopLink".equals(action)) {
            // No success or error callback is sent for stop.
            AINetSoundConfig.getInstance(mContext).stopPlayAudio();
        } else {
            return false;
        }
        return true;
    }
}
