// Stand-in for FlowingDrawer's LeftDrawerLayout (library not served here): a frame that opens and closes the menu.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the page content and the menu. Opening shows the fluid view and the menu fragment's
 * container, closing hides them; the menu fragment hears both.
 */
public class LeftDrawerLayout extends FrameLayout {
    private FlowingView fluidView;
    private MenuFragment menuFragment;
    private boolean shownMenu;
    private boolean enableDrawer = true;

    public LeftDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFluidView(FlowingView fluidView) {
        this.fluidView = fluidView;
    }

    public void setMenuFragment(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    public boolean isShownMenu() {
        return shownMenu;
    }

    /**
     * Does nothing while the drawer is disabled.
     */
    public void setEnableDrawer(boolean enableDrawer) {
        this.enableDrawer = enableDrawer;
    }

    public void openDrawer() {
        if (!enableDrawer)
            return;
        shownMenu = true;
        fluidView.setVisibility(View.VISIBLE);
        menuFragment.onOpenMenu();
    }

    public void closeDrawer() {
        shownMenu = false;
        fluidView.setVisibility(View.GONE);
        menuFragment.onCloseMenu();
    }
}
