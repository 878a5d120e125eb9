/*
 * Binds a list of question and answer pairs to rows with a title and an expandable answer text,
 * using one row type only. It copies the list it is given, so it does not follow later edits to
 * the caller's list.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.peyk.R;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;

public class SupportFaqAdapter extends RecyclerView.Adapter {

    public ArrayList<FaqItem> items;

    public SupportFaqAdapter(ArrayList<FaqItem> list) {
        items = new ArrayList<>();
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class FaqViewHolder extends RecyclerView.ViewHolder {
        public ExpandableTextView answerText;
        public TextView titleText;
        public View divider;

        public FaqViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            answerText = v.findViewById(R.id.expand_text_view);
            titleText = v.findViewById(R.id.ExpRecycler_titletv);
            divider = v.findViewById(R.id.ExpRecycler_view);

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every holder is a FaqViewHolder because onCreateViewHolder makes no other kind.
        FaqViewHolder vh = (FaqViewHolder) holder;

        FaqItem item = items.get(position);
        vh.answerText.setText(item.answer);
        vh.titleText.setText(item.question);
        // The divider is hidden only at the last position, such as index 2 of three items.
        if (position == getItemCount() - 1)
            vh.divider.setVisibility(View.GONE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowList = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_exp, parent, false);
        return new SupportFaqAdapter.FaqViewHolder(rowList);
    }
}
