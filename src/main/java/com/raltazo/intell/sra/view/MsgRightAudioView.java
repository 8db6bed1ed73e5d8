/*
 * Renders one sent voice message in a chat list and plays it when tapped. initData binds a
 * TopMessageBean, shows its stored length when that is nonzero, and sets a spinner or error icon
 * from the send status. A tap plays the local file when present, or else downloads the url and
 * plays the result if the row still shows the same message. The view listens to its own
 * AudioPlayer, whose callbacks swap between a running animation and a still white icon. Bubble
 * width bounds come from the screen width at construction and are used by setVoiceLen.
 */
package com.raltazo.intell.sra.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltazo.intell.auriclibrary.business.top.bean.TopMessageBean;
import com.raltazo.intell.auriclibrary.common.AudioPlayer;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.RaltazoSRAApplication;
import com.raltazo.intell.sra.R;
import com.raltazo.intell.sra.main.adapter.FileUtil;

import java.io.File;

public class MsgRightAudioView extends LinearLayout implements AudioPlayer.OnPlayListener{
    private RelativeLayout rl_msg_content;
    private TextView tv_voice_time;
    private  View id_recoder_anim;
    private SpinView sv;
    private ImageView iv_error;
    private TopMessageBean msgBean;
    /**
     * Reused by play while audioPath matches, so repeated taps on one file share a player.
     */
    private AudioPlayer audioPlayer;
    private String audioPath;
    private int play_time=0;

    /**
     * These hold 70% and 15% of the display width in pixels, computed once by initMaxOrMinLen from
     * the constructor's context.
     */
    private int mMaxItemWidth;
    private int mMinItemWidth;


    public MsgRightAudioView(Context context) {
        super(context);
        init(context);
    }

    public MsgRightAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgRightAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MsgRightAudioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }



    private void init(Context context){
        View mView= LayoutInflater.from(context).inflate(R.layout.item_msg_right_voice,this);
        rl_msg_content = (RelativeLayout) mView.findViewById(R.id.rl_msg_content);
        tv_voice_time=(TextView) mView.findViewById(R.id.tv_voice_time);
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
         // The duration shown here is also written back as the bean's size, so a later initData of
         // this bean shows the length without playing.
         setVoiceTime(audioPlayer.getDuration());
         sv.setVisibility(View.GONE);
     }catch (Exception e){
         e.printStackTrace();
         sv.setVisibility(View.GONE);
         Toast.makeText(RaltazoSRAApplication.getApplication(),"播放失败",Toast.LENGTH_SHORT).show();
     }
 }

    /**
     * Divides by 1000 and rounds: 61499 gives 61.499f, shown as 61 followed by a double quote, and
     * the unrounded value is stored as the bean's size.
     */
    private void setVoiceTime(long voice_time){
       tv_voice_time.setVisibility(VISIBLE);
       int  showTime = Math.round(voice_time / 1000f);
        tv_voice_time.setText(Math.round(showTime) +"\"");
        msgBean.setSize(voice_time);
    }


    private void playAudioMsg() {
        sv.setVisibility(View.VISIBLE);
        // Resets to the still icon first, so an animation left from an earlier play does not keep
        // running while loading.
        id_recoder_anim.setBackgroundResource(R.drawable.icon_parents_voice_white);

        // An empty path, or one whose file is gone, falls through to a fresh download.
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

    }

    private void initMaxOrMinLen(Context context){
        WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Casting truncates: a 1080-pixel-wide display gives 756 and 162.
        mMaxItemWidth=(int)(outMetrics.widthPixels*0.7f);
        mMinItemWidth=(int)(outMetrics.widthPixels*0.15f);

    }



    public void initData(TopMessageBean  msgBean){
        this.msgBean=msgBean;

        // A size of 0 means no length is known yet, and the label stays hidden until play shows
        // it.
        if(msgBean.getSize()==0){
            tv_voice_time.setVisibility(View.GONE);
        }else{
            tv_voice_time.setVisibility(View.VISIBLE);
            setVoiceTime(msgBean.getSize());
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
            // Other status values leave both icons unchanged, so a reused row keeps the previous
            // message's state.
            default:break;
        }


    }

    public void setVoiceLen(long voice_time) {
        int showTime=Math.round(voice_time/1000f);
        tv_voice_time.setText(Math.round(showTime)+"\"");
        ViewGroup.LayoutParams lp = rl_msg_content.getLayoutParams();
        // The width is the minimum plus one sixtieth of the maximum for each displayed unit: on a
        // 1080-pixel display, a value of 10 gives 162 + 756/60*10 = 288, and 60 gives 918. The
        // label is not made visible here.
        lp.width = (int) (mMinItemWidth+mMaxItemWidth/60f*showTime);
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


    @Override
    public void onPrepared() {
        // The cast needs play_anim to be an animation list; it replaces the still icon once the
        // player reports it is ready.
        id_recoder_anim.setBackgroundResource(R.drawable.play_anim);
        AnimationDrawable animation = (AnimationDrawable) id_recoder_anim.getBackground();
        animation.start();
    }

    @Override
    public void onPlaying(long curPosition) {

    }

    @Override
    public void onCompletion() {
        // Completion, interruption and error each restore the still white icon, which replaces the
        // animation started in onPrepared.
        id_recoder_anim.setBackgroundResource(R.drawable.icon_parents_voice_white);
    }

    @Override
    public void onInterrupt() {
        id_recoder_anim.setBackgroundResource(R.drawable.icon_parents_voice_white);
    }

    @Override
    public void onError(String error) {
        id_recoder_anim.setBackgroundResource(R.drawable.icon_parents_voice_white);
    }




}
