package qrscan;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cybenex.base.BaseViewModel;

/**
 * ViewModel of the QR scanner screen. The scan needs no server call, so it adds nothing to the
 * shared BaseViewModel state.
 */
public class QRScannerViewModel extends BaseViewModel {

    /**
     * BaseViewModel is built with the Application, so this constructor must pass it on.
     */
    public QRScannerViewModel(@NonNull Application application) {
        super(application);
    }
}
