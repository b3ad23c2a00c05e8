/*
 * Receives the filtered participants, turns them into Person entries and installs them as the
 * caption editor's suggestion set.
 */
package album.gallery;

import com.cybenex.base.model.UserData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.util.Utilities;

import java.util.List;

import io.reactivex.SingleObserver;
import com.cybenex.socialfeed.mentions.SuggestionsResult;
import preferences.AppPreferences;

public class UserListCallback implements SingleObserver<List<UserData>>{
  public final MentionQueryTask task;

  public UserListCallback(MentionQueryTask task){

    this.task = task;
  }

  @Override public void onSuccess(List<UserData> usersDatas) {

    // The shared list is cleared first, so each query replaces the previous candidates instead of
    // adding to them.
    AlbumEditView.getMentionedPeople(task.editView).clear();
    for(UserData data : usersDatas){
      // The user whose id AppPreferences stores is left out; the "All" entry with id -1 stays.
      if(data.getUserId() != AppPreferences
          .getUserId(AlbumEditView.getHostContext(task.editView))){
        Person person = new Person(data.getName(), data.getImageUrl(), data.getUserId(),
            data.getHandle());
        AlbumEditView.getMentionedPeople(task.editView).add(person);
      }

    }

    // The bucket name must match the one getSuggestions returns.
    AlbumEditView.setPeopleStore(task.editView, new SuggestionsResult(task.token,
        AlbumEditView.getMentionedPeople(task.editView)));

    AlbumEditView.getMentionSuggestor(task.editView).
        setPeopleStore(AlbumEditView.getPeopleStore(task.editView),
            "people-database");

  }

  @Override public void onError(Throwable e) {

    Utilities.Log(e);

  }

  @Override public void onSubscribe(io.reactivex.disposables.Disposable d) {

  }
}
