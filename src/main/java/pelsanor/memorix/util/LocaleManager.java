package pelsanor.memorix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;

import pelsanor.memorix.R;
import pelsanor.memorix.VARIABLE;

/**
 * The app's languages, chosen by the setting "locale" that Preferences writes. Index 0 is the
 * default. Dirty marks a saved change that the open screens do not show yet.
 */
public class LocaleManager {

	/**
	 * In the same order and count as R.array.languages.
	 */
	public static final String[] LANGUAGE_KEYS = { "en", "de" };

	private Context context;
	private boolean dirty = false;

	public LocaleManager(Context c) {
		context = c;
	}

	public String[] getAllLanguageNames() {
		return context.getResources().getStringArray(R.array.languages);
	}

	public int getLanguageIndex() {
		return Arrays.asList(LANGUAGE_KEYS).indexOf(VARIABLE.settings.getString("locale", LANGUAGE_KEYS[0]));
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty() {
		dirty = true;
	}

	/**
	 * Must run before the context's views are inflated.
	 */
	public void applyLanguage(Context c) {
		Locale locale = new Locale(LANGUAGE_KEYS[getLanguageIndex()]);
		Locale.setDefault(locale);
		Resources resources = c.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
