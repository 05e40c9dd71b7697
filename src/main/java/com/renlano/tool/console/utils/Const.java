/*
 * Constants for the console: VALUE_* defaults paired with KEY_* resource names, plus LOG_TAG_*
 * type strings. ResManager first looks up a KEY_* name among the app's resources and, when that
 * fails, reads the matching VALUE_* from its map, so each KEY_* that needs a default must also be
 * entered in ResManager.initMap. PLog passes the LOG_TAG_* strings to ConsoleManager as a log's
 * type.
 */
package com.renlano.tool.console.utils;

/**
 *
 * Console使用到的常量
 */

public interface Const {

    /**
     * Fallback text used when the app defines no string resource with the matching KEY_STRING_*
     * name.
     */
    String VALUE_STRING_NAME = "WPACTLog_wpsdk";
    String VALUE_STRING_CLEAR = "Clear";
    String VALUE_STRING_HIDE = "Hide";
    String VALUE_STRING_TAB_ALL = "All";
    String VALUE_STRING_TAB_DEBUG = "Debug";
    String VALUE_STRING_TAB_INFO = "Info";
    String VALUE_STRING_TAB_WARN = "Warn";
    String VALUE_STRING_TAB_ERROR = "Error";

    /**
     * These must stay in a form Color.parseColor accepts, such as #RRGGBB, because
     * ResManager.getColor parses them at lookup time.
     */
    String VALUE_COLOR_WHITE = "#ffffff";
    String VALUE_COLOR_BLACK = "#000000";
    String VALUE_COLOR_GRAY = "#dddddd";
    String VALUE_COLOR_GRAY_DARK = "#bbbbbb";
    String VALUE_COLOR_GRAY_DEEP = "#999999";
    String VALUE_COLOR_GRAY_LIGHT = "#eeeeee";
    String VALUE_COLOR_GREEN = "#0b8700";
    String VALUE_COLOR_TAB_SELECT = "#1E90FF";
    String VALUE_COLOR_LEVEL_DEBUG = "#0070BB";
    String VALUE_COLOR_LEVEL_INFO = "#48BB31";
    String VALUE_COLOR_LEVEL_WARN = "#BBBB23";
    String VALUE_COLOR_LEVEL_ERROR = "#FF0006";
    String VALUE_COLOR_LEVEL_ALL = "#000000";

    /**
     * ResManager.getDimen strips the dp or sp suffix and parses the rest with Integer.valueOf, so
     * only whole numbers work. For example, 40dp becomes 40 and is then scaled by screen density,
     * while an sp value is used as the bare number.
     */
    String VALUE_DIMEN_BTN_TEXT_SIZE = "16sp";
    String VALUE_DIMEN_TAB_TEXT_SIZE = "14sp";
    String VALUE_DIMEN_MODULE_TEXT_SIZE = "18sp";
    String VALUE_DIMEN_INDICATOR_HEIGHT = "1dp";
    String VALUE_DIMEN_MODULE_HEIGHT = "40dp";
    String VALUE_DIMEN_TAB_HEIGHT = "32dp";
    String VALUE_DIMEN_CONSOLE_BTN_HEIGHT = "40dp";
    String VALUE_DIMEN_CONSOLE_BTN_WIDTH = "80dp";
    String VALUE_DIMEN_CONSOLE_BTN_RADIUS = "8dp";
    String VALUE_DIMEN_CONSOLE_BTN_PADDING_V = "4dp";
    String VALUE_DIMEN_CONSOLE_BTN_PADDING_H = "8dp";
    String VALUE_DIMEN_CONSOLE_BTN_MARGIN_RIGHT = "12dp";
    String VALUE_DIMEN_MODULE_WIDTH = "60dp";
    String VALUE_DIMEN_DIVIDER = "1dp";
    String VALUE_DIMEN_DIVIDER_V_MARGIN = "5dp";

    /**
     * Resource names passed to Resources.getIdentifier with type string; an app string resource
     * with the same name replaces the default.
     */
    String KEY_STRING_NAME = "console_name";
    String KEY_STRING_CLEAR = "console_clear";
    String KEY_STRING_HIDE = "console_hide";
    String KEY_STRING_TAB_ALL = "console_tab_all";
    String KEY_STRING_TAB_DEBUG = "console_tab_debug";
    String KEY_STRING_TAB_INFO = "console_tab_info";
    String KEY_STRING_TAB_WARN = "console_tab_warn";
    String KEY_STRING_TAB_ERROR = "console_tab_error";

    /**
     * Looked up as color resources; an app color with the same name takes priority over the
     * VALUE_COLOR_* default.
     */
    String KEY_COLOR_WHITE = "log_console_white";
    String KEY_COLOR_BLACK = "log_console_black";
    String KEY_COLOR_GRAY = "log_console_gray";
    String KEY_COLOR_GRAY_DARK = "log_console_gray_dark";
    String KEY_COLOR_GRAY_DEEP = "log_console_gray_deep";
    String KEY_COLOR_GRAY_LIGHT = "log_console_gray_light";
    String KEY_COLOR_GREEN = "log_console_green";
    String KEY_COLOR_TAB_SELECT = "log_console_tab_select";
    String KEY_COLOR_LEVEL_DEBUG = "log_console_level_debug";
    String KEY_COLOR_LEVEL_INFO = "log_console_level_info";
    String KEY_COLOR_LEVEL_WARN = "log_console_level_warn";
    String KEY_COLOR_LEVEL_ERROR = "log_console_level_error";
    String KEY_COLOR_LEVEL_ALL = "log_console_level_all";

    /**
     * Looked up as dimen resources, whose value Resources.getDimension returns in pixels.
     */
    String KEY_DIMEN_BTN_TEXT_SIZE = "log_console_text_size_btn";
    String KEY_DIMEN_TAB_TEXT_SIZE = "log_console_text_size_tab";
    String KEY_DIMEN_MODULE_TEXT_SIZE = "log_console_text_size_log";
    String KEY_DIMEN_INDICATOR_HEIGHT = "log_console_indicator_height";
    String KEY_DIMEN_MODULE_HEIGHT = "log_console_height_tab";
    String KEY_DIMEN_TAB_HEIGHT = "log_console_height_tab_second";
    String KEY_DIMEN_CONSOLE_BTN_HEIGHT = "console_height";
    String KEY_DIMEN_CONSOLE_BTN_WIDTH = "console_width";
    String KEY_DIMEN_CONSOLE_BTN_RADIUS = "console_radius";
    // vertical
    String KEY_DIMEN_CONSOLE_BTN_PADDING_V = "console_padding_v";
    // horizontal
    String KEY_DIMEN_CONSOLE_BTN_PADDING_H = "console_padding_h";
    String KEY_DIMEN_CONSOLE_BTN_MARGIN_RIGHT = "console_margin_right";
    String KEY_DIMEN_MODULE_WIDTH = "log_console_module_width";
    String KEY_DIMEN_DIVIDER = "log_console_divider";
    String KEY_DIMEN_DIVIDER_V_MARGIN = "log_console_divider_v_margin";

    /**
     * PLog writes one of these as the type of each console log, one for each Android log level it
     * handles.
     */
    String LOG_TAG_INFO = "info";
    String LOG_TAG_DEBUG = "debug";
    String LOG_TAG_WARN = "warning";
    String LOG_TAG_ERROR = "error";
    String LOG_TAG_VERBOSE = "verbose";
}
