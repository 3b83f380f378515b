/*
 * Declares eight int resource identifiers with consecutive values, one per named resource; code
 * refers to each resource through these constants.
 */
package app.common;

public final class ResIds {
    public static final int ca_hash_array = 2130903040;

    public static final int cp_sharing_targets = 2130903041;

    public static final int hyperlink_name_array = 2130903042;

    public static final int hyperlink_name_value = 2130903043;

    public static final int setting_additional_node_id = 2130903044;

    public static final int setting_additional_node_text = 2130903045;

    public static final int setting_items = 2130903046;

    public static final int supports_languages = 2130903047;
}
