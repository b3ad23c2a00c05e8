package logout;

import com.cybenex.util.Utilities;

import api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Ends the session on the server (GET logout with the current app key, user, device, token and
 * platform). Clearing the local session is the caller's part.
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    public static void logout(final LogoutCallback callback) {
        ApiClient.getInstance().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // With no callback the server call is still made and its answer ignored.
                    if (callback == null) {
                        return;
                    }
                    // A null answer or one not marked successful counts as a failure, the same as
                    // a network error.
                    if (response != null && response.isSuccess()) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }, throwable -> {
                    Utilities.Log(throwable);
                    if (callback != null) {
                        callback.onFailure();
                    }
                });
    }
}
