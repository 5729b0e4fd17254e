package com.dalrelia.movepuzzle;

public final class R {

	public static final class xml {
		public static final int lvl_all = 0x7f040000;
	}

}
