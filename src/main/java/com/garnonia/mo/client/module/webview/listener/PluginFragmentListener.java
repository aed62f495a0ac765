package com.garnonia.mo.client.module.webview.listener;

/**
 * @className:
 * @description: 插件中用到的一些生命周期相关监听
 */
public interface PluginFragmentListener {
    /**
     * 此插件是否需要显示对应的加载页面
     *
     * @return
     */
    public boolean isNeedShowLoading();

    /**
     * 回调fragment的onactivitycreate的方法,也就是当前activity已准备好，这时插件开始注册相关方法比较合适
     */
    public void onActivityCreated();

    /**
     * 当前fragment被创建的方法回调，此时拿不到当前的fragmentactivity
     */
    public void onPluginCreate();

    /**
     * fragment执行的onresume方法，此时的作用时对应当前开始获取数据
     */
    public void onPluginResume();

    /**
     * 主要用于当前页面不可见时把对应的方法放到此处执行处理（不可点击方法）
     */
    public void onPluginStop();

    /**
     * fragment执行的onpause方法,此处该主要处理和当前fragment执行的反注册广播和对应的监听
     */
    public void onPluginPause();

    /**
     * 此方法执行和当前onpluginpause方法不同，主要是用于fragment开始执行的onDestroy方法，执行到此方法的时候，某些方法基本要释放掉
     */
    public void onPluginDestory();

    /**
     * 关闭当前的activity，反正界面消失，需要执行对应的插件关闭相关方法（如上传统计log等等）
     *
     * @return
     */
    public boolean onCloseActivity();
}
