/*
 * Builds a foldable section with a header row and a RecyclerView of legend groups below it,
 * configured from styled XML attributes. The header holds an optional icon, a single-line title
 * and a strip of icons; the strip normally carries the fold arrow, and when the section is
 * switched to having no elements it carries a deselect button instead. Touches on the header pass
 * through onTouch, which shows pressed colours and turns a quick press-and-release into onClick.
 * onClick either folds the section or flips the selection of the whole LegendGroup and reports it
 * to the SectionSelectionListener. setData and setOnItemsSelected must be called before any
 * selection path runs, because those paths use subSectionData and selectionListener without
 * checking for null.
 */
package com.welretix.tms.droid.tasker.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretix.droid.views.ImageViewButton;
import com.welretix.droid.views.TextViewTypeFaced;
import com.welretix.droid.views.decoration.BottomLineDecoration;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.StyleableRes;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.layers.SideNavigationLayer;
import com.welretix.tms.droid.tasker.gis.layers.adapters.LegendGroupAdapter;
import com.welretix.tms.droid.tasker.gis.layers.sections.list.SectionSelectionListener;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendGroup;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;

import lib.common.app.util.ClickGuard;

import java.util.ArrayList;

public class SectionedView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * These statics are resolved from the TaskerApp instance when the class loads, so that
     * instance must already exist. A single span object is used for highlighting by every
     * SectionedView.
     */
    private static final BackgroundColorSpan highlightSpan = new BackgroundColorSpan(TaskerApp.getInstance().getResources().getColor(ColorRes.side_nav_txt_selected));
    private static final int transparentColor = Color.argb(0, 0, 0, 0);
    private static final int dividerWidth = TaskerApp.getInstance().getResources().getDimensionPixelSize(DimenRes.one_dp);
    private static final int titleViewId = ViewIds.section_view_title;
    private static final int foldButtonId = ViewIds.section_view_fold_button;


    /**
     * Starts as false, so the expand() call at the end of setupViews actually runs and turns the
     * arrow to 180.
     */
    private boolean expanded = false;
    private boolean hasNoElements = false;
    private boolean drawContentBorder = false;
    private boolean collapseIconAtEdge = false;
    private boolean selectAble = true;
    /**
     * A value of -1 means no press is being tracked. Otherwise it holds the action index recorded
     * on ACTION_DOWN.
     */
    private int pressedIndex = -1;
    private int normalTextColor, pressedTextColor, iconsColor, iconSize, deSelectIconRes, deSelectPressedIconRes;
    private long pressTime;
    private Paint borderPaint = new Paint();
    private TextViewTypeFaced titleView;
    private LinearLayout headerLayout, contentLayout, iconsLayout;
    private RecyclerView recyclerView;
    private LegendGroup subSectionData;
    private ImageView iconImage, collapseIcon;
    private SectionSelectionListener selectionListener;

    public SectionedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.SectionedView, 0, 0);
        final String title = a.getString(StyleableRes.SectionedView_Title);
        final String typeFace = a.getString(StyleableRes.SectionedView_TypeFaceSV);
        final int textColor = a.getColor(StyleableRes.SectionedView_TextColor, Color.BLACK);
        final int pressedTextColor = a.getColor(StyleableRes.SectionedView_PressedColor, Color.BLUE);
        final int iconsColor = a.getColor(StyleableRes.SectionedView_IconsColor, Color.BLACK);
        // When the attribute is missing, the default is the text size of a freshly created
        // TextView.
        final int textSize = a.getDimensionPixelSize(StyleableRes.SectionedView_TextSize, (int) new TextView(context).getTextSize());
        final int titleBGcolor = a.getColor(StyleableRes.SectionedView_TitleBackGroundColor, transparentColor);
        final int padding = a.getDimensionPixelSize(StyleableRes.SectionedView_PaddingSV, 0);
        // getDimensionPixelSize treats this fallback as raw pixels, so an icon size that is not
        // set becomes 30px.
        final int iconSize = a.getDimensionPixelSize(StyleableRes.SectionedView_IconSize, 30);
        final boolean collapseIconAtEdge = a.getBoolean(StyleableRes.SectionedView_SetCollapseIconAtEdge, false);
        drawContentBorder = a.getBoolean(StyleableRes.SectionedView_DrawContentBorder, false);
        selectAble = a.getBoolean(StyleableRes.SectionedView_SelectAble, true);
        final int borderColor = a.getColor(StyleableRes.SectionedView_ContentBorderColor, Color.BLACK);
        final Drawable iconDrawable = a.getDrawable(StyleableRes.SectionedView_ImageId);

        // A value of -1 marks an icon that is not set. setHasNoElements adds the deselect button
        // only when both of these are set.
        deSelectIconRes = a.getResourceId(StyleableRes.SectionedView_DeSelectIcon, -1);
        deSelectPressedIconRes = a.getResourceId(StyleableRes.SectionedView_DeSelectIconPressed, -1);
        // Every attribute is read before recycle, because the TypedArray must not be used after it
        // is recycled.
        a.recycle();

        setupViews(context, title, typeFace, textColor, iconsColor, borderColor, pressedTextColor, textSize, titleBGcolor, padding, iconSize, iconDrawable, collapseIconAtEdge);
    }

    private void setupViews(final Context context, final String title, final String typeFace, final int textColor, final int iconsColor, final int borderColor, int pressedTextColor, final int textSize, final int titleBGcolor, final int padding, final int iconSize, final Drawable iconDrawable, boolean collapseIconAtEdge) {
        // Definint root layout
        setBackgroundColor(transparentColor);
        // Creating header item
        titleView = new TextViewTypeFaced(context, typeFace) {
            private boolean firstDraw = true;

            // The width of headerLayout is known only after layout has run. So on the first draw
            // the title is narrowed to leave room for two icons and the padding on both sides; for
            // example a 400px header with iconSize 30 and padding 10 gives 400-60-20 = 320px.
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                if (firstDraw) {
                    firstDraw = false;
                    titleView.setLayoutParams(new LayoutParams(headerLayout.getWidth() - (iconSize * 2) - (padding * 2), LayoutParams.WRAP_CONTENT));
                }
            }
        };
        titleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setText(title);
        normalTextColor = textColor;
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Half of the header padding goes on each side of the text, because headerLayout already
        // applies the full padding around all its children.
        titleView.setPadding(padding / 2, 0, padding / 2, 0);
        titleView.setBackgroundColor(titleBGcolor);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);


        this.pressedTextColor = pressedTextColor;
        // Create a separate layout for icons
        iconsLayout = new LinearLayout(context);
        iconsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        SectionedView.this.collapseIconAtEdge = collapseIconAtEdge;
        // collapseIconAtEdge swaps the right-to-left choice. Left-to-right without it puts the
        // strip on the LEFT, and left-to-right with it puts the strip on the RIGHT.
        if (SectionedView.this.collapseIconAtEdge ? !TaskerApp.getInstance().rtlLayout : TaskerApp.getInstance().rtlLayout)
            iconsLayout.setGravity(Gravity.RIGHT);
        else
            iconsLayout.setGravity(Gravity.LEFT);
        // Creating the collapse icon
        collapseIcon = new ImageView(context);
        int collapseIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        collapseIcon.setLayoutParams(new LayoutParams(collapseIconSize, collapseIconSize));
        // The drawable is mutated so that the colour filter applied in setIconsColor stays on this
        // copy and does not change other users of the same drawable.
        collapseIcon.setBackground(context.getResources().getDrawable(DrawableRes.ic_expand_collapse).mutate());
        iconsLayout.addView(collapseIcon);
        collapseIcon.setOnClickListener(this);
        collapseIcon.setId(foldButtonId);

        // Finalizing header layout
        headerLayout = new LinearLayout(context);
        headerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.setPadding(padding, padding, padding, padding);
        headerLayout.setOnTouchListener(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // iconSize must be assigned before setIconImage, because ensureIconImageView sizes the new
        // ImageView from it. setIconImage also needs headerLayout to exist, since it inserts the
        // icon at index 0, ahead of the title.
        this.iconSize = iconSize;
        setIconImage(iconDrawable);
        this.iconsColor = iconsColor;
        // This comes after the collapse icon is created, because setIconsColor uses its background
        // without a null check.
        setIconsColor(iconsColor);
        headerLayout.addView(titleView);
        headerLayout.addView(iconsLayout);
        // The header, not the title, carries titleViewId, and onClick uses that id to detect a tap
        // on the header.
        headerLayout.setId(titleViewId);

        // Setting up sub layout
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        BottomLineDecoration decoration = new BottomLineDecoration(this.getContext(), this.getContext().getResources().getColor(ColorRes.side_nav_separator));
        recyclerView.addItemDecoration(decoration);
        contentLayout.addView(recyclerView);
        addView(headerLayout);
        addView(contentLayout);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(dividerWidth);
        // expand() runs here because expanded starts false. It makes every child visible and turns
        // the arrow to 180.
        expand();
    }

    private void ensureIconImageView() {
        if (iconImage == null) {
            iconImage = new ImageView(getContext());
            iconImage.setLayoutParams(new LayoutParams(iconSize, iconSize));
            headerLayout.addView(iconImage, 0);
        }
    }

    /**
     * Sets the flag on every item. The listener is told only when update is false and the group
     * flag actually changes. The comparison has to happen before the group flag is overwritten on
     * the last line.
     */
    private void applySelection(boolean selected, boolean update) {
        for (LegendItem item : subSectionData.getItems())
            item.setSelected(selected);

        if (!update)
            if (subSectionData.selected != selected) {
                selectionListener.onItemSelected(selected, false);
            }
        subSectionData.selected = selected;
    }

    /**
     * Flips the group: a selected group is deselected as a whole, otherwise every item is
     * selected. The count returned goes to the listener, the list is redrawn, and the group flag
     * as left by those calls is returned.
     */
    private boolean updateSelection() {
        int selectedCount = subSectionData.selected ? subSectionData.deselectAll() : subSectionData.selectAll();
        getRecyclerView().getAdapter().notifyDataSetChanged();
        final boolean selection = subSectionData.selected;
        selectionListener.adjustMatchCount(selection, selection, selectedCount);
        return subSectionData.selected;
    }

    private void showPressedState() {
        setIconsColor(pressedTextColor);
        titleView.setTextColor(pressedTextColor);
    }

    private void showNormalState() {
        setIconsColor(iconsColor);
        titleView.setTextColor(normalTextColor);
    }

    private void setBackGroundColor(int color) {
        headerLayout.setBackgroundColor(color);
    }

    /**
     * Only backgrounds get the filter. The bitmap that setImage sets as the image source is
     * therefore not recoloured on press.
     */
    private void setIconsColor(final int color) {
        PorterDuffColorFilter porterDuffColorFilter =
                new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (iconImage != null)
            if (iconImage.getBackground() != null)
                iconImage.getBackground().setColorFilter(porterDuffColorFilter);
        collapseIcon.getBackground().setColorFilter(porterDuffColorFilter);

    }

    public void collapse() {
        if (!expanded)
            return;

        // The loop starts at index 1, so headerLayout (child 0) stays visible and only the content
        // below it is hidden.
        for (int i = 1; i < getChildCount(); i++)
            getChildAt(i).setVisibility(View.GONE);
        collapseIcon.setRotation(0);
        requestLayout();
        expanded = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Border lines are drawn after super.draw so they sit on top of the children. One is drawn
        // under the header and one at the bottom edge, inset by the line width.
        if ((drawContentBorder && expanded) || hasNoElements) {
            super.draw(canvas);
            canvas.drawLine(0, headerLayout.getBottom(), canvas.getWidth(), headerLayout.getBottom(), borderPaint);
            canvas.drawLine(0, canvas.getHeight() - dividerWidth, canvas.getWidth(), canvas.getHeight() - dividerWidth, borderPaint);
        } else
            super.draw(canvas);
    }

    /**
     * After the adapter changes one item, the header highlight is cleared with update true, so
     * applySelection does not call the listener.
     */
    public boolean selectSubItem(String tag, boolean select) {
        boolean selected = ((LegendGroupAdapter) getRecyclerView().getAdapter()).selectItem(tag, select);
        // un-select all items .
        setSelected(false, true);
        postInvalidate();
        return selected;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LegendGroup getSubSectionDataStructure() {
        return subSectionData;
    }

    public void expand() {
        if (expanded)
            return;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(View.VISIBLE);
        collapseIcon.setRotation(180);
        requestLayout();
        expanded = true;
    }

    /**
     * The list given here goes only to the adapter; the subSectionData field used by the selection
     * logic is set through setData.
     */
    public void setAdapterData(ArrayList<LegendGroup> subSectionData, int buttonsRes, final RecyclerView.ItemDecoration itemDecorator, SectionSelectionListener selectionListener) {
        RecyclerView rv = getRecyclerView();
        rv.setAdapter(new LegendGroupAdapter(this.getContext(), subSectionData, buttonsRes, selectionListener));
        rv.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        if (itemDecorator != null)
            rv.addItemDecoration(itemDecorator);
    }

    /**
     * The highlight is always updated. The per-item selection is applied only in no-elements mode;
     * with elements present, updateSelection has already changed the items.
     */
    public void setSelected(boolean selected, boolean update) {
        setSelectionLayout(selected);
        if (!hasNoElements)
            return;
        applySelection(selected, update);
    }

    @Override
    public void onClick(View v) {
        // Clicks refused by ClickGuard are dropped before any state changes.
        if (!ClickGuard.isClickAllowed())
            return;
        boolean pressedOnHeader = false;
        // With elements, a section that cannot be selected folds on any click. Otherwise a header
        // tap flips the selection, a tap on the arrow folds, and any other view is ignored. In
        // no-elements mode, the header selects the section and the deselect button deselects it.
        if (!hasNoElements)
            if (!selectAble)
                toggle();
            else {
                if (v.getId() == titleViewId)
                    pressedOnHeader = true;
                else if (v.getId() == foldButtonId)
                    toggle();
                else return;

                if (pressedOnHeader) {
                    boolean selected = updateSelection();
                    setSelected(selected, false);
                }
            }
        else
            if (v == headerLayout)
                setSelected(true, false);
            else
                setSelected(false, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false in no-elements mode leaves the touch to the OnClickListener that
        // setHasNoElements sets on the header.
        if (hasNoElements)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN while a press is already tracked is consumed without
                // restarting the timer.
                if (pressedIndex != -1)
                    return true;
                pressedIndex = event.getActionIndex();
                pressTime = System.currentTimeMillis();
                showPressedState();

                break;
            case MotionEvent.ACTION_MOVE:
                // do nothing
                break;

            // Example: a down at t=0 records index 0; an up at t=300 matches that index and 300 <
            // 500, so onClick fires. An up at t=800 fires nothing, but the fall-through below
            // still resets the state.
            case MotionEvent.ACTION_UP:
                if (pressedIndex == event.getActionIndex())
                    if (System.currentTimeMillis() - pressTime < 500)
                        onClick(v);
                // intentional fall through

            case MotionEvent.ACTION_CANCEL:
                if (pressedIndex != event.getActionIndex())
                    return true;
                showNormalState();
                pressedIndex = -1;
                break;
            // Pointer actions carry index bits in getAction(), so a second finger going down lands
            // here and cancels the press. The later ACTION_UP then finds pressedIndex -1 and fires
            // no click.
            default:
                showNormalState();
                pressedIndex = -1;
        }
        return true;
    }

    /**
     * The title is stored as EDITABLE in setText, which is what lets getEditableText return text
     * that spans can be set on. A start of -1 removes the highlight.
     */
    public void highlightText(int start, int end) {
        if (start == -1)
            titleView.getEditableText().removeSpan(highlightSpan);
        else
            titleView.getEditableText().setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.postInvalidate();
    }

    public void toggle() {
        if (expanded)
            collapse();
        else
            expand();
    }

    public void setData(LegendGroup lg) {
        subSectionData = lg;
    }

    public void setDrawContentBorder(boolean draw) {
        drawContentBorder = draw;
    }

    public void setHasNoElements(boolean noElements) {
        // Returning early on an unchanged value keeps the recyclerView from being added to
        // contentLayout twice.
        if (hasNoElements == noElements)
            return;
        hasNoElements = noElements;
        // In no-elements mode the strip moves to the opposite side and loses the arrow, and the
        // list is removed. The 30dp deselect button stays hidden until setSelectionLayout(true)
        // makes the strip visible.
        if (noElements) {
            if (TaskerApp.getInstance().rtlLayout)
                iconsLayout.setGravity(Gravity.LEFT);
            else iconsLayout.setGravity(Gravity.RIGHT);
            iconsLayout.removeAllViews();
            contentLayout.removeView(recyclerView);
            if (deSelectIconRes != -1 && deSelectPressedIconRes != -1) {
                ImageViewButton deselectButton = new ImageViewButton(getContext(), deSelectIconRes, deSelectPressedIconRes);
                iconsLayout.addView(deselectButton);
                deselectButton.setOnClickListener(this);
                deselectButton.setDontSafeClick(true);
                int deselectIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                deselectButton.setLayoutParams(new LayoutParams(deselectIconSize, deselectIconSize));
                iconsLayout.setVisibility(INVISIBLE);
                headerLayout.setOnClickListener(this);
            }
        } else {
            // Restores the layout built in setupViews: the gravity rule for the arrow, the list,
            // the visible arrow, and no click listener on the header.
            if (collapseIconAtEdge ? !TaskerApp.getInstance().rtlLayout : TaskerApp.getInstance().rtlLayout)
                iconsLayout.setGravity(Gravity.RIGHT);
            else
                iconsLayout.setGravity(Gravity.LEFT);
            contentLayout.addView(recyclerView);
            iconsLayout.removeAllViews();
            iconsLayout.setVisibility(VISIBLE);
            iconsLayout.addView(collapseIcon);
            headerLayout.setOnClickListener(null);
        }
    }

    public void setIconImage(Drawable drawable) {
        ensureIconImageView();
        iconImage.setBackground(drawable);
    }

    /**
     * Recycles the bitmap from the previous call, then draws crop_bg tinted with the group colour.
     * On top it draws the drawable for id, which is tinted white unless the group has its own icon
     * colour. An id of 0 or -1, or a drawable that fails to load, leaves only the background.
     */
    public void setImage(int id) {
        if (iconImage.getDrawable() != null)
            ((BitmapDrawable) iconImage.getDrawable()).getBitmap().recycle();
        ensureIconImageView();
        Drawable background = getResources().getDrawable(DrawableRes.crop_bg);
        Drawable foreground = null;
        if (id != 0 && id != -1)
            try {
                foreground = getResources().getDrawable(id);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        background.setBounds(0, 0, iconSize, iconSize);
        background.setColorFilter(subSectionData.getColor(), PorterDuff.Mode.SRC_ATOP);
        if (foreground != null) {
            foreground.setBounds(0, 0, iconSize, iconSize);
            if (!subSectionData.hasOwnIconColor())
                foreground.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
        }
        // The square bitmap is iconSize on each side, matching the bounds given to both drawables
        // above.
        Bitmap icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(icon);
        background.draw(canvas);
        if (foreground != null)
            foreground.draw(canvas);
        iconImage.setImageBitmap(icon);
    }

    public void setOnItemsSelected(SectionSelectionListener selection) {
        selectionListener = selection;
    }

    public void setSelectAble(boolean selectAble) {
        this.selectAble = selectAble;
    }

    /**
     * In no-elements mode the icon strip, which holds the deselect button, is shown only while the
     * section is selected.
     */
    public void setSelectionLayout(boolean select) {
        setBackGroundColor(select ? SideNavigationLayer.sideNavBgSelectedColor : transparentColor);
        if (hasNoElements)
            iconsLayout.setVisibility(select ? VISIBLE : INVISIBLE);
    }

    public void setText(final String title) {
        titleView.setText(title, TextView.BufferType.EDITABLE);
    }
}
