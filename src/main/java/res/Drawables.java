package res;

import com.torrolin.logomaker.R;

/**
 * Drawables shared by the editor frames: the corner icons and the dashed selection border.
 */
public final class Drawables {

    public static final int scaleIcon = R.drawable.ic_scale;
    public static final int rotateIcon = R.drawable.ic_rotate;
    public static final int deleteIcon = R.drawable.ic_delete;
    public static final int flipIcon = R.drawable.ic_flip;
    public static final int dashed = R.drawable.dashed_border;

    private Drawables() {
    }
}
