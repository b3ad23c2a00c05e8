package album.gallery;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

public class CaptionTextWatcher implements TextWatcher {

  public final AlbumEditView editView;

  public CaptionTextWatcher(AlbumEditView editView){

    this.editView = editView;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before,
      int count) {


    // Every change schedules its own label update 300 ms later on a new Timer. Earlier tasks are
    // not cancelled, so each change leads to one update.
    new Timer(false).schedule(new DelayedTextTask(this, s), 300);

  }

  @Override public void afterTextChanged(Editable s) {

    // Changes made while ignoreTextChange is set do not notify the presenter.
    if(!editView.captionInput.ignoreTextChange){
      editView.getPresenter().onPageDragging(AlbumEditView
          .getViewPager(editView).getCurrentItem());
    }


  }
}
