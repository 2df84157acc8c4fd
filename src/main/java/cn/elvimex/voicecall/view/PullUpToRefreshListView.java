package cn.elvimex.voicecall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List view that is its own scroll listener and calls refreshListener every time scrolling comes
 * to rest, wherever the list stands. Fling and touch-scroll states and onScroll updates are
 * ignored.
 */
public class PullUpToRefreshListView extends ListView
          implements android.widget.AbsListView.OnScrollListener {

       public OnRefreshListener refreshListener;

       public PullUpToRefreshListView(Context context, AttributeSet attrs) {
             super(context, attrs);
             // A list holds only one scroll listener, so setting another one later stops these
             // refresh calls.
             setOnScrollListener(this);
       }

       public PullUpToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
             super(context, attrs, defStyle);
             setOnScrollListener(this);
       }

       @Override
       public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

       }

       @Override
       public void onScrollStateChanged(AbsListView view, int scrollState) {
             switch (scrollState) {
             case OnScrollListener.SCROLL_STATE_FLING:
                    break;
             case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
             case OnScrollListener.SCROLL_STATE_IDLE:
                    // With no listener set, idle events are dropped. A listener that should act
                    // only at the end of the list must check the position itself.
                    if (refreshListener != null) {
                           refreshListener.onRefresh(view);
                    }
                    break;
             default:
                    break;
             }
       }

       public void setOnRefreshListener(OnRefreshListener refreshListener) {
             this.refreshListener = refreshListener;
       }
}
