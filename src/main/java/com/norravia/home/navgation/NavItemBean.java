/*
 * Plain holder for one tab's setup: the icon shown when unchecked, the icon shown when checked,
 * and the label, all read by NavItem.setup.
 */
package com.norravia.home.navgation;

public class NavItemBean {
    public int aboveResId;
    public int behindResId;
    public CharSequence navName;

    public NavItemBean(int aboveResId, int behindResId, CharSequence navName) {
        this.aboveResId = aboveResId;
        this.behindResId = behindResId;
        this.navName = navName;
    }
}
