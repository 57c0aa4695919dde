/*
 * Loads the native library megjb once per process, when the application object is created.
 */
package net.sy599.sokoban;

import android.app.Application;

public class ZApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		System.loadLibrary("megjb");
	}
}
