/*
 * A reusable title bar that inflates the view_title layout into itself and caches its child views.
 * It exposes setters for the texts, colours, background, back icon and an optional status-bar
 * spacer. Clicks on the back area and on the right title are passed to one registered
 * ITiteListener, and with no listener registered they do nothing. Every constructor runs init, so
 * the setters can be called in any order once the view exists.
 */
package com.raltazo.intell.sra.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltazo.intell.auriclibrary.common.util.DevicesUtil;
import com.raltazo.intell.auriclibrary.common.util.TextUtil;
import com.raltazo.intell.sra.R;

public class TitleView extends LinearLayout {

    /**
     * Child views are looked up once in init; the setters use them with no null checks, so the
     * inflated layout has to contain each of these ids.
     */
    private LinearLayout rl_root;
    private View view_statu;
    private LinearLayout ll_back_area;
    private ImageView iv_back;
    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_right_title;
    /**
     * Only setRightTitle(int) makes this view visible, and no code here hides it again.
     */
    private View v_blank;

    public interface ITiteListener{
        public void onBack();
        public void onRight();
    }

    /**
     * Only one listener is held: a new registration replaces the old one, and passing null makes
     * both clicks do nothing.
     */
    private ITiteListener mITiteListener;
    public void registerListener(ITiteListener listener){
        mITiteListener = listener;
    }

    public TitleView(Context context) {
        super(context);
        init(context);
    }

    public TitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context){
        // Passing this as the root attaches the layout's views directly to this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_title,this);
        rl_root = (LinearLayout) findViewById(R.id.rl_root);
        view_statu = findViewById(R.id.view_statu);
        ll_back_area = (LinearLayout) findViewById(R.id.ll_back_area);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right_title = (TextView) findViewById(R.id.tv_right_title);
        v_blank = findViewById(R.id.v_blank);

        // default status view hide, call  method setStatuViewShow
        view_statu.setVisibility(GONE);

        // click event
        ll_back_area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mITiteListener!=null){
                    mITiteListener.onBack();
                }
            }
        });

        tv_right_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mITiteListener!=null){
                    mITiteListener.onRight();
                }
            }
        });

    }

    public void setStatuViewShow(){
        // Runs only on API levels above KITKAT (19); on older devices the spacer stays GONE as
        // init left it.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
            ViewGroup.LayoutParams params = view_statu.getLayoutParams();
            // The spacer is sized to the status bar height, so everything below it moves down by
            // that amount.
            params.height = DevicesUtil.getStatusBarHeight(getContext());
            view_statu.setLayoutParams(params);
            view_statu.setVisibility(VISIBLE);
        }
    }

    /**
     * back icon
     * @param resId
     */
    public void setBackIcon(int resId){
        // The icon is applied as the ImageView's background, not as its image source.
        iv_back.setBackgroundResource(resId);
    }

    /**
     * title bg
     * @param resId
     */
    public void setTitleBg(int resId){
        // A resId of 0 means no resource is given, so the bar falls back to the transparent
        // colour.
        if(resId!=0){
            rl_root.setBackgroundResource(resId);
        }else{
            rl_root.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * left title color
     * @param res_color
     */
    public void setLeftTitleColor(int res_color){
        // setTextColor takes an ARGB colour value, not a colour resource id.
        tv_back.setTextColor(res_color);
    }

    public void setRightTitleColor(int res_color){
        tv_right_title.setTextColor(res_color);
    }
    /**
     * set right title
     * @param rightTitle
     */
    public void setRightTitle(String rightTitle){
        // Any other input sets the text to "", so an empty title clears the previous one instead
        // of keeping it.
        if(TextUtil.isNotEmpty(rightTitle)){
            tv_right_title.setText(rightTitle);
        }else{
            tv_right_title.setText("");
        }
    }

    public void setRightTitle(int resId){
        // This is the image version of the right title: it shows v_blank, clears any text and
        // places the drawable to the right of the empty text.
        v_blank.setVisibility(VISIBLE);
        tv_right_title.setText("");
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws using the drawable's existing bounds, which are empty for a
        // freshly loaded drawable, so they are set here to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_right_title.setCompoundDrawables(null,null,drawable,null);
    }

    /**
     * set title
     * @param title
     */
    public void setTitle(String title){
        if(TextUtil.isNotEmpty(title)){
            tv_title.setText(title);
        }else{
            tv_title.setText("");
        }
    }


    /**
     * set title text color
     * @param color
     */
    public void setTitleTxtColor(int color){
        tv_title.setTextColor(color);
    }


    /**
     * set left title
     * @param leftTitle
     */
    public void setLeftTitle(String leftTitle){
        if(TextUtil.isNotEmpty(leftTitle)){
            tv_back.setText(leftTitle);
        }else{
            tv_back.setText("");
        }
    }


    /**
     * GONE also removes the icon's space from the layout, so the back text moves into its place.
     */
    public void setIVback(boolean show){
        if(show){
            iv_back.setVisibility(View.VISIBLE);
        }else{
            iv_back.setVisibility(View.GONE);
        }
    }

}
