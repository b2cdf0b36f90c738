/*
 * Holds, in one lazily created instance, the app Context and the circuit being played, which the
 * game sets before use; the file and drawable lookups both read that context.
 */
package com.oblavan.base;

import android.content.Context;

import com.oblavan.base.data.Circuit;

import java.io.File;

public class Settings {
	private static Settings instance = null;

	// set by the game
	public Context context;
	public Circuit playedCircuit;

	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	public File getFilesDirectory(String name) {
		return new File(context.getFilesDir(), name);
	}

	public static int getDrawableId(String name) {
		Context c = getInstance().context;
		return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
	}
}
