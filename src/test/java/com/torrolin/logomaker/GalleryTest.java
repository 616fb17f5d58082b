/*
 * Tests the gallery of saved logos through GalleryActivity under Robolectric. Each test stores
 * images with the save helper from ImageStoreTest before calling open, then reads the grid's
 * adapter. Long presses call the grid's long-click listener directly, and each dialog is reached
 * as the latest one Robolectric recorded, so the order in which dialogs open decides which one a
 * lookup returns.
 */
package com.torrolin.logomaker;

import static com.torrolin.logomaker.ImageStoreTest.list;
import static com.torrolin.logomaker.ImageStoreTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** My creations: the grid of saved logos, opening one, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private GalleryActivity gallery;
    private GridView grid;

    private void open() {
        // setup runs create, start and resume; idling the main looper afterwards runs any work the
        // activity posted there before the grid is looked up and read.
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        grid = gallery.findViewById(R.id.gallery_grid);
    }

    private void longPress(int position) {
        // The cell passed is getChildAt(position), which counts the grid's current children, and
        // position is passed again as the row id; this matches the adapter position only while the
        // first cell is on screen.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    /** Long press, Delete, then Yes in the confirmation that names the action. */
    private void delete(int position) {
        longPress(position);
        // The latest dialog here is the options dialog from the long press; the Delete click then
        // makes the confirmation the latest one, so these two lookups must stay in this order.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.delete_confirm), ((TextView) confirm.findViewById(R.id.msg)).getText().toString());
        confirm.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void savedImagesAppearNewestFirst() {
        Uri first = save(Color.RED, 10);
        Uri second = save(Color.BLUE, 10);
        open();

        assertEquals(2, grid.getAdapter().getCount());
        // Red was saved before blue, yet blue's Uri is at position 0: the adapter lists the newest
        // image first.
        assertEquals(Arrays.asList(second, first), Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_no_image).getVisibility());
    }

    @Test
    public void noImagesShowsTheEmptyState() {
        open();

        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_no_image).getVisibility());
    }

    @Test
    public void tapOpensTheShareScreenWithThatImage() {
        Uri first = save(Color.RED, 10);
        save(Color.BLUE, 10);
        open();

        // Position 1 is first, the older red image, because of the newest-first order.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(first, share.getData());
        assertEquals("gallery", share.getStringExtra("way"));
    }

    @Test
    public void longPressOffersOpenDeleteAndCancel() {
        save(Color.RED, 10);
        open();

        longPress(0);
        Dialog options = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.open, R.id.delete, R.id.cancel}) {
            assertEquals(View.VISIBLE, options.findViewById(id).getVisibility());
        }
        options.findViewById(R.id.open).performClick();
        assertEquals(ShareImageActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        longPress(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel closes the options dialog, which is still the latest recorded one.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteAsksThenRemovesTheImageAndItsCell() {
        Uri first = save(Color.RED, 10);
        save(Color.BLUE, 10);
        open();

        // Position 0 is the blue image, so afterwards only first is left, both in the adapter and
        // in what list returns for "LogoMaker".
        delete(0);

        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(first, grid.getAdapter().getItem(0));
        assertEquals(Arrays.asList(first), list("LogoMaker"));
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_no_image).getVisibility());
    }

    @Test
    public void aFailedDeleteShowsTheErrorToastAndKeepsTheCell() {
        Uri uri = save(Color.RED, 10);
        open();
        // gone behind the gallery's back, so the delete finds nothing
        RuntimeEnvironment.getApplication().getContentResolver().delete(uri, null, null);

        delete(0);

        // The grid still holds one item, so a failed delete keeps the cell and only shows the
        // toast.
        assertEquals(gallery.getString(R.string.del_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
