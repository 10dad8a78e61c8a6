/*
 * Stand-in for rey material's DialogFragment (obfuscated as e): shows the Dialog its builder makes
 * and routes the action buttons and cancel/dismiss back to the builder. b(builder) is newInstance,
 * a(FragmentManager, tag) is show and v(Bundle) builds the dialog, as the code writes them.
 */
package com.rey.material.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class e extends DialogFragment {
    private f builder;

    private final View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (builder == null) {
                return;
            }
            if (v.getId() == Dialog.aZu) {
                builder.a(e.this);
            } else if (v.getId() == Dialog.aZv) {
                builder.b(e.this);
            } else if (v.getId() == Dialog.aZw) {
                builder.c(e.this);
            }
        }
    };

    public static e b(f builder) {
        e fragment = new e();
        fragment.builder = builder;
        return fragment;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return v(savedInstanceState);
    }

    public Dialog v(Bundle savedInstanceState) {
        Dialog dialog = builder == null ? new Dialog(z()) : builder.an(z());
        dialog.a(actionListener).b(actionListener).c(actionListener);
        return dialog;
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder != null) {
            builder.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder != null) {
            builder.onDismiss(dialog);
        }
    }
}
