package com.dralenia.peig.lib;

/**
 * R class of lib project providing resource constants.
 */
public final class R {
	public static final class style {
		public static final int Theme_Transparent=2131427409;
	}
}
