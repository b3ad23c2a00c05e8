package gf;

/**
 * Loads a link preview into its view.
 */
public interface UrlPreviewLoader {
    void load();
}
