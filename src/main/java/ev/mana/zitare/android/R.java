package ev.mana.zitare.android;

/**
 * Resource identifiers for app resources (styles, strings, mipmaps, etc.).
 */
public final class R {
    private R() { }

    public static final class mipmap {
        private mipmap() { }

        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
    }

    public static final class string {
        private string() { }

        public static int app_name = 0x7f0d0001;
        // Widgets
        public static int widget_description = 0x7f0d005a;
        public static int widget_random_description = 0x7f0d005c;
        public static int widget_favorites_description = 0x7f0d005b;
    }

    public static final class style {
        private style() { }

        public static int Theme_Zitare = 0x7f0e002a;
    }

    public static final class xml {
        private xml() { }

        // Widgets
        public static int daily_quote_widget_info = 0x7f100000;
        public static int random_quote_widget_info = 0x7f100002;
        public static int favorites_quote_widget_info = 0x7f100001;
    }
}
