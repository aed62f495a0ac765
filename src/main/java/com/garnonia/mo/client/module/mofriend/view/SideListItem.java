/*
 * getScrollX and scrollTo match android.view.View's signatures, so a View subclass implementing
 * this already provides both.
 */
package com.garnonia.mo.client.module.mofriend.view;

public interface SideListItem {
	public int getScrollX();

	public void scrollTo(int x, int y);

	public void scrollByDistanceX();

	public boolean isSlided();

	public void scrollLeft();
	
	public void scrollBack();	
	
	public int getRightWidth();
}
