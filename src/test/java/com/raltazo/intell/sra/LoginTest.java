/*
 * Exercises SMS-code login against Cloud. The get-code button stays off for 10 digits and turns on
 * at 11. Wrong and expired codes show their tips in the top tip view. Too many code requests are
 * refused. A good code opens Home and stores a live token for the expected user id. Every helper
 * reads the shared login field, so each test assigns it with open before calling them.
 */
package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.common.net.retrofit.TokenUtil;
import com.raltazo.intell.sra.login.LoginActivity;
import com.raltazo.intell.sra.main.HomePageActivity;

import org.junit.Test;

/** Login by SMS code: a known number logs in, a new one registers; the server's refusals show as tips. */
public class LoginTest extends AppTest {
    private LoginActivity login;

    @Test
    public void registeredNumberLogsInWithItsCode() {
        login = open(LoginActivity.class);
        View getCode = login.findViewById(R.id.tv_code);
        type(R.id.et_phone, "1380000000");
        assertFalse(getCode.isEnabled());
        type(R.id.et_phone, "13800000000");
        assertTrue(getCode.isEnabled());
        String code = requestCode("13800000000|login");
        assertEquals("验证码已发送", text(R.id.top_tip_view));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // Picks a six-digit code that differs from the real one whatever it is, so the wrong-code
        // tip is certain.
        type(R.id.et_code, code.equals("000000") ? "111111" : "000000");
        assertFalse(getCode.isEnabled());
        tapLogin("验证码有误");
        type(R.id.et_code, code);
        // After this hook the correct code draws the expired tip, so both fields are cleared and a
        // fresh code is requested before the successful login.
        Cloud.hook("POST", "/_stub/codes/expire");
        tapLogin("验证码已过期");
        login.findViewById(R.id.iv_phone_del).performClick();
        login.findViewById(R.id.iv_code_del).performClick();
        type(R.id.et_phone, "13800000000");
        requestCode("13800000000|login");
        loginOpensHome("1");
    }

    @Test
    public void newNumberRegistersAndTooManyCodesAreRefused() {
        // Five code requests for this number are registered with Cloud first, so the one the
        // screen sends is refused with the too-many tip.
        for (int i = 0; i < 5; i++) {
            Cloud.hook("GET", "/m/token/code?mobile=13800000000");
        }
        login = open(LoginActivity.class);
        type(R.id.et_phone, "13800000000");
        login.findViewById(R.id.tv_code).performClick();
        Cloud.waitFor(() -> text(R.id.top_tip_view).equals("获取验证码次数过多"));
        login.findViewById(R.id.iv_phone_del).performClick();
        type(R.id.et_phone, "13900000000");
        requestCode("13900000000|register");
        loginOpensHome("2");
    }

    /** Taps "获取验证码"; in sandbox the reply's code is filled in. */
    private String requestCode(String key) {
        login.findViewById(R.id.tv_code).performClick();
        Cloud.waitFor(() -> text(R.id.et_code).length() == 6);
        // The key joins the number and the purpose, login for a known number and register for a
        // new one. The code is read back from Cloud's state to prove the field was filled with it.
        String code = Cloud.json().getAsJsonObject("codes").getAsJsonObject(key).get("code").getAsString();
        assertEquals(code, text(R.id.et_code));
        return code;
    }

    private void loginOpensHome(String userId) {
        login.findViewById(R.id.btn_login).performClick();
        pass(500);
        expect(HomePageActivity.class, awaitStarted());
        assertTrue(login.isFinishing());
        // The token must be live and carry the expected account: 1 for the registered number, 2
        // for the one just registered.
        assertFalse(TokenUtil.isTimeOut());
        assertEquals(userId, TokenUtil.getUserId());
    }

    private void tapLogin(String tip) {
        login.findViewById(R.id.btn_login).performClick();
        pass(500);
        Cloud.waitFor(() -> text(R.id.top_tip_view).equals(tip));
    }

    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}
