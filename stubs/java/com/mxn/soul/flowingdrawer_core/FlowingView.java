// Stand-in for FlowingDrawer's FlowingView (library not served here): the plain panel behind the menu.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws only its background; LeftDrawerLayout shows it while the menu is open.
 */
public class FlowingView extends View {

    public FlowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
