/*
 * Dialog fragment that builds its dialog from a builder object and sends the dialog's button
 * clicks and dismiss back to that builder. newInstance sets the builder; onSaveInstanceState
 * stores it under "arg_builder" when it is Parcelable, and onCreate restores it, so a recreated
 * fragment keeps its builder. onCreateDialog delegates to v, which attaches one shared click
 * listener to the dialog.
 */
package com.dradavel.haoyunlai.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

public class DialogWrapper extends com.rey.material.app.e {
    protected com.rey.material.app.f builder;
    private final View.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    public DialogWrapper() {
        this.clickListener = new ButtonClickListener(this);
        this.cancelListener = null;
    }

    public Dialog onCreateDialog(final Bundle bundle) {
        return this.v(bundle);
    }

    public static DialogWrapper newInstance(final com.rey.material.app.f builder) {
        final DialogWrapper dialogWrapper = new DialogWrapper();
        dialogWrapper.builder = builder;
        return dialogWrapper;
    }

    @Override
    public com.rey.material.app.Dialog v(final Bundle bundle) {
        com.rey.material.app.Dialog dialog;
        // Without a builder the fragment still shows a plain dialog, and its button clicks do
        // nothing.
        if (this.builder == null) {
            dialog = new com.rey.material.app.Dialog(this.z());
        } else {
            dialog = this.builder.an(this.z());
        }
        dialog.a(this.clickListener).b(this.clickListener).c(this.clickListener);
        return dialog;
    }

    public void onResume() {
        super.onResume();
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // A builder already set by newInstance wins over the saved one; a builder that was not
        // Parcelable was never saved, so a recreated fragment then has none.
        if (bundle != null && this.builder == null) {
            this.builder = (com.rey.material.app.f) bundle.getParcelable("arg_builder");
        }
    }

    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.builder != null && this.builder instanceof Parcelable) {
            bundle.putParcelable("arg_builder", (Parcelable) this.builder);
        }
    }

    public void setOnCancelListener(final DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void onCancel(final DialogInterface dialogInterface) {
        // The caller's listener runs before the base class handles the cancel.
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
        super.onCancel(dialogInterface);
    }

    /**
     * The builder is held here, not by the base fragment, so its dismiss callback is called here.
     */
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (this.builder != null) {
            this.builder.onDismiss(dialogInterface);
        }
    }

    private static class ButtonClickListener implements View.OnClickListener
    {
        ButtonClickListener(final DialogWrapper fragment) {
            this.fragment = fragment;
        }

        public void onClick(final View view) {
            // Clicks arriving with no builder are dropped; each of the three known view ids goes
            // to its own builder method with this fragment, and other ids are ignored.
            if (this.fragment.builder == null) {
                return;
            }
            if (view.getId() == com.rey.material.app.Dialog.aZu) {
                this.fragment.builder.a(this.fragment);
            }
            else if (view.getId() == com.rey.material.app.Dialog.aZv) {
                this.fragment.builder.b(this.fragment);
            }
            else if (view.getId() == com.rey.material.app.Dialog.aZw) {
                this.fragment.builder.c(this.fragment);
            }
        }

        final DialogWrapper fragment;
    }
}
