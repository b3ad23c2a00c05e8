package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.ConfigurationContentLoader;
import app.analytics.DeeplinkFlag;
import app.analytics.MapEntrySet;
import app.analytics.PersistLastModifiedFlag;
import app.analytics.SortedArrayMap;
import app.analytics.UriCache;
import app.res.SessionManager;

/** Measurement internals: flags with phenotype overrides; the entry view of the sorted map. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFlagsTest {

    /** The phenotype provider: key/value rows of the measurement package. */
    public static class Phenotype extends ContentProvider {
        /**
         * The static field lets the test change what later queries return without reaching the
         * provider instance that Robolectric builds.
         */
        static String deeplink = "false";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single row, whatever its URI or selection. The cursor
            // takes the caller's projection as columns, so the two-value row fits only a
            // two-column projection; MatrixCursor throws IllegalArgumentException on a length
            // mismatch.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{"measurement.sdk.collection.retrieve_deeplink_from_bow_2", deeplink});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phenotypeOverrideWinsOverTheDefaultUntilItChanges() {
        SessionManager.initSessionData(RuntimeEnvironment.getApplication());
        // Registers the provider under that authority, so content resolver queries sent there
        // reach Phenotype.
        Robolectric.buildContentProvider(Phenotype.class).create("com.google.android.gms.phenotype");
        // Without an override the flag keeps its default (true).
        assertTrue(new PersistLastModifiedFlag().isDefaultEnabled());
        // The provider answers "false" at this point, so the deeplink flag reads as disabled.
        assertFalse(new DeeplinkFlag().isEnabled());

        Phenotype.deeplink = "true";
        Uri uri = UriCache.buildPhenotypeUri("com.google.android.gms.measurement");
        // The loader keeps what it has read, so without invalidate the earlier "false" would still
        // be served and the next assert would fail.
        ConfigurationContentLoader.getInstance(RuntimeEnvironment.getApplication().getContentResolver(), uri).invalidate();
        assertTrue(new DeeplinkFlag().isEnabled());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void entrySetAddsOnlyNewEntriesAndWalksThemInKeyOrder() {
        SortedArrayMap map = new SortedArrayMap();
        MapEntrySet entries = new MapEntrySet(map, null);
        assertTrue(entries.add(new SimpleEntry<>("b", 2)));
        assertTrue(entries.add(new SimpleEntry<>("a", 1)));
        assertFalse("an equal entry is there already", entries.add(new SimpleEntry<>("a", 1)));
        // contains compares the value as well: key "a" is present, but with 1, not 9.
        assertFalse(entries.contains(new SimpleEntry<>("a", 9)));
        List<Object> keys = new ArrayList<>();
        // Entries were added "b" first, yet iteration yields "a" then "b", so the view walks the
        // map in key order.
        for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
            keys.add(entry.getKey());
        }
        assertEquals(List.of("a", "b"), keys);
        assertTrue(entries.remove(new SimpleEntry<>("a", 1)));
        // Removing through the view removes from the backing map, which leaves only "b".
        assertEquals(1, map.size());
    }
}
