/*
 * Holds the layout resource id that showPermissionDialog passes to setContentView.
 */
package app.media;

public abstract class ResLayout {
    public static final int dialogLayout = 2131493046;
}
