/*
 * Lets the user switch the app between the online and the test server. The two images act as a
 * pair of radio buttons through setSelected. initData loads the stored choice from ServerUrlConfig
 * and shows it. The save button writes the current selection back and then calls the application's
 * changeServerType. Tapping an image alone changes only the display.
 */
package com.raltazo.intell.sra.urlconfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_server_url)
public class ConfigServerUrlActivity extends BaseActivity {
    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.iv_online)
    private ImageView iv_online;
    @ViewInject(R.id.iv_sandbox)
    private ImageView iv_sandbox;
    @ViewInject(R.id.btn_save)
    private Button btn_save;

    private ServerUrlConfig mServerUrlConfig = null;

    @Override
    public void initViews() {
        title_view.setIVback(false);
        title_view.setLeftTitleColor(Color.BLACK);
        title_view.setLeftTitle("取消");
        title_view.setTitle("环境切换");
    }

    /**
     * 开启环境切换页
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ConfigServerUrlActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void bindEvents() {
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                // Finishes without writing to ServerUrlConfig, so a selection changed by tapping
                // the images is discarded.
                finish();
            }

            @Override
            public void onRight() {

            }
        });
        iv_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(true);
            }
        });
        iv_sandbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(false);
            }
        });
        /*
        保存
         */
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mServerUrlConfig is created in initData, which must have run before this button
                // is usable; the saved value is simply whether the online image is currently
                // selected.
                if (iv_online.isSelected()){
                    mServerUrlConfig.setServerType(true);
                }else{
                    mServerUrlConfig.setServerType(false);
                }
                // Called only after the value has been committed to preferences; the screen itself
                // stays open after saving.
                RaltazoSRAApplication.getApplication().changeServerType();
            }
        });
    }

    @Override
    public void initData() {
        mServerUrlConfig = new ServerUrlConfig(ConfigServerUrlActivity.this);
        boolean is_online = mServerUrlConfig.getServerType();
        setSelected(is_online);
    }


    /**
     * true selects online and clears sandbox, false does the reverse, so exactly one image is in
     * the selected state after any call.
     */
    private void setSelected(boolean isOnline) {
        if (isOnline) {
            iv_online.setSelected(true);
            iv_sandbox.setSelected(false);
        } else {
            iv_online.setSelected(false);
            iv_sandbox.setSelected(true);
        }
    }


    @Override
    public boolean hasTitle() {
        return false;
    }
}
