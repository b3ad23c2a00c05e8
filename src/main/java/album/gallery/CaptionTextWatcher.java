/*
 * Watches the caption input. Each change restarts a 300 ms timer whose task updates the length
 * label, and each change not flagged by ignoreTextChange reports the current page to the
 * presenter.
 */
package album.gallery;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

public class CaptionTextWatcher implements TextWatcher {

  public final AlbumEditView editView;
  public Timer timer;

  public CaptionTextWatcher(AlbumEditView editView){

    this.editView = editView;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before,
      int count) {


    // Each change replaces the pending label update, which runs 300 ms after the last change.
    if (timer != null) timer.cancel();
    timer = new Timer(false);
    timer.schedule(new DelayedTextTask(this, s), 300);

  }

  @Override public void afterTextChanged(Editable s) {

    // Text set in code with ignoreTextChange raised skips the presenter call.
    if(!editView.captionInput.ignoreTextChange){
      editView.getPresenter().onPageDragging(AlbumEditView
          .getViewPager(editView).getCurrentItem());
    }


  }
}
