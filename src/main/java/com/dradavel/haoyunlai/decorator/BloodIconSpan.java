/*
 * Draws the blood icon for BloodDayDecorator, centred horizontally in the canvas clip bounds and
 * loaded through the decorator's context.
 */
package com.dradavel.haoyunlai.decorator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

import com.dradavel.haoyunlai.R;

class BloodIconSpan implements LineBackgroundSpan {

    final BloodDayDecorator decorator;

    BloodIconSpan(final BloodDayDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
        final Rect bgRect = canvas.getClipBounds();
        Bitmap bloodIcon = BitmapFactory.decodeResource(decorator.context.getResources(), R.drawable.blood_icon);
        // The icon's top edge sits one icon height below the clip centre; for a 20-pixel icon and
        // a centre at y 50, it is drawn from y 70.
        canvas.drawBitmap(bloodIcon, (bgRect.centerX() - bloodIcon.getWidth() /2), (bgRect.centerY() + bloodIcon.getHeight()), paint);

    }
}
