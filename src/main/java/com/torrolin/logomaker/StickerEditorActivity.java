/*
 * Runs a square-canvas editor for image stickers, text layers, painted shapes and a background
 * colour. Clicks reach onClick, which switches on view id, seek bars reach onProgressChanged, and
 * the resizable layer and shape views report back through the touch, erase and delete callbacks.
 * The fields selectedSticker and editMode, together with the single child of brushViewRel, carry
 * state between these paths. Most mode changes first send an unapplied rectangle or circle through
 * showDiscardDialog. Layer data lives in an EditorController that the activity keeps in step with
 * its widgets. Saving captures the canvas, may merge a watermark, writes a PNG on a worker thread,
 * then shows an interstitial or the share screen.
 */
package com.torrolin.logomaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.DeviceInfo;
import media.ImageSaver;
import app.media.MediaUtils;
import app.media.PermissionUtils;
import com.torrolin.logomaker.EditorController;
import sticker.EditorDefaults;
import app.sticker.ErrorLogger;
import app.sticker.RepeatTouchListener;
import app.sticker.StickerListFragment;
import app.sticker.StickerView;
import app.sticker.TextStickerView;

import com.fennotro.demo.view.ComponentInfo;
import com.fennotro.demo.view.ResizableCircleView;
import com.fennotro.demo.view.ResizableRectView;
import com.fennotro.demo.view.ResizableStickerView;
import com.fennotro.demo.view.SplitBrushView;
import com.fennotro.demo.view.StickerDrawingView;
import com.fennotro.textmodule.AutofitTextRel;
import com.fennotro.textmodule.TextActivity;
import com.fennotro.textmodule.TextInfo;

import uz.shift.colorpicker.OnColorChangedListener;

import callback.InterstitialCallback;

import java.util.Map;

import uz.shift.colorpicker.LineColorPicker;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is its own listener for clicks, seek bars, touch callbacks from the resizable
 * sticker, rectangle and circle views, and the interstitial flow. State changes from all of these
 * therefore meet in the fields below.
 */
public class StickerEditorActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ResizableStickerView.TouchEventListener, ResizableRectView.BrushTouchEventListener,
        ResizableCircleView.BrushTouchEventListener, InterstitialCallback {

    /**
     * Created in onCreate after findViews has run. The listeners that findViews registers read it
     * only when they fire on user input, and by then it is set. The activity copies its colours,
     * splits, brush mode and fill flag into the widgets and sends its undo and redo requests to
     * it.
     */
    private EditorController stickerController = null;

    /**
     * Kept invisible. saveImage makes it visible just long enough to copy its drawing cache into
     * logoBitmap, the watermark that is merged for users without a purchase.
     */
    private LinearLayout logoLayout;
    /**
     * Overlay that previews the split of a pending rectangle or circle. setTouched(false) is
     * called whenever the brush view is cleared, and setTouched(true) plus drawRect or drawCircle
     * once a resizable shape is placed.
     */
    private SplitBrushView splitBrushView;
    private FrameLayout layContainer;
    private RelativeLayout hueLayout;
    private RelativeLayout stickerMainLayout;
    private RelativeLayout controlStickerLayout;
    private RelativeLayout brushTypeRel;
    private RelativeLayout colorOpacityLayout;
    private RelativeLayout eraseLayout;
    private RelativeLayout shadowEditLayout;
    private SeekBar alphaSeekBar, hueSeekBar;
    private SeekBar splitSeekBar, paintSplitSeekBar;
    private SeekBar paintSizeSeekBar;
    private ImageView bgImage;
    private RecyclerView stickerRecycler;
    private RecyclerView fontRecycler;
    public StickerListFragment editorFragment;
    private ImageButton backButton, doneButton, saveButton, redoButton, undoButton,
            upStickerButton, leftStickerButton, rightStickerButton, downStickerButton,
            pickStickerColorButton, txtColorButton, decShadowButton, incShadowButton, pickShadowColorButton, txtShadowColorButton;
    private ImageButton resetColorButton;
    private RadioButton radioFree, radioRect, radioCircle;
    private RadioButton radioFill, radioStroke;
    private TextView cutText, applyPaintText;
    private TextView freePaintLabel, rectPaintLabel, circlePaintLabel;
    private TextView countPaintText,countImgText;
    private SeekBar brushSizeSeekBar;
    private ImageButton brushSizeIcon;
    /**
     * Size preview shown while either brush-size seek bar is dragged. The pixel size it receives
     * is always progress plus one.
     */
    private BrushSizeView brushSizeView;
    private TextView txtStickerText, txtPaintText, txtTextText, txtBgText;
    private ImageView txtStickerImg, txtPaintImg, txtTextImg, txtBgImg;
    /**
     * mainRel is the canvas. captureLayout snapshots it for saving and colour picking, onErase
     * zooms it onto a sticker, and the done action restores it. layerContainer is handed to the
     * controller and searched by the numeric tags of stickerRel children.
     */
    private RelativeLayout parentRel, mainRel, layEdit, mainRelParent, layerContainer;
    /**
     * stickerRel holds the sticker and text layer views. Throughout the class the selected layer
     * is found by scanning these children for one whose getBorderVisibility() is true. Every such
     * scan stops at the first match, except the one in adjustSticker.
     */
    private RelativeLayout stickerRel, txtStickerRel, txtPaintRel, txtBgRel, txtTextRel;
    private LinearLayout stickerRecLayout, textTemplateLayout, paintRecLayout, paintRecLayoutLay, bgRecLayout, footerLayout;
    /**
     * brushViewRel holds at most one child, because every addView here is preceded by
     * removeAllViews. That child is a full-size ShapeDrawView while a shape is being drawn, then a
     * ResizableRectView or ResizableCircleView once one exists. A resizable child counts as
     * unapplied work and makes the guarded actions open showDiscardDialog.
     */
    private RelativeLayout footerParentRel, brushViewRel;
    private LinearLayout eraseLayoutInner, fontsLayout, shadowLayout, seekbarContainer, controlsStickerLayout, colorOpacityContainer;
    private RelativeLayout colorLayout;
    private View shadowDivider;
    private TextView controlStkrText, colorOpacityText, eraseText, controlShadowText;
    private ImageButton upDownPaintButton;
    private ImageButton upDownButton;
    private StickerListAdapter stickerAdapter;
    private FontRecyclerViewAdapter fontAdapter;

    public Button layControlsButton;
    /**
     * Placeholders until onCreate sets canvasSize to the screen width in pixels. The canvas is
     * square, so canvasSize serves as both width and height wherever the controller or the shape
     * views need canvas bounds.
     */
    private int canvasSize = 300, canvasHeight = 300;
    /**
     * Static, so the last capture is shared by every instance and outlives this one. saveImage
     * overwrites it on each save.
     */
    public static Bitmap lastLayoutBitmap;
    /**
     * Copy of logoLayout's drawing cache, taken on the UI thread. The save worker recycles it
     * after the optional merge, so it cannot be drawn again once a save has started.
     */
    private Bitmap logoBitmap;
    private final int blackColor = Color.parseColor("#000000");
    private final int whiteColor = Color.parseColor("#FFFFFF");
    /**
     * The layer last reported by onTouchUp. selectTab, the canvas-tap reset and the discard reset
     * set it back to null. The erase-related cases cast it to ResizableStickerView.
     */
    private View selectedSticker;
    /**
     * True during normal editing. onErase sets it to false while a sticker is zoomed for erasing,
     * and the done action sets it back. It gates the canvas-tap reset and tells showDiscardDialog
     * whether Apply means applying paint or cutting the sticker.
     */
    private boolean editMode = true;
    /**
     * Scratch count and child reused by the scans in onClick and onProgressChanged. After a scan,
     * selectedChild is left at the last child visited, which need not be a bordered one.
     */
    private int childCountCache = 0;
    private View selectedChild = null;
    /**
     * Colours last chosen for the sticker tint, the paint brush and the background. bgColor starts
     * as white, but bgImage is recoloured only when a picker, a dialog or the reset changes it.
     */
    int stickerColor = Color.TRANSPARENT, paintColor = Color.TRANSPARENT, bgColor = Color.WHITE;
    /**
     * findViews fills all four pickers with the same palette, built from EditorDefaults.colors.
     */
    private LineColorPicker stickerColorPicker, paintColorPicker, bgColorPicker, shadowColorPicker;

    /**
     * fontName also follows taps in the font grid while a text layer is selected. bgDrawableName
     * is only read and written as text-editor state.
     */
    String fontName = "default.ttf", bgDrawableName = "0";
    /**
     * These seed openTextEditor until a text result replaces them.
     */
    int textColor = Color.WHITE, shadowColor = Color.BLACK, shadowProgress = 5, textAlpha = 100, bgAlpha = 0, textBgColor = Color.BLACK;
    /**
     * Sent to the text editor as "rotation" and replaced by the rotation it returns.
     */
    float textRotation = 0f;

    /**
     * Set by the save click when the permission is already held. onPermissionsResult passes it to
     * saveImage again after a granted request, and saveImage forwards it to showDiscardDialog so
     * that Discard can re-run the click.
     */
    private View pendingView;

    /**
     * Registered in onCreate because AndroidX requires registerForActivityResult to be called
     * before the activity is started. Results go to onPermissionsResult.
     */
    private ActivityResultLauncher permissionLauncher;
    /**
     * False until the explanatory permission dialog has been shown once. It is passed to
     * PermissionUtils.showPermissionDialog each time and set to true afterwards.
     */
    private boolean permissionRequested;
    /**
     * Written by the save worker thread, and null when saving throws. The progress dialog's
     * dismiss listener and openShareScreen read it.
     */
    private ImageSaver.SaveResult saveResult;

    /**
     * Stays null when the application object is not a MainApplication. In that case every purchase
     * check is skipped, so saves get no watermark and no interstitial.
     */
    MainApplication app;
    /**
     * Set by onErase. scaleFactor is the zoom applied to mainRel. rectX and rectY are the top-left
     * corner of the selected sticker's rotated bounds and serve as the pivot when a shape is cut
     * from it.
     */
    float scaleFactor = 1f, rectX = 1, rectY = 1;

    /**
     * Binds the views of activity_sticker_editor and attaches the seek bar, picker, font grid and
     * arrow listeners. It must run after setContentView: before that, findViewById returns null
     * and the listener calls would throw.
     */
    private void findViews() {
        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        splitBrushView = (SplitBrushView) findViewById(R.id.splitBrushView);
        footerLayout = (LinearLayout) findViewById(R.id.footer);
        footerParentRel = (RelativeLayout) findViewById(R.id.footer_parent_rel);
        brushViewRel = (RelativeLayout) findViewById(R.id.brushview_rel);
        parentRel = (RelativeLayout) findViewById(R.id.parent_rel);
        mainRel = (RelativeLayout) findViewById(R.id.main_rel);
        mainRelParent = (RelativeLayout) findViewById(R.id.main_rel_parent);
        layerContainer = (RelativeLayout) findViewById(R.id.layer_container);
        brushTypeRel = (RelativeLayout) findViewById(R.id.brushTypeRel);
        stickerRecLayout = (LinearLayout) findViewById(R.id.sticker_recycler_rel);
        textTemplateLayout = (LinearLayout) findViewById(R.id.text_template_rel);
        paintRecLayout = (LinearLayout) findViewById(R.id.paint_recycler_rel);
        paintRecLayoutLay = (LinearLayout) findViewById(R.id.paint_recycler_rel_lay);
        bgRecLayout = (LinearLayout) findViewById(R.id.bg_recycler_rel);
        fontsLayout = (LinearLayout) findViewById(R.id.fontsShow);
        shadowLayout = (LinearLayout) findViewById(R.id.sadowShow);
        stickerRel = (RelativeLayout) findViewById(R.id.sticker_rel);
        txtStickerRel = (RelativeLayout) findViewById(R.id.txt_sticker_rel);
        txtPaintRel = (RelativeLayout) findViewById(R.id.txt_paint_rel);
        txtBgRel = (RelativeLayout) findViewById(R.id.txt_bg_rel);
        txtTextRel = (RelativeLayout) findViewById(R.id.txt_text_rel);
        layEdit = (RelativeLayout) findViewById(R.id.lay_edit);
        brushSizeView = (BrushSizeView) findViewById(R.id.brushSizeView);
        txtStickerImg = (ImageView) findViewById(R.id.txt_sticker_img);
        txtPaintImg = (ImageView) findViewById(R.id.txt_paint_img);
        txtBgImg = (ImageView) findViewById(R.id.txt_bg_img);
        txtTextImg = (ImageView) findViewById(R.id.txt_text_img);
        txtStickerText = (TextView) findViewById(R.id.txt_sticker_text);
        txtPaintText = (TextView) findViewById(R.id.txt_paint_text);
        txtBgText = (TextView) findViewById(R.id.txt_bg_text);
        txtTextText = (TextView) findViewById(R.id.txt_text_text);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        doneButton = (ImageButton) findViewById(R.id.btn_done);
        saveButton = (ImageButton) findViewById(R.id.btn_save);
        brushSizeIcon = (ImageButton) findViewById(R.id.icon_brush_size);
        resetColorButton = (ImageButton) findViewById(R.id.btn_reset_color);
        decShadowButton = (ImageButton) findViewById(R.id.btn_decShadow);
        incShadowButton = (ImageButton) findViewById(R.id.btn_incShadow);
        pickShadowColorButton = (ImageButton) findViewById(R.id.btn_pickShadowColor);
        txtShadowColorButton = (ImageButton) findViewById(R.id.btn_txtShadowColor);
        layControlsButton = (Button) findViewById(R.id.btn_layControls);
        layContainer = (FrameLayout) findViewById(R.id.lay_container);
        // shadowSeekBar is declared further down the class; the order of field declarations does
        // not matter for this assignment.
        shadowSeekBar = (SeekBar) findViewById(R.id.seekBar_shadow);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        splitSeekBar = (SeekBar) findViewById(R.id.split_seekbar);
        splitSeekBar.setOnSeekBarChangeListener(this);
        paintSplitSeekBar = (SeekBar) findViewById(R.id.paint_split_seekbar);
        paintSplitSeekBar.setOnSeekBarChangeListener(this);
        paintSizeSeekBar = (SeekBar) findViewById(R.id.paint_size_seekbar);
        paintSizeSeekBar.setOnSeekBarChangeListener(this);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        stickerRecycler = findViewById(R.id.sticker_recycler);
        // Stickers scroll in one horizontal row, while the fonts below use a three-column grid.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(layoutManager);
        stickerRecycler.setHasFixedSize(true);
        fontRecycler = findViewById(R.id.font_recyclerView);
        fontRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        fontAdapter = new FontRecyclerViewAdapter(this, getResources().getStringArray(R.array.fonts_array));
        // A font tap always moves the highlight. The font is applied, stored in the controller and
        // kept for the next text only when the selection is a text layer, and the instanceof test
        // also rules out a null selection.
        fontAdapter.setClickListener(new FontRecyclerViewAdapter.ItemClickListener() {
            @Override public void onItemClick(int position, String fontName) {
                fontAdapter.setSelected(position);
                if (selectedSticker != null && selectedSticker instanceof AutofitTextRel) {
                    ((AutofitTextRel) selectedSticker).setTextFont(fontName);
                    stickerController.setFontName(fontName);
                    // Qualified with the outer instance because the listener's fontName parameter
                    // hides the field.
                    StickerEditorActivity.this.fontName = fontName;
                }
            }
        });
        fontRecycler.setAdapter(fontAdapter);
        stickerMainLayout = (RelativeLayout) findViewById(R.id.lay_StkrMain);
        controlStickerLayout = (RelativeLayout) findViewById(R.id.lay_controlStkr);
        colorOpacityLayout = (RelativeLayout) findViewById(R.id.lay_colorOpacity);
        eraseLayout = (RelativeLayout) findViewById(R.id.lay_erase);
        shadowEditLayout = (RelativeLayout) findViewById(R.id.lay_shadow);
        colorLayout = (RelativeLayout) findViewById(R.id.lay_color);
        hueLayout = (RelativeLayout) findViewById(R.id.lay_hue);
        shadowDivider = findViewById(R.id.div_shadow);

        upDownButton = findViewById(R.id.btn_up_down);

        upStickerButton = (ImageButton) findViewById(R.id.btnUpS);
        leftStickerButton = (ImageButton) findViewById(R.id.btnLeftS);
        rightStickerButton = (ImageButton) findViewById(R.id.btnRightS);
        downStickerButton = (ImageButton) findViewById(R.id.btnDownS);
        pickStickerColorButton = (ImageButton) findViewById(R.id.btn_piclColorS);
        txtColorButton = (ImageButton) findViewById(R.id.btn_txtColor1);
        upDownPaintButton = findViewById(R.id.btn_up_down_paint);

        seekbarContainer = (LinearLayout) findViewById(R.id.seekbar_container);
        controlsStickerLayout = (LinearLayout) findViewById(R.id.controlsShowStkr);
        colorOpacityContainer = (LinearLayout) findViewById(R.id.lay_colorOacity);
        alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekBar);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        hueSeekBar = (SeekBar) findViewById(R.id.hue_seekBar);
        hueSeekBar.setOnSeekBarChangeListener(this);

        stickerColorPicker = (LineColorPicker) findViewById(R.id.picker1);
        paintColorPicker= (LineColorPicker) findViewById(R.id.picker_paint);
        bgColorPicker= (LineColorPicker) findViewById(R.id.picker_bg);
        shadowColorPicker= (LineColorPicker) findViewById(R.id.pickerShadow);
        // Converts the palette's colour strings once. Color.parseColor throws
        // IllegalArgumentException on a malformed entry, which would abort onCreate.
        int[] COLORS = new int[EditorDefaults.colors.length];
        for (int i = 0; i < COLORS.length; i++) {
            int color = Color.parseColor(EditorDefaults.colors[i]);
            COLORS[i] = color;
        }
        stickerColorPicker.setColors(COLORS);
        // The sticker picker's listener lives in setupTextColorPicker because onTouchUp detaches
        // it and reattaches it around a selection made from code.
        setupTextColorPicker();
        paintColorPicker.setColors(COLORS);
        // A paint colour goes to the controller and, when a shape is pending in brushViewRel, to
        // that view as well, so its outline matches what will be applied.
        paintColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                paintColor = color;
                stickerController.setPaintColor(paintColor);
                // getChildAt returns null when brushViewRel is empty. Null matches no branch of
                // the instanceof chain, so nothing is recoloured.
                View child = brushViewRel.getChildAt(0);
                if (child != null && child instanceof ResizableRectView) {
                    ((ResizableRectView) child).setBrushColor(paintColor);
                } else if (child != null && child instanceof ResizableCircleView) {
                    ((ResizableCircleView) child).setBrushColor(paintColor);
                } else if ((child instanceof ShapeDrawView)) {
                    ((ShapeDrawView) child).setBrushColor(paintColor);
                }
            }
        });

        bgColorPicker.setColors(COLORS);
        // The background colour only tints bgImage; it is not sent to the controller.
        bgColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                bgColor = color;
                bgImage.setBackgroundColor(bgColor);
            }
        });

        shadowColorPicker.setColors(COLORS);
        // Applies to the first bordered text layer only. With no bordered text layer, neither the
        // view nor shadowColor changes.
        shadowColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                int count = stickerRel.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = stickerRel.getChildAt(i);
                    if (child instanceof AutofitTextRel) {
                        AutofitTextRel tv = (AutofitTextRel) child;
                        if (tv.getBorderVisibility()) {
                            tv.setTextShadowColor(color);
                            stickerController.setShadowColor(color);
                            shadowColor = color;
                            break;
                        }
                    }
                }
            }
        });

        // The arrow buttons use repeat-on-hold touch listeners that call adjustSticker. Up maps to
        // "decY" because screen Y grows downward.
        leftStickerButton.setOnTouchListener(new RepeatTouchListener(200, 100, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSticker("decX");
            }
        }));

        rightStickerButton.setOnTouchListener(new RepeatTouchListener(200, 100, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSticker("incrX");

            }
        }));
        upStickerButton.setOnTouchListener(new RepeatTouchListener(200, 100, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSticker("decY");
            }
        }));
        downStickerButton.setOnTouchListener(new RepeatTouchListener(200, 100, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSticker("incrY");
            }
        }));
        eraseLayoutInner = (LinearLayout) findViewById(R.id.erase_lay);
        radioFree = (RadioButton) findViewById(R.id.radio_free);
        radioRect = (RadioButton) findViewById(R.id.radio_rect);
        radioCircle = (RadioButton) findViewById(R.id.radio_circle);
        freePaintLabel = (TextView) findViewById(R.id.radio_free_paint);
        rectPaintLabel = (TextView) findViewById(R.id.radio_rect_paint);
        circlePaintLabel = (TextView) findViewById(R.id.radio_circle_paint);
        applyPaintText = (TextView) findViewById(R.id.txt_btn_apply_paint);
        countPaintText = (TextView) findViewById(R.id.txt_count_paint);
        countImgText = (TextView) findViewById(R.id.txt_count_img);
        radioFill = (RadioButton) findViewById(R.id.radio_fill);
        radioStroke = (RadioButton) findViewById(R.id.radio_stroke);
        undoButton = (ImageButton) findViewById(R.id.btn_undo);
        redoButton = (ImageButton) findViewById(R.id.btn_redo);
        brushSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
        brushSizeSeekBar.setOnSeekBarChangeListener(this);
        cutText = (TextView) findViewById(R.id.txt_btn_cut);

        controlStkrText = (TextView) findViewById(R.id.txt_lay_controlStkr);
        colorOpacityText = (TextView) findViewById(R.id.txt_lay_colorOpacity);
        eraseText = (TextView) findViewById(R.id.txt_lay_erase);
        controlShadowText = (TextView) findViewById(R.id.txt_lay_shadow);
    }

    /**
     * Order of setup: layout, screen metrics, findViews, square canvas, tiled background, sticker
     * list, controller wiring, canvas touch handling, layer fragment, and finally the permission
     * launcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_editor);
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        canvasSize = displaymetrics.widthPixels;
        canvasHeight = Math.round(displaymetrics.heightPixels - DeviceInfo.dpToPx(this, 100));
        findViews();
        // Forces the canvas parent into a canvasSize-by-canvasSize square, for example 1080 by
        // 1080 on a screen 1080 px wide.
        mainRelParent.setLayoutParams(new RelativeLayout.LayoutParams(canvasSize, canvasSize));
        // Catches Error as well as Exception, so an OutOfMemoryError while the tiled bitmap is
        // built leaves the canvas without the tiled background instead of ending the activity.
        try
        {
            Bitmap bm = MediaUtils.createTiledBitmap(
                    getApplicationContext(), R.drawable.tbg1, canvasSize, canvasSize, new ErrorLogger());
            BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
            mainRelParent.setBackground(bd);
        }
        catch (Error | Exception e) {
            e.printStackTrace();
        }

        stickerAdapter = new StickerListAdapter(this, EditorDefaults.stickers);
        // Highlight events are ignored. A selection asks the controller to add that drawable as a
        // new sticker with colour type "colored".
        stickerAdapter.setOnStickerSelectedListener(new StickerListAdapter.OnStickerSelectedListener() {
            @Override public void onStickerHighlight(int position, String drawableName) {}
            @Override public void onStickerSelected(int position, String drawableName) {
                stickerController.addSticker(drawableName, "colored");
            }
        });
        stickerRecycler.setAdapter(stickerAdapter);
        // The controller is given its callback, both containers and the canvas size before any
        // sticker can be added. A split count is seek bar progress plus one, so progress 0 means
        // one split.
        stickerController = new EditorController(this);
        stickerController.setCallback(this);
        stickerController.attachViews(layerContainer, stickerRel);
        stickerController.setCanvasSize(canvasSize, canvasSize);
        stickerController.setImageSplits(splitSeekBar.getProgress() + 1);
        stickerController.setPaintSplits(splitSeekBar.getProgress() + 1);

        // In edit mode, a press on the canvas background clears the selection and panels. If an
        // unapplied rectangle or circle is pending, it asks first through showDiscardDialog with
        // no view, and that dialog's Discard performs this same reset.
        mainRel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editMode) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                            showDiscardDialog(null);
                        } else {
                            stickerController.setEditing(false);
                            selectTab(0);
                            brushViewRel.removeAllViews();
                            animateHide(applyPaintText, R.anim.scale_zoom_in, 500);

                            splitBrushView.setTouched(false);
                            stickerRecLayout.setVisibility(View.GONE);
                            textTemplateLayout.setVisibility(View.GONE);
                            stickerMainLayout.setVisibility(View.GONE);
                            eraseLayoutInner.setVisibility(View.GONE);
                            selectedSticker = null;
                        }
                        // Consuming the down event keeps the rest of the gesture on this listener,
                        // where those events fall through to return false.
                        return true;
                    }
                }

                // Outside edit mode, as while erasing, and for events other than the down press,
                // the touch is not consumed.
                return false;
            }
        });
        // The layer-list fragment reads its items from the controller and is placed into
        // lay_container, the panel that btn_layControls slides in and out.
        editorFragment = new StickerListFragment();
        editorFragment.setStickerSource(stickerController);
        showFragment(editorFragment);

        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);
    }

    /**
     * The map of individual grants is ignored. The combined image permission is checked again, and
     * either the pending save runs or the explanatory dialog is shown again.
     */
    private void onPermissionsResult(Map<String, Boolean> permissions) {
        PermissionUtils.PermissionType type = PermissionUtils.PermissionType.IMAGE;
        if (PermissionUtils.hasPermission(this, type)) {
            saveImage(pendingView);
        } else {
            PermissionUtils.showPermissionDialog(this, getResources().getString(R.string.app_name), permissionRequested, type, permissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Runs the same selection and panel reset as a canvas tap before capturing mainRel, so the
     * pending shape view and the panels are gone when the bitmap is taken. With an unapplied shape
     * it defers to showDiscardDialog instead, and Discard then re-clicks v.
     */
    private void saveImage(View v) {
        if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
            showDiscardDialog(v);
        } else {
            stickerController.setEditing(false);
            selectTab(0);
            brushViewRel.removeAllViews();
            animateHide(applyPaintText, R.anim.scale_zoom_in, 500);
            splitBrushView.setTouched(false);
            stickerRecLayout.setVisibility(View.GONE);
            textTemplateLayout.setVisibility(View.GONE);
            stickerMainLayout.setVisibility(View.GONE);
            eraseLayoutInner.setVisibility(View.GONE);
            selectedSticker = null;
            // captureLayout uses mainRel's current laid-out size. A zero width or height makes
            // Bitmap.createBitmap throw IllegalArgumentException, which is not caught here.
            lastLayoutBitmap = captureLayout(mainRel);

            // The watermark layout is visible only while its drawing cache is enabled and copied.
            // It is hidden again right after setDrawingCacheEnabled(false) releases the cache.
            logoLayout.setVisibility(View.VISIBLE);
            logoLayout.setDrawingCacheEnabled(true);
            logoBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
            logoLayout.setDrawingCacheEnabled(false);
            logoLayout.setVisibility(View.INVISIBLE);
            // Not cancelable, so the user cannot return to editing while the worker still reads
            // logoBitmap and lastLayoutBitmap.
            final ProgressDialog progress = ProgressDialog.show(this, "",getString(R.string.save_image_), true);
            progress.setCancelable(false);
            // The worker merges the watermark for users without a purchase, recycles logoBitmap in
            // both cases, writes a PNG to the folder named by R.string.folder_name, and records
            // the result. Any Exception leaves saveResult null, which the dismiss listener reports
            // as an error.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap output = lastLayoutBitmap;
                        if (app != null && !app.hasPurchase()) {
                            output = ImageUtils.mergelogo(StickerEditorActivity.this, lastLayoutBitmap, logoBitmap);
                        }
                        logoBitmap.recycle();

                        // File names use the millisecond clock, so saves made in different
                        // milliseconds never share a name.
                        String filename = "Photo_" + System.currentTimeMillis() + ".png";
                        saveResult = ImageSaver.saveImage(StickerEditorActivity.this, output, filename,
                                getString(R.string.folder_name), new ErrorLogger());
                    } catch(Exception e) {
                        saveResult = null;
                    }
                    // Dialog.dismiss may be called from this worker thread. It posts the dismissal
                    // to the dialog's own thread, so the dismiss listener below runs on the main
                    // thread.
                    progress.dismiss();
                }

            }).start();

            // Runs after the worker dismisses the dialog. A null result or a null uri shows an
            // error toast. Otherwise, users without a purchase see an interstitial that receives
            // this activity as its InterstitialCallback, and all other users go straight to
            // openShareScreen.
            progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (saveResult == null || saveResult.uri == null) {
                        Toast.makeText(StickerEditorActivity.this, getString(R.string.save_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (app != null && !app.hasPurchase()) {
                            app.adManager.showInterstitialAd(StickerEditorActivity.this, StickerEditorActivity.this);
                        } else {
                            openShareScreen();
                        }
                    }
                }
            });
        }
    }

    /**
     * Request code for the text editor, matched in onActivityResult.
     */
    static final int TEXT_EDIT_REQUEST = 908;

    /**
     * Starts the text editor for a new, empty layer, seeded with the last text style. Integer
     * halving makes remX and remY whole numbers: with canvasSize 1081, X is 540.5, while width and
     * height are (int)(540 * 0.6) = 324 and Y is 324.0.
     */
    private void openTextEditor() {
        Intent i = new Intent(this, TextActivity.class);
        Bundle info = new Bundle();
        float remX = canvasSize / 2, remY = canvasSize / 2;
        float remWi = remX * 0.6f, remHe = remY * 0.6f;
        info.putFloat("X", canvasSize / 2.0f);
        info.putFloat("Y", remHe);
        info.putInt("wi", (int) remWi);
        info.putInt("he", (int) remHe);
        info.putString("text", "");
        info.putString("fontName", fontName);
        info.putInt("tColor", textColor);
        info.putInt("tAlpha", textAlpha);
        info.putInt("shadowColor", shadowColor);
        info.putInt("shadowProg", shadowProgress);
        info.putString("bgDrawable", bgDrawableName);
        info.putInt("bgColor", textBgColor);
        info.putInt("bgAlpha", bgAlpha);
        info.putFloat("rotation", textRotation);
        info.putString("view", "mosaic");
        i.putExtras(info);
        startActivityForResult(i, TEXT_EDIT_REQUEST);
    }

    private SeekBar shadowSeekBar;

    /**
     * Resets the bottom bar: every tab is drawn unselected, every panel hidden, and the pending
     * shape and selection cleared. The tab matching id is then highlighted and its panel shown. An
     * id that matches no case, such as 0, leaves everything in the reset state.
     */
    private void selectTab(int id) {
        txtStickerRel.setBackgroundColor(Color.TRANSPARENT);
        txtPaintRel.setBackgroundColor(Color.TRANSPARENT);
        txtTextRel.setBackgroundColor(Color.TRANSPARENT);
        txtBgRel.setBackgroundColor(Color.TRANSPARENT);
        txtStickerImg.setBackgroundResource(R.drawable.ic_stickers1);
        txtPaintImg.setBackgroundResource(R.drawable.ic_paint1);
        txtTextImg.setBackgroundResource(R.drawable.ic_text1);
        txtBgImg.setBackgroundResource(R.drawable.ic_bg_colors1);
        txtStickerText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
        txtPaintText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
        txtTextText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
        txtBgText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
        stickerRecLayout.setVisibility(View.GONE);
        textTemplateLayout.setVisibility(View.GONE);
        paintRecLayout.setVisibility(View.GONE);
        bgRecLayout.setVisibility(View.GONE);
        stickerMainLayout.setVisibility(View.GONE);
        eraseLayoutInner.setVisibility(View.GONE);
        brushViewRel.removeAllViews();
        animateHide(applyPaintText, R.anim.scale_zoom_in, 500);
        splitBrushView.setTouched(false);
        selectedSticker = null;
        // A switch on R.id values needs them to be compile-time constants, as they are in an
        // application module.
        switch (id) {
            case R.id.txt_sticker_rel:
                txtStickerRel.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSelected));
                txtStickerImg.setBackgroundResource(R.drawable.ic_stickers);
                txtStickerText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                stickerRecLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_paint_rel:
                txtPaintRel.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSelected));
                txtPaintImg.setBackgroundResource(R.drawable.ic_paint);
                txtPaintText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                paintRecLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_text_rel:
                textTemplateLayout.setVisibility(View.VISIBLE);
                txtTextRel.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSelected));
                txtTextImg.setBackgroundResource(R.drawable.ic_text);
                txtTextText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                break;
            case R.id.txt_bg_rel:
                txtBgRel.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSelected));
                txtBgImg.setBackgroundResource(R.drawable.ic_bg_colors);
                txtBgText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                bgRecLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Single dispatcher for all clicks, keyed by view id. Most actions that change tab or mode
     * first check brushViewRel for an unapplied resizable shape; if one is there, they open
     * showDiscardDialog with the clicked view and stop.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_done:
                // Done leaves erase mode. An unapplied cut shape is first sent to the discard
                // dialog.
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                // Restores normal editing: the toolbar buttons come back, the brush overlay is
                // cleared, the erase panel slides away and the footer slides back.
                editMode = true;
                layControlsButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                brushViewRel.removeAllViews();
                splitBrushView.setTouched(false);

                animateShow(saveButton, R.anim.scale_zoom_out, 1000);
                animateHide(eraseLayoutInner, R.anim.slide_down, 1000);
                animateShow(footerParentRel, R.anim.slide_up, 1000);

                animateHide(cutText, R.anim.scale_zoom_in, 500);

                // The zoom is undone by animating from mainRel's current scale and translation to
                // identity. A view animation changes only how the view is drawn, so the listener
                // writes the final position and scale as real properties when it ends.
                AnimationSet animSet = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(mainRel.getScaleX(), 1f, mainRel.getScaleY(), 1f, mainRel.getPivotX(), mainRel.getPivotY());
                TranslateAnimation translateAnim = new TranslateAnimation(mainRel.getTranslationX(), 0, mainRel.getTranslationY(), 0);


                animSet.addAnimation(scaleAnim);
                animSet.addAnimation(translateAnim);
                animSet.setDuration(1000);

                mainRel.startAnimation(animSet);
                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainRel.setX(0);
                        mainRel.setY(0);
                        mainRel.setScaleX(1);
                        mainRel.setScaleY(1);

                        // Turns off erase editing on the sticker that onErase zoomed into.
                        if (selectedSticker != null) {
                            ((ResizableStickerView) selectedSticker).setEditEnable(false);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                break;
            case R.id.btn_addText:
                openTextEditor();
                break;
            // Saving needs the image permission. If it is held, the save runs now. If Android says
            // a rationale should be shown, the custom dialog explains and can request it.
            // Otherwise the system request is launched directly, and the answer arrives in
            // onPermissionsResult.
            case R.id.btn_save:
                if (PermissionUtils.hasPermission(this, PermissionUtils.PermissionType.IMAGE)) {
                    pendingView = v;
                    saveImage(v);
                } else if (PermissionUtils.shouldShowRationale(this, PermissionUtils.PermissionType.IMAGE)) {
                    PermissionUtils.showPermissionDialog(this, getString(R.string.app_name), permissionRequested, PermissionUtils.PermissionType.IMAGE, permissionLauncher);
                    permissionRequested = true;
                } else {
                    PermissionUtils.launchPermissionRequest(permissionLauncher, PermissionUtils.PermissionType.IMAGE);
                }
                break;
            // Steps the shadow down by 2. SeekBar.setProgress clamps to its range, so progress 1
            // becomes 0, and the clamped value read back is what the first bordered text layer and
            // the controller receive.
            case R.id.btn_decShadow: {
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() - 2);

                int count = stickerRel.getChildCount();
                for (int i = 0; i < count; i++) {
                    selectedChild = stickerRel.getChildAt(i);
                    if (selectedChild instanceof AutofitTextRel) {
                        AutofitTextRel tv = (AutofitTextRel) selectedChild;
                        if (tv.getBorderVisibility()) {
                            shadowProgress = shadowSeekBar.getProgress();
                            ((AutofitTextRel) selectedChild).setTextShadowProg(shadowProgress);
                            stickerController.setShadowProgress(shadowProgress);
                            break;
                        }
                    }
                }
                break;
            }
            // Same step upward. Here shadowProgress is read from the seek bar as soon as any text
            // layer is visited, even one without a border.
            case R.id.btn_incShadow: {
                shadowSeekBar.setProgress(shadowSeekBar.getProgress() + 2);
                int count = stickerRel.getChildCount();
                for (int i = 0; i < count; i++) {
                    selectedChild = stickerRel.getChildAt(i);
                    if (selectedChild instanceof AutofitTextRel) {
                        shadowProgress = shadowSeekBar.getProgress();
                        AutofitTextRel tv = (AutofitTextRel) selectedChild;
                        if (tv.getBorderVisibility()) {
                            ((AutofitTextRel) selectedChild).setTextShadowProg(shadowProgress);
                            stickerController.setShadowProgress(shadowProgress);
                            break;
                        }
                    }
                }
                break;
            }
            // The layers are hidden during the capture so the picker samples the canvas without
            // the sticker and text views. The bitmap reaches PickColorImageActivity through its
            // static sourceImage field, and the chosen colour returns with request code 998.
            case R.id.btn_pickShadowColor:
                stickerRel.setVisibility(View.GONE);
                PickColorImageActivity.sourceImage = captureLayout(mainRel);
                stickerRel.setVisibility(View.VISIBLE);
                if (PickColorImageActivity.sourceImage != null) {
                    Intent intent = new Intent(StickerEditorActivity.this, PickColorImageActivity.class);
                    intent.putExtra("way", "text");
                    intent.putExtra("visiPosition", 0);
                    intent.putExtra("color", shadowColor);
                    startActivityForResult(intent, 998);
                }
                break;
            // The picker's starting colour depends on the top-most layer, since later children
            // draw on top. Its tag is parsed as a view id and looked up in layerContainer: a
            // TextStickerView starts from textColor, anything else from stickerColor. A null or
            // non-numeric tag throws, is caught, and keeps stickerColor.
            case R.id.btn_piclColorS:
                int pickStartColor = stickerColor;
                int childCount = stickerRel.getChildCount();
                if (childCount > 0) {
                    try {
                        String Tag = stickerRel.getChildAt(childCount - 1).getTag().toString();
                        int viewId = Integer.parseInt(Tag);
                        View childView = layerContainer.findViewById(viewId);
                        if (childView != null && childView instanceof StickerView) {
                            pickStartColor = stickerColor;
                        } else if (childView != null && childView instanceof TextStickerView) {
                            pickStartColor = textColor;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The result returns with request code 889, which onActivityResult handles for
                // both image stickers and text layers.
                stickerRel.setVisibility(View.GONE);
                PickColorImageActivity.sourceImage = captureLayout(mainRel);
                stickerRel.setVisibility(View.VISIBLE);
                if (PickColorImageActivity.sourceImage != null) {
                    Intent intent = new Intent(StickerEditorActivity.this, PickColorImageActivity.class);
                    intent.putExtra("way", "stkr");
                    intent.putExtra("visiPosition", 0);
                    intent.putExtra("color", pickStartColor);
                    startActivityForResult(intent, 889);
                }
                break;
            // Same starting-colour lookup as the picker case, but the colour is chosen in an
            // in-place colour dialog.
            case R.id.btn_txtColor1:
                int dialogStartColor = stickerColor;
                int childCount2 = stickerRel.getChildCount();
                if (childCount2 > 0) {
                    try {
                        String Tag = stickerRel.getChildAt(childCount2 - 1).getTag().toString();
                        int viewId = Integer.parseInt(Tag);
                        View childView = layerContainer.findViewById(viewId);
                        if (childView != null && childView instanceof StickerView) {
                            dialogStartColor = stickerColor;
                        } else if (childView != null && childView instanceof TextStickerView) {
                            dialogStartColor = textColor;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                AmbilWarnaDialog stickerColorDialog = new AmbilWarnaDialog(StickerEditorActivity.this, dialogStartColor,  new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    // Recolours only the first bordered layer. An image sticker is switched to
                    // colour type "white", its hue seek bar is reset to 1, and it gets the colour.
                    // A text layer gets a new text colour. In both cases the palette selection is
                    // cleared.
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {

                        int count = stickerRel.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View child = stickerRel.getChildAt(i);
                            if (child instanceof ResizableStickerView) {
                                ResizableStickerView iv = (ResizableStickerView) child;
                                if (iv.getBorderVisibility()) {
                                    stickerColor = color;
                                    // setProgress from code reaches onProgressChanged with
                                    // fromUser false, so resetting the hue here does not switch
                                    // the sticker back to "colored".
                                    hueSeekBar.setProgress(1);
                                    iv.setColorType("white");
                                    iv.setColor(stickerColor);
                                    stickerController.setColor(stickerColor);
                                    stickerColorPicker.setColorSelected(false);
                                    break;
                                }
                            } else if (child instanceof AutofitTextRel) {
                                AutofitTextRel tv = (AutofitTextRel) child;
                                if (tv.getBorderVisibility()) {
                                    tv.setTextColor(color);
                                    stickerController.setColor(color);
                                    stickerColorPicker.setColorSelected(false);
                                    textColor = color;
                                    break;
                                }
                            }
                        }
                    }
                });
                stickerColorDialog.show();
                break;
            // Reset applies only to a bordered image sticker: colour type "white" and colour 0 on
            // both the view and the controller, with the hue back at 1.
            case R.id.btn_reset_color:
                childCount = stickerRel.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = stickerRel.getChildAt(i);
                    if (child instanceof ResizableStickerView) {
                        ResizableStickerView iv = (ResizableStickerView) child;
                        if (iv.getBorderVisibility()) {
                            hueSeekBar.setProgress(1);
                            iv.setColorType("white");
                            iv.setColor(0);
                            stickerController.setColor(0);
                            stickerColorPicker.setColorSelected(false);
                            break;
                        }
                    }
                }
                break;
            // Passes the first bordered text layer to the controller's onDoubleTap. With no
            // bordered text layer, nothing happens.
            case R.id.lay_edit_btn:
                childCount = stickerRel.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    selectedChild = stickerRel.getChildAt(i);
                    if (selectedChild instanceof AutofitTextRel) {
                        AutofitTextRel tv = (AutofitTextRel) selectedChild;
                        if (tv.getBorderVisibility()) {
                            stickerController.onDoubleTap(selectedChild);
                            break;
                        }
                    }
                }
                break;
            // Sticker tab: the controller is put in sticker mode with editing on. The split seek
            // bar is then synced to its split count, where n splits is progress n - 1.
            case R.id.txt_sticker_rel:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                selectTab(v.getId());
                stickerController.setStickerMode(true);
                stickerController.setEditing(true);
                stickerController.refreshState();

                splitSeekBar.setProgress(stickerController.getNumberOfSplits() - 1);
                stickerController.refreshTextOptions();
                break;
            // Paint tab: editing goes off and freehand mode on, then the paint controls are synced
            // from the controller. Size progress is stroke width minus one, so width 8 shows as
            // progress 7. These setProgress calls re-apply nothing, because onProgressChanged
            // ignores changes made from code.
            case R.id.txt_paint_rel:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                selectTab(v.getId());
                stickerController.setEditing(false);
                stickerController.setFreehandMode();
                paintSplitSeekBar.setProgress(stickerController.getNumberOfSplits() - 1);
                paintSizeSeekBar.setProgress(stickerController.getStrokeWidth() - 1);
                setupPaintBrush(stickerController.getBrushMode());
                paintColorPicker.setSelectedColor(stickerController.getBrushColor());
                paintRecLayoutLay.setVisibility(View.VISIBLE);
                upDownPaintButton.setBackgroundResource(R.drawable.slide_down);
                break;
            // Text tab: like the sticker tab, but with sticker mode off and no split sync.
            case R.id.txt_text_rel:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                selectTab(v.getId());
                stickerController.setStickerMode(false);
                stickerController.setEditing(true);
                stickerController.refreshState();
                stickerController.refreshTextOptions();
                break;
            case R.id.txt_bg_rel:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                selectTab(v.getId());
                stickerController.setEditing(false);
                stickerController.refreshState();
                break;
            // Undo first clears the tabs and the editing state, then steps the controller back.
            case R.id.txt_undo_rel:
                selectTab(0);
                stickerController.setEditing(false);
                stickerController.refreshState();
                stickerController.undo();
                break;
            // Toggles the layer panel. When hidden, it reloads the list, is shown and slides to
            // its left position. When shown, it slides left by its right coordinate, fully
            // off-screen, and is hidden after a 200 ms delay that matches the animation; with left
            // 0 and right 300 it moves to -300.
            case R.id.btn_layControls:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                selectTab(0);
                stickerController.setEditing(false);
                stickerController.refreshState();
                if (layContainer.getVisibility() == View.GONE) {
                    layControlsButton.setVisibility(View.GONE);
                    editorFragment.loadStickers(true);
                    layContainer.setVisibility(View.VISIBLE);
                    layContainer.animate()
                            .translationX(layContainer.getLeft())
                            .setDuration(200)
                            .setInterpolator(new DecelerateInterpolator()).start();
                } else {
                    layContainer.setVisibility(View.VISIBLE);
                    layContainer.animate()
                            .translationX(-(layContainer.getRight()))
                            .setDuration(200)
                            .setInterpolator(new AccelerateInterpolator()).start();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            layContainer.setVisibility(View.GONE);
                            layControlsButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }

                break;
            // Collapses or expands the paint options and swaps the arrow icon to match.
            case R.id.btn_up_down_paint:
                if (paintRecLayoutLay.getVisibility() == View.VISIBLE) {
                    paintRecLayoutLay.setVisibility(View.GONE);
                    upDownPaintButton.setBackgroundResource(R.drawable.slide_up);
                } else {
                    paintRecLayoutLay.setVisibility(View.VISIBLE);
                    upDownPaintButton.setBackgroundResource(R.drawable.slide_down);
                }
                break;
            // Paint undo and redo act on the controller's history. The image-sticker undo and redo
            // are the btn_undo and btn_redo cases further down.
            case R.id.btn_undo_paint:
                stickerController.undo();
                break;
            case R.id.btn_redo_paint:
                stickerController.redo();
                break;
            case R.id.btn_reset_color_bg:
                bgColor = Color.TRANSPARENT;
                bgImage.setBackgroundColor(Color.TRANSPARENT);
                break;
            // The brush overlay is hidden during the capture so a pending shape outline is not
            // sampled. The result returns with request code 899.
            case R.id.btn_piclColor_paint:
                brushViewRel.setVisibility(View.GONE);
                PickColorImageActivity.sourceImage = captureLayout(mainRel);
                brushViewRel.setVisibility(View.VISIBLE);
                if (PickColorImageActivity.sourceImage != null) {
                    Intent intent = new Intent(StickerEditorActivity.this, PickColorImageActivity.class);
                    intent.putExtra("way", "text");
                    intent.putExtra("visiPosition", 0);
                    intent.putExtra("color", paintColor);
                    startActivityForResult(intent, 899);
                }
                break;
            // Same as the paint palette listener, plus clearing the palette selection.
            case R.id.btn_txtColor_paint:
                AmbilWarnaDialog paintColorDialog = new AmbilWarnaDialog(StickerEditorActivity.this, paintColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        paintColor = color;
                        stickerController.setPaintColor(paintColor);
                        View child = brushViewRel.getChildAt(0);
                        if (child != null && child instanceof ResizableRectView) {
                            ((ResizableRectView) child).setBrushColor(paintColor);
                        } else if (child != null && child instanceof ResizableCircleView) {
                            ((ResizableCircleView) child).setBrushColor(paintColor);
                        } else if ((child instanceof ShapeDrawView)) {
                            ((ShapeDrawView) child).setBrushColor(paintColor);
                        }
                        paintColorPicker.setColorSelected(false);
                    }
                });
                paintColorDialog.show();
                break;
            // Captures the full canvas, layers included. The result returns with request code 999.
            case R.id.btn_piclColor_bg:
                PickColorImageActivity.sourceImage = captureLayout(mainRel);
                if (PickColorImageActivity.sourceImage != null) {
                    Intent intent = new Intent(StickerEditorActivity.this, PickColorImageActivity.class);
                    intent.putExtra("way", "text");
                    intent.putExtra("visiPosition", 0);
                    intent.putExtra("color", bgColor);
                    startActivityForResult(intent, 999);
                }
                break;
            // The background dialog sets only bgColor and bgImage.
            case R.id.btn_txtColor_bg:
                AmbilWarnaDialog bgColorDialog = new AmbilWarnaDialog(StickerEditorActivity.this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        bgColor = color;
                        bgImage.setBackgroundColor(bgColor);
                    }
                });
                bgColorDialog.show();
                break;
            // The shadow dialog applies to the first bordered text layer, as the shadow palette
            // does.
            case R.id.btn_txtShadowColor:
                AmbilWarnaDialog shadowColorDialog = new AmbilWarnaDialog(StickerEditorActivity.this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        int count = stickerRel.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View child = stickerRel.getChildAt(i);
                            if (child instanceof AutofitTextRel) {
                                AutofitTextRel tv = (AutofitTextRel) child;
                                if (tv.getBorderVisibility()) {
                                    tv.setTextShadowColor(color);
                                    stickerController.setShadowColor(color);
                                    shadowColorPicker.setColorSelected(false);
                                    shadowColor = color;
                                    break;
                                }
                            }
                        }
                    }
                });

                shadowColorDialog.show();
                break;
            // The four sub-tabs of the layer panel share one pattern: one container is shown and
            // its tab gets the trans background with white text, while the other three get
            // layout_btn1 and the header colour.
            case R.id.lay_colorOpacity:
                colorOpacityContainer.setVisibility(View.VISIBLE);
                controlsStickerLayout.setVisibility(View.GONE);
                fontsLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                colorOpacityLayout.setBackgroundResource(R.drawable.trans);
                controlStickerLayout.setBackgroundResource(R.drawable.layout_btn1);
                eraseLayout.setBackgroundResource(R.drawable.layout_btn1);
                shadowEditLayout.setBackgroundResource(R.drawable.layout_btn1);
                colorOpacityText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                controlStkrText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                eraseText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                controlShadowText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                break;
            case R.id.lay_controlStkr:
                colorOpacityContainer.setVisibility(View.GONE);
                controlsStickerLayout.setVisibility(View.VISIBLE);
                fontsLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                colorOpacityLayout.setBackgroundResource(R.drawable.layout_btn1);
                controlStickerLayout.setBackgroundResource(R.drawable.trans);
                eraseLayout.setBackgroundResource(R.drawable.layout_btn1);
                shadowEditLayout.setBackgroundResource(R.drawable.layout_btn1);
                colorOpacityText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                controlStkrText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                eraseText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                controlShadowText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                break;
            // This sub-tab does two jobs. For an image sticker it turns on erase editing. For a
            // text layer, where onTouchUp relabels it as fonts, it shows the font grid.
            case R.id.lay_erase:
                if (selectedSticker != null) {
                    if (selectedSticker instanceof ResizableStickerView) {
                        ResizableStickerView img = (ResizableStickerView) selectedSticker;
                        img.setEditEnable(true);
                    } else if (selectedSticker instanceof AutofitTextRel) {
                        colorOpacityContainer.setVisibility(View.GONE);
                        controlsStickerLayout.setVisibility(View.GONE);
                        fontsLayout.setVisibility(View.VISIBLE);
                        shadowLayout.setVisibility(View.GONE);
                        colorOpacityLayout.setBackgroundResource(R.drawable.layout_btn1);
                        controlStickerLayout.setBackgroundResource(R.drawable.layout_btn1);
                        eraseLayout.setBackgroundResource(R.drawable.trans);
                        shadowEditLayout.setBackgroundResource(R.drawable.layout_btn1);
                        colorOpacityText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                        controlStkrText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                        eraseText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                        controlShadowText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                    }
                }
                break;
            case R.id.lay_shadow:
                colorOpacityContainer.setVisibility(View.GONE);
                controlsStickerLayout.setVisibility(View.GONE);
                fontsLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.VISIBLE);
                colorOpacityLayout.setBackgroundResource(R.drawable.layout_btn1);
                controlStickerLayout.setBackgroundResource(R.drawable.layout_btn1);
                eraseLayout.setBackgroundResource(R.drawable.layout_btn1);
                shadowEditLayout.setBackgroundResource(R.drawable.trans);
                colorOpacityText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                controlStkrText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                eraseText.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
                controlShadowText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                break;
            // Erase brush choice for the selected image sticker: the mode is stored on the sticker
            // and a fresh drawing overlay is built for it. With nothing selected, only the guard
            // runs.
            case R.id.radio_free:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                if (selectedSticker != null) {

                    ResizableStickerView img = (ResizableStickerView) selectedSticker;
                    img.setBrushMode(StickerDrawingView.BrushMode.FREEHAND);
                    setupStickerBrush(StickerDrawingView.BrushMode.FREEHAND);
                }
                break;
            case R.id.radio_rect:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                if (selectedSticker != null) {
                    ResizableStickerView img = (ResizableStickerView) selectedSticker;
                    img.setBrushMode(StickerDrawingView.BrushMode.RECTANGLE);
                    setupStickerBrush(StickerDrawingView.BrushMode.RECTANGLE);
                }
                break;
            case R.id.radio_circle:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                if (selectedSticker != null) {
                    ResizableStickerView img = (ResizableStickerView) selectedSticker;
                    img.setBrushMode(StickerDrawingView.BrushMode.CIRCLE);
                    setupStickerBrush(StickerDrawingView.BrushMode.CIRCLE);
                }
                break;
            // The paint brush choice is stored in the controller, and a fresh overlay in that mode
            // replaces whatever was in brushViewRel.
            case R.id.radio_free_paint:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                stickerController.setBrushMode(StickerDrawingView.BrushMode.FREEHAND);
                setupPaintBrush(StickerDrawingView.BrushMode.FREEHAND);
                break;
            case R.id.radio_rect_paint:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                stickerController.setBrushMode(StickerDrawingView.BrushMode.RECTANGLE);
                setupPaintBrush(StickerDrawingView.BrushMode.RECTANGLE);
                break;
            case R.id.radio_circle_paint:
                if (brushViewRel.getChildCount() != 0 && !(brushViewRel.getChildAt(0) instanceof ShapeDrawView)) {
                    showDiscardDialog(v);
                    break;
                }
                stickerController.setBrushMode(StickerDrawingView.BrushMode.CIRCLE);
                setupPaintBrush(StickerDrawingView.BrushMode.CIRCLE);
                break;
            // Fill or stroke is stored in the controller and pushed to the current overlay of any
            // of the three kinds, so a shape being drawn and one already placed both update.
            case R.id.radio_fill:
                stickerController.setFilled(true);
                View child1 = brushViewRel.getChildAt(0);
                if (child1 instanceof ResizableRectView) {
                    ((ResizableRectView) child1).setRectFilled(true);
                } else if (child1 instanceof ResizableCircleView) {
                    ((ResizableCircleView) child1).setCircleFilled(true);
                } else if (child1 instanceof ShapeDrawView) {
                    ((ShapeDrawView) child1).setFilled(true);
                }
                break;
            case R.id.radio_stroke:
                stickerController.setFilled(false);
                child1 = brushViewRel.getChildAt(0);
                if (child1 instanceof ResizableRectView) {
                    ((ResizableRectView) child1).setRectFilled(false);
                } else if (child1 instanceof ResizableCircleView) {
                    ((ResizableCircleView) child1).setCircleFilled(false);
                } else if (child1 instanceof ShapeDrawView) {
                    ((ShapeDrawView) child1).setFilled(false);
                }

                break;
            // Apply hands a placed rectangle or circle to the controller as its main point, its
            // size and the view's rotation. It then starts a new overlay in the same mode so
            // another shape can be drawn. A ShapeDrawView or an empty overlay only hides the
            // label.
            case R.id.txt_btn_apply_paint:
                child1 = brushViewRel.getChildAt(0);
                if (child1 != null) {
                    if (child1 instanceof ResizableRectView) {
                        ResizableRectView view = (ResizableRectView) child1;
                        PointF mainRect = view.getMainRect();
                        PointF wh = view.getWH();
                        float rotation = child1.getRotation();
                        stickerController.applyRect(mainRect, wh, rotation);
                        setupPaintBrush(StickerDrawingView.BrushMode.RECTANGLE);
                    } else if (child1 instanceof ResizableCircleView) {
                        ResizableCircleView view = (ResizableCircleView) child1;
                        PointF mainRect = view.getMainRect();
                        PointF wh = view.getWH();
                        float rotation = child1.getRotation();
                        stickerController.applyCircle(mainRect, wh, rotation);
                        setupPaintBrush(StickerDrawingView.BrushMode.CIRCLE);
                    }
                }
               animateHide(applyPaintText, R.anim.scale_zoom_in, 500);
                break;
            // Cut applies a placed rectangle or circle to the selected image sticker, using the
            // pivot (rectX, rectY) computed in onErase, then starts a new overlay. Nothing happens
            // without a selected sticker.
            case R.id.txt_btn_cut:
                if (selectedSticker != null) {
                    View child2 = brushViewRel.getChildAt(0);
                    if (child2 != null) {
                        if (child2 instanceof ResizableRectView) {
                            ResizableRectView view = (ResizableRectView) child2;
                            PointF mainRect = view.getMainRect();
                            PointF wh = view.getWH();
                            PointF pivotPoint = new PointF(rectX, rectY);
                            float rotation = child2.getRotation();
                            ((ResizableStickerView) selectedSticker).setRect(mainRect, wh, pivotPoint, rotation);
                            setupStickerBrush(StickerDrawingView.BrushMode.RECTANGLE);
                        } else if (child2 instanceof ResizableCircleView) {
                            ResizableCircleView view = (ResizableCircleView) child2;
                            PointF mainRect = view.getMainRect();
                            PointF wh = view.getWH();
                            PointF pivotPoint = new PointF(rectX, rectY);
                            float rotation = child2.getRotation();
                            ((ResizableStickerView) selectedSticker).setCircle(mainRect, wh, pivotPoint, rotation);
                            setupStickerBrush(StickerDrawingView.BrushMode.CIRCLE);
                        }
                    }
                    animateHide(cutText, R.anim.scale_zoom_in, 500);
                }
                break;
            // Erase redo and undo act on the selected image sticker's own history.
            case R.id.btn_redo:
                if (selectedSticker != null) {
                    ResizableStickerView img = (ResizableStickerView) selectedSticker;
                    img.performRedo();
                }
                break;
            case R.id.btn_undo:
                if (selectedSticker != null) {
                    ResizableStickerView img = (ResizableStickerView) selectedSticker;
                    img.performUndo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the paint overlay for a mode. Each call first clears brushViewRel and the split
     * preview and unhighlights the three mode labels. Freehand then hides the fill and stroke row
     * and switches the controller. Rectangle and circle add a full-size ShapeDrawView seeded with
     * the controller's width, colour and fill.
     */
    private void setupPaintBrush(StickerDrawingView.BrushMode brushMode) {
        brushViewRel.removeAllViews();
        animateHide(applyPaintText, R.anim.scale_zoom_in, 500);
        splitBrushView.setTouched(false);
        freePaintLabel.setBackgroundResource(R.drawable.layout_btn1);
        rectPaintLabel.setBackgroundResource(R.drawable.layout_btn1);
        circlePaintLabel.setBackgroundResource(R.drawable.layout_btn1);
        freePaintLabel.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
        rectPaintLabel.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
        circlePaintLabel.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));

        brushTypeRel.setVisibility(View.VISIBLE);

        ShapeDrawView shapeDrawView;
        if (brushMode == StickerDrawingView.BrushMode.FREEHAND) {
            brushTypeRel.setVisibility(View.GONE);
            freePaintLabel.setBackgroundResource(0);
            freePaintLabel.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            stickerController.setFreehandMode();
        } else if ((brushMode == StickerDrawingView.BrushMode.RECTANGLE)) {
            rectPaintLabel.setBackgroundResource(0);
            rectPaintLabel.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            stickerController.refreshState();
            // The radios mirror the controller's fill flag, which the new drawing view also
            // receives once it is attached.
            final boolean filled = stickerController.isFilled();
            radioFill.setChecked(filled);
            radioStroke.setChecked(!filled);
            shapeDrawView = new ShapeDrawView(this);
            shapeDrawView.setRectangle(true);
            shapeDrawView.setStrokeWidth(stickerController.getStrokeWidth());
            shapeDrawView.setBrushColor(stickerController.getBrushColor());
            // The drawing view covers the whole brush area.
            shapeDrawView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            brushViewRel.addView(shapeDrawView);
            shapeDrawView.setFilled(filled);

            // Once a rectangle is drawn, replace the drawing view with a resizable rectangle
            ShapeDrawView.OnRectCreatedListener onRectCreated = new ShapeDrawView.OnRectCreatedListener() {
                @Override
                public void onRectCreated(ShapeDrawView shapeView, RectF rect) {
                    // Replaces the drawing view with a resizable rectangle that keeps the same
                    // stroke, colour and fill, takes the controller's split count, and is sized
                    // within the canvasSize square.
                    final ResizableRectView rectView = new ResizableRectView(StickerEditorActivity.this);
                    rectView.setOnTouchCallbackListener(StickerEditorActivity.this);
                    rectView.setMainLayoutWH(mainRel.getWidth(), mainRel.getHeight());
                    rectView.setSplitBrushView(splitBrushView);
                    rectView.setMode(StickerDrawingView.BrushMode.RECTANGLE);
                    rectView.setStrokeWidth(shapeView.getStrokeWidth());
                    rectView.setBrushColor(shapeView.getBrushColor());
                    rectView.setNumberOfSplits(stickerController.getNumberOfSplits());
                    brushViewRel.removeAllViews();
                    animateHide(applyPaintText, R.anim.scale_zoom_in, 500);
                    splitBrushView.setTouched(false);
                    brushViewRel.addView(rectView);
                    rectView.setRectFilled(shapeView.isFilled());
                    rectView.setDimensions(rect, canvasSize, canvasSize);
                    // post runs the preview on a later main-thread turn, after setDimensions and
                    // addView, so getMainRect, getWH and getRotation come from the placed
                    // rectangle. The cast below requires applyPaintText to be a SimpleFontTextView
                    // in the layout.
                    rectView.post(new Runnable() {
                        @Override
                        public void run() {
                            splitBrushView.setTouched(true);
                            splitBrushView.drawRect(rectView.getMainRect(), rectView.getWH(), rectView.getRotation());
                            ((SimpleFontTextView) applyPaintText).setAnimation(true);
                            animateShow(applyPaintText, R.anim.scale_zoom_out, 500);
                        }
                    });

                }
            };
            shapeDrawView.setOnRectCreated(onRectCreated);
        } else if (brushMode == StickerDrawingView.BrushMode.CIRCLE) {

            circlePaintLabel.setBackgroundResource(0);
            circlePaintLabel.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            stickerController.refreshState();
            final boolean filled = stickerController.isFilled();
            radioFill.setChecked(filled);
            radioStroke.setChecked(!filled);
            shapeDrawView = new ShapeDrawView(this);
            shapeDrawView.setRectangle(false);
            shapeDrawView.setStrokeWidth(stickerController.getStrokeWidth());
            shapeDrawView.setBrushColor(stickerController.getBrushColor());
            shapeDrawView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            brushViewRel.addView(shapeDrawView);
            shapeDrawView.setFilled(filled);
            // The circle listener mirrors the rectangle one, but shows the Apply label by setting
            // its visibility instead of animating it.
            ShapeDrawView.OnRectCreatedListener onRectCreated = new ShapeDrawView.OnRectCreatedListener() {
                @Override
                public void onRectCreated(ShapeDrawView shapeView, RectF rect) {
                    final ResizableCircleView circleView = new ResizableCircleView(StickerEditorActivity.this);
                    circleView.setOnTouchCallbackListener(StickerEditorActivity.this);
                    circleView.setMainLayoutWH(mainRel.getWidth(), mainRel.getHeight());
                    circleView.setSplitBrushView(splitBrushView);
                    circleView.setMode(StickerDrawingView.BrushMode.CIRCLE);
                    circleView.setStrokeWidth(shapeView.getStrokeWidth());
                    circleView.setBrushColor(shapeView.getBrushColor());
                    circleView.setNumberOfSplits(stickerController.getNumberOfSplits());
                    brushViewRel.removeAllViews();
                    animateHide(applyPaintText, R.anim.scale_zoom_in, 500);
                    brushViewRel.addView(circleView);
                    circleView.setCircleFilled(shapeView.isFilled());
                    circleView.setDimensions(rect, canvasSize, canvasSize);
                    circleView.post(new Runnable() {
                        @Override
                        public void run() {
                            splitBrushView.setTouched(true);
                            splitBrushView.drawCircle(circleView.getMainRect(), circleView.getWH(), circleView.getRotation());
                            applyPaintText.setVisibility(View.VISIBLE);
                        }
                    });

                }
            };

            shapeDrawView.setOnRectCreated(onRectCreated);
        }
    }

    /**
     * Sticker palette: the first bordered layer gets the colour. For an image sticker, the hue is
     * reset to 1 and the colour type set to "white" before the colour is applied. A text layer
     * just gets a text colour.
     */
    private void setupTextColorPicker(){
        stickerColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                int count = stickerRel.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = stickerRel.getChildAt(i);
                    if (child instanceof ResizableStickerView) {
                        ResizableStickerView iv = (ResizableStickerView) child;
                        if (iv.getBorderVisibility()) {
                            hueSeekBar.setProgress(1);
                            iv.setColorType("white");
                            iv.setColor(color);
                            stickerController.setColor(color);
                            stickerColor = color;
                            break;
                        }
                    } else if (child instanceof AutofitTextRel) {
                        AutofitTextRel tv = (AutofitTextRel) child;
                        if (tv.getBorderVisibility()) {
                            tv.setTextColor(color);
                            stickerController.setColor(color);
                            textColor = color;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the erase overlay for the selected sticker. Unlike the paint overlay, the drawing
     * view gets no colour, width or fill, and the resizable shape it turns into is always filled.
     * The Cut label appears once a shape exists.
     */
    private void setupStickerBrush(StickerDrawingView.BrushMode brushMode) {
        brushViewRel.removeAllViews();
        animateHide(cutText, R.anim.scale_zoom_in, 500);
        splitBrushView.setTouched(false);
        ShapeDrawView shapeDrawView;
         if (brushMode == StickerDrawingView.BrushMode.FREEHAND) {
             radioFree.setChecked(true);
             // Freehand shows the brush-size controls. Rectangle and circle leave their visibility
             // as it was.
             brushSizeIcon.setVisibility(View.VISIBLE);
             brushSizeSeekBar.setVisibility(View.VISIBLE);
        } else if (brushMode == StickerDrawingView.BrushMode.RECTANGLE) {

             radioRect.setChecked(true);
            shapeDrawView = new ShapeDrawView(this);

            shapeDrawView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            brushViewRel.addView(shapeDrawView);

            ShapeDrawView.OnRectCreatedListener onRectCreated = new ShapeDrawView.OnRectCreatedListener() {
                @Override
                public void onRectCreated(ShapeDrawView shapeView, RectF rect) {
                    final ResizableRectView rectView = new ResizableRectView(StickerEditorActivity.this);
                    rectView.setOnTouchCallbackListener(StickerEditorActivity.this);
                    rectView.setMainLayoutWH(mainRel.getWidth(), mainRel.getHeight());
                    brushViewRel.removeAllViews();
                    splitBrushView.setTouched(false);
                    brushViewRel.addView(rectView);
                    rectView.setRectFilled(true);
                    rectView.setDimensions(rect, canvasSize, canvasSize);
                    ((SimpleFontTextView) cutText).setAnimation(true);
                    animateShow(cutText, R.anim.scale_zoom_out, 500);
                }
            };
            shapeDrawView.setOnRectCreated(onRectCreated);
        } else if (brushMode == StickerDrawingView.BrushMode.CIRCLE) {
             radioCircle.setChecked(true);
            shapeDrawView = new ShapeDrawView(this);
            shapeDrawView.setRectangle(false);
            shapeDrawView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            brushViewRel.addView(shapeDrawView);
            ShapeDrawView.OnRectCreatedListener onRectCreated = new ShapeDrawView.OnRectCreatedListener() {
                @Override
                public void onRectCreated(ShapeDrawView shapeView, RectF rect) {
                    final ResizableCircleView circleView = new ResizableCircleView(StickerEditorActivity.this);
                    circleView.setOnTouchCallbackListener(StickerEditorActivity.this);
                    circleView.setMainLayoutWH(mainRel.getWidth(), mainRel.getHeight());
                    brushViewRel.removeAllViews();
                    splitBrushView.setTouched(false);
                    brushViewRel.addView(circleView);
                    circleView.setCircleFilled(true);
                    circleView.setDimensions(rect, canvasSize, canvasSize);
                    animateShow(cutText, R.anim.scale_zoom_out, 500);
                }
            };
            shapeDrawView.setOnRectCreated(onRectCreated);
        }
    }

    /**
     * Asks whether to keep or drop an unapplied shape. Apply clicks applyPaintText in normal mode
     * or cutText in erase mode. Discard empties brushViewRel and re-clicks v, which now passes the
     * guard and runs the original action; when v is null, it performs the canvas-tap reset
     * instead.
     */
    private void showDiscardDialog(final View v){
        final Dialog d = new Dialog(StickerEditorActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        d.setContentView(R.layout.exitalert_dialog);
        TextView headerText = (TextView) d.findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.alert));
        TextView msg = (TextView) d.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.discard_alert));
        TextView noButton = (TextView) d.findViewById(R.id.btn_no);
        TextView yesButton = (TextView) d.findViewById(R.id.btn_yes);
        noButton.setText(getResources().getString(R.string.apply));
        yesButton.setText(getResources().getString(R.string.discard));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                ( editMode?applyPaintText:cutText).performClick();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                if (v != null) {
                    brushViewRel.removeAllViews();
                    v.performClick();
                } else {
                    stickerController.setEditing(false);
                    selectTab(0);
                    brushViewRel.removeAllViews();
                    animateHide(applyPaintText, R.anim.scale_zoom_in, 500);
                    splitBrushView.setTouched(false);
                    stickerRecLayout.setVisibility(View.GONE);
                    textTemplateLayout.setVisibility(View.GONE);
                    stickerMainLayout.setVisibility(View.GONE);
                    eraseLayoutInner.setVisibility(View.GONE);
                    selectedSticker = null;
                }
            }
        });
        d.show();
    }

    /**
     * Replaces whatever is in lay_container, under the tag "fragment". commit is asynchronous, so
     * the fragment is attached later on the main thread, not before onCreate returns.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.lay_container, fragment, "fragment").commit();
    }

    /**
     * Nudges every bordered layer one step in the named direction, not just the first, and reports
     * each one to the controller's onTouchMove. An unrecognised type string moves nothing but
     * still reports the bordered layers.
     */
    private void adjustSticker(String type){
        int count = stickerRel.getChildCount();
        for(int i=0; i<count ; i++){
            View child = stickerRel.getChildAt(i);
            if (child instanceof ResizableStickerView) {
                ResizableStickerView iv = (ResizableStickerView) child;
                if (iv.getBorderVisibility()) {
                    if(type.equals("incrX")){
                        iv.incrX();
                    }
                    if(type.equals("decX")){
                        iv.decX();
                    }
                    if(type.equals("incrY")){
                        iv.incrY();
                    }
                    if(type.equals("decY")){
                        iv.decY();
                    }
                } else {
                    continue;
                }
            } else if (child instanceof AutofitTextRel) {
                AutofitTextRel tv = (AutofitTextRel) child;
                if (tv.getBorderVisibility()) {
                    if (type.equals("incrX")) {
                        tv.incrX();
                    }
                    if (type.equals("decX")) {
                        tv.decX();
                    }
                    if (type.equals("incrY")) {
                        tv.incrY();
                    }
                    if (type.equals("decY")) {
                        tv.decY();
                    }
                } else {
                    continue;
                }
            } else {
                continue;
            }
            stickerController.onTouchMove(child);
        }
    }

    /**
     * Draws the layout into a new ARGB_8888 bitmap of its laid-out size at 4 bytes per pixel, so
     * 1080 by 1080 takes 4,665,600 bytes. View.draw does not apply the view's own scale or
     * translation, so the capture is unzoomed even while onErase's zoom is active. Exceptions
     * propagate after the finally block.
     */
    private Bitmap captureLayout(RelativeLayout relativeLayout){
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            relativeLayout.draw(canvas);
        } finally {
            relativeLayout.destroyDrawingCache();
        }

        return bitmap;
    }

    /**
     * Animates a visible view out and sets it to GONE when the animation ends. On a view that is
     * not VISIBLE it does nothing, so callers may call it on every reset.
     */
    public void animateHide(final View view, int anim, long duration) {
        if(view.getVisibility() == View.VISIBLE) {
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), anim);
            animation.setDuration(duration);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(animation);
        }
    }

    /**
     * No visibility check: the view becomes VISIBLE when the animation starts, and a view that is
     * already visible replays the animation.
     */
    public void animateShow(final View view, int anim, long duration) {
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), anim);
            animation.setDuration(duration);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            view.startAnimation(animation);

    }

    /**
     * These transform callbacks from the resizable layer views need no action here.
     */
    @Override
    public void onRotateMove(View v) {

    }

    @Override
    public void onRotateUp(View v) {

    }

    @Override
    public void onRotateDown(View v) {

    }

    @Override
    public void onFlip(View v) {

    }

    @Override
    public void onScaleDown(View v) {

    }

    @Override
    public void onTouchMove(View view) {
    }

    @Override
    public void onScaleUp(View v) {

    }

    @Override
    public void onScaleMove(View v) {

    }

    @Override
    public void onCenterX(View v) {

    }

    @Override
    public void onCenterY(View v) {

    }

    @Override
    public void onCenterXY(View v) {

    }

    @Override
    public void onOtherXY(View v) {

    }

    /**
     * Replaces a deleted shape with a fresh overlay in the matching mode: the selected sticker's
     * brush mode in sticker mode, otherwise the controller's paint mode.
     */
    @Override
    public void onDeleteBrushView(View v) {
        if (stickerController.isStickerMode()) {
            if(selectedSticker != null) {
                ResizableStickerView img = (ResizableStickerView) selectedSticker;
                setupStickerBrush(img.getBrushMode());
            }
        } else {
            setupPaintBrush(stickerController.getBrushMode());
        }
    }

    /**
     * A second touch-up on the layer already selected just reopens the panel. A different layer
     * becomes selectedSticker, and its panel is filled only while the panel is hidden; onTouchDown
     * hides it at the start of each touch.
     */
    @Override
    public void onTouchUp(View v) {
        if (v.equals(selectedSticker)) {
            stickerMainLayout.setVisibility(View.VISIBLE);
        } else {
            selectedSticker = v;
            if (v instanceof ResizableStickerView) {
                ResizableStickerView iv = (ResizableStickerView) v;
                String type = iv.getColorType();

                if (stickerMainLayout.getVisibility() == View.GONE) {
                    seekbarContainer.setVisibility(View.VISIBLE);
                    stickerMainLayout.setVisibility(View.VISIBLE);
                    stickerRecLayout.setVisibility(View.GONE);
                    textTemplateLayout.setVisibility(View.GONE);
                    layEdit.setVisibility(View.GONE);
                    hueLayout.setVisibility(View.VISIBLE);
                    eraseText.setText(getResources().getString(R.string.txt_erase));
                    shadowEditLayout.setVisibility(View.GONE);
                    shadowDivider.setVisibility(View.GONE);
                    resetColorButton.setVisibility(View.VISIBLE);
                    // A split count n is shown as progress n - 1 with label n; for example, 3
                    // splits give progress 2 and "3".
                    int count = stickerController.getSplits(v);
                    splitSeekBar.setProgress(count - 1);
                    countImgText.setText(String.valueOf(stickerController.getSplits(v)));
                    alphaSeekBar.setProgress(iv.getAlphaProg());
                    // A "colored" sticker restores its hue position. Any other sticker has its own
                    // colour selected in the palette while the listener is detached, so that
                    // selection cannot reach the colour handler.
                    if ("colored".equals(type)) {
                        hueSeekBar.setProgress(iv.getHueProg());
                        stickerColorPicker.setColorSelected(false);
                    } else {
                        stickerColorPicker.setOnColorChangedListener(null);
                        stickerColorPicker.setSelectedColor(iv.getColor());
                        setupTextColorPicker();
                        hueSeekBar.setProgress(1);
                    }
                    // If neither sub-panel is open, the colour and opacity sub-tab is opened by
                    // simulating its click.
                    if (colorOpacityContainer.getVisibility() != View.VISIBLE && controlsStickerLayout.getVisibility() != View.VISIBLE) {
                        colorOpacityLayout.performClick();
                    }
                }
            }
            // A text layer shows the edit button and shadow controls and hides hue and reset. Its
            // colour, font and shadow are selected in the pickers, and the erase sub-tab is
            // relabelled as fonts.
            if (v instanceof AutofitTextRel) {
                if (stickerMainLayout.getVisibility() == View.GONE) {
                    seekbarContainer.setVisibility(View.VISIBLE);
                    stickerMainLayout.setVisibility(View.VISIBLE);
                    stickerRecLayout.setVisibility(View.GONE);
                    textTemplateLayout.setVisibility(View.GONE);
                    layEdit.setVisibility(View.VISIBLE);
                    int count = stickerController.getSplits(v);
                    splitSeekBar.setProgress(count - 1);
                    countImgText.setText(String.valueOf(stickerController.getSplits(v)));
                    alphaSeekBar.setProgress(((AutofitTextRel) v).getTextAlpha());
                    hueLayout.setVisibility(View.GONE);
                    resetColorButton.setVisibility(View.GONE);
                    stickerColorPicker.setOnColorChangedListener(null);
                    stickerColorPicker.setSelectedColor(((AutofitTextRel) v).getTextColor());
                    setupTextColorPicker();
                    fontAdapter.setSelectedByName(((AutofitTextRel) v).getFontName());
                    shadowSeekBar.setProgress((((AutofitTextRel) v).getTextShadowProg()));
                    shadowColorPicker.setSelectedColor(((AutofitTextRel) v).getTextShadowColor());
                    eraseText.setText(getResources().getString(R.string.txt_fonts));
                    shadowEditLayout.setVisibility(View.VISIBLE);
                    shadowDivider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When an image sticker reports it is visible for erasing, enters erase mode. The toolbar is
     * swapped, the erase panel shown, and the brush size and overlay synced. mainRel is then
     * zoomed so the sticker fills the canvas.
     */
    @Override
    public void onErase(View v, boolean visible) {
        if (v instanceof ResizableStickerView && visible) {
            editMode = false;
            layControlsButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            animateHide(saveButton, R.anim.scale_zoom_in, 1000);
            animateShow(eraseLayoutInner, R.anim.slide_up, 1000);
            animateHide(footerParentRel, R.anim.slide_down, 1000);
            brushSizeSeekBar.setProgress(((ResizableStickerView) v).getBrushSize() - 1);

            setupStickerBrush(((ResizableStickerView) v).getBrushMode());

            ComponentInfo inf = ((ResizableStickerView) v).getComponentInfo();

            float w = inf.getWIDTH();
            float h = inf.getHEIGHT();

            // The sticker box is reduced to a square of its shorter side, so centerY can use w,
            // which equals h after this step.
            if (w > h)
                w = h;
            else
                h = w;
            Matrix matrix = new Matrix();
            RectF rect = new RectF(0, 0, w, h);
            float centerX = w / 2;
            float centerY = w / 2;
            float rot = inf.getROTATION();
            // The zoom comes from the rotated square's axis-aligned bounds. A 400 by 300 sticker
            // becomes a 300 square; rotated 45 degrees about (150, 150), it spans about -62.1 to
            // 362.1 on both axes. That gives rectX = rectY ≈ -62.1 and newSize ≈ 424.3.
            matrix.postRotate(rot, centerX, centerY);
            matrix.mapRect(rect);
            Log.i("textingrect", rect.top + ".." + rect.left + ".." + rect.right + ".." + rect.bottom);
            float left, top, right, bottom;
            if (rect.left < rect.right) {
                left = rect.left;
                right = rect.right;
            } else {
                left = rect.right;
                right = rect.left;
            }
            if (rect.top < rect.bottom) {
                top = rect.top;
                bottom = rect.bottom;
            } else {
                top = rect.bottom;
                bottom = rect.top;
            }
            rectX = left;
            rectY = top;
            float newWidth = right - left;
            float newHeight = bottom - top;
            float newSize;
            if (newWidth > newHeight) {
                newSize = newHeight;
            } else {
                newSize = newWidth;
            }

            //Resize to fit parent
            scaleFactor = canvasSize / newSize;
            // With canvasSize 1080 and newSize 424.3, the zoom is about 2.55. Pivoting on the
            // sticker position and shifting by half the canvas minus that position moves the
            // sticker to the centre; position 200 gives a shift of 540 - 200 = 340.
            mainRel.setPivotX(inf.getPOS_X());
            mainRel.setPivotY(inf.getPOS_Y());
            float newX = canvasSize / 2 - inf.getPOS_X();
            float newY = canvasSize / 2 - inf.getPOS_Y();

            AnimationSet animSet = new AnimationSet(true);
            ScaleAnimation scaleAnim = new ScaleAnimation(1f, scaleFactor, 1f, scaleFactor, inf.getPOS_X(), inf.getPOS_Y());
            TranslateAnimation translateAnim = new TranslateAnimation(0, newX, 0, newY);

            RotateAnimation rotAnim = new RotateAnimation(0, v.getRotation(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            animSet.addAnimation(scaleAnim);
            animSet.addAnimation(translateAnim);
            animSet.setDuration(1000);

            mainRel.startAnimation(animSet);
            ((ResizableStickerView) v).setParentScale(scaleFactor);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At the end, the animated transform is written into real view properties, as
                    // the done action does in reverse.
                    mainRel.setX(newX);
                    mainRel.setY(newY);
                    mainRel.setScaleX(scaleFactor);
                    mainRel.setScaleY(scaleFactor);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * After a layer is deleted, the list for its kind is reopened and the layer and erase panels
     * are closed. Other views are ignored.
     */
    @Override
    public void onDelete(View view) {
        if (view instanceof ResizableStickerView) {
            stickerRecLayout.setVisibility(View.VISIBLE);
        } else if (view instanceof AutofitTextRel) {
            textTemplateLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        stickerMainLayout.setVisibility(View.GONE);
        eraseLayoutInner.setVisibility(View.GONE);
    }

    /**
     * Hides the layer panel for the length of a touch; onTouchUp shows it again.
     */
    @Override
    public void onTouchDown(View v) {
        if (stickerMainLayout.getVisibility() == View.VISIBLE) {
            stickerMainLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEdit(View view, Uri resultUri) {

    }


    /**
     * Only RESULT_OK is handled, and data is then assumed non-null. 999 sets the background, 998
     * the text shadow, 889 the sticker or text colour, 899 the paint colour, and TEXT_EDIT_REQUEST
     * adds a text layer or replaces the one being edited.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 999) {
                // getIntExtra falls back to 0 when the picker returns no "color" extra, and that 0
                // is applied like any other colour.
                bgColor = data.getIntExtra("color", 0);
                bgImage.setBackgroundColor(bgColor);
            }
            if (requestCode == 998) {
                int color = data.getIntExtra("color", 0);
                int count = stickerRel.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = stickerRel.getChildAt(i);
                    if (child instanceof AutofitTextRel) {
                        AutofitTextRel tv = (AutofitTextRel) child;
                        if (tv.getBorderVisibility()) {
                            tv.setTextShadowColor(color);
                            stickerController.setShadowColor(color);
                            shadowColorPicker.setColorSelected(false);
                            shadowColor = color;
                            break;
                        }
                    }
                }
            }
            // Unlike the image-sticker branch, the text branch leaves the hue seek bar alone.
            if (requestCode == 889) {
                int count = stickerRel.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = stickerRel.getChildAt(i);
                    if (child instanceof ResizableStickerView) {
                        ResizableStickerView iv = (ResizableStickerView) child;
                        if (iv.getBorderVisibility()) {
                            stickerColor = data.getIntExtra("color", 0);
                            hueSeekBar.setProgress(1);
                            iv.setColorType("white");
                            iv.setColor(stickerColor);
                            stickerController.setColor(stickerColor);
                            stickerColorPicker.setColorSelected(false);
                            break;
                        }
                    } else if (child instanceof AutofitTextRel) {
                        AutofitTextRel tv = (AutofitTextRel) child;
                        if (tv.getBorderVisibility()) {
                            textColor =  data.getIntExtra("color", 0);
                            tv.setTextColor(textColor);
                            stickerController.setColor(textColor);
                            stickerColorPicker.setColorSelected(false);

                            break;
                        }
                    }
                }

            }
            if (requestCode == 899) {
                paintColor = data.getIntExtra("color", 0);
                stickerController.setPaintColor(paintColor);
                View child = brushViewRel.getChildAt(0);
                if (child != null && child instanceof ResizableRectView) {
                    ((ResizableRectView) child).setBrushColor(paintColor);
                } else if (child != null && child instanceof ResizableCircleView) {
                    ((ResizableCircleView) child).setBrushColor(paintColor);
                } else if ((child instanceof ShapeDrawView)) {
                    ((ShapeDrawView) child).setBrushColor(paintColor);
                }
                paintColorPicker.setColorSelected(false);
            }
            // Builds a TextInfo from the editor's extras, each with a fallback, and stores the
            // returned style so the next openTextEditor starts from it. The stored shadow fallback
            // is 0 while TextInfo's is 5, which matters only when the key is absent.
            if (requestCode == TEXT_EDIT_REQUEST) {
                try {
                    Bundle bundle = data.getExtras();
                    TextInfo info = new TextInfo();
                    info.setPOS_X(bundle.getFloat("X", 0));
                    info.setPOS_Y(bundle.getFloat("Y", 0));
                    info.setWIDTH(bundle.getInt("wi", DeviceInfo.dpToPx(StickerEditorActivity.this, 200)));
                    info.setHEIGHT(bundle.getInt("he", DeviceInfo.dpToPx(StickerEditorActivity.this, 200)));
                    info.setTEXT(bundle.getString("text", ""));
                    info.setFONT_NAME(bundle.getString("fontName", ""));
                    info.setTEXT_COLOR((bundle.getInt("tColor", Color.parseColor("#4149b6"))));
                    info.setTEXT_ALPHA(bundle.getInt("tAlpha", 100));
                    info.setSHADOW_COLOR(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                    info.setSHADOW_PROG(bundle.getInt("shadowProg", 5));
                    info.setBG_COLOR(bundle.getInt("bgColor", 0));
                    info.setBG_DRAWABLE(bundle.getString("bgDrawable", "0"));
                    info.setBG_ALPHA(bundle.getInt("bgAlpha",255));
                    info.setROTATION(bundle.getFloat("rotation", 0));
                    info.setFIELD_TWO(bundle.getString("field_two", ""));
                    info.setFIELD_FOUR(bundle.getString("gravity", "C"));
                    Log.e("double tab 22", bundle.getFloat("X", 0) + " ," + bundle.getFloat("Y", 0));
                    fontName = bundle.getString("fontName", "");
                    textColor = bundle.getInt("tColor", Color.parseColor("#4149b6"));
                    shadowColor = bundle.getInt("shadowColor", Color.parseColor("#7641b6"));
                    shadowProgress = bundle.getInt("shadowProg", 0);
                    textAlpha = bundle.getInt("tAlpha", 100);
                    bgDrawableName = bundle.getString("bgDrawable", "0");
                    bgAlpha = bundle.getInt("bgAlpha", 255);
                    textRotation = bundle.getFloat("rotation", 0);
                    textBgColor = bundle.getInt("bgColor", 0);
                    stickerController.loadText(info);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Back always asks first, and only the confirming button finishes the activity. Because the
     * dialog is cancelable, pressing back again just closes it.
     */
    @Override
    public void onBackPressed() {
        final Dialog d = new Dialog(StickerEditorActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        d.setContentView(R.layout.exitalert_dialog);
        d.setCancelable(true);
        TextView headerText = (TextView) d.findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.alert));
        TextView msg = (TextView) d.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.leavepage_alert));
        TextView noButton = (TextView) d.findViewById(R.id.btn_no);
        TextView yesButton = (TextView) d.findViewById(R.id.btn_yes);
        noButton.setOnClickListener(view -> d.dismiss());
        yesButton.setOnClickListener(view -> {
            d.dismiss();
            finish();
        });
        d.show();
    }

    /**
     * Reads saveResult.uri, so it relies on a completed save having set saveResult. The dismiss
     * listener calls it only after checking both.
     */
    @Override
    public void openShareScreen() {
        Intent intent = new Intent(StickerEditorActivity.this, ShareImageActivity.class);
        intent.putExtra("way", "editor");
        intent.setData(saveResult.uri);
        startActivity(intent);
    }

    // InterstitialCallback implementation
    @Override
    public byte[] getResBytes(Context context, String resName) {
        return new byte[0];
    }

    /**
     * Reacts only to user drags. Every setProgress call in this class arrives with fromUser false
     * and is ignored, so syncing widgets never re-applies values.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.alpha_seekBar:
                    // Opacity goes to the first bordered image or text layer and then to the
                    // controller. Layers without a border are skipped without touching the
                    // controller.
                    childCountCache = stickerRel.getChildCount();
                    for (int i = 0; i < childCountCache; i++) {
                        selectedChild = stickerRel.getChildAt(i);
                        if (selectedChild instanceof ResizableStickerView) {
                            ResizableStickerView iv = (ResizableStickerView) selectedChild;
                            if (iv.getBorderVisibility()) {
                                ((ResizableStickerView) selectedChild).setAlphaProg(progress);
                            } else {
                                continue;
                            }
                        } else if (selectedChild instanceof AutofitTextRel) {
                            AutofitTextRel tv = (AutofitTextRel) selectedChild;
                            if (tv.getBorderVisibility()) {
                                ((AutofitTextRel) selectedChild).setTextAlpha(progress);
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }

                        stickerController.setAlphaProgress(progress);
                        break;
                    }
                    break;
                // Hue applies only to image stickers. The first bordered one is switched to
                // "colored" before its hue is set.
                case R.id.hue_seekBar:
                    childCountCache = stickerRel.getChildCount();
                    for (int i = 0; i < childCountCache; i++) {
                        selectedChild = stickerRel.getChildAt(i);
                        if (selectedChild instanceof ResizableStickerView) {
                            ResizableStickerView iv = (ResizableStickerView) selectedChild;
                            if (iv.getBorderVisibility()) {
                                ((ResizableStickerView) selectedChild).setColorType("colored");
                                ((ResizableStickerView) selectedChild).setHueProg(progress);
                                stickerController.setHueProgress(progress);
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                    break;
                // Progress p means p + 1 splits, so the minimum of 0 gives one split.
                case R.id.split_seekbar:
                    stickerController.setImageSplits(progress + 1);
                    countImgText.setText(String.valueOf(progress + 1));
                    break;
                // Paint splits are also pushed to a placed rectangle or circle, and its touch-move
                // callback is invoked as during a drag. Freehand mode skips this step.
                case R.id.paint_split_seekbar:
                    stickerController.setPaintSplits(progress + 1);
                    countPaintText.setText(String.valueOf(progress + 1));
                    // Update the brush view
                    if (stickerController.getBrushMode() != StickerDrawingView.BrushMode.FREEHAND) {
                        View child = brushViewRel.getChildAt(0);
                        if (child != null && child instanceof ResizableRectView) {
                            ((ResizableRectView) child).setNumberOfSplits(progress + 1);
                            ((ResizableRectView) child).onTouchMoveCallback(child);
                        } else if (child != null && child instanceof ResizableCircleView) {
                            ((ResizableCircleView) child).setNumberOfSplits(progress + 1);
                            ((ResizableCircleView) child).onTouchMoveCallback(child);
                        }
                    }
                    break;
                // A paint width of p + 1 goes to the size preview, the controller and whatever
                // overlay is present.
                case R.id.paint_size_seekbar:
                    brushSizeView.setBrushSizePx(progress + 1);
                    stickerController.setBrushSize(progress + 1);
                    View sizeChild = brushViewRel.getChildAt(0);
                    if (sizeChild != null && sizeChild instanceof ResizableRectView) {
                        ((ResizableRectView) sizeChild).setStrokeWidth(progress + 1);
                    } else if (sizeChild != null && sizeChild instanceof ResizableCircleView) {
                        ((ResizableCircleView) sizeChild).setStrokeWidth(progress + 1);
                    } else if ((sizeChild instanceof ShapeDrawView)) {
                        ((ShapeDrawView) sizeChild).setStrokeWidth(progress + 1);
                    }
                    break;
                // The erase brush size goes to the first bordered image sticker only; it is not
                // stored in the controller.
                case R.id.seekbar_brushsize:
                    brushSizeView.setBrushSizePx(progress + 1);
                    childCountCache = stickerRel.getChildCount();
                    for (int i = 0; i < childCountCache; i++) {
                        selectedChild = stickerRel.getChildAt(i);
                        if (selectedChild instanceof ResizableStickerView) {
                            ResizableStickerView iv = (ResizableStickerView) selectedChild;
                            if (iv.getBorderVisibility()) {
                                ((ResizableStickerView) selectedChild).setBrushSize(progress + 1);
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                    break;
                // Shadow strength goes to the first bordered text layer, the controller and
                // shadowProgress.
                case R.id.seekBar_shadow:
                    childCountCache = stickerRel.getChildCount();
                    for (int i = 0; i < childCountCache; i++) {
                        selectedChild = stickerRel.getChildAt(i);
                        if (selectedChild instanceof AutofitTextRel) {
                            AutofitTextRel tv = (AutofitTextRel) selectedChild;
                            if (tv.getBorderVisibility()) {
                                ((AutofitTextRel) selectedChild).setTextShadowProg(progress);
                                stickerController.setShadowProgress(progress);
                                shadowProgress = progress;
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When a drag starts, hue deselects the palette, paint splits fire the placed shape's touch
     * callback, and the size bars show the brush preview at the current width.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        if (seekBar.getId() == R.id.hue_seekBar) {
            stickerColorPicker.setColorSelected(false);
        }
        if (seekBar.getId() == R.id.paint_split_seekbar) {
            View child = brushViewRel.getChildAt(0);
            if (child != null && child instanceof ResizableRectView) {
                ((ResizableRectView) child).onTouchCallback(child);
            } else if (child != null && child instanceof ResizableCircleView) {
                ((ResizableCircleView) child).onTouchCallback(child);
            }
        }
        if (seekBar.getId() == R.id.paint_size_seekbar || seekBar.getId() == R.id.seekbar_brushsize) {
            brushSizeView.setBrushSizePx(seekBar.getProgress() + 1);
            brushSizeView.setTouched(true);
        }
    }

    /**
     * When a drag ends, the steps mirror the start: the placed shape gets its touch-up callback
     * and the brush preview is released.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.paint_split_seekbar) {
            View child = brushViewRel.getChildAt(0);
            if (child != null && child instanceof ResizableRectView) {
                ((ResizableRectView) child).onTouchUpCallback(child);
            } else if (child != null && child instanceof ResizableCircleView) {
                ((ResizableCircleView) child).onTouchUpCallback(child);
            }
        }
        if (seekBar.getId() == R.id.paint_size_seekbar || seekBar.getId() == R.id.seekbar_brushsize) {
            brushSizeView.setBrushSizePx(seekBar.getProgress() + 1);
            brushSizeView.setTouched(false);
        }
    }

}
