/*
 * Stand-in for rey material's SimpleDialog: a Dialog that can also show a single-choice list.
 * In its Builder, b(String[], int) is items(items, selectedIndex) and IK() getSelectedIndex, as the
 * code writes them.
 */
package com.rey.material.app;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SimpleDialog extends Dialog {
    private RadioGroup itemGroup;

    public SimpleDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * Lists the items as radio buttons; the listener hears the index of each newly checked one.
     */
    void items(CharSequence[] items, int selected, final Builder listener) {
        itemGroup = new RadioGroup(getContext());
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setText(items[i]);
            // Generated ids, so that no item shares an id with the action buttons.
            button.setId(View.generateViewId());
            itemGroup.addView(button);
        }
        if (selected >= 0 && selected < items.length) {
            itemGroup.check(itemGroup.getChildAt(selected).getId());
        }
        itemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.selectedIndex = group.indexOfChild(group.findViewById(checkedId));
            }
        });
        contentView(itemGroup);
    }

    public static class Builder extends Dialog.Builder {
        private CharSequence[] items;
        private int selectedIndex = -1;

        public Builder() {
            super();
        }

        public Builder(int styleId) {
            super(styleId);
        }

        public Builder b(CharSequence[] items, int selectedIndex) {
            this.items = items;
            this.selectedIndex = selectedIndex;
            return this;
        }

        public int IK() {
            return selectedIndex;
        }

        @Override
        protected Dialog r(Context context, int styleId) {
            return new SimpleDialog(context, styleId);
        }

        @Override
        public Dialog an(Context context) {
            Dialog dialog = super.an(context);
            if (items != null && dialog instanceof SimpleDialog) {
                ((SimpleDialog) dialog).items(items, selectedIndex, this);
            }
            return dialog;
        }
    }
}
