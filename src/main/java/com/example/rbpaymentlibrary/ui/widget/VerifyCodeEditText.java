/*
 * Edit box that pins the cursor to the end of its text and swallows closely spaced touch-downs.
 * Every selection change is undone back to the end, so input only ever appends. lastClickTime
 * holds the time of the previous down press.
 */
package com.example.rbpaymentlibrary.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 自定义编辑框：光标始终固定在末尾，并忽略 500 毫秒内的重复按下
 */
public class VerifyCodeEditText extends AppCompatEditText {
    public long lastClickTime = 0;


    public VerifyCodeEditText(Context context) {
        super(context);


    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any cursor move from a tap or arrow key is reverted here. With text "1234" and a tap
        // between 1 and 2, the cursor returns to index 4.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // A swallowed press still updates lastClickTime, so steady taps keep being ignored.
            // With downs at t, t+300 and t+700 ms, only the first reaches super. The initial 0
            // lets the first press through, because the current time is far above 500.
            if (currentTime - lastClickTime < 500) {
                lastClickTime = currentTime;
                return true;
            }
            lastClickTime = currentTime;
        }
        return super.onTouchEvent(event);
    }
}
