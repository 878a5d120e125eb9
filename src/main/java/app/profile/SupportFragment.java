/*
 * Builds the support screen: three fixed questions and answers in a list, plus call and chat
 * buttons that each navigate to their own action through FragmentNavigator. The list and adapter
 * are rebuilt every time the view is created.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.peyk.R;

import java.util.ArrayList;

import navigation.BaseFragment;
import navigation.FragmentNavigator;

public class SupportFragment extends BaseFragment implements View.OnClickListener {

    public RecyclerView faqRecycler;
    public LinearLayout callButton;
    public LinearLayout chatButton;
    public SupportFaqAdapter adapter;
    public ArrayList<FaqItem> faqItems = new ArrayList<>();
    public static int DEFAULT_FLAGS = 0;

    public SupportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View v) {
        // The two id checks are separate ifs; each tap matches at most one button.
        if (v.getId() == R.id.ProfileSupportFragment_callbutton) {
            Bundle bundle = new Bundle();
            FragmentNavigator.navigate("profileSupportfragment.action.call", containerId, true, config, bundle);
        }
        if (v.getId() == R.id.ProfileSupportFragment_chatbutton) {
            Bundle bundle = new Bundle();
            FragmentNavigator.navigate("profileSupportfragment.action.chat", containerId, true, config, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_support, container, false);
        faqRecycler = view.findViewById(R.id.ProfileSupportFragment_recyclerview);
        callButton = view.findViewById(R.id.ProfileSupportFragment_callbutton);
        chatButton = view.findViewById(R.id.ProfileSupportFragment_chatbutton);

        // faqItems is a field, so it is emptied first; a view made again on the same instance
        // shows the three entries once.
        faqItems.clear();
        // Insertion order fixes adapter positions 0 to 2 and so the order on screen.
        faqItems.add(new FaqItem("چگونه با پشتیبانی ارتباط بگیرم ؟",
                "از طریق لینک های پایین صفحه می توانید با شماره تلفن پشتیبانی تیزرو تماس یا به صورت آنلاین با تیم پشتیبان ما گفتگو نمایید"));
        faqItems.add(new FaqItem("تسویه حساب به چه صورت انجام می پذیرد ؟",
                "تسویه حساب در زمان مقرر در قرارداد و به وسیله واریز به شماره شبا اعلامی از طرف شما صورت می پذیرد"));
        faqItems.add(new FaqItem("در صورت بروز هر گونه مشکل در سفر یا خرابی وسیله چه کار کنم؟",
                "سریعا با پشتیبانی تیزرو تماس حاصل فرمایید"));

        if (faqItems != null) {
            if (faqItems.size() > 0) {
                adapter = new SupportFaqAdapter(faqItems);

                // The true argument reverses the layout, so position 0 is drawn at the bottom and
                // the last entry, whose divider the adapter hides, appears at the top.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
                linearLayoutManager.setStackFromEnd(false);

                // setHasFixedSize tells RecyclerView that content changes do not alter its own
                // size.
                faqRecycler.setHasFixedSize(true);
                faqRecycler.setAdapter(adapter);
                faqRecycler.setLayoutManager(linearLayoutManager);
            }
        }
        // Both buttons route to onClick on this fragment.
        callButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
