/*
 * Serializable holder for one string whose equality and hash follow the text.
 */
package app.value;

import java.io.Serializable;

public class TextValue implements Serializable {

    public String text;

    public TextValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }


    /**
     * A null text never equals anything, itself included.
     */
    @Override
    public boolean equals(Object obj) {
        TextValue other = (TextValue) obj;
        return text != null && other != null && text.equals(other.getText());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal texts give equal hashes.
        return text.hashCode();
    }

    // The char argument is ignored.
    public TextValue(String text, char unused) {
        this(text);
    }
}
