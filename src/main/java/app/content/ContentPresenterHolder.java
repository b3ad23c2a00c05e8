/*
 * Wraps a ContentPresenter; refreshPresenter calls its refresh and then its update, in that order.
 */
package app.content;

import app.content.ContentPresenter;

public class ContentPresenterHolder {

    public ContentPresenter presenter;

    public ContentPresenterHolder(ContentPresenter presenter) {
        this.presenter = presenter;
    }


    public void refreshPresenter() {
        presenter.refresh();
        presenter.update();
    }
}
