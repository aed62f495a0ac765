package com.garnonia.mo.client.widgets.views;

/**
 * The resources of one bottom tab, in the order BottomPaneView.ViewData gives them: item layout,
 * normal icon, selected icon, normal text colour, selected text colour, label.
 */
public class TabBarItem {

    public final int layoutResId;
    public final int imageResId;
    public final int imageActivatedResId;
    public final int textColorResId;
    public final int textColorActivatedResId;
    public final int textResId;

    /**
     * Needs at least six ids; fewer throw ArrayIndexOutOfBoundsException.
     */
    public TabBarItem(int... resIds) {
        layoutResId = resIds[0];
        imageResId = resIds[1];
        imageActivatedResId = resIds[2];
        textColorResId = resIds[3];
        textColorActivatedResId = resIds[4];
        textResId = resIds[5];
    }
}
