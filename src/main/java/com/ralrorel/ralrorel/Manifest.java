package com.ralrorel.ralrorel;

/**
 * Manifest constants of the application
 */
public final class Manifest {
	
	/**
	 * Needed permission for notifications 
	 */
	public static final class permission {
		
		/**
		 * The value is the package name followed by .permission.C2D_MESSAGE, so it must change
		 * with the package name.
		 */
		public static final String C2D_MESSAGE = "com.ralrorel.ralrorel.permission.C2D_MESSAGE";
	}
}
