/*
 * A row of one-digit boxes whose count is fixed at four. The constructor passes attrs only to
 * `LinearLayout`, so no pin length or other Pinview attribute set in the layout XML is applied,
 * whereas the library reads its pinLength attribute to choose the number of boxes.
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pinview library (com.goodiebag:pinview), which no registry serves: a row of
 * one-digit boxes. A digit moves focus to the next box; DEL clears the last filled one; the
 * listener hears when every box is filled.
 */
public class Pinview extends LinearLayout implements View.OnKeyListener {

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private static final int PIN_LENGTH = 4;
    private final List<EditText> boxes = new ArrayList<>();
    private PinViewEventListener listener;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PIN_LENGTH; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setOnKeyListener(this);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) return;
                    if (index + 1 < PIN_LENGTH) boxes.get(index + 1).requestFocus();
                    if (getValue().length() == PIN_LENGTH && listener != null) {
                        listener.onDataEntered(Pinview.this, true);
                    }
                }
            });
            boxes.add(box);
            addView(box, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
        }
    }

    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText box : boxes) value.append(box.getText());
        return value.toString();
    }

    public int getPinLength() {
        return PIN_LENGTH;
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    /** DEL (acted on at key up) clears the last filled box and focuses it. */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DEL) return false;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            for (int i = PIN_LENGTH - 1; i >= 0; i--) {
                if (boxes.get(i).length() > 0) {
                    boxes.get(i).setText("");
                    boxes.get(i).requestFocus();
                    break;
                }
            }
        }
        return true;
    }
}
