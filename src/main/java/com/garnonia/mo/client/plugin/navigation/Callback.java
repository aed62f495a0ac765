/*
 * Callbacks from DraggableGridLayout, which calls onViewNavigation on an item click and
 * onDragFinish after a drag ends.
 */
package com.garnonia.mo.client.plugin.navigation;

import android.view.View;

public abstract interface Callback
{
  public abstract void onAddNavigation(View view, NavigationProxy proxy);
  
  public abstract void onDragFinish();
  
  public abstract void onViewNavigation(NavigationProxy proxy);
}
