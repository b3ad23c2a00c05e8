/*
 * Callback that hands over a selected Language together with an int position.
 */
package settings.callback;

import com.cybenex.settings.models.Language;

public interface LanguageListener {
    void onLanguageSelected(Language language, int position);
}
