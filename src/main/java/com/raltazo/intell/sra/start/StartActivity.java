/*
 * Shows the start screen for three seconds, then sends the user on to one next screen. initData
 * starts a timer whose result and error paths both call goNext. goNext asks the account service
 * whether this is a first start and then whether the token has expired. Otherwise it picks between
 * the device screen and the home page by the application's isVersion1 flag. Each branch finishes
 * this activity after starting the next one.
 */
package com.raltazo.intell.sra.start;

import android.content.Intent;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.account.AccountService;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.login.LoginActivity;
import com.raltazo.intell.sra.main.DeviceActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.weclome.WeclomeActivity;

import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseActivity {
    private Subscription subscription;
    @Override
    public void initViews() {

    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void initData() {
        // Waits 3000 ms on the io scheduler, then routes on. A timer error also calls goNext, so
        // the start screen is not left waiting. Leaving the screen first unsubscribes it (onDestroy).
        subscription = Observable.timer(3000, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                goNext();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                goNext();
            }
        });
        addSubscription(subscription);
    }

    @Override
    public boolean hasTitle() {
        return true;
    }

    /**
     * 根据状态分别跳转
     */
    private void goNext() {
        // First start takes priority: the welcome screen is shown even if the token has also
        // expired.
        if(RaltazoSDK.getService(AccountService.class).isFirstStart()){
            Intent intent = new Intent(this, WeclomeActivity.class);
            startActivity(intent);
            finish();
        }else{
            // Only a user past first start with a valid token reaches the version split below.
            if(RaltazoSDK.getService(AccountService.class).isTokenOutOffDay()){
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                if(RaltazoSRAApplication.isVersion1){
                    DeviceActivity.start(this);
                    finish();
                }else{
                    Intent intent = new Intent(this, HomePageActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }


}
