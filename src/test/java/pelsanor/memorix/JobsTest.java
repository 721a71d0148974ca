/*
 * Drives the app through Robolectric as a user would: before each test the launcher is started,
 * and open presses one of its buttons and builds the activity whose intent was recorded.
 * AsyncTasks go to a paused executor, so a test decides when a round's pattern is computed. round
 * then steps the main looper until the grid gets a new adapter, reads the cells drawn as on, and
 * idles until they are off again. tap, strike and pressOk idle the looper after acting, so every
 * assertion sees settled state, and the helpers are static so RulesTest can reuse them.
 */
package pelsanor.memorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pelsanor.memorix.preference.Preferences;

/**
 * One test a job of the app, each run as a user runs it: the launcher first, then its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Holds every task queued through the overridden executor until runAll is called; JUnit makes
	 * a new test instance per test, so queued work never carries over.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * Open screens pause this controller, and tests call resume on it to return, which runs the
	 * launcher's onResume check for a changed theme or language.
	 */
	private ActivityController<Memorix> launcher;

	@Before
	public void setUp() {
		launcher = start(executor);
	}

	/** Does the host's part: AsyncTasks run on the given executor, sounds have a length; then the launcher starts. */
	static ActivityController<Memorix> start(PausedExecutorService executor) {
		// Installed before any activity starts, so tasks queued by later screens wait on this
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Every media source reports a length of 600000 ms and no preparation delay, so the game's
		// players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// setup runs the whole start-up sequence through resume, so VARIABLE is filled before a
		// test body runs.
		return Robolectric.buildActivity(Memorix.class).setup();
	}

	/** Presses a launcher button and starts the activity it asks for. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> ActivityController<T> open(int button) throws Exception {
		// The click only records the intent; it is read back and its component class is built, and
		// pausing the launcher stands for the new screen covering it.
		launcher.get().findViewById(button).performClick();
		Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
		launcher.pause();
		// The unchecked cast relies on the caller's type argument matching the button's target; a
		// mismatch fails where the result is used.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs one round's pattern: returns the hidden cells it showed, once they are hidden again. */
	static List<Integer> round(Activity exercise, PausedExecutorService executor, int width, int height) {
		GridView grid = exercise.findViewById(R.id.gridview);
		// The new pattern arrives as a replacement adapter, so comparing identity with the old one
		// detects it.
		ListAdapter before = grid.getAdapter();
		// Releases the queued background work that builds the pattern.
		executor.runAll();
		// Stepping one task at a time stops right after the adapter swap, while the pattern is
		// still shown; if the adapter never changes, this loop does not end.
		while (grid.getAdapter() == before)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// While the pattern shows, the grid takes no taps.
		assertFalse(grid.isEnabled());
		// A 3 by 3 round, for example, must have 9 cells.
		assertEquals(width * height, grid.getAdapter().getCount());
		List<Integer> hidden = new ArrayList<>();
		// Positions come out in ascending order.
		for (int i = 0; i < width * height; i++)
			if (image(grid, i) == R.drawable.on)
				hidden.add(i);
		// Lets the rest of the round's main-thread work run, after which the grid must be enabled
		// and every cell off.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(grid.isEnabled());
		// With width columns, cells fill row by row: in a 4 by 3 grid, position 5 is row 1, column
		// 1.
		assertEquals(width, grid.getNumColumns());
		for (int i = 0; i < width * height; i++)
			assertEquals(R.drawable.off, image(grid, i));
		return hidden;
	}

	static int image(GridView grid, int position) {
		// A fresh view from the adapter needs no layout pass; its drawable's shadow reports the
		// resource it was made from.
		ImageView cell = (ImageView) grid.getAdapter().getView(position, null, grid);
		return shadowOf(cell.getDrawable()).getCreatedFromResId();
	}

	static void tap(GridView grid, int position) {
		// Goes through the grid's item click listener; the idle lets the title, sound and dialog
		// work finish.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int miss(List<Integer> hidden) {
		// Returns the smallest position that was not hidden: with hidden cells 0, 1 and 4 it
		// returns 2.
		int position = 0;
		while (hidden.contains(position))
			position++;
		return position;
	}

	/** Taps a cell that was not hidden and waits RESTART_DELAY. */
	static void strike(GridView grid, List<Integer> hidden) {
		tap(grid, miss(hidden));
		// Advancing the clock by RESTART_DELAY brings up the dialog that follows a miss.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CONSTANT.RESTART_DELAY));
	}

	static void pressOk() {
		// Takes the most recent dialog, so a test must call this only while that dialog is the one
		// to confirm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long vibrated() {
		// The shadow reports the length of the last vibration, and 0 when none was recorded.
		return shadowOf((Vibrator) launcher.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private static boolean playing(MediaPlayer player) {
		// Reads the shadow's state instead of calling the player itself.
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void startSetsSharedStateAndOpensEveryScreen() throws Exception {
		assertEquals(launcher.get(), VARIABLE.context);
		// getSharedPreferences returns one cached instance per file name in a process, so
		// assertSame proves VARIABLE holds the launcher's own objects; 0 equals MODE_PRIVATE.
		assertSame(launcher.get().getSharedPreferences(CONSTANT.SETTINGS_FILENAME, 0), VARIABLE.settings);
		assertSame(launcher.get().getSharedPreferences(CONSTANT.HIGH_SCORES_FILENAME, 0), VARIABLE.highScores);
		assertTrue(VARIABLE.applicationWidth > 0 && VARIABLE.applicationHeight > 0);
		assertTrue(open(R.id.play).get() instanceof Exercise);
		assertTrue(open(R.id.settings).get() instanceof Preferences);
		// High scores open a dialog over the launcher instead of starting an activity.
		launcher.get().findViewById(R.id.high_scores).performClick();
		assertEquals("High scores", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void playRoundScoresGivesBonusAndGrows() throws Exception {
		Exercise exercise = this.<Exercise>open(R.id.play).get();
		GridView grid = exercise.findViewById(R.id.gridview);
		// The first round is 3 by 3 with 3 hidden cells, and the cell size must let all of them
		// fit the grid.
		List<Integer> hidden = round(exercise, executor, 3, 3);
		assertEquals(3, hidden.size());
		assertTrue(VARIABLE.positionWidth * 3 <= grid.getWidth() && VARIABLE.positionHeight * 3 <= grid.getHeight());

		tap(grid, hidden.get(0));
		// Each correct tap adds 10 to the score in the title, plays a click and vibrates.
		assertTrue(exercise.getTitle().toString().contains("Score: 10,"));
		assertEquals(CONSTANT.CORRECT_VIBRATION_MILLISECONDS, vibrated());
		MediaPlayer[] clicks = ReflectionHelpers.getField(exercise, "clickPlayers");
		assertTrue(playing(clicks[0]));

		tap(grid, hidden.get(1));
		tap(grid, hidden.get(2));
		// The third correct tap ends the round: 3 times 10 gives a score of 30, and a bonus of 5
		// is offered.
		assertEquals("Bonus: 5", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(exercise.getTitle().toString().contains("Score: 30,"));
		pressOk();
		// After OK, the next round is 4 wide and 3 high with 4 hidden cells, and the score becomes
		// 30 + 5 = 35.
		assertEquals(4, round(exercise, executor, 4, 3).size());
		assertTrue(exercise.getTitle().toString().contains("Score: 35,"));
	}

	@Test
	public void missShowsErrorAndStrike() throws Exception {
		Exercise exercise = this.<Exercise>open(R.id.play).get();
		GridView grid = exercise.findViewById(R.id.gridview);
		List<Integer> hidden = round(exercise, executor, 3, 3);
		int wrong = miss(hidden);
		tap(grid, wrong);
		// A miss locks the grid, marks the tapped cell as an error and shows the hidden cells
		// again.
		assertFalse(grid.isEnabled());
		assertEquals(R.drawable.error, image(grid, wrong));
		assertEquals(R.drawable.on, image(grid, hidden.get(0)));
		assertTrue(playing(ReflectionHelpers.getField(exercise, "errorPlayer")));
		assertEquals(CONSTANT.INCORRECT_VIBRATION_MILLISECONDS, vibrated());

		// Remembering the current dialog proves that a new one appears only after the delay.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CONSTANT.RESTART_DELAY));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != before && dialog.isShowing());
		assertEquals("Strikes: 1", shadowOf(dialog).getMessage().toString());
		pressOk();
		// After a miss, the next round is again 3 by 3 with 3 hidden cells.
		assertEquals(3, round(exercise, executor, 3, 3).size());
	}

	@Test
	public void gameOverSavesTheNamedHighScore() throws Exception {
		Exercise exercise = this.<Exercise>open(R.id.play).get();
		GridView grid = exercise.findViewById(R.id.gridview);
		// Each round ends in a strike; one correct tap in the first round makes 10 the final
		// score, and the last strike leads to Game over instead of a dialog to confirm.
		for (int strike = 1; strike <= CONSTANT.MAX_TOTAL_FAILURES; strike++) {
			List<Integer> hidden = round(exercise, executor, 3, 3);
			if (strike == 1)
				tap(grid, hidden.get(0));
			strike(grid, hidden);
			if (strike < CONSTANT.MAX_TOTAL_FAILURES)
				pressOk();
		}
		AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game over", shadowOf(over).getTitle().toString());
		// The Game over dialog's view is a name field that starts as Anonymous.
		EditText name = (EditText) shadowOf(over).getView();
		assertEquals("Anonymous", name.getText().toString());
		name.setText("Ann");
		pressOk();
		// Saving finishes the game screen and shows the list with the new entry.
		assertTrue(exercise.isFinishing());
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("High scores", shadowOf(list).getTitle().toString());
		assertEquals(List.of("1 Ann 10"), rows(list));
	}

	static List<String> rows(AlertDialog dialog) {
		// Each row's view is built from the list's adapter, and its position, name and score texts
		// are joined with spaces.
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, dialog.getListView());
			rows.add(((TextView) row.findViewById(R.id.position)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.score)).getText());
		}
		return rows;
	}

	@Test
	public void highScoresListShowsSavedScoresInOrder() {
		// The scores are saved out of order, and the list must show them by falling score,
		// numbered from 1.
		HighScoreList.saveHighScore("Bo", 20);
		HighScoreList.saveHighScore("Al", 90);
		HighScoreList.saveHighScore("Cy", 50);
		launcher.get().findViewById(R.id.high_scores).performClick();
		assertEquals(List.of("1 Al 90", "2 Cy 50", "3 Bo 20"), rows(ShadowAlertDialog.getLatestAlertDialog()));
	}

	/** Clicks the preference at a position of the settings screen as a user taps its row. */
	static void clickPreference(PreferenceActivity settings, int position) {
		// The settings list's click handler uses only the position, so no row view is passed.
		settings.getListView().performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void soundSettingsAreStoredAndObeyed() throws Exception {
		Preferences settings = this.<Preferences>open(R.id.settings).get();
		// Positions 1 to 3 are the three switches, each turned from its default of on to off.
		for (int position = 1; position <= 3; position++)
			clickPreference(settings, position);
		for (String key : new String[] { "playMusic", "playSoundEffects", "enableVibration" })
			assertFalse(VARIABLE.settings.getBoolean(key, true));
		// open paused the launcher, so it is resumed before the next button press.
		launcher.resume();

		Exercise exercise = this.<Exercise>open(R.id.play).get();
		// With music off, the game screen's music player is never started.
		assertFalse(playing(ReflectionHelpers.getField(exercise, "backgroundMusicPlayer")));
		GridView grid = exercise.findViewById(R.id.gridview);
		List<Integer> hidden = round(exercise, executor, 3, 3);
		tap(grid, hidden.get(0));
		// A correct tap and a miss would normally click, sound an error and vibrate; here none of
		// them may happen.
		tap(grid, miss(hidden));
		assertEquals(0, vibrated());
		MediaPlayer[] clicks = ReflectionHelpers.getField(exercise, "clickPlayers");
		assertFalse(playing(clicks[0]));
		assertFalse(playing(ReflectionHelpers.getField(exercise, "errorPlayer")));
	}

	@Test
	public void gameScreenMusicLoopsPausesResumesAndIsReleased() throws Exception {
		ActivityController<Exercise> exercise = open(R.id.play);
		MediaPlayer music = ReflectionHelpers.getField(exercise.get(), "backgroundMusicPlayer");
		assertTrue(playing(music) && music.isLooping());
		// Makes the shadow treat calls made in a wrong state as a real player would, so the pause
		// and resume steps are checked against its state.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		exercise.pause();
		assertFalse(music.isPlaying());
		exercise.resume();
		assertTrue(playing(music));
		MediaPlayer[] clicks = ReflectionHelpers.getField(exercise.get(), "clickPlayers");
		MediaPlayer error = ReflectionHelpers.getField(exercise.get(), "errorPlayer");
		// Full teardown must release every player, which leaves each in the END state.
		exercise.pause().stop().destroy();
		for (MediaPlayer player : new MediaPlayer[] { music, error, clicks[0], clicks[1], clicks[2] })
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/** Opens the Interface dialog, picks a theme and a language and presses a button. */
	private ActivityController<Preferences> chooseInterface(int theme, int language, int button) throws Exception {
		ActivityController<Preferences> settings = open(R.id.settings);
		// Position 0 is the Interface preference; its dialog holds the theme and language
		// spinners.
		clickPreference(settings.get(), 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) shadowOf(dialog).getView().findViewById(R.id.themes)).setSelection(theme);
		((Spinner) shadowOf(dialog).getView().findViewById(R.id.languages)).setSelection(language);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Giving the window focus lets the settings screen react to what was saved.
		settings.windowFocusChanged(true);
		return settings;
	}

	private static boolean light(Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
		// A nonzero isLightTheme value means the theme resolved as light.
		return value.data != 0;
	}

	@Test
	public void interfaceSettingsChangeThemeAndLanguage() throws Exception {
		// Cancelling stores nothing and leaves the settings screen open.
		assertFalse(chooseInterface(1, 1, DialogInterface.BUTTON_NEGATIVE).get().isFinishing());
		assertFalse(VARIABLE.settings.contains("themeIndex") || VARIABLE.settings.contains("locale"));

		// OK stores theme 1 and language de and closes the settings screen.
		assertTrue(chooseInterface(1, 1, DialogInterface.BUTTON_POSITIVE).get().isFinishing());
		assertEquals(1, VARIABLE.settings.getInt("themeIndex", 0));
		assertEquals("de", VARIABLE.settings.getString("locale", null));
		// The managers are now dirty, so resuming makes the launcher recreate itself; the idle
		// lets that finish, after which VARIABLE points at the new launcher.
		launcher.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(launcher.get(), VARIABLE.context);
		assertTrue(light(launcher.get()));
		// The recreated launcher shows the German strings and the light theme, and so does a new
		// game screen.
		assertEquals("Spielen", ((TextView) launcher.get().findViewById(R.id.play)).getText().toString());
		Exercise exercise = this.<Exercise>open(R.id.play).get();
		assertTrue(light(exercise));
		assertTrue(exercise.getTitle().toString().contains("Punkte: 0"));
		launcher.resume().get().findViewById(R.id.high_scores).performClick();
		assertEquals("Bestenliste", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ActivityController<Preferences> again = open(R.id.settings);
		again.windowFocusChanged(true);
		// With no change pending, the reopened settings screen stays open.
		assertFalse(again.get().isFinishing());
		assertEquals("Design + Sprache", again.get().findPreference("interface").getTitle().toString());
		// The neutral button resets theme and language to index 0, en, and closes the screen.
		assertTrue(chooseInterface(1, 1, DialogInterface.BUTTON_NEUTRAL).get().isFinishing());
		assertEquals(0, VARIABLE.settings.getInt("themeIndex", -1));
		assertEquals("en", VARIABLE.settings.getString("locale", null));
	}
}
