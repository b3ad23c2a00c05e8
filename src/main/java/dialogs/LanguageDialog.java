package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.settings.models.Language;

import java.util.ArrayList;

import app.content2.LanguageAdapter;

import settings.callback.LanguageListener;

/**
 * Lets the user pick one of the hub's languages. The pick is passed on to the listener and closes
 * the dialog.
 */
public class LanguageDialog extends Dialog implements LanguageListener {

    private final ArrayList<Language> languages;
    private final LanguageListener listener;

    public LanguageDialog(Activity activity, ArrayList<Language> languages, LanguageListener listener) {
        super(activity);
        this.languages = languages;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The dialog itself is the adapter's listener, so a pick can close it before being passed
        // on.
        list.setAdapter(new LanguageAdapter(getContext(), languages, this));
        // Full width, with the height wrapping the list.
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onLanguageSelected(Language language, int position) {
        // Closes first, then hands the pick on. With a null listener, the pick only closes the
        // dialog.
        dismiss();
        if (listener != null) {
            listener.onLanguageSelected(language, position);
        }
    }
}
