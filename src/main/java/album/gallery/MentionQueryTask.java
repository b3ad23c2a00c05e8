/*
 * Builds mention suggestions from the current group's participants. It filters them by the query
 * text and hands the result to UserListCallback. It does nothing when there is no group or the
 * group has no participants.
 */
package album.gallery;

import android.text.TextUtils;

import com.cybenex.base.model.UserData;
import com.cybenex.socialfeed.tokenization.QueryToken;

import io.reactivex.Observable;

public class MentionQueryTask implements Runnable{

  public final QueryToken token;
  public final AlbumEditView editView;

  public MentionQueryTask(AlbumEditView albumEditView,
      QueryToken queryToken){

    this.editView = albumEditView;
    this.token = queryToken;

  }

  @Override public void run() {

    if(AlbumEditView.getGroupDetails(editView) != null && AlbumEditView.getGroupDetails
        (editView).getParticipants() != null && !AlbumEditView.getGroupDetails(editView)
        .getParticipants().isEmpty()){

      // Group conversations get an "All" entry with id -1 at the top of the list.
      if(!TextUtils.isEmpty(AlbumEditView.getGroupDetails(editView)
          .getType()) && AlbumEditView.getGroupDetails(editView).getType().equalsIgnoreCase
          ("group")){
        UserData myUSerData = new UserData();
        myUSerData.setUserId(-1);
        myUSerData.setName("All");
        // The check relies on UserData equality. The insertion changes the participant list held
        // in groupDetails, so the entry stays there for later queries.
        if(!AlbumEditView.getGroupDetails(editView).getParticipants().contains(myUSerData)){
          AlbumEditView.getGroupDetails(editView).getParticipants().add(0,myUSerData);
        }
      }

      // Items are emitted on the computation scheduler, but observeOn moves the filtering, the
      // list collection and the callback to the Android main thread.
      Observable.fromIterable(AlbumEditView.getGroupDetails(editView).getParticipants()).

          observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).
          filter(new UserNameFilter(this))
          .toList().
          subscribe(new UserListCallback(this));

    }
  }
}
