/*
 * Checks both halves of failure handling: BaseViewModel routing errors into its live data and
 * disposing its subscriptions on clear, and BaseFragment2 turning an ErrorEvent or a bare
 * exception into the empty-state panel, a toast or nothing. show() builds a bare activity, adds
 * PanelFragment and hides the panel, so each screen check starts from a hidden panel; the tests
 * then call handleError directly and read the panel's views and ShadowToast. What appears depends
 * on the cause and on shouldShowToast, not only on the event's type.
 */
package com.cybenex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.res.LayoutIds;
import app.res.StringResourceIds;
import chat.ChatStrings;
import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** What a view model does with a failure, and what a screen then shows for it. */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingTest {

    /** A screen with only the shared empty-state panel. */
    public static class PanelFragment extends BaseFragment2<BaseViewModel> {
        /**
         * Set by a test to make the screen ask for a toast instead of the panel.
         */
        boolean toastScreen;
        /**
         * Counts calls to retry, from the try-again button and from retryIfEmptyStateVisible.
         */
        int retries;

        @Override
        public int getLayoutId() {
            return LayoutIds.layout_emtpy_state_home;
        }

        @Override
        public void retry() {
            retries++;
        }

        @Override
        public boolean shouldShowToast() {
            return toastScreen;
        }

        @Override
        public ViewModelProvider.Factory getViewModelFactory() {
            return null;
        }

        @Override
        public Class<BaseViewModel> getViewModelClass() {
            return BaseViewModel.class;
        }
    }

    private FragmentActivity activity;

    private PanelFragment show() {
        // setup takes the activity through create, start and resume, so a fragment can be added to
        // it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PanelFragment fragment = new PanelFragment();
        // commitNow adds the fragment at once, so its views exist when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.hideEmptyState();
        return fragment;
    }

    @Test
    public void viewModelPostsFailuresToTheErrorStreamAndDropsSubscriptionsOnClear() {
        BaseViewModel viewModel = new BaseViewModel(RuntimeEnvironment.getApplication());
        ErrorEvent event = new ErrorEvent(new IOException("reset"), ErrorType.ERROR_ALERT);
        // A cause that is neither an app nor a network error is only logged: nothing reaches the
        // live data.
        viewModel.handleError(new IllegalStateException("only logged"));
        // Runs whatever is queued on the main looper before the value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(viewModel.errorLiveData.getValue());

        // The event reaches the error stream as the same object; the alert and secondary streams
        // stay empty.
        viewModel.reportError(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(event, viewModel.getErrorEvents().getValue());
        assertNull(viewModel.alertErrors.getValue());
        assertNull(viewModel.secondaryErrorData.getValue());

        Disposable subscription = Disposables.empty();
        viewModel.compositeDisposable.add(subscription);
        // Clearing disposes everything in compositeDisposable.
        viewModel.onCleared();
        assertTrue(subscription.isDisposed());
    }

    @Test
    public void noContentShowsItsMessageInThePanelWithoutRetry() {
        PanelFragment fragment = show();
        // Wrapped in an event of another type, the app error keeps its own type.
        fragment.handleError(new ErrorEvent(new NoContentException("No posts yet", ErrorType.ERROR_VIEW), ErrorType.ERROR_TOAST));
        assertEquals(View.VISIBLE, fragment.emptyStateLayout.getVisibility());
        // No-content shows no title, only the message and the image, and no try-again button.
        assertEquals(View.GONE, fragment.emptyStateTitle.getVisibility());
        assertEquals("No posts yet", fragment.emptyStateDesc.getText().toString());
        assertEquals(View.GONE, fragment.tryAgainButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.emptyStateImage.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // With no message of its own, the panel falls back to the info_not_available string.
        fragment.handleError(new NoContentException(ErrorType.ERROR_VIEW));
        assertEquals(activity.getString(ChatStrings.info_not_available), fragment.emptyStateDesc.getText().toString());

        // A screen that asks for toasts gets one, and the panel stays hidden.
        fragment.hideEmptyState();
        fragment.toastScreen = true;
        fragment.handleError(new NoContentException("No posts yet", ErrorType.ERROR_VIEW));
        assertEquals("No posts yet", ShadowToast.getTextOfLatestToast());
        // The toast replaces the panel, which stays as hideEmptyState left it.
        assertEquals(View.GONE, fragment.emptyStateLayout.getVisibility());
    }

    @Test
    public void transportAndServerErrorsShowTheirPanelsToastsOrNothing() throws Exception {
        PanelFragment fragment = show();
        // An unknown host counts as no connection: the no_internet title, the connection message
        // and a retry button.
        fragment.handleError(new ErrorEvent(new UnknownHostException("hub"), ErrorType.ERROR_VIEW));
        assertEquals(activity.getString(StringResourceIds.no_internet), fragment.emptyStateTitle.getText().toString());
        assertEquals(activity.getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE), fragment.emptyStateDesc.getText().toString());
        assertEquals(View.VISIBLE, fragment.tryAgainButton.getVisibility());
        fragment.tryAgainButton.performClick();
        // The button calls the screen's retry once.
        assertEquals(1, fragment.retries);

        // The server's own message, under the generic title.
        fragment.hideEmptyState();
        // A 404 whose JSON body has a message field.
        HttpException notFound = new HttpException(Response.error(404,
                ResponseBody.create(MediaType.parse("application/json"), "{\"success\":false,\"message\":\"No such user\"}")));
        fragment.handleError(new ErrorEvent(notFound, ErrorType.ERROR_VIEW));
        assertEquals(View.VISIBLE, fragment.emptyStateLayout.getVisibility());
        assertEquals(activity.getString(StringResourceIds.error), fragment.emptyStateTitle.getText().toString());
        assertEquals("No such user", fragment.emptyStateDesc.getText().toString());

        // Coming back online reloads only a screen that shows the panel.
        fragment.retryIfEmptyStateVisible();
        // With the panel hidden, this second call does not retry; the count of 2 is the button's
        // tap plus the first call.
        fragment.hideEmptyState();
        fragment.retryIfEmptyStateVisible();
        assertEquals(2, fragment.retries);

        // A timeout in a toast event shows the network-error toast, the first toast in this test.
        fragment.handleError(new ErrorEvent(new SocketTimeoutException(), ErrorType.ERROR_TOAST));
        assertEquals(activity.getString(StringResourceIds.connection_error_network), ShadowToast.getTextOfLatestToast());

        // Any other cause is only logged, whatever the event's type.
        fragment.handleError(new ErrorEvent(new IllegalStateException("bug"), ErrorType.ERROR_VIEW));
        assertEquals(View.GONE, fragment.emptyStateLayout.getVisibility());
        // Still one toast: the logged-only cause added none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
