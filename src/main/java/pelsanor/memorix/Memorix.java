package pelsanor.memorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import pelsanor.memorix.preference.Preferences;
import pelsanor.memorix.util.LocaleManager;
import pelsanor.memorix.util.ThemeManager;

/**
 * The launcher screen. It sets the shared state in VARIABLE and offers play, high scores and
 * settings.
 */
public class Memorix extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		VARIABLE.context = this;
		VARIABLE.settings = getSharedPreferences(CONSTANT.SETTINGS_FILENAME, MODE_PRIVATE);
		VARIABLE.highScores = getSharedPreferences(CONSTANT.HIGH_SCORES_FILENAME, MODE_PRIVATE);
		VARIABLE.themeManager = new ThemeManager(this);
		VARIABLE.localeManager = new LocaleManager(this);
		VARIABLE.themeManager.applyTheme(this);
		VARIABLE.localeManager.applyLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		VARIABLE.applicationWidth = metrics.widthPixels;
		// The game's grid sits below the status and title bars (80 dp) and above the 50 dp ad banner.
		VARIABLE.applicationHeight = metrics.heightPixels - (int) (130 * metrics.density);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Settings closes itself after a new theme or language is saved; fresh managers apply it.
		if (VARIABLE.themeManager.isDirty() || VARIABLE.localeManager.isDirty())
			recreate();
	}

	public void play(View view) {
		startActivity(new Intent(this, Exercise.class));
	}

	public void highScores(View view) {
		HighScoreList.showDialog();
	}

	public void settings(View view) {
		startActivity(new Intent(this, Preferences.class));
	}
}
