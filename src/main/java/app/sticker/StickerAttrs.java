package app.sticker;

/**
 * Attribute resource ids used by this package.
 */
public abstract class StickerAttrs {

	/**
	 * Values are fixed resource ids and do not follow later resource changes.
	 */
	public static final int[] attributeIds = new int[] { 2130968641,
			2130969390, 2130969461, 2130969545, 2130969709,
			2130969793 };
}
