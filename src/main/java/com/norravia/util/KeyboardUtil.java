package com.norravia.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    /**
     * Activity 隐藏键盘
     */
    public static void hideKeyboard(Activity context) {
        // Does nothing when no view has focus or the focused view has no window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = context.getCurrentFocus();
        if (v != null) {
            IBinder windowToken = v.getWindowToken();
            if (windowToken != null)
                imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * 隐藏指定 View 所在窗口的键盘
     */
    public static void hideKeyboard(final Context mContext, final View view) {
        // Same as the Activity version, but for the given view. A null view or a detached view is
        // ignored.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            IBinder windowToken = view.getWindowToken();
            if (windowToken != null)
                imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, EditText edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state rather than only showing it, so it runs
        // only when the edit could not ask for the keyboard itself.
        if (!imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED))
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
