/*
 * A RecyclerView adapter for a delivery's stops. onCreateViewHolder inflates one
 * recycler_destination row, and its holder looks up the two text views once. Each onBindViewHolder
 * call then copies the name and address of the destination at that position into them. The row
 * count comes straight from the list's size.
 */
package data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.peyk.R;

import java.util.ArrayList;

import navigation.BaseFragment;

/**
 * The destinations inside one delivery card: a row with the name and address of each.
 */
public class DestinationAdapter extends RecyclerView.Adapter<DestinationAdapter.DestinationViewHolder> {

    /**
     * Held by reference. After the list changes, the adapter must be notified before RecyclerView
     * redraws with the new size.
     */
    public ArrayList<Destination> destinations;
    public BaseFragment.BaseFragmentConfig listener;

    public DestinationAdapter(ArrayList<Destination> destinations, BaseFragment.BaseFragmentConfig listener) {
        this.destinations = destinations;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return destinations.size();
    }

    @NonNull
    @Override
    public DestinationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself. The parent is still
        // passed so the row's layout params are kept.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_destination, parent, false);
        return new DestinationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DestinationViewHolder holder, int position) {
        // A recycled holder is overwritten on each bind, so both fields are set every time and no
        // earlier row's text is left behind.
        holder.nameText.setText(destinations.get(position).name);
        holder.addressText.setText(destinations.get(position).address);
    }

    public static class DestinationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once when the holder is made and reused on every bind, which saves a view lookup
         * per row.
         */
        public TextView nameText, addressText;

        public DestinationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.DestinationRecycler_nametv);
            addressText = itemView.findViewById(R.id.DestinationRecycler_addresstv);
        }
    }
}
