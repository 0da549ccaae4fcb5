/*
 * Exposes fixed integer constants through a final class that holds no state.
 */
package androidx.vectordrawable;

public final class R$color {
    public static final int notification_action_color_filter = 0x7f040045;
    public static final int notification_icon_bg_color = 0x7f040046;
    public static final int ripple_material_light = 0x7f040050;
    public static final int secondary_text_default_material_light = 0x7f040052;

    /**
     * The private constructor blocks instances, so the constants are read only statically.
     */
    private R$color() {
    }
}
