/*
 * Builds a dialog whose only content is the make_call animation, drawn at 60 dp square in COVER
 * mode, with the window background removed so only the inflated layout shows.
 */
package com.norravia.picker.makecall;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.ant.liao.GifView;
import com.norravia.haopifu.R;
import com.norravia.util.DppxUtil;

public class MakeCallAlertDialog extends AlertDialog {
    public MakeCallAlertDialog(Context context) {
        super(context);
        View v = View.inflate(context, R.layout.dialog_makecall_view, null);
        GifView gif = v.findViewById(R.id.gif);
        gif.setGifImage(R.drawable.make_call);
        gif.setOnClickListener(null);
        gif.setShowDimension(DppxUtil.dp2px(context, 60), DppxUtil.dp2px(context, 60));
        gif.setGifImageType(GifView.GifImageType.COVER);

        setView(v, 0, 0, 0, 0);
        getWindow().setBackgroundDrawable(null);
        // Back presses and outside taps cannot close it, so code that shows it has to call
        // dismiss() itself.
        setCancelable(false);
    }
}
