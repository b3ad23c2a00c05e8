package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.cybenex.dashboard.activities.DashboardActivity;

import io.socket.client.Socket;
import item.TourOverlayHelper;
import repository.ChatRepository;
import repository.RoomManager;
import server.StubServer;
import timer.SendTimer;

/**
 * The host's part of a start under Robolectric: the stub server on this machine, the setting that
 * points NetworkClient at it, activities started the way the app starts them, the main looper
 * run while the app's network calls finish, and the texts that a screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * A fresh server with the data file's contents; NetworkClient is pointed at it. Tests share a
     * process: a tour that an earlier test left on screen no longer locks the tabs, an earlier
     * dashboard's greeting banner (a thread that sleeps five seconds of real time before it hides
     * the banner and starts the tours) ends without reaching this test, and the chat starts as in
     * a new process (see resetChat).
     */
    public static StubServer startServer() throws Exception {
        // Picks threads whose class is nested in DashboardActivity ("$" joins a nested class's
        // name). An interrupt wakes the banner thread from its sleep.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(DashboardActivity.class.getName() + "$")) {
                thread.interrupt();
            }
        }
        TourOverlayHelper.active = false;
        resetChat();
        // The server starts first, so the property below holds the URL it serves.
        StubServer server = StubServer.start("stubs/server/data.json", 0);
        System.setProperty("hub.baseUrl", server.baseUrl());
        return server;
    }

    /**
     * Drops the chat's process-wide state that an earlier test left: Robolectric keeps one main
     * looper for the process and empties its queue after each test, so a room list that
     * ChatRepository posted then never updates again (LiveData waits for the lost post), and it
     * destroys no test's screens, so their view models stay registered for the socket's events
     * and their rooms' lists. The old socket is closed, so nothing of it reaches the next test;
     * the typing flag that a lost timer would have cleared is cleared.
     */
    private static void resetChat() throws Exception {
        // Reflection reaches the private singleton and its socket. A null instance means no
        // earlier test opened the chat.
        Field instance = ChatRepository.class.getDeclaredField("instance");
        Field socket = ChatRepository.class.getDeclaredField("socket");
        instance.setAccessible(true);
        socket.setAccessible(true);
        Object old = instance.get(null);
        Socket open = old == null ? null : (Socket) socket.get(old);
        if (open != null) {
            // Listeners come off the socket and its manager before the disconnect, so the
            // disconnect's own events reach no old listener.
            open.off();
            open.io().off();
            open.disconnect();
        }
        // With the instance null, the next caller builds a new repository and socket.
        instance.set(null, null);
        RoomManager.getInstance().clear();
        SendTimer.active = false;
    }

    /**
     * Runs the main looper until the condition holds (or 20 s of real time pass, read outside
     * Robolectric's clock); returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        long start = java.time.Instant.now().toEpochMilli();
        long appStart = SystemClock.uptimeMillis();
        long end = start + 20_000;
        while (true) {
            // The app's clock moves with real time, so its delayed work (timers, polls) runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean met = condition.getAsBoolean();
            // The condition is checked only after a step, so the looper always runs at least once,
            // even when the condition already holds.
            if (met || java.time.Instant.now().toEpochMilli() > end) {
                return met;
            }
            // Some tasks move the app's clock on by hundreds of milliseconds at once; real time
            // catches up before the next step, as the app also reads the real time
            // (System.currentTimeMillis) beside its handlers' delays.
            long ahead = (SystemClock.uptimeMillis() - appStart) - (java.time.Instant.now().toEpochMilli() - start);
            try {
                Thread.sleep(Math.max(20, ahead));
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the wait ends unmet.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the looper a little, so that pending answers reach the screen. */
    public static void settle() {
        long end = java.time.Instant.now().toEpochMilli() + 1_000;
        // The condition ignores the app, so the looper runs for about one second of real time.
        runUntil(() -> java.time.Instant.now().toEpochMilli() > end);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Waits until the app starts an activity of the type (others started meanwhile are passed over) and launches it. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = started(type);
        return intent == null ? null : launch(type, intent);
    }

    /** Waits until the app starts an activity of the type; returns its intent, or null. */
    public static Intent started(Class<? extends Activity> type) {
        // The one-element array carries the match out of the lambda.
        Intent[] next = new Intent[1];
        runUntil(() -> {
            Intent intent;
            // Every intent taken from the queue is consumed, so those of other types are gone for
            // later calls.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Waits until the app starts an activity for the action (others are passed over); returns its intent, or null. */
    public static Intent started(String action) {
        Intent[] next = new Intent[1];
        runUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // The same draining as for a type: intents for other actions are consumed.
                if (action.equals(intent.getAction())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Clicks the visible view that shows the text (or its nearest clickable parent). */
    public static boolean click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // A text view that is not clickable passes the click up to its nearest clickable parent.
        // With none, nothing is clicked and the result is false.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        settle();
        return true;
    }

    private static View find(View view, String text) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole trimmed text must match, ignoring case. A longer text that merely contains it
        // does not match.
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The first view of the type under root, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        // The root itself counts, and visibility is not checked.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        // Hidden subtrees are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones left out, so empty views add no entries.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
