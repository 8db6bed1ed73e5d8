/*
 * Phone-number login with an SMS code. The code button asks for a login code, and if the server
 * answers 404 it asks for a registration code instead, recording which one in isRegister. The
 * login button later calls register or getToken to match, and either success opens
 * HomePageActivity and finishes this screen. A 60-second countdown runs on mHandler as one
 * EVEN_COUNT message per second, and checkCanLogin checks whether such a message is pending to
 * keep the code button off while it runs. onResume resets the countdown and onStop drops any
 * pending tick.
 */
package com.raltazo.intell.sra.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.account.AccountService;
import com.raltazo.intell.auriclibrary.business.account.bean.AccountBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.view.LoadingView;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.tv_code)
    private TextView tv_code;
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    @ViewInject(R.id.title_view)
    private TitleView title_view;
    /**
     * Seconds left in the countdown; initGetCode resets it to 60 and each tick takes one off.
     */
    private int count = 60;
    @ViewInject(R.id.iv_phone_del)
    private ImageView iv_phone_del;
    @ViewInject(R.id.iv_code_del)
    private ImageView iv_code_del;
    /**
     * Message what for one countdown tick. A queued message of this kind is what checkCanLogin
     * treats as a running countdown.
     */
    private static final int EVEN_COUNT = 0;
    private LoadingView mLoadingView = null;
    /**
     * Records which code request was made last: getLoginCode sets it false and getRegisterCode
     * sets it true when it starts. onLogin branches on it.
     */
    private boolean isRegister = false;

    /**
     * Created as a field, so it is bound to the main thread, where Android constructs activities;
     * each tick therefore runs count() on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVEN_COUNT:
                    count();
                    break;
            }
        }
    };

    /**
     * Each tick shows the seconds left and queues the next tick 1000 ms later. Trace: from 60, the
     * first tick shows "59 秒"; after 60 ticks count is 0, and that tick resets the label and
     * re-enables the button without queuing another, so the countdown stops.
     */
    private void count() {
        if (count > 0) {
            count--;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_code.setText(count + " 秒");
                }
            });
            mHandler.sendEmptyMessageDelayed(EVEN_COUNT, 1000);
            // The next tick is already queued above, so a checkCanLogin run between ticks sees a
            // pending message and also keeps the button disabled.
            tv_code.setEnabled(false);
            tv_code.setSelected(true);
        } else {
            tv_code.setText("获取验证码");
            tv_code.setEnabled(true);
            tv_code.setSelected(true);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    @Override
    public void initViews() {
        mLoadingView = new LoadingView(this);
        title_view.setIVback(false);
        title_view.setLeftTitleColor(Color.BLACK);
        if (RaltazoSRAApplication.isVersion1) {
            title_view.setLeftTitle("");
        } else {
            title_view.setLeftTitle("取消");
        }
        title_view.setTitle("快速登录");
    }

    @Override
    public void bindEvents() {
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onRight() {

            }
        });
        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginCode();
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                // The delete icon shows only while the field has text, and every edit runs
                // checkCanLogin again.
                if (phone.length() > 0) {
                    iv_phone_del.setVisibility(View.VISIBLE);
                } else {
                    iv_phone_del.setVisibility(View.GONE);
                }
                checkCanLogin();
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                if (code != null && code.length() > 0) {
                    iv_code_del.setVisibility(View.VISIBLE);
                } else {
                    iv_code_del.setVisibility(View.GONE);
                }
                checkCanLogin();
            }
        });
        iv_phone_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the watcher above, which hides the icon and rechecks; initGetCode
                // then cancels any countdown and resets the label and the counter.
                et_phone.setText("");
                iv_phone_del.setVisibility(View.GONE);
                initGetCode();
            }
        });
        iv_code_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_code.setText("");
                iv_code_del.setVisibility(View.GONE);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view appears at once and the request starts 500 ms later; the
                // request callbacks dismiss it.
                hideKeyBoard(btn_login);
                mLoadingView.showLoadingView();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLogin();
                    }
                }, 500);
            }
        });
    }

    /**
     * Only lengths are checked. The code button needs exactly 11 characters in the phone field
     * and no countdown running; login also needs exactly 6 in the code field. A 10-character
     * phone disables both.
     */
    public void checkCanLogin() {
        String phone = et_phone.getEditableText().toString();
        String code = et_code.getEditableText().toString();
        if (phone != null && phone.length() == 11) {
            tv_code.setEnabled(!mHandler.hasMessages(EVEN_COUNT));
            tv_code.setSelected(true);
        } else {
            tv_code.setEnabled(false);
            tv_code.setSelected(false);
        }
        if (phone != null && phone.length() == 11 && code != null && code.length() == 6) {
            btn_login.setEnabled(true);
        } else {
            btn_login.setEnabled(false);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        // Returning to the screen always starts from a fresh, stopped countdown, because onStop
        // removed any pending tick.
        super.onResume();
        initGetCode();
    }

    private void getLoginCode() {
        mLoadingView.showLoadingView();
        // Cleared before each login-code request, so a later login uses getToken unless the server
        // sends the flow to registration.
        isRegister = false;
        String mobile = et_phone.getEditableText().toString();
        RaltazoSDK.getService(AccountService.class).getLoginCode(mobile, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                mLoadingView.dismissLoadingView();
                // Resets the counter to 60 and clears any old tick before posting the first tick
                // at once, so only one countdown runs.
                initGetCode();
                mHandler.sendEmptyMessage(EVEN_COUNT);
                // In dev mode the returned code is typed into the code field; that runs the
                // watcher and may enable login.
                devSetCode((AccountBean) data);
                showTopTipView("验证码已发送");
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                mLoadingView.dismissLoadingView();
                // 404 means the number is not registered, so the flow switches to asking for a
                // registration code. 400 reports too many code requests. Any other code only
                // closes the loading view.
                if (raltazoHttpException.getCode() == 404) {//未注册-去注册
                    getRegisterCode();
                }
                if (raltazoHttpException.getCode() == 400) {
                    showErrorTopTipView("获取验证码次数过多");
                }
            }
        });
    }

    private void getRegisterCode() {
        mLoadingView.showLoadingView();
        // Set before the request is sent, so it stays true even if this request fails.
        isRegister = true;
        String mobile = et_phone.getEditableText().toString();
        RaltazoSDK.getService(AccountService.class).getRegisterCode(mobile, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                mLoadingView.dismissLoadingView();
                initGetCode();
                mHandler.sendEmptyMessage(EVEN_COUNT);
                devSetCode((AccountBean) data);
                showTopTipView("验证码已发送");
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                mLoadingView.dismissLoadingView();
            }
        });
    }

    private void devSetCode(AccountBean accountBean) {
        if (accountBean != null) {
            // Acts only when the application's isDev flag is set, and does nothing for a null
            // bean.
            if (RaltazoSRAApplication.getApplication().isDev) {
                et_code.setText(accountBean.getCode());
            }
        }
    }

    private void onLogin() {
        // isRegister chooses between registering with the phone and code or asking for a token
        // with the same two values.
        if (isRegister) {
            register();
        } else {
            getToken();
        }
    }

    private void register() {
        String mobile = et_phone.getEditableText().toString();
        String code = et_code.getEditableText().toString();
        RaltazoSDK.getService(AccountService.class).register(mobile, code, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                mLoadingView.dismissLoadingView();
                goNetConfigOrMainPage();
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                mLoadingView.dismissLoadingView();
            }
        });
    }

    private void goNetConfigOrMainPage() {
        // Success from both register and getToken ends here; finishing takes the login screen off
        // the back stack.
        Intent intent = new Intent(this, HomePageActivity.class);
        startActivity(intent);
        finish();
    }

    private void getToken() {
        String mobile = et_phone.getEditableText().toString();
        String code = et_code.getEditableText().toString();
        RaltazoSDK.getService(AccountService.class).getToken(mobile, code, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                mLoadingView.dismissLoadingView();
                goNetConfigOrMainPage();
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {
                mLoadingView.dismissLoadingView();
                // Codes 403 and 401 get their own error banners; any other failure only closes the
                // loading view.
                if (raltazoHttpException.getCode() == 403) {//验证码过期
                    showErrorTopTipView("验证码已过期");
                }
                if (raltazoHttpException.getCode() == 401) {//验证码错误
                    showErrorTopTipView("验证码有误");
                }
            }
        });
    }


    private void initGetCode() {
        // Restores the idle state: counter at 60, default label, no queued tick. checkCanLogin
        // then enables the button again if the phone field holds 11 characters.
        count = 60;
        tv_code.setText("获取验证码");
        mHandler.removeMessages(EVEN_COUNT);
        checkCanLogin();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown while the screen is not visible; onResume resets it afterwards.
        mHandler.removeMessages(EVEN_COUNT);
    }
}
