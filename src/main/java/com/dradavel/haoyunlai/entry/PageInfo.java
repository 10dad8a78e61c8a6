/*
 * Pairs a page id with its fragment's class name, which EntryActivity uses both to create the
 * fragment and to match the shown one.
 */
package com.dradavel.haoyunlai.entry;

class PageInfo {

    final EntryActivity activity;
    private final int pageId;
    private final String className;

    public PageInfo(EntryActivity entryActivity, int id, Class fragmentClass) {
        this.activity = entryActivity;
        this.pageId = id;
        this.className = fragmentClass.getName();
    }

    public int getPageId() {
        return pageId;
    }

    public String getClassName() {
        return className;
    }

}
