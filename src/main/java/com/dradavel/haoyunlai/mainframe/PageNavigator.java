package com.dradavel.haoyunlai.mainframe;

/**
 * Implemented by the activities that host BaseFragment pages. navigateTo shows the page with the
 * given id; setTitle sets the toolbar title for a page position.
 */
public interface PageNavigator {

    void navigateTo(int page);

    void setTitle(int index);
}
