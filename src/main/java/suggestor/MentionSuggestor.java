package suggestor;

import com.cybenex.socialfeed.mentions.SuggestionsResult;

/** Shows the people found for a mention query, filed under a bucket name. */
public interface MentionSuggestor {
    void setPeopleStore(SuggestionsResult peopleStore, String bucket);
}
