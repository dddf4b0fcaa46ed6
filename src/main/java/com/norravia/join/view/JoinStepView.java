/*
 * A three-stage progress indicator with an optional notice line below it. Each constructor
 * inflates layout_join_step into this view. onFinishInflate then caches the child views, and
 * setStep and setNotice need those cached views. setStep switches the stage icons and connector
 * bars between completed and uncompleted looks, and setNotice shows or hides the notice text.
 */
package com.norravia.join.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravia.haopifu.R;

public class JoinStepView extends LinearLayout {

    private ImageView mImageView2;
    private ImageView mImageView3;
    private View mView1;
    private View mView2;
    private View mView3;
    private View mView4;
    private TextView mTextViewNotice;

    public JoinStepView(Context context) {
        super(context);
        initViews();
    }

    public JoinStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public JoinStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly under this
     * LinearLayout.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_join_step, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView2 = findViewById(R.id.iv_ljs_2);
        mImageView3 = findViewById(R.id.iv_ljs_3);
        mView1 = findViewById(R.id.v_ljs_1);
        mView2 = findViewById(R.id.v_ljs_2);
        mView3 = findViewById(R.id.v_ljs_3);
        mView4 = findViewById(R.id.v_ljs_4);
        mTextViewNotice = findViewById(R.id.tv_ljs_notice);
    }

    /**
     * Only steps 1 to 3 are handled; any other value leaves the current look unchanged. Each case
     * sets all six views, so the result does not depend on the previous step. For example,
     * setStep(2) marks the second icon completed, colours bars 1 and 2 with colorPrimary, and
     * resets bars 3 and 4 and the third icon.
     */
    public void setStep(int step) {
        switch (step) {
            case 1:
                //都不是
                mImageView2.setImageResource(R.drawable.join_state_uncompleted);
                mImageView3.setImageResource(R.drawable.join_state_uncompleted);
                mView1.setBackgroundColor(getResources().getColor(R.color.colorLine));
                mView2.setBackgroundColor(getResources().getColor(R.color.colorLine));
                mView3.setBackgroundColor(getResources().getColor(R.color.colorLine));
                mView4.setBackgroundColor(getResources().getColor(R.color.colorLine));
                break;
            case 2:
                mImageView2.setImageResource(R.drawable.join_state_completed);
                mImageView3.setImageResource(R.drawable.join_state_uncompleted);
                mView1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mView2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mView3.setBackgroundColor(getResources().getColor(R.color.colorLine));
                mView4.setBackgroundColor(getResources().getColor(R.color.colorLine));
                break;
            case 3:
                mImageView2.setImageResource(R.drawable.join_state_completed);
                mImageView3.setImageResource(R.drawable.join_state_completed);
                mView1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mView2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mView3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mView4.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and a zero-length sequence as empty, so either one hides
     * the notice and removes its space with GONE.
     */
    public void setNotice(CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            mTextViewNotice.setText(charSequence);
            mTextViewNotice.setVisibility(VISIBLE);
        } else {
            mTextViewNotice.setVisibility(GONE);
        }
    }
}
