/*
 * Maps drawable names to fixed int identifiers, so code can refer to each image by a named
 * constant instead of a literal number.
 */
package com.google.android.gms;

/**
 * Every member is a static final int with a constant initializer, so javac inlines the value into
 * callers; changing a value here has no effect on classes already compiled against the old one.
 */
public final class R$drawable
{
    /**
     * The sign-in button constants run without gaps from 2130837634 to 2130837657, one per name in
     * alphabetical order, so each name maps to exactly one value.
     */
    public static final int common_signin_btn_icon_dark = 2130837634;
    public static final int common_signin_btn_icon_disabled_dark = 2130837635;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837636;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837637;
    public static final int common_signin_btn_icon_disabled_light = 2130837638;
    public static final int common_signin_btn_icon_focus_dark = 2130837639;
    public static final int common_signin_btn_icon_focus_light = 2130837640;
    public static final int common_signin_btn_icon_light = 2130837641;
    public static final int common_signin_btn_icon_normal_dark = 2130837642;
    public static final int common_signin_btn_icon_normal_light = 2130837643;
    public static final int common_signin_btn_icon_pressed_dark = 2130837644;
    public static final int common_signin_btn_icon_pressed_light = 2130837645;
    public static final int common_signin_btn_text_dark = 2130837646;
    public static final int common_signin_btn_text_disabled_dark = 2130837647;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837648;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837649;
    public static final int common_signin_btn_text_disabled_light = 2130837650;
    public static final int common_signin_btn_text_focus_dark = 2130837651;
    public static final int common_signin_btn_text_focus_light = 2130837652;
    public static final int common_signin_btn_text_light = 2130837653;
    public static final int common_signin_btn_text_normal_dark = 2130837654;
    public static final int common_signin_btn_text_normal_light = 2130837655;
    public static final int common_signin_btn_text_pressed_dark = 2130837656;
    public static final int common_signin_btn_text_pressed_light = 2130837657;
    /**
     * The numbering skips from 2130837657 to 2130837718, so values are unique but not contiguous
     * across the groups.
     */
    public static final int ic_plusone_medium_off_client = 2130837718;
    public static final int ic_plusone_small_off_client = 2130837719;
    public static final int ic_plusone_standard_off_client = 2130837720;
    public static final int ic_plusone_tall_off_client = 2130837721;
    /**
     * The dark and light variants take adjacent values, 2130837752 and 2130837753.
     */
    public static final int powered_by_google_dark = 2130837752;
    public static final int powered_by_google_light = 2130837753;
}
