package app.sticker;

import android.view.View;

/**
 * The layers that StickerListFragment lists. Index 0 is the bottom layer, while the list shows
 * the top layer in its first row.
 */
public interface StickerSource {

    int getCount();

    /**
     * Returns the layer at the given stacking index, 0 being the bottom one.
     */
    View getSticker(int index);

    /**
     * Removes the layer shown in the given list row, row 0 being the top layer.
     */
    void removeAt(int listRow);

    /**
     * Called after the rows were restacked by bringToFront, so the owner can follow the new
     * order.
     */
    void notifyStickersChanged();
}
