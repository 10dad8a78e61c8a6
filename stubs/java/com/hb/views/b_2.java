// Stand-in for pinned-section-listview's adapter interface (com.hb.views.PinnedSectionListView.
// PinnedSectionListAdapter, written b_2 by the code): mz(viewType) = isItemViewTypePinned.
package com.hb.views;

import android.widget.ListAdapter;

public interface b_2 extends ListAdapter {
    /**
     * @return true if rows of this view type are section headers that stay pinned at the top
     */
    boolean mz(int viewType);
}
