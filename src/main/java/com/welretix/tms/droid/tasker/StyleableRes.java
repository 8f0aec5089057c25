/*
 * Mirrors the SectionedView styleable of the generated R class for code in this package. It holds
 * the attribute array and, for each attribute, its index within that array. A custom view passes
 * the array to obtainStyledAttributes and reads each value from the returned TypedArray at one of
 * these indexes. The array and the indexes must therefore come from the same R.
 */
package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's styleable resources: one field per name the code uses, set from R.styleable.
 * A field is added with its resource, in name order. The styleable itself is an int[].
 */
public final class StyleableRes {
    public static final int[] SectionedView = R.styleable.SectionedView;
    /**
     * Each int here is a position in the SectionedView array, not a resource id. For example, a
     * TypedArray's getColor at SectionedView_ContentBorderColor gives that attribute's color, or
     * the default passed in.
     */
    public static final int SectionedView_ContentBorderColor = R.styleable.SectionedView_ContentBorderColor;
    public static final int SectionedView_DeSelectIcon = R.styleable.SectionedView_DeSelectIcon;
    public static final int SectionedView_DeSelectIconPressed = R.styleable.SectionedView_DeSelectIconPressed;
    public static final int SectionedView_DrawContentBorder = R.styleable.SectionedView_DrawContentBorder;
    public static final int SectionedView_IconSize = R.styleable.SectionedView_IconSize;
    public static final int SectionedView_IconsColor = R.styleable.SectionedView_IconsColor;
    public static final int SectionedView_ImageId = R.styleable.SectionedView_ImageId;
    public static final int SectionedView_PaddingSV = R.styleable.SectionedView_PaddingSV;
    public static final int SectionedView_PressedColor = R.styleable.SectionedView_PressedColor;
    public static final int SectionedView_SelectAble = R.styleable.SectionedView_SelectAble;
    public static final int SectionedView_SetCollapseIconAtEdge = R.styleable.SectionedView_SetCollapseIconAtEdge;
    public static final int SectionedView_TextColor = R.styleable.SectionedView_TextColor;
    public static final int SectionedView_TextSize = R.styleable.SectionedView_TextSize;
    public static final int SectionedView_Title = R.styleable.SectionedView_Title;
    public static final int SectionedView_TitleBackGroundColor = R.styleable.SectionedView_TitleBackGroundColor;
    public static final int SectionedView_TypeFaceSV = R.styleable.SectionedView_TypeFaceSV;
}
