package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import app.media.MediaUtils;
import com.fennotro.demo.view.ColorFilterGenerator;
import com.fennotro.demo.view.ComponentInfo;
import com.torrolin.logomaker.JniUtils;

/**
 * Custom implementation of a View.
 *
 * Views are basic building blocks of user interfaces, they play important role in rendering images.
 * View has a bounding rectangle, besides that it is responsible for drawing and event handling.
 * This class is used to represent single sticker object.
 * It provides methods used to manipulate sticker attributes.

 */
public class StickerView extends View {

	private Context context =null;
	private ComponentInfo component = null;
	/**
	 * The number of rotated copies drawn. Copy i is rotated by 360 divided by this count, times i.
	 * For example, with 4 copies the angles are 0, 90, 180 and 270 degrees.
	 */
	private int numberOfSpilits = 1;
	private final int selectionColor;
	private final int highlightColor;
	private Bitmap sourceBitmap;
	/**
	 * sourceBitmap keeps the decoded image. renderedBitmap is that image resized to the
	 * component's width and height, and it is what gets drawn.
	 */
	private Bitmap renderedBitmap;
	private boolean flipped;

	public StickerView(Context context) {
		super(context);
		selectionColor = Color.BLUE;
		highlightColor = Color.RED;
		sourceBitmap = null;
		renderedBitmap = null;
		flipped = false;
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Creates mapping matrix used to scale, rotate, position sticker's bitmap image for the given split
	 */
	private void mapSplit(Matrix matrix, int spilit) {

		float angle = 360.0f / numberOfSpilits;
		angle *= spilit;

		Matrix tMatrix = new Matrix();
		// Rotates the component's position back by this copy's angle around the view center before
		// mapping.
		tMatrix.postRotate(-angle, getWidth() / 2, getHeight() / 2);
		float[] pos = { component.getPOS_X(), component.getPOS_Y() };
		tMatrix.mapPoints(pos);

		JniUtils.stickerMappingJni(context, matrix, component, renderedBitmap.getWidth(), renderedBitmap.getHeight(), pos[0], pos[1], spilit, numberOfSpilits);
	}

	/**
	 * Action used to flip sticker horizontally
	 */
	public void flipHorizontally() {

		// Does nothing until a bitmap is present.
		if (renderedBitmap != null) {
			flipped = !flipped;
			Matrix tMatrix = new Matrix();
			tMatrix.preScale(-1, 1);
			// Flips both bitmaps, so later resizes from the source keep the flip.
			sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), tMatrix, true);
			renderedBitmap = Bitmap.createBitmap(renderedBitmap, 0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight(), tMatrix, true);
			invalidate();
		}
	}

	/**
	 * Sets bitmap for this component
	 */
	public void setBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
		// loadSticker must run first, because the component supplies the target size.
		renderedBitmap = MediaUtils.resizeBitmap2(sourceBitmap, component.getWIDTH(), component.getHEIGHT(), new ErrorLogger());
		invalidate();
	}

	public void setWhiteColor(int color){
		component.setCOLORTYPE("white");
		component.setSTC_COLOR(color);
		invalidate();
	}

	/**
	 * Loads the sticker described by stickerInfo from the drawable resources.
	 */
	public void loadSticker(ComponentInfo stickerInfo) {
		component = stickerInfo;
		int resId = context.getResources().getIdentifier(stickerInfo.getRES_ID(), "drawable", context.getPackageName());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at native pixel size, without density scaling.
		options.inScaled = false;

		sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		renderedBitmap = MediaUtils.resizeBitmap2(sourceBitmap, component.getWIDTH(), component.getHEIGHT(), new ErrorLogger());
		invalidate();
	}

	public void setHue(int value){
		component.setCOLORTYPE("colored");
		component.setSTC_HUE(value);
		invalidate();
	}

	public int getNumberOfSpilits() {
		return numberOfSpilits;
	}

	/**
	 * Set opacity for sticker
	 */
	public void setOpacity(int value) {
		component.setSTC_OPACITY(value);
		invalidate();
	}

	/**
	 * Sets sticker position with given x and y cordinates
	 */
	public void setPosition(int x, int y) {
		component.setPOS_X(x);
		component.setPOS_Y(y);
		renderedBitmap = MediaUtils.resizeBitmap2(sourceBitmap, component.getWIDTH(), component.getHEIGHT(), new ErrorLogger());
		invalidate();
	}


	/**
	 * Sets the sticker's rotation
	 */
	public void rotateSticker(float radians) {
		component.setROTATION(radians);
		invalidate();
	}


	/**
	 * Set width and height of sticker
	 */
	public void setSize(int width, int height) {

		component.setWIDTH(width);
		component.setHEIGHT(height);

		renderedBitmap = MediaUtils.resizeBitmap2(sourceBitmap, component.getWIDTH(), component.getHEIGHT(), new ErrorLogger());
		invalidate();
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draws nothing until loadSticker has set the component.
		if (component != null) {
			Paint bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setFilterBitmap(true);

			// Opacity is a percentage from 0 to 100, mapped to alpha from 0 to 255. For example,
			// 50 gives round(127.5), which is 128.
			int alpha = Math.round(component.getSTC_OPACITY() / 100f * 255);
			bitmapPaint.setAlpha(alpha);

			ColorFilter cfilter = null;

			// COLORTYPE must be non-null. Any value other than "white" takes the hue branch.
			if (component.getCOLORTYPE().equals("white")) {
				if (component.getSTC_COLOR() != Color.TRANSPARENT) {
					// A multiplier of 0 removes the source color, and the add term sets the RGB.
					// This tints the whole sticker one color and keeps its alpha.
					cfilter = new LightingColorFilter(0, component.getSTC_COLOR());
				}
			}
			else {
				// Hue values from 1 to 5 leave the image unfiltered.
				if (component.getSTC_HUE() < 1 || component.getSTC_HUE() > 5) {
					cfilter = ColorFilterGenerator.adjustHue(component.getSTC_HUE());
				}
			}
			if(cfilter != null) {
				bitmapPaint.setColorFilter(cfilter);
			}


			// With zero or fewer copies nothing is drawn, so mapSplit never divides by zero.
			for (int i = 0; i < numberOfSpilits; i++) {

				Matrix matrix = new Matrix();
				mapSplit(matrix, i);
				canvas.drawBitmap(renderedBitmap, matrix, bitmapPaint);
			}
		}
	}

	public void setNumberOfSpilits(int numberOfSpilits) {
		this.numberOfSpilits = numberOfSpilits;
		invalidate();
	}
}
