// STAND-IN: Play Services measurement's bundle receiver (not served by any registry): a bundle that
// another thread fills, waited for with a time limit.
package app.analytics;

import android.os.Bundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BundleFuture {
    private final CountDownLatch filled = new CountDownLatch(1);
    private volatile Bundle bundle;

    public void set(Bundle value) {
        bundle = value;
        filled.countDown();
    }

    /** The bundle, or null when none came within timeoutMs. */
    public Bundle get(long timeoutMs) {
        try {
            filled.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return bundle;
    }
}
