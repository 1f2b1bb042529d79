/*
 * Shows a Toast pinned near the top of the screen, 40dp below the top edge, instead of at the
 * default position.
 */
package com.miletro.hh.schedule.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class UIUtil {
    public static void showTopToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.TOP, 0, MethodUtil.dp2px(40.0f));//y轴偏移量表示：toast距离y轴上面的距离
        toast.show();
    }
}
