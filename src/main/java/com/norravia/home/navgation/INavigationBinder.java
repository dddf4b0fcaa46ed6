/*
 * Contract that lets a tab fragment reach its nav bar and set its own badge count or red point by
 * tab index.
 */
package com.norravia.home.navgation;

import com.norravia.view.JazzyNavGroup;

public interface INavigationBinder {
    JazzyNavGroup getJazzyNavGroup();
    int indexInNavigation();
    void setNewsNum(int num);
    void showRedPoint(boolean show);
}
