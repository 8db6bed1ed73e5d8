/*
 * Binds each AiMessageBean in the base adapter's datas list to one row inflated from
 * item_ai_message, which holds a left and a right message panel. On every bind both panels show
 * their text view and hide their audio view. The left panel is hidden as a whole when the bean's
 * reply is empty. The right panel's time label is always shown on the last row; on other rows it
 * depends on comparing this item's query time with the next item's. ItemHolder looks the child
 * views up once per inflated row so binding only sets visibility and data.
 */
package com.raltazo.intell.sra.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.business.top.bean.AiMessageBean;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.auriclibrary.common.util.TimeUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.view.MsgLeftAudioView;
import com.raltazo.intell.sra.view.MsgLeftTxtView;
import com.raltazo.intell.sra.view.MsgRightAudioView;
import com.raltazo.intell.sra.view.MsgRightTxtView;

public class AiMsgAdapter extends BaseRecyclerViewAdapter {

    public AiMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_ai_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mViewHolder, int position) {
        super.onBindViewHolder(mViewHolder, position);
        ItemHolder holder = (ItemHolder) mViewHolder;
        AiMessageBean mAiMessageBean = (AiMessageBean) datas.get(position);
        // RecyclerView reuses holders, so every visibility is set explicitly on each bind; a
        // recycled row would otherwise keep whatever the previous item left behind.
        holder.left_msg_txt.setVisibility(View.VISIBLE);
        holder.left_msg_audio.setVisibility(View.GONE);
        holder.left_tv_show_time.setVisibility(View.GONE);
        holder.left_msg_txt.initAiMsgData(mAiMessageBean);
        // A row with no reply text shows only the right panel.
        if (TextUtil.isEmpty(mAiMessageBean.getReply())) {
            holder.left_view.setVisibility(View.GONE);
        } else {
            holder.left_view.setVisibility(View.VISIBLE);
        }
        holder.right_msg_txt.setVisibility(View.VISIBLE);
        holder.right_msg_audio.setVisibility(View.GONE);
        holder.right_tv_show_time.setVisibility(View.GONE);
        holder.right_msg_txt.initAiMsgData(mAiMessageBean);
        // Formatted once here because both branches below that show the label use the same text.
        String showTime = TimeUtil.getChatTime(mAiMessageBean.getQueryTime());
        // The last row has no following item to compare with, so it always shows its time.
        if (position < getItemCount() - 1) {
            // Despite the name, this is the item after this one (position + 1), not the one
            // before.
            AiMessageBean preAiMessageBean = (AiMessageBean) datas.get(position + 1);
            // When TimeUtil.isOneMinus returns true for the next item's time and this one's, the
            // label stays hidden; otherwise it shows this item's formatted time.
            if (TimeUtil.isOneMinus(preAiMessageBean.getQueryTime(), mAiMessageBean.getQueryTime())) {
                holder.right_tv_show_time.setVisibility(View.GONE);
            } else {
                holder.right_tv_show_time.setVisibility(View.VISIBLE);
                holder.right_tv_show_time.setText(showTime);
            }
        } else {
            holder.right_tv_show_time.setVisibility(View.VISIBLE);
            holder.right_tv_show_time.setText(showTime);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads datas in that case.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Both panels reuse the same child ids (iv_head, tv_show_time, msg_txt, msg_audio), so each
     * lookup is scoped to its panel view. A search on itemView would return only the first match
     * for each id.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        View left_view;
        ImageView left_iv_head;
        TextView left_tv_show_time;
        MsgLeftTxtView left_msg_txt;
        MsgLeftAudioView left_msg_audio;
        ImageView right_iv_head;
        TextView right_tv_show_time;
        MsgRightTxtView right_msg_txt;
        MsgRightAudioView right_msg_audio;

        ItemHolder(View itemView) {
            super(itemView);
            // Kept as a field because onBindViewHolder toggles the whole left panel; the right
            // panel is only needed here for lookups.
            left_view = itemView.findViewById(R.id.ai_msg_left);
            left_iv_head = (ImageView) left_view.findViewById(R.id.iv_head);
            left_tv_show_time = (TextView) left_view.findViewById(R.id.tv_show_time);
            left_msg_txt = (MsgLeftTxtView) left_view.findViewById(R.id.msg_txt);
            left_msg_audio = (MsgLeftAudioView) left_view.findViewById(R.id.msg_audio);
            View right_view = itemView.findViewById(R.id.ai_msg_right);
            right_iv_head = (ImageView) right_view.findViewById(R.id.iv_head);
            right_tv_show_time = (TextView) right_view.findViewById(R.id.tv_show_time);
            right_msg_txt = (MsgRightTxtView) right_view.findViewById(R.id.msg_txt);
            right_msg_audio = (MsgRightAudioView) right_view.findViewById(R.id.msg_audio);
        }
    }
}
