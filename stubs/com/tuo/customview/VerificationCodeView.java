/*
 * Stand-in for VerificationCodeView (com.tuo.customview), which isn't served here: six boxed cells
 * under a transparent EditText (child 1) that takes up to six characters; each cell shows the
 * character typed at its place.
 */
package com.tuo.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VerificationCodeView extends RelativeLayout {
    private static final int LENGTH = 6;
    private final EditText editText;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The number of cells is fixed at six, and attrs reach only RelativeLayout. The library's
        // view instead takes its cell count and styling from its own XML attributes.
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (48 * density);
        int margin = (int) (4 * density);
        LinearLayout cells = new LinearLayout(context);
        final TextView[] cell = new TextView[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            cell[i] = new TextView(context);
            cell[i].setGravity(Gravity.CENTER);
            cell[i].setTextSize(20);
            GradientDrawable box = new GradientDrawable();
            box.setStroke((int) density, Color.GRAY);
            cell[i].setBackground(box);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
            params.setMargins(margin, 0, margin, 0);
            cells.addView(cell[i], params);
        }
        addView(cells, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        editText = new EditText(context);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackground(null);
        editText.setCursorVisible(false);
        editText.setSingleLine();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < LENGTH; i++) cell[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /** What has been typed so far ("" when nothing). */
    public String getInputContent() {
        return editText.getText().toString();
    }
}
