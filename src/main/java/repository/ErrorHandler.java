package repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Shared error stream of the chat parts (list sync, socket) that have no screen of their own; the
 * chat list shows what arrives here.
 */
public class ErrorHandler {

    private static ErrorHandler instance;

    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();

    public static synchronized ErrorHandler getInstance() {
        if (instance == null) {
            instance = new ErrorHandler();
        }
        return instance;
    }

    public LiveData<Throwable> getErrors() {
        return errors;
    }

    /** Safe from any thread. */
    public void postError(Throwable error) {
        // postValue hands the value to the main thread. If several errors are posted before it
        // runs, observers see only the last one.
        errors.postValue(error);
    }
}
