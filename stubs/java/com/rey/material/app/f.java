/*
 * Stand-in for rey material's DialogFragment.Builder interface (obfuscated as f): an(Context)
 * builds the dialog and a/b/c(e) handle the positive, negative and neutral actions.
 */
package com.rey.material.app;

import android.content.Context;
import android.content.DialogInterface;

public interface f {

    Dialog an(Context context);

    void a(e fragment);

    void b(e fragment);

    void c(e fragment);

    void onCancel(DialogInterface dialog);

    void onDismiss(DialogInterface dialog);
}
