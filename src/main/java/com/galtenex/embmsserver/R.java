package com.galtenex.embmsserver;

public final class R {
	public static final class raw {
		public static final int bootstrap = 0x7f030000;
		public static final int ewmspconfig = 0x7f030001;
		public static final int mmwconfigurationfile = 0x7f030002;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f050000;
	}

    public static final class string {
        public static final int app_name =0x7f040000;

    }

    public static final class drawable {
		public static final int ew_launcher = 0x7f020000;
		public static final int ew_launcher_lollipop = 0x7f020001;
		public static final int ic_launcher = 0x7f020002;
		public static final int info_launcher = 0x7f020003;

	}

}
