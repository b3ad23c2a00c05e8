package app.locations.details;

/**
 * Marker for a screen whose toolbar home button means "back" instead of opening the dashboard
 * drawer (BaseFragment.onOptionsItemSelected checks for it).
 */
public interface BackPressInterceptor {
}
