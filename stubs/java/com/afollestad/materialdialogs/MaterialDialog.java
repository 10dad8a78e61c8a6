// Stand-in for material-dialogs' MaterialDialog (com.afollestad.materialdialogs.MaterialDialog, the
// 0.8-era API with ButtonCallback): a plain android.app.Dialog that lays out its title, content text,
// custom view and positive/negative buttons, calls the ButtonCallback on clicks and then dismisses.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog implements View.OnClickListener {

    private final Builder builder;
    private final Button positiveButton;
    private final Button negativeButton;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(24), dp(24), dp(8));

        // Text sizes, typeface and paddings are fixed numbers here; the library takes them, and
        // the colours, from its theme and dimension resources.
        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(16));
            root.addView(title);
        }
        if (!TextUtils.isEmpty(builder.content)) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            content.setPadding(0, 0, 0, dp(16));
            root.addView(content);
        }
        if (builder.customViewRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.customViewRes, root, false);
            if (builder.wrapInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                root.addView(scroll);
            } else {
                root.addView(custom);
            }
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        negativeButton = addButton(buttons, builder.negativeText);
        positiveButton = addButton(buttons, builder.positiveText);
        if (TextUtils.isEmpty(builder.negativeText) && TextUtils.isEmpty(builder.positiveText)) {
            buttons.setVisibility(View.GONE);
        }
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // as wide as the window, as the library lays its dialogs out; a wrapped custom view would
        // otherwise narrow the title and buttons to its own width
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        setOnShowListener(builder.showListener);
        setOnDismissListener(builder.dismissListener);
        setOnCancelListener(builder.cancelListener);
    }

    private Button addButton(LinearLayout bar, CharSequence text) {
        Button button = new Button(builder.context);
        button.setText(text);
        button.setOnClickListener(this);
        // a button without text is not shown
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        bar.addView(button);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * builder.context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onClick(View v) {
        // The library's ButtonCallback also has onNeutral for a third button and calls onAny on
        // every click; neither exists here.
        if (builder.callback != null) {
            if (v == positiveButton) {
                builder.callback.onPositive(this);
            } else if (v == negativeButton) {
                builder.callback.onNegative(this);
            }
        }
        // autoDismiss, the library's default
        dismiss();
    }

    /**
     * Button click callbacks; subclasses override the ones they need.
     */
    public static abstract class ButtonCallback {
        public ButtonCallback() {
        }

        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        int customViewRes;
        boolean wrapInScroll;
        boolean cancelable = true;
        DialogInterface.OnShowListener showListener;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnCancelListener cancelListener;
        ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScroll) {
            this.customViewRes = layoutRes;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Builds the dialog and shows it.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
