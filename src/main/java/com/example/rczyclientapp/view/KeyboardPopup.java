/*
 * Drives a money keypad in a PopupWindow that edits a bound EditText directly through its
 * Editable, not by key events. The constructor inflates the layout and routes every key to
 * onClick. onClick reads the field's selection, puts it in order, and then deletes, replaces or
 * notifies the confirm listener.
 */
package com.example.rczyclientapp.view;

import android.app.Activity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.rx.rczy.product.R;

/**
 * Money keypad shown at the bottom of the screen. Digit and point keys insert at the cursor of
 * the bound field (its input filters apply), delete removes the character before the cursor,
 * confirm calls the confirm listener.
 */
public class KeyboardPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Order matters: a key's index in this array is the digit it types. For example, the sixth
     * entry types "5".
     */
    public static final int[] DIGIT_KEYS = {R.id.pay_key_0, R.id.pay_key_1, R.id.pay_key_2, R.id.pay_key_3,
            R.id.pay_key_4, R.id.pay_key_5, R.id.pay_key_6, R.id.pay_key_7, R.id.pay_key_8, R.id.pay_key_9};

    public EditText editText;
    public OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * @param outsideTouchable whether a touch outside the keypad closes it
     */
    public KeyboardPopup(Activity activity, boolean outsideTouchable, EditText editText) {
        super(LayoutInflater.from(activity).inflate(R.layout.pay_keyboard_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.editText = editText;
        // Not focusable, so the bound field keeps focus and its cursor while keys are tapped.
        setFocusable(false);
        setOutsideTouchable(outsideTouchable);
        View root = getContentView();
        for (int i = 0; i < DIGIT_KEYS.length; i++) {
            root.findViewById(DIGIT_KEYS[i]).setOnClickListener(this);
        }
        root.findViewById(R.id.pay_key_point).setOnClickListener(this);
        root.findViewById(R.id.pay_key_delete).setOnClickListener(this);
        root.findViewById(R.id.pay_key_confirm).setOnClickListener(this);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm returns before the selection is read, so it never touches the text.
        if (id == R.id.pay_key_confirm) {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
            return;
        }
        Editable text = editText.getText();
        // A selection can be -1 when the field has no cursor. Clamping to 0 makes keys act at the
        // start, since Editable does not accept negative offsets.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // A backward selection, with the anchor after the cursor, is swapped so that delete and
        // replace always get start ≤ end.
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        if (id == R.id.pay_key_delete) {
            // A selected range is removed whole. With a plain cursor only the character before it
            // goes, and nothing happens at position 0.
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
            return;
        }
        String key = id == R.id.pay_key_point ? "." : null;
        // The loop stops once a key is found. The point key is matched first, and an id that is
        // neither point nor a digit leaves key null, so nothing is typed.
        for (int i = 0; key == null && i < DIGIT_KEYS.length; i++) {
            if (DIGIT_KEYS[i] == id) {
                key = String.valueOf(i);
            }
        }
        if (key != null) {
            text.replace(start, end, key);
        }
    }
}
