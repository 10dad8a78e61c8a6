/*
 * Stand-in for rey material's Dialog: a framework Dialog laid out as a title, a content area and a
 * row of neutral, negative and positive action buttons (view ids aZw, aZv and aZu). A button with
 * no text stays hidden. As the code writes them: nS(int) is contentView, be(boolean) cancelable,
 * a/b/c(OnClickListener) the positive, negative and neutral click listeners.
 */
package com.rey.material.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {
    public static final int aZu = View.generateViewId();
    public static final int aZv = View.generateViewId();
    public static final int aZw = View.generateViewId();

    private final TextView titleView;
    private final FrameLayout contentFrame;
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;

    public Dialog(Context context) {
        this(context, 0);
    }

    public Dialog(Context context, int style) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The background and title colours are fixed here, unlike the library's Dialog, which
        // takes them from the style passed in.
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.BLACK);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentFrame = new FrameLayout(context);
        contentFrame.setPadding(0, pad / 2, 0, pad / 2);
        // weighted, so a content taller than the window shrinks and the action row stays whole
        root.addView(contentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout actions = new LinearLayout(context);
        actions.setGravity(Gravity.END);
        // Nothing here ever gives the neutral button text, so it stays hidden, unlike the
        // library's Dialog, which can set a neutral action text.
        neutralButton = actionButton(context, aZw, actions);
        negativeButton = actionButton(context, aZv, actions);
        positiveButton = actionButton(context, aZu, actions);
        root.addView(actions, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private static Button actionButton(Context context, int id, LinearLayout row) {
        Button button = new Button(context);
        button.setId(id);
        button.setVisibility(View.GONE);
        row.addView(button);
        return button;
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    Dialog title(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    Dialog actions(CharSequence positive, CharSequence negative) {
        positiveButton.setText(positive);
        positiveButton.setVisibility(TextUtils.isEmpty(positive) ? View.GONE : View.VISIBLE);
        negativeButton.setText(negative);
        negativeButton.setVisibility(TextUtils.isEmpty(negative) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Replaces the content area with the given view.
     */
    void contentView(View view) {
        contentFrame.removeAllViews();
        if (view != null) {
            contentFrame.addView(view);
        }
    }

    public Dialog nS(int layoutId) {
        contentView(LayoutInflater.from(getContext()).inflate(layoutId, contentFrame, false));
        return this;
    }

    public Dialog be(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public Dialog layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    public Dialog a(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public Dialog b(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public Dialog c(View.OnClickListener listener) {
        neutralButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Stand-in for rey material's Dialog.Builder. u/v/w set the title and the positive and
     * negative action texts, nr the content layout; r(Context, int) makes the dialog (onBuild) and
     * a(Dialog) runs after it is set up (onBuildDone). Each action dismisses by default.
     */
    public static class Builder implements f {
        protected final int styleId;
        private CharSequence title;
        private CharSequence positive;
        private CharSequence negative;
        private int contentViewId;
        protected Dialog dialog;

        public Builder() {
            this(0);
        }

        public Builder(int styleId) {
            this.styleId = styleId;
        }

        public Builder u(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder v(CharSequence positive) {
            this.positive = positive;
            return this;
        }

        public Builder w(CharSequence negative) {
            this.negative = negative;
            return this;
        }

        public Builder nr(int layoutId) {
            this.contentViewId = layoutId;
            return this;
        }

        protected Dialog r(Context context, int styleId) {
            return new Dialog(context, styleId);
        }

        protected void a(Dialog dialog) {
        }

        @Override
        public Dialog an(Context context) {
            dialog = r(context, styleId);
            // Only texts are set, and the action buttons get no click listener from the Builder,
            // so its a, b and c(e) callbacks never run from a click; in the library the
            // DialogFragment sends each action click to them, while here a button does nothing
            // until a, b or c(OnClickListener) sets a listener.
            dialog.title(title).actions(positive, negative);
            if (contentViewId != 0) {
                dialog.nS(contentViewId);
            }
            a(dialog);
            return dialog;
        }

        @Override
        public void a(e fragment) {
            fragment.dismiss();
        }

        @Override
        public void b(e fragment) {
            fragment.dismiss();
        }

        @Override
        public void c(e fragment) {
            fragment.dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }
}
