/*
 * The main screen hosts four fragments (content, chat, skill, mine) in a pager, with a bottom bar
 * of four tabs. Tapping a tab moves the pager, and the pager's page-selected callback runs
 * setSelectTab. setSelectTab keeps the icon and text selection, cur_tab_index and the player
 * status view in step, and the view is shown only on the content tab. onResume restores the player
 * view for the saved tab and onPause hides it. On start the screen asks for the overlay permission
 * and checks for an app update, and two back presses within two seconds end the process.
 */
package com.raltazo.intell.sra.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.update.UpdateService;
import com.raltazo.intell.auriclibrary.business.update.bean.AppBean;
import com.raltazo.intell.auriclibrary.common.net.retrofit.callback.RaltazoRequestCallback;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.auriclibrary.common.util.SystemUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.auriclibrary.widgets.NoScrollViewPager;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseActivity;
import com.raltazo.intell.sra.base.BaseFragment;
import com.raltazo.intell.sra.main.adapter.FragmentViewPagerAdapter;
import com.raltazo.intell.sra.main.fragment.ChatFragment;
import com.raltazo.intell.sra.main.fragment.ContentFragment;
import com.raltazo.intell.sra.main.fragment.MineFragment;
import com.raltazo.intell.sra.main.fragment.SkillFragment;
import com.raltazo.intell.sra.view.NewAppVersionTipView;
import com.raltazo.intell.sra.view.PlayerViewManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主页
 */

@ContentView(R.layout.activity_main)
public class HomePageActivity extends BaseActivity {

    // viewpager的组件
    @ViewInject(R.id.viewpager_main)
    private NoScrollViewPager viewpager_main;

    /**
     * Pager pages in insertion order. Position i in the pager is mFragments.get(i), so this order
     * must match the TAB_INDEX constants.
     */
    private List<BaseFragment> mFragments;

    private FragmentViewPagerAdapter mFragmentViewPagerAdapter;

    @ViewInject(R.id.ll_nvg_content)
    private LinearLayout ll_nvg_content;//底部tab
    @ViewInject(R.id.iv_content)
    private ImageView iv_content; //底部tab icon
    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    @ViewInject(R.id.ll_nvg_chat)
    private LinearLayout ll_nvg_chat; //底部tab
    @ViewInject(R.id.iv_chat)
    private ImageView iv_chat; //底部tab icon
    @ViewInject(R.id.tv_chat)
    private TextView tv_chat;

    @ViewInject(R.id.ll_nvg_skill)
    private LinearLayout ll_nvg_skill;//底部tab
    @ViewInject(R.id.iv_skill)
    private ImageView iv_skill; //底部tab icon
    @ViewInject(R.id.tv_skill)
    private TextView tv_skill;

    @ViewInject(R.id.ll_nvg_mine)
    private LinearLayout ll_nvg_mine;//底部tab
    @ViewInject(R.id.iv_mine)
    private ImageView iv_mine; //底部tab icon
    @ViewInject(R.id.tv_mine)
    private TextView tv_mine;

    @ViewInject(R.id.v_player_blank)
    private View v_player_blank;

    private ContentFragment mContentFragment;

    private ChatFragment mChatFragment;

    private SkillFragment mSkillFragment;

    private MineFragment mMineFragment;
    public static final int TYPE_STATUS = 0;

    /**
     * Each tab index is both a pager position and an index into mFragments. The add calls in
     * initViews must follow the same order.
     */
    public static final int TAB_INDEX_CONTENT = 0;
    public static final int TAB_INDEX_CHAT = 1;
    public static final int TAB_INDEX_SKILL = 2;
    public static final int TAB_INDEX_MINE = 3;

    @Override
    public boolean hasTitle() {
        return false;
    }


    @Override
    public void initViews() {
        mFragments = new ArrayList<>();
        mContentFragment = new ContentFragment();
        mChatFragment = new ChatFragment();
        mSkillFragment = new SkillFragment();
        mMineFragment = new MineFragment();
        mFragments.add(mContentFragment);
        mFragments.add(mChatFragment);
        mFragments.add(mSkillFragment);
        mFragments.add(mMineFragment);
        mFragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mFragments);
        viewpager_main.setAdapter(mFragmentViewPagerAdapter);
        viewpager_main.setCanScroll(false);
        // ViewPager keeps this many pages on each side of the current one, so with four pages
        // every fragment stays alive once it has been created and tab switches do not rebuild
        // them.
        viewpager_main.setOffscreenPageLimit(4);
        viewpager_main.setCurrentItem(TAB_INDEX_CONTENT);
        // Selects the first tab directly instead of through setSelectTab; cur_tab_index already
        // starts at the content tab. The player view is left to onResume.
        iv_content.setSelected(true);
        tv_content.setSelected(true);
    }

    private int cur_tab_index = TAB_INDEX_CONTENT; //当前选择的tab index

    /**
     * Clears all eight selection states, then selects the pair for the given index. An index
     * outside the four cases leaves nothing selected but is still stored, and a non-content index
     * hides the player view.
     */
    private void setSelectTab(int tab_index) {
        iv_content.setSelected(false);
        tv_content.setSelected(false);
        iv_chat.setSelected(false);
        tv_chat.setSelected(false);
        iv_skill.setSelected(false);
        tv_skill.setSelected(false);
        iv_mine.setSelected(false);
        tv_mine.setSelected(false);
        switch (tab_index) {
            case TAB_INDEX_CONTENT:
                iv_content.setSelected(true);
                tv_content.setSelected(true);
                break;
            case TAB_INDEX_CHAT:
                iv_chat.setSelected(true);
                tv_chat.setSelected(true);
                break;
            case TAB_INDEX_SKILL:
                iv_skill.setSelected(true);
                tv_skill.setSelected(true);
                break;
            case TAB_INDEX_MINE:
                iv_mine.setSelected(true);
                tv_mine.setSelected(true);
                break;
        }
        cur_tab_index = tab_index;
        setPlayerStatuBar(tab_index);
    }

    //设置player状态框
    private void setPlayerStatuBar(int tab_index) {
        // The player status view is shown only on the content tab and hidden on every other tab.
        if (tab_index == TAB_INDEX_CONTENT) {
            PlayerViewManager.showWithOnlyDismiss(true, v_player_blank);
        } else {
            PlayerViewManager.dismissOnly(v_player_blank);
        }
    }

    public static void start(Context mContext) {
        Intent mIntent = new Intent(mContext, HomePageActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    public void bindEvents() {
        viewpager_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Also runs after a tab click, because setCurrentItem to a different page fires
                // this callback. The duplicate setSelectTab call does no harm, since it sets the
                // same states again.
                setSelectTab(position); //设置当前选中的tab
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ll_nvg_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelectTab is called here too, which covers a tap on the tab that is already
                // showing, where the pager fires no page change.
                viewpager_main.setCurrentItem(TAB_INDEX_CONTENT);
                setSelectTab(TAB_INDEX_CONTENT); //设置当前选中的tab
            }
        });

        ll_nvg_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager_main.setCurrentItem(TAB_INDEX_CHAT);
                setSelectTab(TAB_INDEX_CHAT); //设置当前选中的tab
            }
        });
        ll_nvg_skill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager_main.setCurrentItem(TAB_INDEX_SKILL);
                setSelectTab(TAB_INDEX_SKILL); //设置当前选中的tab
            }
        });
        ll_nvg_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager_main.setCurrentItem(TAB_INDEX_MINE);
                setSelectTab(TAB_INDEX_MINE); //设置当前选中的tab
            }
        });
    }


    /**
     * 故事内容页面跳转
     */
    public void selectStoryContentFragment(int index, String mParentTitle, String showTitle, String category, String albumId, String albumUrl) {
    }

    public void selectContentFragment(int index, Object object, Object mParent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the player view for the tab that was selected before the pause, since onPause
        // hides it no matter which tab is showing.
        setPlayerStatuBar(cur_tab_index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerViewManager.dismissOnly(v_player_blank);
    }

    @Override
    public void initData() {
        applyPermission();
        checkAppVersion();
    }

    /**
     * Request code passed to whichever settings screen applyPermission opens.
     */
    private static final int PERMISSION_REQUEST = 100;

    /**
     * From Android M on, checks Settings.canDrawOverlays and opens the overlay permission page for
     * this package. Below M, only MIUI devices are handled: they get the vendor permission editor,
     * or the standard app-details page if that editor cannot be found. Other pre-M devices are
     * left as they are.
     */
    private void applyPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Toast.makeText(this, "请打开显示悬浮窗权限,以便获取更好体验", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, PERMISSION_REQUEST);
            }
        } else if (SystemUtil.isMIUI()) { //小米手机单独处理
            if (!SystemUtil.checkAlertWindowsPermission(this)) {
                Toast.makeText(this, "请打开显示悬浮窗权限,以便获取更好体验", Toast.LENGTH_SHORT).show();
                try {
                    Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    miuiIntent.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    miuiIntent.putExtra("extra_pkgname", getPackageName());
                    startActivityForResult(miuiIntent, PERMISSION_REQUEST);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, PERMISSION_REQUEST);
                }
            }
        }
    }


    /**
     * 检测app升级
     */
    private void checkAppVersion() {
        // Same check as elsewhere, except that the feature text is also passed to the tip view
        // after it has been shown.
        RaltazoSDK.getService(UpdateService.class).check(new RaltazoRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    AppBean appBean = (AppBean) data;
                    if (TextUtil.isNotEmpty(appBean.getUrl())) {
                        NewAppVersionTipView mNewAppVersionTipView = new NewAppVersionTipView(HomePageActivity.this, true, true);
                        mNewAppVersionTipView.setUrlAndCheckSum(appBean.getUrl(), appBean.getChecksum());
                        mNewAppVersionTipView.show();
                        mNewAppVersionTipView.setContent(appBean.getFeature());
                    }
                }
            }

            @Override
            public void onException(RaltazoHttpException e) {

            }
        });
    }
    /**
     * Starting at 0 means the first back press always lands more than 2000 ms after firstTime, so
     * it always shows the toast instead of exiting.
     */
    private long firstTime = 0;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Example: a press at time t shows the toast and sets firstTime to t. A press at t+1500
        // exits the process. A press at t+2500 shows the toast again and moves firstTime.
        // Returning true consumes the first press, so the activity is not finished.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(HomePageActivity.this, "再点击一下,退出示例应用", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                // Ends the whole process at once, so the super call below is never reached on this
                // path.
                System.exit(0); //2秒内再次按返回键，退出应用
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
