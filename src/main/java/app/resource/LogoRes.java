/*
 * Copies drawable ids from R.drawable into constants: action bar icons, most with a _clicked
 * pressed variant, tab row icons, a plus icon and several logos.
 */
package app.resource;

/**
 * Ids of the app's drawable resources: one field per name the code uses, set from R.drawable.
 * A field is added with its resource, in name order.
 */
public final class LogoRes {
    /**
     * Each plain icon pairs with its _clicked id, the pair that ActionBarManager.addButton and
     * addItem take as iconRes and pressedIconRes.
     */
    public static final int action_bar_back = R.drawable.action_bar_back;
    public static final int action_bar_back_clicked = R.drawable.action_bar_back_clicked;
    public static final int action_bar_cancel = R.drawable.action_bar_cancel;
    public static final int action_bar_cancel_clicked = R.drawable.action_bar_cancel_clicked;
    public static final int action_bar_menu = R.drawable.action_bar_menu;
    public static final int action_bar_menu_clicked = R.drawable.action_bar_menu_clicked;
    /**
     * action_bar_search has no _clicked variant here.
     */
    public static final int action_bar_search = R.drawable.action_bar_search;
    public static final int agrilever_logo = R.drawable.agrilever_logo;
    public static final int hzpc_logo = R.drawable.hzpc_logo;
    public static final int ic_plus = R.drawable.ic_plus;
    public static final int ic_tabs_row_map = R.drawable.ic_tabs_row_map;
    public static final int ic_tabs_row_notifications = R.drawable.ic_tabs_row_notifications;
    public static final int ic_tabs_row_settings = R.drawable.ic_tabs_row_settings;
    public static final int ic_tabs_row_tasks = R.drawable.ic_tabs_row_tasks;
    public static final int jarvis_logo = R.drawable.jarvis_logo;
    public static final int rice_tec_logo = R.drawable.rice_tec_logo;
    public static final int royal_exchange_logo = R.drawable.royal_exchange_logo;
    public static final int scor_logo = R.drawable.scor_logo;
}
