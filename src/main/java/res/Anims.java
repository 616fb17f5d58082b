package res;

import com.torrolin.logomaker.R;

/**
 * Animations shared by the editor frames. zoomIn shrinks a frame away as it is deleted; zoomOut
 * grows it back.
 */
public final class Anims {

    public static final int scale = R.anim.scale;
    public static final int zoomOut = R.anim.scale_zoom_out;
    public static final int zoomIn = R.anim.scale_zoom_in;

    private Anims() {
    }
}
