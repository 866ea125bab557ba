/*
 * Hosts a two-tab pager of notification screens: an EndoresementFragment page titled
 * "Endoresement" and a GroupChatFragment page titled "Top Skill". Creating the view applies the
 * app fonts, builds the pager's adapter with the child fragment manager and binds the tabs to it.
 * A font-icon button leaves for TopSkillActivity and finishes the host activity.
 */
package com.tordavia.android.v.b.NotificationTab;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.Adapter;
import com.tordavia.android.v.b.chat.GroupChatFragment;
import com.tordavia.android.v.b.drawerActivity.TopSkillActivity;
import com.tordavia.android.v.b.utils.FontClass;

public class NotificationTabFragment extends Fragment {

    private View rootview;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView text_skils;
    Typeface fontAwesomeFont;
    RelativeLayout relativeLayout_main;

    public NotificationTabFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_notification_tab, container, false);
      intial(rootview);

        return rootview;
    }

    public void intial(View v) {
        relativeLayout_main = v.findViewById(R.id.relative_main);
        FontClass.overrideFonts(getActivity(),
                relativeLayout_main);
        // Loaded from assets on every view creation and used only for the skills icon text.
        fontAwesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

        viewPager = v.findViewById(R.id.viewpager);
        tabLayout = v.findViewById(R.id.tabs);

        text_skils = v.findViewById(R.id.txt_skills);

        // setupViewPager runs here and again inside the null check, so the pager keeps the adapter
        // from the second call, and each call creates new page fragments.
        setupViewPager(viewPager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        // Must follow the adapter setup, because setupWithViewPager builds the tabs from the
        // pager's current adapter.
        tabLayout.setupWithViewPager(viewPager);
        text_skils.setTypeface(fontAwesomeFont);

        text_skils.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), TopSkillActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });

    }
    private void setupViewPager(final ViewPager viewPager) {
        // The child fragment manager ties the pages' lifecycles to this fragment, since they are
        // nested inside it.
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new EndoresementFragment(),"Endoresement");
        adapter.addFragment(new GroupChatFragment(),"Top Skill");
        viewPager.setAdapter(adapter);
    }

}
