// Stand-in for FlowingDrawer's MenuFragment (library not served here): the drawer's menu page.
package com.mxn.soul.flowingdrawer_core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Shows its container (the view the FragmentManager put it in) while the menu is open and hides
 * it while closed. The drawer may close before the view exists, so the state is applied again
 * once the view is in its container.
 */
public class MenuFragment extends Fragment {
    private View menuView;
    private boolean shownMenu;

    /**
     * Keeps the menu's view; returned as it is.
     */
    public View setupReveal(View view) {
        menuView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContainer();
    }

    public void onOpenMenu() {
        shownMenu = true;
        showContainer();
    }

    public void onCloseMenu() {
        shownMenu = false;
        showContainer();
    }

    private void showContainer() {
        if (menuView != null && menuView.getParent() != null)
            ((View) menuView.getParent()).setVisibility(shownMenu ? View.VISIBLE : View.GONE);
    }
}
