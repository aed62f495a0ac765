/*
 * Tap callback; returning true stops SharePopWindow's built-in handling of the item.
 */
package com.garnonia.mo.client.commons.share;

public interface OnMenuListener {
    boolean onMenuClick(CommonShareAdapter.MoreIcon data);
}
