/*
 * Shows a set of recognized users as a horizontal card pager paired with a snapping strip of
 * profile images, both built from one list read from the fragment arguments. onViewCreated builds
 * the views and then wires observers on two view models. The profile view model fills in missing
 * image URLs and designations and reports per-position load failures. The chat view model turns a
 * send-message tap into a room and then opens the chat screen. The pager and the strip are kept in
 * step through selectedPosition, and a layout listener reattaches the pager adapter when the root
 * view's height changes.
 */
package app.contentlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.content2.RecognizedUserAdapter;
import app.content2.UserImageAdapter;
import app.leaderboard.ProfileViewModel;
import app.leaderboard.ProfileViewModelFactory;
import app.locations.details.LocationDetailsFragment;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.theme.ThemeHelper;
import anniversary.ProfileFragment;
import chatroom.viewmodel.ProfileChatViewModel;

import com.google.gson.Gson;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.model.PositionedErrorModel;
import com.cybenex.base.model.UserData;
import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.chat.new_models.Message;
import com.cybenex.chat.new_models.Room;
import com.cybenex.dashboard.customviews.SnappingRecyclerView;
import com.cybenex.network.LoadingState;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.ActionHelper;
import com.omega_r.libs.omegarecyclerview.viewpager.OmegaPagerRecyclerView;

import transform.PagerItemTransformer;
import transition.ElementPair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the card adapter's listener, so taps on a card's message button and on its attributes
 * arrive in onSendMessageClick and onAttributeClick.
 */
public class RecognizedUsersFragment extends BaseFragment2<ProfileViewModel> implements RecognizedUserAdapter.RecognizedUserListener {
    public ProfileChatViewModel chatViewModel;
    public SnappingRecyclerView profileImageList;
    public View contentView;
    public ImageView cardViewAnchor;
    public OmegaPagerRecyclerView recognizedUsersPager;

    public Toolbar toolbar;
    /**
     * The same list instance is handed to both adapters; the observers edit its entries in place
     * and then notify pagerAdapter.
     */
    public ArrayList<UserData> recognizedUsers;
    public UserImageAdapter profileImageAdapter;
    public RecognizedUserAdapter pagerAdapter;
    /**
     * Index into recognizedUsers of the current card; it starts at the argument value and is
     * updated by selectItem and by every page selection after the first.
     */
    public int selectedPosition = 0;
    public String label;
    /**
     * Cleared by the first onPageSelected call, so that call leaves the image strip where
     * setupViews snapped it.
     */
    public boolean isFirstLoad = true;
    /**
     * Last room list handled by observeChatRooms, compared by reference so the same list delivered
     * again does not open the chat a second time.
     */
    private ArrayList<Room> handledRooms;

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_recognized_users;
    }

    @Override
    public void onSendMessageClick(int position) {
        try {
            // The room request carries only the tapped user's id; the chat screen opens later in
            // observeChatRooms, once the chat view model publishes the rooms.
            chatViewModel.createRoom(buildUserIdJson(recognizedUsers.get(position).getId()));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Packs the users, the initially selected index and the toolbar title into arguments that
     * readArguments reads back under the same keys.
     */
    public static RecognizedUsersFragment newInstance(ArrayList<UserData> users, int position, String label) {
        RecognizedUsersFragment fragment = new RecognizedUsersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", label);
        bundle.putParcelableArrayList("extra_recognized_users", users);
        bundle.putInt("extra_recognized_selected_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean shouldShowToast() {
        return true;
    }

    /*Define the viewmodel class for this fragment*/
    @Override
    public Class<ProfileViewModel> getViewModelClass() {
        return ProfileViewModel.class;
    }

    /*define factory to create custom instance of the viewmodel*/
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new ProfileViewModelFactory(getActivity().getApplication(), getActivity());
    }

    /**
     * Registers the listener from a runnable posted to the pager, so it is added after the current
     * setup has run. When the root's height differs from its previous height, for example when it
     * shrinks from 1920 to 1200 pixels, the views are invalidated and the pager adapter is
     * detached and reattached so the cards are rebuilt at the new size; a change in width alone
     * does nothing.
     */
    public final void setupLayoutListener() {
        try {
            recognizedUsersPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                try {
                                    int width = view.getWidth();
                                    int height = view.getHeight();
                                    // Height before the change, taken from the old bounds, so a
                                    // first layout from 0 to a real height also counts as a
                                    // change.
                                    int oldHeight = oldBottom - oldTop;
                                    if (height != oldHeight) {
                                        profileImageList.invalidate();
                                        cardViewAnchor.invalidate();
                                        recognizedUsersPager.invalidate();
                                        // Detaching first makes the pager drop its current card
                                        // views before the same adapter is attached again.
                                        recognizedUsersPager.setAdapter(null);
                                        recognizedUsersPager.setAdapter(pagerAdapter);
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    logError(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            });
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Wraps a single id in an array under "userId"; for id 42 the result is {"userId":[42]}.
     */
    public final JSONObject buildUserIdJson(int userId) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(userId);
        jsonObject.put("userId", jsonArray);
        return jsonObject;
    }

    /**
     * Each key is optional: a missing key keeps the current value, so recognizedUsers stays the
     * empty list set in onViewCreated, selectedPosition stays 0 and label stays null.
     */
    public final void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_recognized_users")) {
                recognizedUsers = getArguments().getParcelableArrayList("extra_recognized_users");
            }
            if (getArguments().containsKey("extra_recognized_selected_position")) {
                selectedPosition = getArguments().getInt("extra_recognized_selected_position");
            }
            if (getArguments().containsKey("extra_label")) {
                label = getArguments().getString("extra_label");
            }
        }
    }

    /**
     * Relies on readArguments having run, since both adapters are built from recognizedUsers and
     * the pager and strip start at selectedPosition.
     */
    public final void setupViews() throws Exception {
        toolbar = contentView.findViewById(ViewIds.app_bar);
        // An empty or null label falls back to the default recognized-users title.
        if (!TextUtils.isEmpty(label)) {
            ThemeHelper.setupColoredToolbar(getActivity(), toolbar, label);
        } else {
            ThemeHelper.setupColoredToolbar(getActivity(), toolbar, getString(StringResourceIds.recognized_users));
        }
        viewModel.initErrorModel();
        // The chat view model is scoped to this fragment rather than to the activity.
        chatViewModel = ViewModelProviders.of(this).get(ProfileChatViewModel.class);

        //user image top bar
        profileImageList = contentView.findViewById(ViewIds.rvProfileImage);
        profileImageList.setSnapEnabled(true);

        profileImageAdapter = new UserImageAdapter(getActivity(), recognizedUsers);
        profileImageList.setHasFixedSize(true);
        profileImageList.setAdapter(profileImageAdapter);
        // Snapping a different image into place selects the matching card in the pager through
        // selectItem.
        profileImageList.setOnViewSelectedListener(new SnappingRecyclerView.OnViewSelectedListener() {
            @Override
            public void onViewSelected(View view, int position) {
                selectItem(position);
            }
        });

        //viewpager for slider
        recognizedUsersPager = rootView.findViewById(ViewIds.rvRecognizedUsersHorizontal);
        cardViewAnchor = rootView.findViewById(ViewIds.ivCardViewAnchor);
        pagerAdapter = new RecognizedUserAdapter(recognizedUsers, getActivity());
        pagerAdapter.setListener(this);

        // A scale of 1.0 leaves side cards full size, while alpha 0.9 slightly fades them.
        double SIDE_SCALE = 1.0;
        double SIDE_ALPHA = 0.9;

        recognizedUsersPager.setItemTransformer(new PagerItemTransformer.Builder()
                .scale((float) SIDE_SCALE)
                .alpha((float) SIDE_ALPHA)
                .build());


        recognizedUsersPager.setAutoScrollEnabled(false);
        recognizedUsersPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // Opens on the card chosen by the caller, before the page and scroll listeners below are
        // attached.
        recognizedUsersPager.setCurrentItem(selectedPosition);
        recognizedUsersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // The first selection only clears isFirstLoad; later ones record the index and
                // move the image strip to it.
                if (!isFirstLoad) {
                    selectedPosition = i;
                    profileImageList.scrollToPosition(selectedPosition);
                }
                isFirstLoad = false;
                // Loads the full profile only for an in-range, non-null entry whose image URL is
                // still missing, passing the card index and the user id as a string.
                if (recognizedUsers.size() > i && recognizedUsers.get(i) != null) {
                    if (!hasValidPosition(i)) {
                        viewModel.loadProfile(i, String.valueOf(recognizedUsers.get(i).getId()), null);
                    }
                }
            }
        });

        // The anchor image is hidden while the cards move and shown again once scrolling stops.
        recognizedUsersPager.addScrollStateChangeListener(new OmegaPagerRecyclerView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(RecyclerView.ViewHolder viewHolder, int position) {
                try {
                    if (cardViewAnchor != null) {
                        cardViewAnchor.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onScrollEnd(RecyclerView.ViewHolder viewHolder, int position) {
                try {
                    if (cardViewAnchor != null) {
                        cardViewAnchor.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onScroll(float offset, int position, int byPixels, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            }
        });

        // Compares a position with the child count using <, so only laid-out children reach
        // getChildAt. Positions at or beyond the count snap by adapter position instead.
        if (selectedPosition < profileImageList.getChildCount()) {
            profileImageList.snapToView(profileImageList.getChildAt(selectedPosition));
        } else {
            profileImageList.snapToPosition(selectedPosition);
        }
    }

    /**
     * True only when the list exists, the index is below its size, the entry is non-null and its
     * image URL is non-empty. For a list of three, index 3 gives false, and an in-range entry with
     * an image gives true, meaning it needs no further loading.
     */
    public final boolean hasValidPosition(int position) {
        return recognizedUsers != null
                && recognizedUsers.size() > position
                && recognizedUsers.get(position) != null
                && recognizedUsers.get(position).getImageUrl() != null
                && !recognizedUsers.get(position).getImageUrl().isEmpty();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onThemeUpdated() {
    }

    @Override
    public void retry() {

    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    /*observe the viewmodels*/
    public final void observeErrors() {
        // Every error emitted by the profile view model goes to handleError; the observer is tied
        // to the view lifecycle and is removed with the view.
        viewModel.getErrorEvents().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                handleError(error);
            }
        });
    }

    public final void observeChatPermissionError() {
        // The emitted value is ignored: any emission shows the same chat permission alert.
        chatViewModel.getChatPermissionError().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                try {
                    ActionHelper.showAlert(getActivity(), getResources().getString(StringResourceIds.error),
                            getResources().getString(StringResourceIds.error_chat_permission));
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observePositionedErrors() {
        // Finds the card whose index equals the error's position, so an out-of-range position
        // matches nothing. If that entry still has no image, it is flagged with setSelected(true)
        // and redrawn; observeUserUpdates clears the flag once an image arrives.
        viewModel.getErrorModel().observe(getViewLifecycleOwner(), new Observer<PositionedErrorModel>() {
            @Override
            public void onChanged(PositionedErrorModel positionedErrorModel) {
                if (positionedErrorModel != null) {
                    for (int i = 0; i < recognizedUsers.size(); i++) {
                        if (i == positionedErrorModel.getPosition()) {
                            if (!hasValidPosition(i)) {
                                recognizedUsers.get(i).setSelected(true);
                                pagerAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    public final void observeChatRooms() {
        chatViewModel.getChatRooms().observe(getViewLifecycleOwner(), new Observer<ArrayList<Room>>() {
            @Override
            public void onChanged(ArrayList<Room> rooms) {
                try {
                    // Reference comparison: when observation restarts and the same list is
                    // delivered again, it is skipped.
                    if (rooms == handledRooms) {
                        return;
                    }
                    handledRooms = rooms;
                    // Only the first room is used. Every list entry whose id equals that room's
                    // user id gets a chat opened with a message built from that entry's name,
                    // avatar and status.
                    if (rooms != null && !rooms.isEmpty() && rooms.get(0) != null) {
                        for (int i = 0; i < recognizedUsers.size(); i++) {
                            if (recognizedUsers.get(i).getId() == rooms.get(0).getUserId()) {
                                Message message = new Message();
                                message.setRoomId(rooms.get(0).getRoomId());
                                message.setMessageType("individual");
                                message.setUserId(recognizedUsers.get(i).getId());
                                message.setName(recognizedUsers.get(i).getName());
                                message.setAvatarUrl(recognizedUsers.get(i).getAvatarUrl());
                                message.setStatus(recognizedUsers.get(i).getStatus());
                                ChatActivity.startChatActivity(
                                        getActivity(),
                                        message,
                                        null
                                );
                            }
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeLoadingState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    // Only these two states are handled; any other value leaves the loader as it
                    // is.
                    switch (loadingState) {
                        case LOADING:
                            showLoader();
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                    }
                }
            }
        });
    }

    public final void observeUserUpdates() {
        viewModel.getProfileData().observe(getViewLifecycleOwner(), new Observer<UserData>() {
            @Override
            public void onChanged(UserData user) {
                try {
                    // Updates without an image URL are ignored. For a matching id, the flag set by
                    // observePositionedErrors is cleared and the image and designation are copied
                    // in. Every card is notified, whether it matched or not.
                    if (user != null && user.getImageUrl() != null && !user.getImageUrl().isEmpty()) {
                        for (int i = 0; i < recognizedUsers.size(); i++) {
                            // Matches by id. A null entry in the list would
                            // throw here and be swallowed by the catch below.
                            if (recognizedUsers.get(i).getId() == user.getId()) {
                                recognizedUsers.get(i).setSelected(false);
                                recognizedUsers.get(i).setImageUrl(user.getImageUrl());
                                recognizedUsers.get(i).setDesignation(user.getDesignation());
                            }
                            pagerAdapter.notifyItemChanged(i);
                        }
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Ignores the index already selected; otherwise it records the index and scrolls the pager to
     * it with animation.
     */
    public final void selectItem(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            recognizedUsersPager.setCurrentItem(position, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        try {

            // The order matters. The list is reset before readArguments, so the adapters get an
            // empty list when the users key is absent. Views are built before the layout listener
            // that uses the pager. The observers come last because two of them need chatViewModel
            // from setupViews. An exception stops the remaining steps and is only logged.
            contentView = view;
            recognizedUsers = new ArrayList<>();
            readArguments();
            setupViews();
            setupLayoutListener();

            observeLoadingState();
            observePositionedErrors();
            observeErrors();
            observeUserUpdates();
            observeChatRooms();
            observeChatPermissionError();

        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onAttributeClick(UserProfileAttribute attribute, int position) {
        if (attribute != null) {
            try {
                if (!TextUtils.isEmpty(attribute.getAttributeName()) && attribute.getAttributeName().equalsIgnoreCase("email")) {
                    if (!TextUtils.isEmpty(attribute.getDisplayValue())) {
                        final String email = attribute.getDisplayValue();
                        ActionHelper.openEmail(getActivity(), email);
                    }
                } else if (!TextUtils.isEmpty(attribute.getAttributeName()) && attribute.getAttributeName().equalsIgnoreCase("phone")) {
                    if (!TextUtils.isEmpty(attribute.getDisplayValue())) {
                        final String phone = attribute.getDisplayValue();
                        ActionHelper.dial(getActivity(), phone);
                    }
                } else if (!TextUtils.isEmpty(attribute.getAttributeName()) && attribute.getAttributeName().equalsIgnoreCase("location")) {
                    if (!TextUtils.isEmpty(attribute.getDisplayValue())) {
                        try {
                            Gson gson = new Gson();
                            // The attribute value is turned into a JSON tree and its "id" field
                            // read as an int. Only JsonSyntaxException is caught here; other
                            // failures reach the outer catch.
                            int id = gson.toJsonTree(attribute.getValue()).getAsJsonObject().get("id").getAsInt();
                            ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();
                            navigationListener.navigateTo(LocationDetailsFragment.newInstanceById(id, ""), sharedElements);
                        } catch (com.google.gson.JsonSyntaxException e) {
                            logError(e);
                        }
                    }
                } else if (!TextUtils.isEmpty(attribute.getAttributeName())
                        && attribute.getAttributeName().equalsIgnoreCase("reportToUser")
                        && attribute.getUser() != null) {
                    ArrayList<ElementPair<View, String>> sharedElements = new ArrayList<>();
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_user_id", attribute.getUser().getId());
                    // Opens the profile with the message button hidden and the deep-link flag set.
                    bundle.putBoolean("EXTRA_IS_SHOW_MESSAGE_BUTTON", false);
                    bundle.putBoolean("ExtraParamsDeepLink", true);
                    navigationListener.navigateTo(ProfileFragment.newInstance(bundle), sharedElements);
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }
}
