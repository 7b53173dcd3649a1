/*
 * Re-exports six R.style ids under the same names, each field holding its R value, for use
 * wherever an Android style resource id is taken, such as a dialog theme argument.
 */
package app.res2;

import com.raltarel.app.R;

/**
 * Style resource ids, by name.
 */
public final class StyleIds {
    public static final int ActionSheetDialogStyle = R.style.ActionSheetDialogStyle;
    public static final int BLAra_TabTextPreference = R.style.BLAra_TabTextPreference;
    public static final int BottomDialogAnimation = R.style.BottomDialogAnimation;
    public static final int LeftDialogAnimation = R.style.LeftDialogAnimation;
    public static final int RightDialogAnimation = R.style.RightDialogAnimation;
    public static final int TopDialogAnimation = R.style.TopDialogAnimation;
}
