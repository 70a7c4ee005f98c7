/*
 * Stand-in for Android-PickerView's OptionsPickerView (not served here): a dialog with up to three
 * linked NumberPicker columns (the second lists the entries for the first's row, the third those
 * for the first two) above nothing but a "取消" and a "确定" button. Turning a column, by hand or by
 * setValue, refills the columns after it from their first row. "确定" closes the dialog and hands
 * the rows to the listener, with the button as the view.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final int[] rows;
    private List<? extends T> options1;
    private List<? extends List<? extends T>> options2;
    private List<? extends List<? extends List<? extends T>>> options3;
    private int filling;

    public OptionsPickerView(Context context, final OnOptionsSelectListener listener, int[] rows) {
        this.rows = rows;
        LinearLayout columns = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            wheels[i] = new NumberPicker(context) {
                @Override
                public void setValue(int value) {
                    super.setValue(value);
                    turned(column);
                }
            };
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener((picker, oldValue, newValue) -> turned(column));
            wheels[i].setVisibility(View.GONE);
            columns.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        dialog = PickerDialog.create(context, columns, v -> listener.onOptionsSelect(rows[0], rows[1], rows[2], v));
    }

    public void setPicker(List<? extends T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2,
                          List<? extends List<? extends List<? extends T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(0);
    }

    public void setSelectOptions(int option1) {
        rows[0] = option1;
        fill(0);
    }

    public void show() {
        dialog.show();
    }

    /** A column was turned: the ones after it start again from their first row. */
    private void turned(int column) {
        if (filling > 0 || wheels[column] == null) return; // also while the wheel is being made
        rows[column] = wheels[column].getValue();
        for (int c = column + 1; c < 3; c++) rows[c] = 0;
        fill(column + 1);
    }

    /** Shows the entries of the column and those after it for the rows chosen before them. */
    private void fill(int column) {
        filling++;
        for (int c = column; c < 3; c++) {
            List<?> items = items(c);
            NumberPicker wheel = wheels[c];
            if (items == null) {
                wheel.setVisibility(View.GONE);
                rows[c] = 0;
                continue;
            }
            String[] names = new String[Math.max(1, items.size())];
            names[0] = "";
            for (int i = 0; i < items.size(); i++) names[i] = String.valueOf(items.get(i));
            rows[c] = Math.max(0, Math.min(rows[c], names.length - 1));
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
            wheel.setWrapSelectorWheel(false);
            wheel.setValue(rows[c]);
            wheel.setVisibility(View.VISIBLE);
        }
        filling--;
    }

    private List<?> items(int column) {
        if (column == 0) return options1;
        List<?> parent = column == 1 ? options2 : options3;
        if (parent == null || rows[0] >= parent.size()) return null;
        if (column == 1) return (List<?>) parent.get(rows[0]);
        List<?> group = (List<?>) parent.get(rows[0]);
        return rows[1] < group.size() ? (List<?>) group.get(rows[1]) : null;
    }
}
