/*
 * Gives a ViewModelProvider a CreatePostViewModel built from the application and activity that
 * were stored at construction.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class CreatePostViewModelFactory implements ViewModelProvider.Factory {
    public Activity activity;
    public Application application;

    public CreatePostViewModelFactory(@NonNull Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not read: each call builds a new CreatePostViewModel and casts it to the
        // requested type.
        return (T) new CreatePostViewModel(application, activity);
    }
}
