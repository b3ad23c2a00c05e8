package mention;

import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.List;

/**
 * Asked for mention suggestions when the user types an "@" query; returns the names of the
 * buckets whose results will arrive later through MentionSuggestor.setPeopleStore.
 */
public interface MentionListener {
    /**
     * Called for each query; returns bucket names, not the suggestions themselves.
     */
    List<String> getSuggestions(QueryToken queryToken);
}
