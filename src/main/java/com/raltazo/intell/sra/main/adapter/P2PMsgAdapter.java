/*
 * Renders a two-sided chat thread in a RecyclerView, placing messages whose source is "app" on the
 * right and all others on the left. getItemViewType picks the side from each message, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the row: it shows
 * exactly one of the audio or text view depending on the message type, and shows or hides a time
 * label by comparing the message with the one at the next position. Both branches of the bind
 * follow the same steps and differ only in holder class.
 */
package com.raltazo.intell.sra.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.business.top.bean.TopMessageBean;
import com.raltazo.intell.auriclibrary.common.util.TimeUtil;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.base.BaseRecyclerViewAdapter;
import com.raltazo.intell.sra.view.MsgLeftAudioView;
import com.raltazo.intell.sra.view.MsgLeftTxtView;
import com.raltazo.intell.sra.view.MsgRightAudioView;
import com.raltazo.intell.sra.view.MsgRightTxtView;

public class P2PMsgAdapter extends BaseRecyclerViewAdapter {
    /**
     * TYPE_MINE marks messages with source "app", drawn with the right-hand layout; every other
     * source gets TYPE_OTHER and the left-hand layout.
     */
    public static final int TYPE_MINE = 0;
    public static final int TYPE_OTHER = 1;

    public P2PMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View view;
        // Any view type other than TYPE_MINE falls through to the left-hand holder.
        if (viewType == TYPE_MINE) {
            view = LayoutInflater.from(context).inflate(R.layout.item_voice_message_right, parent, false);
            holder = new MsgRightHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_voice_message_left, parent, false);
            holder = new MsgLeftHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mViewHolder, int position) {
        super.onBindViewHolder(mViewHolder, position);
        if (getItemViewType(position) == TYPE_MINE) {
            MsgRightHolder holder = (MsgRightHolder) mViewHolder;
            TopMessageBean mb = (TopMessageBean) datas.get(position);

            // Both views are hidden first because holders are recycled; a holder that last showed
            // audio must not keep that view visible when it is reused for text.
            holder.msg_txt.setVisibility(View.GONE);
            holder.msg_audio.setVisibility(View.GONE);
            // Only the exact type string "audio" selects the audio view; any other type is shown
            // as text.
            if (mb.getType().equals("audio")) {
                holder.msg_audio.setVisibility(View.VISIBLE);
                holder.msg_audio.initData(mb);
            } else {
                holder.msg_txt.setVisibility(View.VISIBLE);
                holder.msg_txt.initData(mb);
            }

            //显示发送消息时间
            holder.tv_show_time.setVisibility(View.GONE);
            // The formatted time is computed up front but only displayed when the label is made
            // visible below.
            String showTime = TimeUtil.getChatTime(mb.getGmt_create());
            // Each message is compared with the item at position + 1, so the list order decides
            // which of two close messages carries the label. The item at the last position has no
            // neighbour and always shows its time; for example, with 4 messages, position 3 always
            // shows it.
            if (position < getItemCount() - 1) {
                TopMessageBean preTopMessageBean = (TopMessageBean) datas.get(position + 1);
                // When TimeUtil.isOneMinus returns true for the neighbour's timestamp and this
                // message's timestamp, the label stays hidden.
                if (TimeUtil.isOneMinus(preTopMessageBean.getGmt_create(), mb.getGmt_create())) {
                    holder.tv_show_time.setVisibility(View.GONE);
                } else {
                    holder.tv_show_time.setVisibility(View.VISIBLE);
                    holder.tv_show_time.setText(showTime);
                }
            } else {
                holder.tv_show_time.setVisibility(View.VISIBLE);
                holder.tv_show_time.setText(showTime);
            }

        } else {
            // Same steps as the right-hand branch, using the left-hand holder and its views.
            MsgLeftHolder holder = (MsgLeftHolder) mViewHolder;
            TopMessageBean mb = (TopMessageBean) datas.get(position);
            holder.msg_txt.setVisibility(View.GONE);
            holder.msg_audio.setVisibility(View.GONE);
            if (mb.getType().equals("audio")) {
                holder.msg_audio.setVisibility(View.VISIBLE);
                holder.msg_audio.initData(mb);
            } else {
                holder.msg_txt.setVisibility(View.VISIBLE);
                holder.msg_txt.initData(mb);
            }

            //显示发送消息时间
            holder.tv_show_time.setVisibility(View.GONE);
            String showTime = TimeUtil.getChatTime(mb.getGmt_create());
            if (position < getItemCount() - 1) {
                TopMessageBean preTopMessageBean = (TopMessageBean) datas.get(position + 1);
                if (TimeUtil.isOneMinus(preTopMessageBean.getGmt_create(), mb.getGmt_create())) {
                    holder.tv_show_time.setVisibility(View.GONE);
                } else {
                    holder.tv_show_time.setVisibility(View.VISIBLE);
                    holder.tv_show_time.setText(showTime);
                }
            } else {
                holder.tv_show_time.setVisibility(View.VISIBLE);
                holder.tv_show_time.setText(showTime);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder only asks for a neighbour at position +
        // 1 when that index is below the list size.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The side is decided per message, so consecutive positions can alternate between the two
        // holder types.
        TopMessageBean mb = (TopMessageBean) datas.get(position);
        if (mb.getSource().equals("app")) {
            return TYPE_MINE;
        } else {
            return TYPE_OTHER;
        }
    }

    /**
     * Returns null for an index at or past the end instead of throwing; for example, with 5
     * messages, index 5 gives null.
     */
    public TopMessageBean getData(int index) {
        return getItemCount() > index ? (TopMessageBean) datas.get(index) : null;
    }
    /**
     * 右侧（自己发送的）消息的viewHolder
     */
    class MsgRightHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the child views of the right-hand layout, looked up once per inflated row so that
         * binding does not search the view tree again.
         */
        MsgRightAudioView msg_audio;
        MsgRightTxtView msg_txt;
        ImageView iv_head;
        TextView tv_show_time;

        MsgRightHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_show_time = (TextView) itemView.findViewById(R.id.tv_show_time);
            msg_txt = (MsgRightTxtView) itemView.findViewById(R.id.msg_txt);
            msg_audio = (MsgRightAudioView) itemView.findViewById(R.id.msg_audio);
        }
    }

    /**
     * 左侧（他人发送的）消息的viewholder
     */
    class MsgLeftHolder extends RecyclerView.ViewHolder {
        /**
         * Left-hand counterpart of MsgRightHolder, with the same ids but left-side audio and text
         * view classes.
         */
        ImageView iv_head;
        TextView tv_show_time;
        MsgLeftTxtView msg_txt;
        MsgLeftAudioView msg_audio;

        MsgLeftHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_show_time = (TextView) itemView.findViewById(R.id.tv_show_time);
            msg_txt = (MsgLeftTxtView) itemView.findViewById(R.id.msg_txt);
            msg_audio= (MsgLeftAudioView) itemView.findViewById(R.id.msg_audio);
        }
    }
}
