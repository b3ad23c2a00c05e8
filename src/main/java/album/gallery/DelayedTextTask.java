/*
 * Timer task that hands the captured caption text to the UI thread, where UiPostRunnable updates
 * the length label.
 */
package album.gallery;

import java.util.TimerTask;

public class DelayedTextTask extends TimerTask {

  public final CaptionTextWatcher watcher;
  public final CharSequence text;

  public DelayedTextTask(CaptionTextWatcher watcher, CharSequence text){

    this.watcher = watcher;
    this.text = text;

  }

  @Override public void run() {

    AlbumEditView.getActivity(watcher.editView)
        .runOnUiThread(new UiPostRunnable(this));

  }
}
