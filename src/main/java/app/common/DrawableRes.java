/*
 * Copies each drawable resource id from R.drawable into a constant of the same name, so other code
 * refers to DrawableRes fields. The values are ids, not images, and a view or Resources call such
 * as setImageResource turns one into a drawable.
 */
package app.common;

/**
 * Resource ids of the drawable resources the code uses.
 */
public final class DrawableRes {
    /**
     * Deleting or renaming a drawable makes its line here fail to compile, so the constant and the
     * resource file must change together.
     */
    public static final int btn_earth = R.drawable.btn_earth;
    public static final int btn_favorite = R.drawable.btn_favorite;
    public static final int btn_favorite_added = R.drawable.btn_favorite_added;
    public static final int collections_sort_by_size = R.drawable.collections_sort_by_size;
    public static final int content_new = R.drawable.content_new;
    public static final int e_resource_db_icon = R.drawable.e_resource_db_icon;
    public static final int e_resource_ebook_icon = R.drawable.e_resource_ebook_icon;
    public static final int e_resource_selected = R.drawable.e_resource_selected;
    public static final int e_resource_unselected = R.drawable.e_resource_unselected;
    public static final int e_resource_volumn_icon = R.drawable.e_resource_volumn_icon;
    public static final int gray = R.drawable.gray;
    public static final int ic_menu_lbs = R.drawable.ic_menu_lbs;
    public static final int icon = R.drawable.icon;
    public static final int link_logo2 = R.drawable.link_logo2;
    public static final int link_logo3 = R.drawable.link_logo3;
    public static final int location = R.drawable.location;
    public static final int logo_name = R.drawable.logo_name;
    public static final int rectangle_button_bg = R.drawable.rectangle_button_bg;
    public static final int selected_rectangle_button_bg = R.drawable.selected_rectangle_button_bg;
    public static final int tpml_list_tab_activity_icon = R.drawable.tpml_list_tab_activity_icon;
    public static final int tpml_list_tab_course_icon = R.drawable.tpml_list_tab_course_icon;
    public static final int tpml_list_tab_learning_icon = R.drawable.tpml_list_tab_learning_icon;
    /**
     * For code to use a new drawable, add both its resource file and a matching line here.
     */
    public static final int tpml_list_tab_service_msg_icon = R.drawable.tpml_list_tab_service_msg_icon;
}
