// Stand-in for FlycoDialog's DialogMenuItem (library not served here): one action sheet row.
package com.flyco.dialog.entity;

/**
 * The row's text and an optional icon drawable (0 for none).
 */
public class DialogMenuItem {
    public String operName;
    public int resId;

    public DialogMenuItem(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
