// Stand-in for com.cjj.MaterialRefreshListener of the MaterialRefreshLayout library (not served by
// any registry). It is a small replacement, not the library.
package com.cjj;

/**
 * Told when the user pulls a MaterialRefreshLayout down to refresh.
 */
public abstract class MaterialRefreshListener {

    /**
     * This is the only callback here; the library's class also has onRefreshLoadMore and onfinish.
     */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
