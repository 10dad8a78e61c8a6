package com.dradavel.haoyunlai.util;

import android.view.View;

import com.rey.material.app.Dialog;

/**
 * Routes button clicks to the builder by view id.
 */
class DialogWrapper$1 implements View.OnClickListener
{
    DialogWrapper$1(final DialogWrapper fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View view) {
        // The builder can be null after recreation when it was not Parcelable, so clicks are
        // ignored.
        if (this.fragment.builder == null) {
            return;
        }
        // Clicks with any other id do nothing.
        if (view.getId() == Dialog.aZu) {
            this.fragment.builder.a(this.fragment);
        }
        else if (view.getId() == Dialog.aZv) {
            this.fragment.builder.b(this.fragment);
        }
        else if (view.getId() == Dialog.aZw) {
            this.fragment.builder.c(this.fragment);
        }
    }

    final DialogWrapper fragment;
}
