/*
 * Builds its whole layout in code: a toolbar, a tab row, and a pager that fills the rest of the
 * height. It reads the event id and title from the arguments written by newInstance. The pager is
 * filled through FragmentTabAdapter, and the tab row is linked to the pager so tabs follow the
 * adapter's pages.
 */
package app.contentlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.dashboard.adapters.FragmentTabAdapter;
import app.res.StringResourceIds;
import app.theme.ThemeHelper;

/**
 * The attendees of one event, titled with the event's title, in one tab per RSVP answer: going
 * (status 1), maybe (2) and not going (0), each a RsvpUsersFragment.
 */
public class AttendeesFragment extends Fragment {

    public static AttendeesFragment newInstance(String title, int eventId) {
        AttendeesFragment fragment = new AttendeesFragment();
        Bundle args = new Bundle();
        args.putString("extra_title", title);
        args.putInt("extra_id", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments act like an empty bundle: the event id becomes 0 and the title null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int eventId = args.getInt("extra_id");

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(requireContext());
        TabLayout tabs = new TabLayout(requireContext());
        ViewPager pager = new ViewPager(requireContext());
        // The pager needs a view id so the fragment manager can attach page fragments to it; a
        // generated id avoids clashes.
        pager.setId(View.generateViewId());
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the pager all the space left below the toolbar and tabs.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        String title = args.getString("extra_title");
        // With no title argument, the generic attendees title is used.
        ThemeHelper.setupTitleToolbar(getActivity(), toolbar, title != null ? title : getString(StringResourceIds.title_attendees));

        // The child fragment manager makes the pages belong to this fragment's lifecycle.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
        // The order of addFragment calls sets the tab order; the second argument is the RSVP
        // status listed on that page.
        adapter.addFragment(RsvpUsersFragment.newInstance(eventId, 1), getString(StringResourceIds.title_going));
        adapter.addFragment(RsvpUsersFragment.newInstance(eventId, 2), getString(StringResourceIds.maybe));
        adapter.addFragment(RsvpUsersFragment.newInstance(eventId, 0), getString(StringResourceIds.title_not_going));
        pager.setAdapter(adapter);
        // A limit of 2 keeps all three pages alive, since from any page the others are at most two
        // away.
        pager.setOffscreenPageLimit(2);
        // Tab labels come from the adapter's page titles passed to addFragment.
        tabs.setupWithViewPager(pager);
        return root;
    }
}
