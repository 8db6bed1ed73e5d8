/*
 * The tests check how the launcher routes by the saved token, the welcome screen's consent gate,
 * and the quick logo taps that open the server switch. routeFromStart opens StartActivity and
 * returns the class name of whatever activity it starts. Because the launcher starts that activity
 * on a timer, the helper waits for it rather than reading it at once. The server switch test sets
 * online and then sandbox again, and finally shows that login and an account request still reach
 * the stub cloud.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.account.AccountService;
import com.raltazo.intell.auriclibrary.business.account.bean.UserBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.Network;
import com.raltazo.intell.auriclibrary.common.net.retrofit.TokenUtil;
import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.login.LoginActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.start.StartActivity;
import com.raltazo.intell.sra.urlconfig.ConfigServerUrlActivity;
import com.raltazo.intell.sra.urlconfig.ServerUrlConfig;
import com.raltazo.intell.sra.weclome.WeclomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.cloud.CloudStub;

/** The launcher's routing after the first start, the welcome screen and its hidden server switch. */
public class StartRoutingTest extends AppTest {

    /**
     * awaitStarted blocks until the launcher has started an activity, because it does so after a
     * delay and not during open.
     */
    private String routeFromStart() {
        open(StartActivity.class);
        return awaitStarted().getComponent().getClassName();
    }

    @Test
    public void laterStartsRouteByToken() {
        // This is called before any routing, so the routes checked are those of a later start, as
        // the class comment says.
        RaltazoSDK.getService(AccountService.class).isFirstStart();
        assertEquals(LoginActivity.class.getName(), routeFromStart());
        // A malformed token, then a well-formed jwt(1, -60), both still lead to login; only a real
        // login leads home.
        TokenUtil.saveToken("not.a.token");
        assertEquals(LoginActivity.class.getName(), routeFromStart());
        TokenUtil.saveToken(CloudStub.jwt(1, -60));
        assertEquals(LoginActivity.class.getName(), routeFromStart());
        login();
        assertEquals(HomePageActivity.class.getName(), routeFromStart());
    }

    @Test
    public void backBeforeTheTimerOpensNothing() {
        // setup runs the launcher up to resumed, and back is pressed before its timer fires.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        start.get().onBackPressed();
        start.pause().stop().destroy();
        // The 3.5 s wait runs past the launcher's delay, so any route still pending would have
        // started by now; null shows none was.
        settle(3500);
        assertNull(nextStarted());
    }

    @Test
    public void tokenCloseToExpiryIsRefreshed() {
        RaltazoSDK.getService(AccountService.class).isFirstStart();
        // Unlike jwt(1, -60) above, jwt(1, 30) routes home; the token is replaced, and the new one
        // is not timed out.
        String old = CloudStub.jwt(1, 30);
        TokenUtil.saveToken(old);
        assertEquals(HomePageActivity.class.getName(), routeFromStart());
        assertNotEquals(old, TokenUtil.getToken());
        assertFalse(TokenUtil.isTimeOut());
    }

    @Test
    public void welcomeNeedsConsentThenOpensLogin() {
        WeclomeActivity welcome = open(WeclomeActivity.class);
        View start = welcome.findViewById(R.id.btn_start), agree = welcome.findViewById(R.id.iv_agree);
        // Start is disabled until the agree mark is set, and each tap on the mark toggles it.
        assertFalse(start.isEnabled());
        agree.performClick();
        assertTrue(start.isEnabled());
        agree.performClick();
        assertFalse(start.isEnabled());
        // The agreement link works without consent and opens the web page with the agreement type.
        welcome.findViewById(R.id.tv_xieyi).performClick();
        assertEquals(WebActivity.TYPE_AGREEMENT, expect(WebActivity.class, nextStarted()).getIntExtra("type", -1));
        agree.performClick();
        start.performClick();
        expect(LoginActivity.class, nextStarted());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void quickLogoTapsOpenServerSwitch() throws InterruptedException {
        View logo = open(WeclomeActivity.class).findViewById(R.id.iv_logo);
        // The 600 ms pause restarts the count, so the ten earlier taps don't carry over: 20 taps
        // open nothing and the 21st opens the switch.
        tap(logo, 10);
        Thread.sleep(600); // the tap clock is the wall clock: a slow tap restarts the count
        tap(logo, 20);
        assertNull(nextStarted());
        tap(logo, 1);
        ConfigServerUrlActivity config = open(ConfigServerUrlActivity.class, nextStarted());
        // Sandbox is selected when the switch opens.
        assertTrue(config.findViewById(R.id.iv_sandbox).isSelected());
        config.findViewById(R.id.iv_online).performClick();
        config.findViewById(R.id.btn_save).performClick();
        // Saving online sets the stored server type to true, switches the network base URL to the
        // online string, and clears isDev.
        assertTrue(new ServerUrlConfig(app).getServerType());
        assertEquals(app.getString(R.string.server_url_online), Network.getUrl());
        assertFalse(app.isDev);
        config.findViewById(R.id.iv_sandbox).performClick();
        config.findViewById(R.id.btn_save).performClick();
        assertFalse(new ServerUrlConfig(app).getServerType());
        // After switching back to sandbox, login and the account request still reach the stub
        // cloud and return the account's mobile.
        login();
        Cloud.Reply<UserBean> me = new Cloud.Reply<UserBean>();
        RaltazoSDK.getService(AccountService.class).getMe(me);
        assertEquals("13800000000", me.await().value.getMobile());
    }

    /**
     * The clicks run back to back, so all of them fall inside the wall-clock tap window.
     */
    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }
}
