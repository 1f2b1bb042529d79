/*
 * EditText that reports soft-keyboard show and hide moments to an optional KeyboardListener. A
 * touch release is reported as shown, and a Back release seen before the input method is reported
 * as hidden. Neither event checks whether the keyboard really changed state. Both events fall
 * through to the normal handling.
 */
package com.miletro.hh.schedule.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SKEditText extends AppCompatEditText {

    /**
     * May stay null, and each event checks for that before calling it.
     */
    private KeyboardListener keyboardListener;

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }


    public SKEditText(Context context) {
        super(context);
    }

    public SKEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SKEditText(Context context,
                      AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //重写onKeyPreIme()方法，监听Back事件
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the input method handles the key, so Back is seen here even
        // while the keyboard would consume it. Only the release is reported, so one press fires
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardListener != null)
                keyboardListener.onKeyboardHiden();
        }
        // The event is passed on, so the keyboard still closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    //处理触摸显示键盘的情况
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on every touch release, including when the keyboard is already showing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (keyboardListener != null)
                keyboardListener.onKeyboardShow();
        }
        return super.onTouchEvent(event);
    }

    //监听显示和隐藏软键盘
    public interface KeyboardListener {
        public void onKeyboardHiden();

        public void onKeyboardShow();
    }
}
