/*
 * Holds the name of the custom permission used for JPush messages.
 */
package com.ralrorix.wandamovie;

public final class Manifest {
	
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.ralrorix.wandamovie.permission.JPUSH_MESSAGE";
	}
	
}
