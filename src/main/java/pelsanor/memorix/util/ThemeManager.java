package pelsanor.memorix.util;

import android.app.Activity;
import android.content.Context;

import pelsanor.memorix.R;
import pelsanor.memorix.VARIABLE;

/**
 * The app's themes, chosen by the setting "themeIndex" that Preferences writes. Index 0 is the
 * default. Dirty marks a saved change that the open screens do not show yet.
 */
public class ThemeManager {

	private static final int[] THEMES = { android.R.style.Theme_Material, android.R.style.Theme_Material_Light };

	private Context context;
	private boolean dirty = false;

	public ThemeManager(Context c) {
		context = c;
	}

	public String[] getAllThemeNames() {
		return context.getResources().getStringArray(R.array.themes);
	}

	public int getThemeIndex() {
		return VARIABLE.settings.getInt("themeIndex", 0);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty() {
		dirty = true;
	}

	/**
	 * Must run before the activity's content view is set.
	 */
	public void applyTheme(Activity activity) {
		activity.setTheme(THEMES[getThemeIndex()]);
	}
}
