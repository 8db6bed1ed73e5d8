/*
 * Shows the robot's AI message feed, fetched once through the SDK's TopService when the screen
 * opens, under a white-on-styled title bar whose back action closes the screen.
 */
package com.raltazo.intell.sra.main;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.AiMessageBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.main.adapter.AiMsgAdapter;
import com.raltazo.intell.sra.view.TitleView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.List;

@ContentView(R.layout.activity_baby_say_waht)
public class BabySayWhatActivity extends BaseActivity {
    @ViewInject(R.id.title_view)
    private TitleView title_view;
    @ViewInject(R.id.msg_list)
    private RecyclerView msg_list;
    public static void start(Context context) {
        Intent intent = new Intent(context, BabySayWhatActivity.class);
        context.startActivity(intent);
    }


    /**
     * Styles the title bar: status-bar spacing, left label, back icon, centre title and background
     * selector.
     */
    @Override
    public void initViews() {
        title_view.setStatuViewShow();
        title_view.setLeftTitle("语聊");
        title_view.setLeftTitleColor(getResources().getColor(R.color.white));
        title_view.setIVback(true);
        title_view.setBackIcon(R.drawable.content_icon_back);
        title_view.setTitle("宝贝说了啥");
        title_view.setTitleTxtColor(getResources().getColor(R.color.white));
        title_view.setTitleBg(R.drawable.selector_title);
    }

    @Override
    public void bindEvents() {
        // The right-hand title action does nothing on this screen.
        title_view.registerListener(new TitleView.ITiteListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onRight() {

            }
        });
    }

    @Override
    public void initData() {
        // The first page of the robot's feed, newest at the bottom as in the chat tab.
        final AiMsgAdapter adapter = new AiMsgAdapter(this);
        // The third argument, true, reverses the layout so item 0 is drawn at the bottom.
        msg_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        msg_list.setAdapter(adapter);
        // Requests 20 messages with null as the second argument; on an exception nothing happens
        // and the list stays empty.
        RaltazoSDK.getService(TopService.class).getAiMessage(20, null, new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    // This is an unchecked cast, so data must really be a List<AiMessageBean>.
                    adapter.addDatas((List<AiMessageBean>) data);
                }
            }

            @Override
            public void onException(RaltazoHttpException raltazoHttpException) {

            }
        });
    }

    /**
     * Returns false because the layout draws its own TitleView.
     */
    @Override
    public boolean hasTitle() {
        return false;
    }
}
