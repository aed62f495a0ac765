// Stand-in for cjj MaterialRefreshLayout's callback (com.cjj.MaterialRefreshListener).
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
