/*
 * Shows a static about screen: a styled title bar with a back arrow, the app version label, and
 * two rows that open the user agreement and privacy policy pages in WebActivity. BaseActivity
 * drives setup through initViews, bindEvents and initData, and nothing here keeps state beyond the
 * injected views.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.h5.WebActivity;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们界面
 */
@ContentView(R.layout.activity_about_me)
public class AboutMeActivity extends BaseActivity{


    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.ll_xieyi)
    private LinearLayout ll_xieyi;
    @ViewInject(R.id.ll_privacy)
    private LinearLayout ll_privacy;
    @ViewInject(R.id.title_view)
    private TitleView title_view;

    /**
     * Launches the screen without extras, because nothing here reads any.
     */
    public static void start(Context context){
        Intent intent=new Intent(context,AboutMeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("");
        title_view.setLeftTitleColor(getResources().getColor(R.color.white));
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setTitle("关于我们");
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
    }

    @Override
    public void bindEvents() {
        // Only the back action does anything; the right-side action is left empty.
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onRight() {

            }
        });
        ll_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows open WebActivity and differ only in the type constant they pass.
                WebActivity.start(AboutMeActivity.this,WebActivity.TYPE_AGREEMENT);
            }
        });
        ll_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(AboutMeActivity.this,WebActivity.TYPE_PRIVICY);
            }
        });
    }

    @Override
    public void initData() {
        // The version is read from DevicesUtil each time data is initialised and appended to a
        // fixed prefix.
        tv_version.setText("示例科技"+ DevicesUtil.getVersion(this));
    }

    /**
     * Returns false to BaseActivity; the title bar on screen is the TitleView set up in initViews.
     */
    @Override
    public boolean hasTitle() {
        return false;
    }
}
