package com.renlano.tool.console;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int console_average = 0x7f10021f;
        public static final int console_button = 0x7f100220;
        public static final int console_divider_h = 0x7f100221;
        public static final int console_divider_v = 0x7f100222;
        public static final int console_divider_v_base = 0x7f100223;
        public static final int console_log = 0x7f100224;
        public static final int console_log2 = 0x7f100225;
        public static final int console_tab = 0x7f100226;
        public static final int console_text = 0x7f100227;

        private style() {
        }
    }


    public static final class string {
        public static final int console_clear = 0x7f0f0086;
        public static final int console_hide = 0x7f0f0087;
        public static final int console_name = 0x7f0f0088;
        public static final int console_tab_all = 0x7f0f0089;
        public static final int console_tab_debug = 0x7f0f008a;
        public static final int console_tab_error = 0x7f0f008b;
        public static final int console_tab_info = 0x7f0f008c;
        public static final int console_tab_warn = 0x7f0f008d;

        private string() {
        }
    }

    public static final class layout {
        public static final int console_log_layout = 0x7f0c003e;

        private layout() {
        }
    }

    public static final class id {
        public static final int console_bottom = 0x7f0900f5;
        public static final int console_btn = 0x7f0900f6;
        public static final int console_clear = 0x7f0900f7;
        public static final int console_hide = 0x7f0900f8;
        public static final int console_tab_indicator = 0x7f0900f9;
        public static final int console_viewpager = 0x7f0900fa;
        public static final int log_console_module = 0x7f090273;

        private id() {
        }
    }

    public static final class drawable {

        public static final int console_input_bg = 0x7f08013a;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int console_height = 0x7f07006c;
        public static final int console_margin_left = 0x7f07006d;
        public static final int console_padding_h = 0x7f07006e;
        public static final int console_padding_v = 0x7f07006f;
        public static final int console_radius = 0x7f070070;
        public static final int console_width = 0x7f070071;

        public static final int log_console_divider = 0x7f0700bb;
        public static final int log_console_divider_v_margin = 0x7f0700bc;
        public static final int log_console_height_tab = 0x7f0700bd;
        public static final int log_console_height_tab_second = 0x7f0700be;
        public static final int log_console_indicator_height = 0x7f0700bf;
        public static final int log_console_module_width = 0x7f0700c0;
        public static final int log_console_text_size_btn = 0x7f0700c1;
        public static final int log_console_text_size_log = 0x7f0700c2;
        public static final int log_console_text_size_tab = 0x7f0700c3;

        private dimen() {
        }
    }

    public static final class color {

        public static final int log_console_black = 0x7f06009c;
        public static final int log_console_gray = 0x7f06009d;
        public static final int log_console_gray_dark = 0x7f06009e;
        public static final int log_console_gray_deep = 0x7f06009f;
        public static final int log_console_gray_light = 0x7f0600a0;
        public static final int log_console_green = 0x7f0600a1;
        public static final int log_console_level_all = 0x7f0600a2;
        public static final int log_console_level_debug = 0x7f0600a3;
        public static final int log_console_level_error = 0x7f0600a4;
        public static final int log_console_level_info = 0x7f0600a5;
        public static final int log_console_level_warn = 0x7f0600a6;
        public static final int log_console_tab_select = 0x7f0600a7;
        public static final int log_console_white= 0x7f0600a8;
        private color() {
        }
    }


}
