package mediacallback;

/**
 * Answer of ImageRepository.deleteImage, given on the main thread: exactly one of the two methods
 * is called for each delete.
 */
public interface ImageDeleteListener {

    void onImageDeleted();

    void onDeleteError(String errMessage);
}
