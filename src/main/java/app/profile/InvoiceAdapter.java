/*
 * Renders invoice rows in a RecyclerView from its own copy of the list it is given. A null entry
 * in that copy is drawn as a spinner row, which is how a page fetch in progress is shown. The
 * fragment and the scroll listener edit that copy directly through the public invoices field and
 * send the change notifications themselves.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.peyk.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import navigation.BaseFragment.BaseFragmentConfig;

public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<Invoice> invoices;
    public BaseFragmentConfig listener;
    /**
     * Taken from the first invoice row's view when it is created, then used during binding to look
     * up the price colors.
     */
    public Context context;

    /**
     * Copies the given items, so later changes to the caller's list reach the rows only when they
     * are copied in again.
     */
    public InvoiceAdapter(ArrayList<Invoice> list,BaseFragmentConfig li,String containerId) {
        invoices = new ArrayList<>();
        invoices.addAll(list);
        listener = li;
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the null loading entry and type 0 a real invoice; onCreateViewHolder picks
        // the layout from this value.
        return invoices.get(position) == null ? 1 : 0;
    }


    public class InvoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView priceText;
        public TextView dateText;
        public TextView shabaText;
        public TextView payIdText;

        public InvoiceViewHolder(View v) {
            super(v);
            context = v.getContext();
            titleText = v.findViewById(R.id.ShowinvoiceFragment_titletv);
            priceText = v.findViewById(R.id.ShowinvoiceFragment_pricetv);
            dateText = v.findViewById(R.id.ShowinvoiceFragment_datetv);
            shabaText = v.findViewById(R.id.ShowinvoiceFragment_shabatv);
            payIdText = v.findViewById(R.id.ShowinvoiceFragment_payidtv);

        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView loadingIndicator;

        public LoadingViewHolder(View v) {
            super(v);
            loadingIndicator = v.findViewById(R.id.itemLoading_WaitIndicator);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InvoiceViewHolder) {
            InvoiceViewHolder vh = (InvoiceViewHolder) holder;
            Invoice item = invoices.get(position);
            vh.titleText.setText(item.title);
            // The price gets a currency word appended. A value above zero, such as "2500", is
            // shown green, while "0" or a negative value uses the primary color.
            vh.priceText.setText(item.price + " " + "تومان");
            if(Integer.parseInt(item.price) >0)
                vh.priceText.setTextColor(context.getResources().getColor(R.color.Green));
            else
                vh.priceText.setTextColor(context.getResources().getColor(R.color.primary));

            vh.dateText.setText(item.createDate);
            // Holders are reused, so both lines are made visible again before a "null" value hides
            // one of them.
            vh.shabaText.setVisibility(View.VISIBLE);
            vh.payIdText.setVisibility(View.VISIBLE);
            if(item.shaba.equals("null"))
                vh.shabaText.setVisibility(View.INVISIBLE);
            else
                vh.shabaText.setText(   " " + item.shaba + " :" + "شبا");

            if(item.payId.equals("null"))
                vh.payIdText.setVisibility(View.INVISIBLE);
            else
                vh.payIdText.setText("شماره پیگیری : " + item.payId);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder lvh = (LoadingViewHolder) holder;
            lvh.loadingIndicator.show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets the loading layout.
        if (viewType == 0) {

                View rowList = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_show_invoice, parent, false);
                return new InvoiceViewHolder(rowList);

        } else {
                View rowList = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(rowList);
        }
    }
}
