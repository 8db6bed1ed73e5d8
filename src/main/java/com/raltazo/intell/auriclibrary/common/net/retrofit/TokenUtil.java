/*
 * Stores the access token and user id in ShareDataManager and decides whether the stored token is
 * still usable. isTimeOut verifies the stored JWT and saves its subject as the user id. When
 * expiry is under a minute away, it calls refreshToken, which posts the old token to the token
 * endpoint synchronously and saves either the new token or an empty one. isNeedTokenUrl classifies
 * request URLs by substring.
 */
package com.raltazo.intell.auriclibrary.common.net.retrofit;

import com.raltazo.intell.auriclibrary.RaltazoLibrary;
import com.raltazo.intell.auriclibrary.business.account.bean.AccountBean;
import com.raltazo.intell.auriclibrary.common.storage.ShareDataManager;
import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.common.util.LogUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.auth0.jwt.JWTVerifyException;
import com.auth0.jwt.internal.org.apache.commons.codec.binary.Base64;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TokenUtil {
    private static final String TAG           = "TokenUtil";
    private              String CLIENT_SECRET = "base64-encoded";

    public static void saveToken(String token) {
        // Both the token and the user id are stored under fixed keys, so each save replaces the
        // previous value.
        ShareDataManager.getInstance().save(null, "token", token);
    }

    public static String getToken() {
        return ShareDataManager.getInstance().getPara("token");
    }

    public static void saveUserId(String userId) {
        ShareDataManager.getInstance().save(null, "user_id", userId);
    }

    public static String getUserId() {
        return ShareDataManager.getInstance().getPara("user_id");
    }

    /**
     * 除两个登录的API不携带token,其余都要携带
     */
    public static boolean isNeedTokenUrl(String url) {
        // Matching is by substring, so "/m/account" and "/m/token" already cover their "/code"
        // forms, and a URL such as ".../m/token?x=1" also returns true; a null url throws
        // NullPointerException.
        boolean result = false;
        if (url.contains("/m/account/code")
                || url.contains("/m/account")
                || url.contains("/m/token/code")
                || url.contains("/m/token")) {
            result = true;
        }
        return result;

    }

    /**
     * 检查token是否过期
     *
     */
    public static boolean isTimeOut() {

        String token = getToken();
        // A missing token counts as timed out, so the caller has to obtain a new one.
        if (TextUtil.isEmpty(token)) {
            LogUtil.d(TAG, "token is null");
            return true;
        }
        try {
            //解析token
            Base64 base64 = new Base64(true);
            // The verification key is decoded from a fixed literal on every call.
            byte[] secret = base64.decodeBase64("base64-encoded");

            MJWTVerifier verifier = new MJWTVerifier(secret, "Claims");
            Map<String, Object> decodedPayload = verifier.verify(token);
            //获取token有效时间
            long exp = (int)decodedPayload.get("exp") * 1000l;
            LogUtil.d(TAG, "权限有效时长" + exp);
            //获取token生成时间
            Integer iat_time = (Integer) decodedPayload.get("iat");
            LogUtil.d(TAG, "权限生成时间" + iat_time);
            LogUtil.d(TAG, "过期时间" + (exp + iat_time));
            //获取当前手机时间
            LogUtil.d(TAG, "当前时间" + System.currentTimeMillis());
            //获取用户id
            Integer userId = (Integer) decodedPayload.get("sub");
            // A missing sub claim is saved as the string "null".
            saveUserId(userId + "");
            // Refresh only inside the last minute: with 30 s left it refreshes, while with 90 s
            // left or already expired it does not. A failed refresh returns false, and a
            // successful one still falls through to the exp check on the old claims, which is
            // still in the future.
            if ((exp - System.currentTimeMillis() > 0) && (exp - System.currentTimeMillis() < 60 * 1000)) {
                boolean reflash_result = refreshToken();
                if (!reflash_result) {
                    return false;
                }
            }
            if (exp < System.currentTimeMillis()) {
                LogUtil.w("权限token过期");
                return true;
            } else {
                return false;
            }
        } catch (SignatureException e) {
            // Invalid signature/claims
            System.err.println("Invalid signature!");
        } catch (IllegalStateException e) {
            System.err.println("Invalid Token! " + e);
        } catch (NoSuchAlgorithmException | IOException | InvalidKeyException | JWTVerifyException e) {
            e.printStackTrace();
        }
        // Reached after any caught verification error, which is then treated as timed out.
        return true;
    }

    /**
     * 刷新token
     */
    public static boolean refreshToken() {
        String token = getToken();

        String deviceId = DevicesUtil.getDeviceId(RaltazoLibrary.getLibrary().getContext());
        String appversionCode = DevicesUtil.getVersion(RaltazoLibrary.getLibrary().getContext());
        // An empty token returns false before any network call, though the device id and version
        // are already read.
        if (TextUtil.isEmpty(token)) {
            return false;
        }

        Gson gson = new Gson();
        AccountBean mAccountBean = null;
        String REFRESH_URL = Network.getUrl() + "/m/token";
        // A new client with a 10 s connect timeout is built on each call, and execute blocks the
        // calling thread.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .build();

        // An empty form POST that authenticates with the current token as a Bearer header, plus
        // the app version, platform and device id headers.
        final Request request = new Request.Builder()
                .url(HttpUrl.parse(REFRESH_URL))
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Accept", "application/json, text/javascript")
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("x-app-version", appversionCode)
                .addHeader("x-app-type", "android")
                .addHeader("x-utd-id", deviceId)
                .post(new FormBody.Builder().build())
                .build();
        try {
            Response response = client.newCall(request).execute();
            // The body is read before the null check, so a missing body ends in the catch block
            // and returns false.
            String result = new String(response.body().bytes());
            LogUtil.d(TAG, "refresh token response length : " + result.length());
            if (response != null) {
                // Only a 200 reply yields a new token; any other status code stores an empty
                // token.
                if (response.code() == 200) {
                    mAccountBean = gson.fromJson(result, new TypeToken<AccountBean>() {
                    }.getType());
                    LogUtil.d(TAG, "reflash token success");
                    token = mAccountBean.getToken();
                } else {
                    token = "";
                    LogUtil.d(TAG, "reflash token failed,code=" + response.code());
                }
            } else {
                token = "";
                LogUtil.d(TAG, "reflash token failed");
            }

            // A failed reply also overwrites the stored token, so the next isTimeOut sees an empty
            // token and returns true.
            saveToken(token);

            // An exception leaves the stored token untouched and returns false.
            return !TextUtil.isEmpty(token);
        } catch (Exception e) {
            try {
                throw new IOException("");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return false;
    }

}
