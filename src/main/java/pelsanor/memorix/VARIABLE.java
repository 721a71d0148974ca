/*
 * Holds shared mutable state set elsewhere and read across classes: context, theme and locale
 * managers, high-score and settings preferences, and pixel sizes, with the per-cell size derived
 * by dividing the application size by the grid size.
 */
package pelsanor.memorix;

import android.content.Context;
import android.content.SharedPreferences;

import pelsanor.memorix.util.LocaleManager;
import pelsanor.memorix.util.ThemeManager;

public class VARIABLE {

	private VARIABLE() {}

	public static Context context;

	public static ThemeManager themeManager = null;
	
	public static LocaleManager localeManager = null;

	public static SharedPreferences highScores;
	public static SharedPreferences settings;

	public static int applicationHeight;
	public static int applicationWidth;
	public static int positionWidth;
	public static int positionHeight;

}
