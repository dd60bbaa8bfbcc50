// Stand-in for com.cjj.MaterialRefreshLayout of the MaterialRefreshLayout library (not served by
// any registry). It is a small replacement, not the library: the support library's
// SwipeRefreshLayout does the pulling and the spinner.
package com.cjj;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout; a pull calls MaterialRefreshListener.onRefresh(this) and the spinner
 * keeps turning until finishRefresh().
 */
public class MaterialRefreshLayout extends SwipeRefreshLayout {

    private MaterialRefreshListener mRefreshListener;

    public MaterialRefreshLayout(Context context) {
        super(context);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
        if (refreshListener == null) {
            setOnRefreshListener(null);
        } else {
            setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh(MaterialRefreshLayout.this);
                    }
                }
            });
        }
    }

    /**
     * Only the top pull exists here; the library's bottom load-more and finishRefreshLoadMore are
     * absent.
     */
    public void finishRefresh() {
        setRefreshing(false);
    }
}
