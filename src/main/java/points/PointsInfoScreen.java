/*
 * Shows a list of point-earning activities loaded by a view model. The adapter is built over a
 * list owned by this screen. The view model's LiveData delivers each loaded list, which replaces
 * that list's contents before the adapter is told to redraw. loadActivities runs on every
 * onCreate, after the observer is registered.
 */
package points;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.ActivityModel;

import java.util.ArrayList;

import app.dashboard.ActivitiesViewModel;
import app.dashboard.ActivitiesViewModelFactory;
import app.dashboard.adapters.ActivityAdapter;

/**
 * "How to earn points": the activities that earn points (user/activity), each with its points
 * and daily/monthly limits.
 */
public class PointsInfoScreen extends AppCompatActivity {

    /**
     * The adapter holds this same instance, so the list is changed in place and never reassigned.
     */
    private final ArrayList<ActivityModel> activities = new ArrayList<>();
    private ActivityAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PointsInfoScreen.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ActivityAdapter(this, activities);
        list.setAdapter(adapter);
        setContentView(list);

        // A ViewModelProvider scoped to this activity returns the same view model after a
        // configuration change. The factory supplies the Application the view model is built with.
        ActivitiesViewModel viewModel = new ViewModelProvider(this, new ActivitiesViewModelFactory(getApplication()))
                .get(ActivitiesViewModel.class);
        // observe ties delivery to this activity's lifecycle: updates arrive only while the
        // activity is started and stop when it is destroyed.
        viewModel.getActivities().observe(this, new Observer<ArrayList<ActivityModel>>() {
            @Override
            public void onChanged(ArrayList<ActivityModel> loaded) {
                // Clearing first means a null result empties the list instead of leaving old rows.
                activities.clear();
                if (loaded != null) {
                    activities.addAll(loaded);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Runs on each creation, including after a configuration change, so every new screen asks
        // for a fresh load.
        viewModel.loadActivities();
    }
}
