/*
 * Keeps a ranked table of up to MAX_HIGH_SCORES entries in the highScores preferences, stored as
 * indexed keys name, score and timestamp with slot 0 the best. saveHighScore inserts a score by
 * walking the slots and pushing entries down, isHighScore tests whether a score would place,
 * lastHighScore gives the newest entry's name for prefilling input, and showDialog lists the
 * filled slots through a cursor adapter.
 */
package pelsanor.memorix;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.widget.SimpleCursorAdapter;

public class HighScoreList {

	public static void saveHighScore(String name, long score) {
		if (isHighScore(score)) {
			if (name.equals(null) || name.trim().equals(""))
				name = VARIABLE.context.getString(R.string.anonymous);
			long timestamp = System.currentTimeMillis();
			SharedPreferences.Editor editor = VARIABLE.highScores.edit();
			// At the first slot the score beats, the applicant takes it and the old entry becomes
			// the new applicant for the later slots, so entries shift down and the last one drops
			// off; example: scores 50, 30 plus 40 give 50, 40, 30.
			for (int i = 0; i < CONSTANT.MAX_HIGH_SCORES; i++) {
				// If score is higher than the saved score
				if (score > VARIABLE.highScores.getLong("score" + i, 0)) {
					// Save current stuff
					String currentName = name(i);
					long currentScore = score(i);
					long currentTimestamp = timestamp(i);
					// Replace with applicant
					editor.putString("name" + i, name.trim());
					editor.putLong("score" + i, score);
					editor.putLong("timestamp" + i, timestamp);
					// Set demoted to current
					name = currentName;
					score = currentScore;
					timestamp = currentTimestamp;
				}
			}
			editor.commit();
		}
	}

	/**
	 * Empty slots read as 0, so any positive score places until the table fills, and a score of 0
	 * never does.
	 */
	public static boolean isHighScore(long score) {
		boolean highScore = false;
		for (int i = 0; i < CONSTANT.MAX_HIGH_SCORES; i++) {
			if (score > VARIABLE.highScores.getLong("score" + i, 0)) {
				highScore = true;
				break;
			}
		}
		return highScore;
	}

	public static String lastHighScore() {
		// Starting at -1 lets slot 0 win when no timestamps are stored, returning the anonymous
		// default name.
		long timestamp = -1;
		int position = 0;
		for (int i = 0; i < CONSTANT.MAX_HIGH_SCORES; i++) {
			if (timestamp < timestamp(i)) {
				timestamp = timestamp(i);
				position = i;
			}
		}
		return name(position);
	}

	public static void showDialog() {
		new AlertDialog.Builder(VARIABLE.context).setTitle(VARIABLE.context.getString(R.string.high_scores)).setAdapter(values(), null).setPositiveButton(android.R.string.ok, null).create().show();
	}

	private static SimpleCursorAdapter values() {
		MatrixCursor ret = new MatrixCursor(new String[] { "_id", "Position", "Name", "Score" });
		for (int pos = 0; pos < numScores(); pos++)
			ret.addRow(new Object[] { pos, pos + 1, name(pos), score(pos) });
		return new SimpleCursorAdapter(VARIABLE.context, R.layout.high_score_row, ret, new String[] { "Position", "Name", "Score" }, new int[] { R.id.position, R.id.name, R.id.score });
	}

	private static String name(int i) {
		return VARIABLE.highScores.getString("name" + i, VARIABLE.context.getString(R.string.anonymous));
	}

	private static long score(int i) {
		return VARIABLE.highScores.getLong("score" + i, 0);
	}

	private static long timestamp(int i) {
		return VARIABLE.highScores.getLong("timestamp" + i, 0);
	}

	private static boolean isSet(int i) {
		return VARIABLE.highScores.contains("name" + i);
	}

	/**
	 * Counts filled slots up to the first index with no name key.
	 */
	private static int numScores() {
		int i = 0;
		while (isSet(i))
			i++;
		return i;
	}
}
