package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class AttrRes {
    public static int borderColorAttr = R.styleable.MotionAreaSelection_masBorderColor;
    public static int borderWidthAttr = R.styleable.MotionAreaSelection_masBorderWidth;
    public static int cornerColorAttr = R.styleable.MotionAreaSelection_masCornerColor;
    public static int cornerSizeAttr = R.styleable.MotionAreaSelection_masCornerSize;
    public static int cornerThicknessAttr = R.styleable.MotionAreaSelection_masCornerThickness;
    public static int dimColorAttr = R.styleable.MotionAreaSelection_masDimColor;
    public static int enabledAttr = R.styleable.MotionAreaSelection_masEnabled;
    public static int[] motionAreaSelectionAttrs = R.styleable.MotionAreaSelection;
    public static int[] selectableGridView = R.styleable.SelectableGridView;
    public static int selectableGridViewCellFillColor = R.styleable.SelectableGridView_sgvCellFillColor;
    public static int selectableGridViewCellStrokeColor = R.styleable.SelectableGridView_sgvCellStrokeColor;
    public static int selectableGridViewCellStrokeWidth = R.styleable.SelectableGridView_sgvCellStrokeWidth;
    public static int selectableGridViewEnabled = R.styleable.SelectableGridView_sgvEnabled;
    public static int showCornersAttr = R.styleable.MotionAreaSelection_masShowCorners;

    private AttrRes() {
    }
}
