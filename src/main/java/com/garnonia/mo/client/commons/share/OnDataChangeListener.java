/*
 * Callback told of a tapped share item before SharePopWindow acts on it.
 */
package com.garnonia.mo.client.commons.share;

public interface OnDataChangeListener {
    void onMenuClick(CommonShareAdapter.MoreIcon data);
}
