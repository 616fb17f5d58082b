/*
 * Stand-in for the line colour picker library's listener (uz.shift.colorpicker, served by no
 * registry here): told the colour of the cell the user picks.
 */
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
