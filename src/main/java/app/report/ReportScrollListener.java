/*
 * Drives incremental loading for ReportFragment. When the list shows the last loaded order fully
 * and no page is in flight, it bumps the fragment's page, sets loadingMore, appends a placeholder
 * row and calls loadHistory.
 */
package app.report;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.peyk.Public.ShowDeliveryAdapter;

public class ReportScrollListener extends RecyclerView.OnScrollListener {
    public final ReportFragment fragment;

    public ReportScrollListener(ReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    // Requests the next page once the last item has been scrolled to
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // With 15 orders the target position is 14. Because loadingMore stays true until the
            // page is merged, repeated scroll events do not send a second request.
            if (!fragment.loadingMore && layoutManager.findLastCompletelyVisibleItemPosition() == fragment.orders.size() - 1) {
                if (fragment.hasMore) {
                    fragment.page++;
                    fragment.loadingMore = true;
                    ShowDeliveryAdapter adapter = fragment.adapter;
                    // a null item is shown as the loading row
                    adapter.items.add(null);
                    adapter.notifyItemInserted(adapter.items.size() - 1);
                    // Position orders.size() is the placeholder row just appended.
                    recyclerView.scrollToPosition(fragment.orders.size());
                    fragment.loadHistory();
                }
            }
        }
    }
}
