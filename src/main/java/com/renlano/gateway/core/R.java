package com.renlano.gateway.core;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int gateway_load_dialog = 0x7f0c006c;
    }

    public static final class drawable{
        private drawable(){
        }

        public static final int gateway_bg_progressbar = 0x7f080151;
        public static final int gateway_dialog_bg = 0x7f080152;

    }

    public static final class id {
        private id() {
        }

        public static final int gateway_progress_bar = 0x7f090179;
    }

    public static final class string {
        private string() {
        }

        public static final int gateway_purchase_again = 0x7f0f00ba;

    }

    public static final class style {
        private style() {
        }

        public static final int style_gateway_activity = 0x7f100231;
        public static final int style_gateway_load_dialog = 0x7f100232;
    }
}
