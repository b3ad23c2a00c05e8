package contract;

import com.cybenex.hemediapicker.album.api.widget.Widget;

import java.util.List;

/** What a list picker screen (audio, GIF, documents) shows: items of type T, a count and messages. */
public interface ListPickerView<T> {

    void setWidget(Widget widget);

    void setTitleColor(int color);

    void setButtonColor(int color);

    void setAccentColor(int color);

    /** Check marks are shown only in multiple choice. */
    void setChecksVisible(boolean visible);

    void setLoading(boolean loading);

    void setData(List<T> data);

    /**
     * Redraws a single row, such as after its check changes, without resetting the whole list.
     */
    void notifyItemChanged(int position);

    /** The number of checked items; the done action is offered only above 0. */
    void setCount(int count);

    void setCountText(String text);

    /**
     * Two forms: literal text, or a string resource id.
     */
    void showMessage(String message);

    void showMessage(int messageId);
}
