// Stand-in for pinned-section-listview's PinnedSectionListView (com.hb.views.PinnedSectionListView):
// a ListView that, when its adapter is a b_2, draws the last pinned-type row at or above the first
// visible row as a header over the top of the list, with an optional shadow below it.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike the library's PinnedSectionListView, this stub does not override touch handling, so a tap
 * on the pinned header is not sent to that header and goes to the row drawn beneath it.
 */
public class PinnedSectionListView extends ListView {

    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {0x40000000, 0x00000000});
    private boolean shadowVisible = true;
    private View pinnedView;
    private int pinnedType;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedView = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof b_2) || getChildCount() == 0) return;
        b_2 pinned = (b_2) adapter;
        int first = getFirstVisiblePosition();
        int top = getPaddingTop();

        int section = first;
        while (section >= 0 && !pinned.mz(adapter.getItemViewType(section))) section--;
        // nothing above, or the section row already sits in place
        if (section < 0 || (section == first && getChildAt(0).getTop() >= top)) return;

        int type = adapter.getItemViewType(section);
        pinnedView = adapter.getView(section, pinnedView != null && pinnedType == type ? pinnedView : null, this);
        pinnedType = type;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = pinnedView.getMeasuredHeight();
        pinnedView.layout(0, 0, width, height);

        // the next section row pushes the header up
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (pinned.mz(adapter.getItemViewType(first + i))) {
                offset = Math.min(0, getChildAt(i).getTop() - top - height);
                break;
            }
        }

        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getPaddingLeft() + width, getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top + offset);
        pinnedView.draw(canvas);
        if (shadowVisible) {
            shadow.setBounds(0, height, width, height + Math.round(6 * getResources().getDisplayMetrics().density));
            shadow.draw(canvas);
        }
        canvas.restore();
    }
}
