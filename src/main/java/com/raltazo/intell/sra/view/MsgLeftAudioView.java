/*
 * Renders one received voice message in a chat list and plays it when tapped. initData binds a
 * TopMessageBean, showing an unread dot for status 0 and a spinner or error icon from the send
 * status. A tap plays the bean's local file if it exists, or else downloads the url first. An
 * unread message is also marked read, both on the bean and through TopService. The view is its own
 * AudioPlayer listener, so player callbacks swap the icon between a running animation and the
 * still image.
 */
package com.raltazo.intell.sra.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.RaltazoSDK;
import com.raltazo.intell.auriclibrary.business.top.TopService;
import com.raltazo.intell.auriclibrary.business.top.bean.TopMessageBean;
import com.raltazo.intell.auriclibrary.common.AudioPlayer;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.main.adapter.FileUtil;

import java.io.File;

public class MsgLeftAudioView extends LinearLayout implements AudioPlayer.OnPlayListener{
    private RelativeLayout rl_msg_content;
    private TextView tv_voice_time;
    private View v_new;
    private View id_recoder_anim;

    private SpinView sv;
    private ImageView iv_error;
    /**
     * Set by initData and read on every tap and whenever a duration is shown, so initData must run
     * before the row can be tapped.
     */
    private TopMessageBean msgBean;
    /**
     * Together with audioPath, this lets play reuse one player for repeated taps on the same file.
     */
    private AudioPlayer audioPlayer;
    private String audioPath;
    private int play_time=0;


    public MsgLeftAudioView(Context context) {
        super(context);
        init(context);
    }

    public MsgLeftAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgLeftAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLeftAudioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }



    private void init(Context context){
        View mView= LayoutInflater.from(context).inflate(R.layout.item_msg_left_voice,this);
        rl_msg_content = (RelativeLayout) mView.findViewById(R.id.rl_msg_content);
        tv_voice_time=(TextView) mView.findViewById(R.id.tv_voice_time);
        v_new = mView.findViewById(R.id.v_new);
        id_recoder_anim=mView.findViewById(R.id.id_recoder_anim);
        sv = (SpinView) mView.findViewById(R.id.sv);
        iv_error =(ImageView) mView.findViewById(R.id.iv_error);

        initMaxOrMinLen(context);

        rl_msg_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
              playAudioMsg();
            }
        });

    }
 /**
  * The player is created on the first call and again for another path, else reused. A failure
  * to start prints the exception, hides the spinner and says so.
  */
 private void play(String path){
     try{
         if(audioPlayer==null || !path.equals(audioPath)){
             audioPlayer=new AudioPlayer(getContext(),path,this);
             audioPath=path;
         }
         audioPlayer.start(AudioManager.STREAM_MUSIC);
         setVoiceTime(audioPlayer.getDuration());
         sv.setVisibility(View.GONE);
     }catch (Exception e){
         e.printStackTrace();
         sv.setVisibility(View.GONE);
         Toast.makeText(RaltazoSRAApplication.getApplication(),"播放失败",Toast.LENGTH_SHORT).show();
     }
 }

    /**
     * Divides by 1000 and rounds to the nearest whole number: 2500 gives 2.5f, which rounds to 3
     * and shows as 3 followed by a double quote. The unrounded value is also stored as the bean's
     * size.
     */
    private void setVoiceTime(long voice_time){
       tv_voice_time.setVisibility(VISIBLE);
       int  showTime = Math.round(voice_time / 1000f);
        tv_voice_time.setText(Math.round(showTime) +"\"");
        msgBean.setSize(voice_time);
    }


    private void playAudioMsg() {
        // The spinner stays up until play succeeds or fails or the download fails; resetting the
        // icon first drops any animation left from an earlier play.
        sv.setVisibility(View.VISIBLE);
        id_recoder_anim.setBackgroundResource(R.drawable.icon_parents_voice);
        // An empty path, or a path whose file is gone, falls through to a fresh download.
        if(TextUtil.isNotEmpty(msgBean.getLocal_path())&& new File(msgBean.getLocal_path()).exists()){
            play(msgBean.getLocal_path());
        }else{
            // The row may be bound to another message before the download ends.
            final TopMessageBean tapped = msgBean;
            FileUtil.downLoadFile(msgBean.getUrl(), new FileUtil.OnDownListener() {
                @Override
                public void onResult(String path, boolean isSuccess) {
                    if(isSuccess){
                        // Saving the path lets the next tap skip the download. It is played only
                        // while the row still shows the tapped message.
                        tapped.setLocal_path(path);
                        if (tapped == msgBean) {
                            play(path);
                        }
                    }else{
                        sv.setVisibility(View.GONE);
                        Toast.makeText(RaltazoSRAApplication.getApplication(),"播放失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Runs on every tap, right after playback or the download has been started, but only a
        // status of 0 passes, so the read call is sent once per bean; it passes no callback, so
        // its result is not seen here.
        if(msgBean.getStatus()==0){
            msgBean.setStatus(1);
            v_new.setVisibility(View.GONE);
            RaltazoSDK.getService(TopService.class).setMessageRead(msgBean.getId(), null);
        }
        }



    private void initMaxOrMinLen(Context context){
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

    }



    public void initData(TopMessageBean  msgBean){
        this.msgBean=msgBean;
        // Both branches set the dot because the row may be reused for another message.
        if(msgBean.getStatus()==0){
            v_new.setVisibility(View.VISIBLE);
        }else{
            v_new.setVisibility(View.GONE);
        }

        // send status: 0 sending, 1 sent, 2 failed
        switch (msgBean.getSend_statu()){
            case 0:
                setError(false);
                setSending(true);
                break;
            case 1:
                setError(false);
                setSending(false);
                break;
            case 2:
                setError(true);
                setSending(false);
                break;
            // Any other status changes neither view, so a reused row keeps the spinner and error
            // icon of the message it showed before.
            default:break;
        }


    }

    /**
     * Uses the same rounding as setVoiceTime, e.g. 1400 gives 1; unlike it, this neither makes the
     * label visible nor writes to the bean.
     */
    public void setVoiceLen(long voice_time) {
        int showTime=Math.round(voice_time/1000f);
        tv_voice_time.setText(Math.round(showTime)+"\"");
        rl_msg_content.getLayoutParams();
    }







    public void setSending(boolean isSendding) {
        if (isSendding) {
            sv.setVisibility(View.VISIBLE);
        } else {
            sv.setVisibility(View.GONE);
        }
    }

    public void setError(boolean isError) {
        if (isError) {
            iv_error.setVisibility(View.VISIBLE);
        } else {
            iv_error.setVisibility(View.GONE);
        }
    }


    /**
     * The cast needs left_play_anim to be an animation list; it replaces the still icon set in
     * playAudioMsg once the player reports it is ready.
     */
    @Override
    public void onPrepared() {
        id_recoder_anim.setBackgroundResource(R.drawable.left_play_anim);
        AnimationDrawable animation = (AnimationDrawable) id_recoder_anim.getBackground();
        animation.start();
    }

    @Override
    public void onPlaying(long curPosition) {

    }

    @Override
    public void onCompletion() {
        // Completion, interruption and error each restore the same still icon, ending the
        // animation started in onPrepared.
        id_recoder_anim.setBackgroundResource(R.drawable.icon_parents_voice);
    }

    @Override
    public void onInterrupt() {
        id_recoder_anim.setBackgroundResource(R.drawable.icon_parents_voice);
    }

    @Override
    public void onError(String error) {
        id_recoder_anim.setBackgroundResource(R.drawable.icon_parents_voice);
    }




}
