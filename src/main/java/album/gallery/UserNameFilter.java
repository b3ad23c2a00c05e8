/*
 * Predicate used by MentionQueryTask to keep the participants whose name starts with the typed
 * query.
 */
package album.gallery;

import com.cybenex.base.model.UserData;

import io.reactivex.functions.Predicate;

public class UserNameFilter implements Predicate<UserData>{

  public final MentionQueryTask task;

  public UserNameFilter(MentionQueryTask task){

    this.task = task;
  }

  // Matches user names against the query text without its first character.
  @Override public boolean test(UserData userData) throws Exception {

    // Both sides are lowercased, so the match ignores case; for example, token "@an" keeps "Anna"
    // and drops "Dan".
    if(userData.getName().toLowerCase()
        .startsWith(task.token.getTokenString()
            .substring(1,task.token.getTokenString().length()).toLowerCase())){
      return true;
    }

    return false;
  }
}
