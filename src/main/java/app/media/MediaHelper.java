package app.media;

/**
 * Names of the media kinds the helpers handle. MediaUtils.shareMedia2 picks the path column and
 * the MIME type from it.
 */
public abstract class MediaHelper {
    public enum MEDIA_TYPE {
        IMAGE, VIDEO, AUDIO
    }
}
