package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.business.top.bean.AiMessageBean;
import com.raltazo.intell.sra.main.ChatToBabyActivity;
import com.raltazo.intell.sra.main.HomePageActivity;
import com.raltazo.intell.sra.main.adapter.AiMsgAdapter;
import com.raltazo.intell.sra.main.fragment.ChatFragment;
import com.raltazo.intell.sra.netconfig.NetConfigActivity;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The chat tab: robot state, what the child asked (paged, polled), the unread badge. */
public class ChatTabTest extends AppTest {

    @Test
    public void chatTabShowsFeedPollsBadgeAndOpensVoiceScreen() {
        login();
        for (int i = 0; i < 20; i++) {
            Cloud.hook("POST", "/_stub/feed?query=q" + i + "&reply=r" + i);
        }
        HomePageActivity home = open(HomePageActivity.class);
        home.findViewById(R.id.ll_nvg_chat).performClick();
        View tab = tab(home, ChatFragment.class);
        final RecyclerView list = tab.findViewById(R.id.msg_list);
        TextView badge = tab.findViewById(R.id.tv_top_unread_num);
        Cloud.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_chat).getVisibility());
        assertEquals("1", badge.getText().toString());
        List<AiMessageBean> rows = ((AiMsgAdapter) list.getAdapter()).getDatas();
        assertEquals("q19", text(list, 0, R.id.ai_msg_right));
        assertEquals("r19", text(list, 0, R.id.ai_msg_left));

        // scrolled to the top: the older page (the seed entries) comes after the cursor
        list.smoothScrollToPosition(19);
        pass(2000);
        Cloud.waitFor(() -> rows.size() == 23);
        assertEquals("f1", rows.get(22).getId());

        // the 5 s poll adds the new entry at the bottom, once
        Cloud.hook("POST", "/_stub/feed?query=new&reply=");
        pass(10000);
        Cloud.waitFor(() -> rows.size() >= 24);
        assertEquals(24, rows.size());
        list.scrollToPosition(0);
        assertEquals("new", text(list, 0, R.id.ai_msg_right));
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ai_msg_left).getVisibility());

        // over 99 unread: "···" once the tab is shown again
        for (int i = 0; i < 99; i++) {
            Cloud.hook("POST", "/_stub/message?type=text&text=t");
        }
        home.findViewById(R.id.ll_nvg_content).performClick();
        home.findViewById(R.id.ll_nvg_chat).performClick();
        Cloud.waitFor(() -> "···".equals(badge.getText().toString()));

        tab.findViewById(R.id.rl_chat).performClick();
        expect(ChatToBabyActivity.class, awaitStarted());

        // robot offline: the 3 s status poll shows the help area; online again, the chat area
        Cloud.hook("POST", "/_stub/robot?online=0");
        Cloud.waitFor(() -> {
            pass(1000);
            return tab.findViewById(R.id.ll_robot_offline_area).getVisibility() == View.VISIBLE;
        });
        Cloud.hook("POST", "/_stub/robot?online=1");
        Cloud.waitFor(() -> {
            pass(1000);
            return tab.findViewById(R.id.ll_robot_ai_msg_area).getVisibility() == View.VISIBLE;
        });

        // no robot bound: the 3 s status poll shows the connect area, whose button starts the setup
        Cloud.hook("POST", "/_stub/robot?owner=0");
        Cloud.waitFor(() -> {
            pass(1000);
            return tab.findViewById(R.id.ll_robot_offline_area).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, tab.findViewById(R.id.rl_chat).getVisibility());
        tab.findViewById(R.id.btn_start_connect).performClick();
        expect(NetConfigActivity.class, awaitStarted());
    }

    @Test
    public void chatTabTurnedBeforeItsPageArrives() {
        login();
        ActivityController<HomePageActivity> home = screen(HomePageActivity.class, null);
        turnBeforeAnswers(home, () -> home.get().findViewById(R.id.ll_nvg_chat).performClick());
        RecyclerView list = tab(home.get(), ChatFragment.class).findViewById(R.id.msg_list);
        Cloud.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    /** The text of one side of a row, once the list is laid out (the next frame). */
    private static String text(RecyclerView list, int position, int side) {
        pass(100);
        View row = list.getLayoutManager().findViewByPosition(position).findViewById(side);
        return ((TextView) row.findViewById(R.id.msg_txt).findViewById(R.id.tv_msg)).getText().toString();
    }
}
