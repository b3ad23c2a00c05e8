/*
 * Runs on the UI thread and refreshes the caption length label from the debounced text.
 */
package album.gallery;

public class UiPostRunnable implements Runnable{

  public final DelayedTextTask task;

  public UiPostRunnable(DelayedTextTask task){

    this.task = task;

  }

  @Override public void run() {

    AlbumEditView.applyCaptionText(task.watcher
        .editView,task.text.toString());

  }
}
