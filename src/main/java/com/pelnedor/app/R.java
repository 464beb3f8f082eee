package com.pelnedor.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int hero_landscape = 2130968576;
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
    }
}
