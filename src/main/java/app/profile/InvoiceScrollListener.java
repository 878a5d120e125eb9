/*
 * Starts the next invoice page once the last loaded invoice is fully in view, as long as no page
 * is loading and the last page was not empty. It works through the fragment's public paging fields
 * and adapter.
 */
package app.profile;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InvoiceScrollListener extends RecyclerView.OnScrollListener {

    public final InvoiceListFragment fragment;

    public InvoiceScrollListener(InvoiceListFragment context) {
        fragment = context;

    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {}

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if (!fragment.isLoadingMore && layoutManager != null
                && layoutManager.findLastCompletelyVisibleItemPosition() == fragment.invoices.size() - 1 && fragment.hasMore) {

            fragment.page = fragment.page + 1;
            fragment.isLoadingMore = true;

            // a null item is shown as the loading row
            fragment.adapter.invoices.add(null);
            int scrollPosition = fragment.adapter.invoices.size()-1;
            fragment.adapter.notifyItemInserted(scrollPosition);

            // fragment.invoices has not grown yet, so its size is the index of the spinner row
            // just added.
            recyclerView.scrollToPosition(fragment.invoices.size());

            // load the next page
            fragment.loadInvoices();
        }

    }
}
