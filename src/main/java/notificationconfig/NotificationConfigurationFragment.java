/*
 * Shows one switch per notification kind from the server's permission map, and sends the whole map
 * back each time a switch is flipped. onViewCreated fetches the map on an io thread and builds the
 * switches on the main thread. Each switch's listener calls save, which writes the new value into
 * the shared settings model before sending it. A failed save writes the old value back into that
 * model and resets the switch without calling save again. All requests are held in one
 * CompositeDisposable, which is cleared when the view goes away.
 */
package notificationconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.cybenex.settings.models.NotificationPermissionRequestModel;
import com.cybenex.util.Utilities;

import java.util.Map;

import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's notification settings: one switch per notification kind, loaded from and saved to
 * user/notification-permission. Each flip is saved at once; a failed save flips the switch back.
 */
public class NotificationConfigurationFragment extends Fragment {

    private static final String EXTRA_FIRST_TIME = "extra_is_first_time";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private LinearLayout switches;
    /**
     * Holds the permission map from the load. It stays null until a load succeeds, and no switch,
     * and so no save, exists before then.
     */
    private NotificationPermissionRequestModel settings;

    /** firstTime: opened right after notifications were switched on for the app (passed on in the arguments). */
    public static NotificationConfigurationFragment newInstance(boolean firstTime) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_FIRST_TIME, firstTime);
        NotificationConfigurationFragment fragment = new NotificationConfigurationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        switches = new LinearLayout(requireContext());
        switches.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        switches.setPadding(padding, padding, padding, padding);
        scroll.addView(switches);
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposables.add(ApiClient.getInstance().getNotificationPermissions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // A response without data leaves the screen as it is instead of replacing it.
                    if (model != null && model.getData() != null) {
                        settings = model.getData();
                        showSwitches();
                    }
                }, this::showFailure));
    }

    private void showSwitches() {
        // Drops switches from an earlier build, so a repeated load does not show each kind twice.
        switches.removeAllViews();
        for (Map.Entry<String, Boolean> entry : settings.getPermissions().entrySet()) {
            SwitchCompat toggle = new SwitchCompat(requireContext());
            toggle.setText(entry.getKey());
            // A null value in the map counts as off.
            toggle.setChecked(Boolean.TRUE.equals(entry.getValue()));
            toggle.setOnCheckedChangeListener((button, checked) -> save(entry.getKey(), checked, toggle));
            switches.addView(toggle);
        }
    }

    private void save(String kind, boolean enabled, SwitchCompat toggle) {
        // The model is changed before the request, so the request carries the full map with this
        // switch's new value. For example, flipping "chat" on sends every kind, with chat set to
        // true.
        settings.getPermissions().put(kind, enabled);
        disposables.add(ApiClient.getInstance().updateNotificationPermissions(settings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                }, error -> {
                    settings.getPermissions().put(kind, !enabled);
                    // The listener is removed while the switch is reset, because setChecked would
                    // otherwise call save and send the old value as a new change. It is attached
                    // again afterwards so that later flips still save.
                    toggle.setOnCheckedChangeListener(null);
                    toggle.setChecked(!enabled);
                    toggle.setOnCheckedChangeListener((button, checked) -> save(kind, checked, toggle));
                    showFailure(error);
                }));
    }

    private void showFailure(Throwable error) {
        Utilities.Log(error);
        // After the fragment is detached, getContext() returns null and the error is only logged;
        // errors without a message are also only logged.
        if (getContext() != null && error.getMessage() != null) {
            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // clear disposes pending load and save requests so their callbacks do not touch the
        // dropped views, and it leaves the container usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }
}
