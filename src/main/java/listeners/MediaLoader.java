package listeners;

/**
 * A view that loads its media (image or video thumbnail) once its data is bound.
 */
public interface MediaLoader {
    void loadMedia();
}
