/*
 * Stand-in for MPAndroidChart's g.b_2 (OnChartGestureListener).
 */
package com.github.mikephil.charting.g;

import android.view.MotionEvent;

public interface b_2 {

    /** onChartLongPressed */
    void v(MotionEvent me);

    /** onChartDoubleTapped */
    void w(MotionEvent me);

    /** onChartSingleTapped */
    void x(MotionEvent me);

    /** onChartFling */
    void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** onChartScale */
    void a(MotionEvent me, float scaleX, float scaleY);

    /** onChartTranslate */
    void b(MotionEvent me, float dX, float dY);
}
