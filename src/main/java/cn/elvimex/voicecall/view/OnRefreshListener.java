/*
 * Callback that PullUpToRefreshListView invokes, passing itself, when scrolling stops.
 */
package cn.elvimex.voicecall.view;

import android.widget.AbsListView;

public interface OnRefreshListener {
       void onRefresh(AbsListView listView);
}
