/*
 * Holds fixed game settings: starting and maximum grid size and hidden-cell count, display and
 * vibration times in milliseconds, the strike limit, the high-score table size and preference file
 * names.
 */
package pelsanor.memorix;

public class CONSTANT {

	private CONSTANT() {}

	public static final int START_NUM_HIDDEN = 3;
	public static final int START_WIDTH = 3;
	public static final int START_HEIGHT = 3;
	/**
	 * Caps on difficulty growth; height needs no cap, as it only grows while below width.
	 */
	public static final int END_NUM_HIDDEN = 14;
	public static final int END_WIDTH = 6;

	public static final long VIEW_SELECTED_MILLISECONDS = 2000;
	public static final long VIEW_CORRECTED_MILLISECONDS = 1000;

	public static final long CORRECT_VIBRATION_MILLISECONDS = 50;
	public static final long INCORRECT_VIBRATION_MILLISECONDS = 500;

	public static final long RESTART_DELAY = 1000;

	public static final int MAX_TOTAL_FAILURES = 3;

	public static final int MAX_HIGH_SCORES = 10;
	public static final String HIGH_SCORES_FILENAME = "highScoresFile";

	public static final String SETTINGS_FILENAME = "settingsFile";
	
}
