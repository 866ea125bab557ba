package com.tordavia.android.v.b.chat;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.Adapter;

/**
 * The conversations tab: single chats on the first page, groups on the second. The host
 * activity's "chat_screen" extra "group" (sent after a group is created) opens the groups page.
 */
public class SingleGroupchatFragment extends Fragment {

    private View rootview;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public SingleGroupchatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_single_groupchat, container, false);
        initial(rootview);
        return rootview;
    }

    public void initial(View v) {
        viewPager = v.findViewById(R.id.viewpager);
        tabLayout = v.findViewById(R.id.tabs);

        // The pages are children of this fragment, so they go when the tab is replaced.
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new MessageChatFragment(), "Chats");
        adapter.addFragment(new GroupChatFragment(), "Groups");
        viewPager.setAdapter(adapter);
        // Tab titles come from the pager adapter, so this must run after the adapter is set.
        tabLayout.setupWithViewPager(viewPager);

        if ("group".equalsIgnoreCase(getActivity().getIntent().getStringExtra("chat_screen"))) {
            viewPager.setCurrentItem(1);
        }
    }
}
