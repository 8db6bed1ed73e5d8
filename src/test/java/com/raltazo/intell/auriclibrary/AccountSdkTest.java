/*
 * Robolectric tests that drive AccountService through RaltazoSDK against the local HTTP server run
 * by Cloud. Each answer is collected in a Reply and awaited on the main looper. They cover login
 * codes, issuing, refreshing and refusing tokens, registering a new number, the check for an
 * out-of-date saved token, logout, and moving the server URL. Hooks under /_stub change server
 * state, such as expiring codes or resetting it between tests.
 */
package com.raltazo.intell.auriclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.Cloud.Reply;
import com.raltazo.intell.auriclibrary.business.account.AccountService;
import com.raltazo.intell.auriclibrary.business.account.bean.AccountBean;
import com.raltazo.intell.auriclibrary.business.account.bean.UserBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.TokenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.cloud.CloudStub;

/** The SDK as a library: RaltazoSDK.init, then the account service against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSdkTest {
    /**
     * A number the server already knows as user 1, unlike the number that
     * newNumberIsToldToRegisterThenRegisters uses.
     */
    private static final String MOBILE = "13800000000";
    private AccountService account;

    @Before
    public void setUp() {
        // Starts or resets the server first, so no state from an earlier test, such as codes
        // already sent, carries over.
        Cloud.start();
        // The base URL ends in a slash here; the service is fetched only after init.
        RaltazoSDK.init(RuntimeEnvironment.getApplication(), "sdk-test", Cloud.URL + "/");
        account = RaltazoSDK.getService(AccountService.class);
    }

    /**
     * Requests a login code and returns it; on an error value stays null, so this throws
     * NullPointerException.
     */
    private String loginCode(String mobile) {
        Reply<AccountBean> reply = new Reply<AccountBean>();
        account.getLoginCode(mobile, reply);
        return reply.await().value.getCode();
    }

    @Test
    public void loginWithSmsCodeSavesATokenThatRefreshes() {
        String code = loginCode(MOBILE);
        assertEquals(6, code.length());
        Reply<AccountBean> token = new Reply<AccountBean>();
        account.getToken(MOBILE, code, token);
        assertEquals(token.await().value.getToken(), TokenUtil.getToken());
        assertFalse(account.isTokenOutOffDay());
        assertEquals("1", account.getUserId());
        // A newly made token for user 1 is saved; the refresh must replace it with the token the
        // server sends back.
        TokenUtil.saveToken(CloudStub.jwt(1, 30));
        Reply<AccountBean> refreshed = new Reply<AccountBean>();
        account.getReflashToken(refreshed);
        assertEquals(refreshed.await().value.getToken(), TokenUtil.getToken());
        // A token with an extra character on the end is refused with 401 when it is refreshed.
        TokenUtil.saveToken(token.value.getToken() + "x");
        Reply<AccountBean> tampered = new Reply<AccountBean>();
        account.getReflashToken(tampered);
        assertEquals(401, tampered.await().error.getCode());
    }

    @Test
    public void newNumberIsToldToRegisterThenRegisters() {
        Reply<AccountBean> login = new Reply<AccountBean>();
        account.getLoginCode("13900000001", login);
        // An unknown number gets 404 for a login code, and the test then takes the register path.
        assertEquals(404, login.await().error.getCode());
        Reply<AccountBean> code = new Reply<AccountBean>();
        account.getRegisterCode("13900000001", code);
        Reply<AccountBean> register = new Reply<AccountBean>();
        account.register("13900000001", code.await().value.getCode(), register);
        assertNotNull(register.await().value.getToken());
        assertFalse(account.isTokenOutOffDay());
        Reply<UserBean> me = new Reply<UserBean>();
        account.getMe(me);
        assertEquals("13900000001", me.await().value.getMobile());
    }

    @Test
    public void wrongExpiredAndTooManyCodesAreRefused() {
        String code = loginCode(MOBILE);
        Reply<AccountBean> wrong = new Reply<AccountBean>();
        // Picks a code that is sure to differ from the real one.
        account.getToken(MOBILE, code.equals("000000") ? "111111" : "000000", wrong);
        assertEquals(401, wrong.await().error.getCode());
        // Expires the codes on the server, so even the correct code now gets 403.
        Cloud.hook("POST", "/_stub/codes/expire");
        Reply<AccountBean> expired = new Reply<AccountBean>();
        account.getToken(MOBILE, code, expired);
        assertEquals(403, expired.await().error.getCode());
        // Four more requests after the first; the sixth request for the number is refused with
        // 400.
        for (int i = 0; i < 4; i++) {
            loginCode(MOBILE);
        }
        Reply<AccountBean> tooMany = new Reply<AccountBean>();
        account.getLoginCode(MOBILE, tooMany);
        assertEquals(400, tooMany.await().error.getCode());
    }

    @Test
    public void tamperedExpiredOrMissingTokensAreTimedOut() {
        String token = CloudStub.jwt(1, 3600);
        TokenUtil.saveToken(token);
        assertFalse(account.isTokenOutOffDay());
        // Changing the last two characters is enough for the token to count as out of date.
        TokenUtil.saveToken(token.substring(0, token.length() - 2) + "xx");
        assertTrue(account.isTokenOutOffDay());
        TokenUtil.saveToken(CloudStub.jwt(1, -10));
        assertTrue(account.isTokenOutOffDay());
        // An empty token counts as out of date too.
        TokenUtil.saveToken("");
        assertTrue(account.isTokenOutOffDay());
    }

    @Test
    public void logOutClearsTheToken() {
        TokenUtil.saveToken(CloudStub.jwt(1, 3600));
        account.logOut();
        // Logout leaves an empty string, not null.
        assertEquals("", TokenUtil.getToken());
        assertTrue(account.isTokenOutOffDay());
    }

    @Test
    public void resetServerUrlMovesLaterCallsAndRefusedConnectionIsCodeZero() {
        // Nothing listens on port 1, so the connection is refused; the error carries code 0 and no
        // value is set.
        RaltazoSDK.resetServerUrl("http://127.0.0.1:1");
        Reply<AccountBean> refused = new Reply<AccountBean>();
        account.getLoginCode(MOBILE, refused);
        assertEquals(0, refused.await().error.getCode());
        assertNull(refused.value);
        // Set again without the trailing slash, and later calls still reach the server.
        RaltazoSDK.resetServerUrl(Cloud.URL);
        assertEquals(6, loginCode(MOBILE).length());
    }
}
