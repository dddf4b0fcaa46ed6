/*
 * Shows one topic image with rounded corners. Each constructor inflates the layout into this view
 * and sets both corner radii of the image to 15. setImageUrl then loads a remote image through
 * Picasso, or falls back to the bundled topic drawable.
 */
package com.norravia.home.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.norravia.haopifu.R;
import com.norravia.widget.RoundRectMaskImageView;

public class HomeTopicView extends LinearLayout {

    private RoundRectMaskImageView rectMaskImageView;

    public HomeTopicView(Context context) {
        super(context);
        initViews();
    }

    public HomeTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HomeTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_home_topic,this);
        rectMaskImageView = item.findViewById(R.id.iv_item_home_topic);
        // Setting the same value on both axes gives circular rather than elliptical corners.
        rectMaskImageView.setRoundRectRadiusX(15);
        rectMaskImageView.setRoundRectRadiusY(15);
    }

    /**
     * An empty or null URL loads the bundled drawable directly and replaces any earlier image; a
     * non-empty URL shows that drawable as a placeholder until the download arrives.
     */
    public void setImageUrl(String imageUrl){
        if(!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getContext()).load(imageUrl).placeholder(R.drawable.home_zhuanti).into(rectMaskImageView);
        }else{
            Picasso.with(getContext()).load(R.drawable.home_zhuanti).into(rectMaskImageView);
        }
    }
}
