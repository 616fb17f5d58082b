package sticker;

/**
 * Data the editor starts from: the swatches of its four colour pickers and the stickers of its
 * sticker list.
 */
public class EditorDefaults {

    /**
     * "#RRGGBB" strings, parsed with Color.parseColor.
     */
    public static final String[] colors = {
            "#000000", "#FFFFFF", "#9E9E9E", "#E53935", "#D81B60", "#8E24AA", "#3949AB",
            "#1E88E5", "#00ACC1", "#00897B", "#43A047", "#C0CA33", "#FDD835", "#FFB300",
            "#FB8C00", "#6D4C41"
    };

    /**
     * Names of PNG drawables, loaded by name.
     */
    public static final String[] stickers = {
            "sticker_1", "sticker_2", "sticker_3", "sticker_4", "sticker_5", "sticker_6"
    };
}
