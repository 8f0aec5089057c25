package app.resource;

/**
 * Ids of the app's drawable resources: one field per name the code uses, set from R.drawable.
 * A field is added with its resource, in name order.
 */
public final class LogoRes {
    public static final int agrilever_logo = R.drawable.agrilever_logo;
    public static final int hzpc_logo = R.drawable.hzpc_logo;
    public static final int jarvis_logo = R.drawable.jarvis_logo;
    public static final int rice_tec_logo = R.drawable.rice_tec_logo;
    public static final int royal_exchange_logo = R.drawable.royal_exchange_logo;
    public static final int scor_logo = R.drawable.scor_logo;
}
