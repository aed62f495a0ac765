/*
 * Validation callback that, once validation passes, forwards the stored work item to the
 * fragment's onClickForWorkItem. With a null fragment it does nothing.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNew;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

/**
 * 工作主页上工作项的点击回调
 */

public class WorkItemClickCallback implements ValidateIntercepter.ValidateCallback {
    NavigationProxy data;
    WorkMainFragmentNew workMainFragment;

    public WorkItemClickCallback(NavigationProxy data, WorkMainFragmentNew workMainFragmentNew) {
        this.data = data;
        this.workMainFragment = workMainFragmentNew;
    }

    @Override
    public void onValidateSuccess() {
        if (workMainFragment != null) {
            workMainFragment.onClickForWorkItem(data);
        }

    }
}
