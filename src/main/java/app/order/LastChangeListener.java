/*
 * Handles the answer to the poller's last-change request. It reloads the fragment's delivery list
 * only when the server's lastChange differs from the value saved by the last load, and it shows
 * the error in a toast or dialog otherwise.
 */
package app.order;

import android.widget.Toast;

import com.welnodex.peyk.Public.DeliveryApi;

import org.json.JSONObject;

public class LastChangeListener implements DeliveryApi.Callback{

    public final OrderFragment fragment;

    @Override
    public void onSuccess(String result) {

        try{
            JSONObject response = new JSONObject(result);
            String error = response.getString("Error");

            if(error.equals("true")){
                Toast.makeText(fragment.getContext(), response.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
            } else {
                // OrderFragment stores lastChange after each load. While it is still null, any
                // server value differs and triggers a load.
                if(!response.getString("lastChange").equals(fragment.lastChange)){
                    fragment.loadingDialog.show();
                    fragment.loadDeliveries();
                }
            }



        }catch (Exception e){
            // isAdded keeps the dialog from opening once the fragment is no longer attached to its
            // activity.
            if (fragment.isAdded()) fragment.errorDialog.show();
        }


    }

    @Override
    public void onFailure() {
        fragment.errorDialog.show();
    }

    public LastChangeListener(final OrderFragment fragment) {
        this.fragment = fragment;
    }
}
