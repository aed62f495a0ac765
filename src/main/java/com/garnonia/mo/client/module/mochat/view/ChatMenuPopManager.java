/*
 * Keeps a single shared long-press popup menu. getInstance hands out one manager, and
 * createMenuView inflates the popup from the application context on first use and returns that
 * same window afterwards. release dismisses the popup and drops it, so the next createMenuView
 * builds a fresh one.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.pingan.paimkit.plugins.iobs.manager.IobsFinishUpLoadManager;

/**
 * 监听长按的菜单
 * 
 */
public class ChatMenuPopManager {
    
    /**
     * 弹窗菜单实例
     */
    private static volatile ChatMenuPopManager menuPopManager;

    private PopupWindow menuPopView;

    private ChatMenuPopManager() {

    }

    public static ChatMenuPopManager getInstance() {
        if (menuPopManager == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a manager, and the volatile field lets the outer check see the finished
            // instance.
            synchronized (IobsFinishUpLoadManager.class) {
                if (menuPopManager == null) {
                    menuPopManager = new ChatMenuPopManager();
                }
            }

        }
        return menuPopManager;
    }

    
    public PopupWindow createMenuView() {
        // The window is built only once per release cycle, so views looked up inside it stay the
        // same between calls.
        if(menuPopView == null){
            menuPopView = getMenuPopView(MoEnvironment.getInstance().getContext()) ;
        }
        return menuPopView;

    }

    /**
     * 得到长按对应的菜单
     */
    private PopupWindow getMenuPopView(Context context) {
        View view = View.inflate(context, R.layout.gaizao_chat_long_click_menu_container, null);
        PopupWindow pop = new PopupWindow(view);
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup dismiss it, and the transparent background means the menu
        // layout shows no extra frame.
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        return pop;
    }

    /**
     * 隐藏
     */
    public void dismissPopupWindow() {
        // The showing check makes this a no-op when nothing was created or the popup is already
        // closed.
        if (menuPopView != null && menuPopView.isShowing()) {
            menuPopView.dismiss();
        }
    }
    
    
    public void release(){
        dismissPopupWindow();
        menuPopView = null ;
    }
}
