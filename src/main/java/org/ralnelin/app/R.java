package org.ralnelin.app;

public final class R {
    public static final class color {
        public static int cream  = 2130837508;
        public static int maroon = 2130837509;
        private color() {}
    }
    public static final class drawable {
        public static int ic_launcher_foreground = 2130968582;
        private drawable() {}
    }
    public static final class font {
        public static int lexend_bold    = 2131034112;
        public static int lexend_medium  = 2131034113;
        public static int lexend_regular = 2131034114;
        private font() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 2131361793;
        private string() {}
    }
    public static final class style {
        public static int Theme_App = 2131427338;
        private style() {}
    }
    private R() {}
}
