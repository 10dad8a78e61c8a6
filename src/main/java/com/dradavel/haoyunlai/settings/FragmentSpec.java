/*
 * Pairs a page position with a fragment's fully qualified class name, so SettingsActivity can
 * create pages by position and map the shown fragment back to one.
 */
package com.dradavel.haoyunlai.settings;

class FragmentSpec{
    private final int position;
    private final String className;
    final SettingsActivity activity;

    public FragmentSpec(SettingsActivity activity, int position, Class<?> fragmentClass){
        this.activity = activity;
        this.position = position;
        this.className = fragmentClass.getName();

    }

    public int getPosition(){
        return this.position;
    }

    public String getClassName(){
        return this.className;
    }
}
