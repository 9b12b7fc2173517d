package com.dralenia.peig.lib2;

public final class R {
	public static final class string {
		public static final int path_activate_peig=0x7f07001c;
		public static final int path_authenticate=0x7f07001d;
		public static final int path_authenticate_check=0x7f07001e;
		public static final int path_deactivate_peig=0x7f07001f;
		public static final int path_my_peig_ids=0x7f070020;
		public static final int path_revoke_peig=0x7f070021;
	}

	public static final class style {
		public static final int Theme_Transparent=0x7f0b0051;
	}
}
