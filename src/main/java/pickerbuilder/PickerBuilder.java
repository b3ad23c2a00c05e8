/*
 * The base of every picker builder. It holds the launching Context, an extras Bundle that the
 * setters fill, the screen widget, and the result and cancel callbacks. Subclasses implement start
 * by copying the callbacks to their screen and calling launch. launch builds the Intent from
 * extras plus the widget, function and choice mode. The type parameters let each setter return the
 * concrete builder, so calls chain.
 */
package pickerbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybenex.hemediapicker.album.api.widget.Widget;

import callback.ResultCallback;

/**
 * Common part of the picker builders: the screen's widget, the result and cancel callbacks, and
 * the extras handed to the picker activity. B is the concrete builder, R the result type.
 */
public abstract class PickerBuilder<B extends PickerBuilder<B, R>, R> {

    /**
     * Choice-mode values sent to the screen under KEY_INPUT_CHOICE_MODE.
     */
    public static final int CHOICE_MULTIPLE = 1;
    public static final int CHOICE_SINGLE = 2;

    protected final Context context;
    protected final Bundle extras = new Bundle();
    protected Widget widget;
    protected ResultCallback<R> resultCallback;
    protected ResultCallback<String> cancelCallback;

    protected PickerBuilder(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    protected B self() {
        // The cast holds because each subclass passes itself as B.
        return (B) this;
    }

    public B widget(Widget widget) {
        this.widget = widget;
        return self();
    }

    /**
     * The set* methods are alternate names that forward to widget, onResult and onCancel.
     */
    public B setWidget(Widget widget) {
        return widget(widget);
    }

    public B onResult(ResultCallback<R> callback) {
        this.resultCallback = callback;
        return self();
    }

    public B setResultCallback(ResultCallback<R> callback) {
        return onResult(callback);
    }

    public B onCancel(ResultCallback<String> callback) {
        this.cancelCallback = callback;
        return self();
    }

    public B setErrorCallback(ResultCallback<String> callback) {
        return onCancel(callback);
    }

    /** Opens the picker screen; its callbacks report the outcome. */
    public abstract void start();

    protected void launch(Class<?> screen, int function, int choiceMode) {
        Intent intent = new Intent(context, screen);
        // extras is copied into the intent first, so the widget, function and choice mode written
        // after it win over any keys of the same name.
        intent.putExtras(extras);
        // When no widget was set, a default one built from the context is sent, so the screen
        // receives a widget either way.
        intent.putExtra("KEY_INPUT_WIDGET", widget != null ? widget : Widget.newBuilder(context).build());
        intent.putExtra("KEY_INPUT_FUNCTION", function);
        intent.putExtra("KEY_INPUT_CHOICE_MODE", choiceMode);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK. An Activity context starts the screen in its own task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
