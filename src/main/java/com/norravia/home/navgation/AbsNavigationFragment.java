/*
 * Base class for the tab fragments in MainActivity. It finds the host's JazzyNavGroup on first use
 * and sends badge updates to the tab at indexInNavigation(), which subclasses supply. It also
 * offers a login check that can open LoginActivity.
 */
package com.norravia.home.navgation;

import com.norravia.haopifu.BaseFragment;
import com.norravia.home.MainActivity;
import com.norravia.login.AccountManager;
import com.norravia.login.ui.LoginActivity;
import com.norravia.view.JazzyNavGroup;

public abstract class AbsNavigationFragment extends BaseFragment implements INavigationBinder {
    private JazzyNavGroup mJazzyNavGroup;
    @Override
    public JazzyNavGroup getJazzyNavGroup() {
        // Cached after the first successful lookup; under any host other than MainActivity it
        // stays null, and the badge methods below do nothing.
        if (mJazzyNavGroup == null) {
            String info = getActivity().getComponentName() + ", " + getActivity().getPackageName();
            if (getActivity() instanceof MainActivity) {
                mJazzyNavGroup = ((MainActivity) getActivity()).getJazzyNavGroup();
            }
        }

        return mJazzyNavGroup;
    }

    @Override
    public void setNewsNum(int num) {
        if (getJazzyNavGroup() != null) {
            getJazzyNavGroup().setNavItemNewsCount(indexInNavigation(),num);
        }
    }

    @Override
    public void showRedPoint(boolean show) {
        if (getJazzyNavGroup() != null) {
            getJazzyNavGroup().setNavItemRedPointVisible(indexInNavigation(),show);
        }
    }

    /**
     * Defaults to opening the login screen when no account is logged in.
     */
    public boolean isLogined() {
        return isLogined(true);
    }

    /**
     * Returns false when no account is logged in; with jump true it also launches LoginActivity
     * first.
     */
    public boolean isLogined(boolean jump) {
        if (!AccountManager.getAccountManager().isAccountLogin()) {
            if (jump) {
                LoginActivity.launch(getActivity());
            }
            return false;
        }

        return true;
    }
}
