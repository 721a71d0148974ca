/*
 * Checks the rules the game rests on: the high-score table, stored as name and score pairs keyed
 * by slot in VARIABLE.highScores, and how a round's size and hidden count follow wins and strikes.
 * Each test starts the launcher through JobsTest.start and uses JobsTest's round, tap, strike and
 * pressOk helpers with its own paused executor.
 */
package pelsanor.memorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelsanor.memorix.JobsTest.pressOk;
import static pelsanor.memorix.JobsTest.round;
import static pelsanor.memorix.JobsTest.strike;
import static pelsanor.memorix.JobsTest.tap;

import android.os.Looper;
import android.widget.GridView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules that the jobs rest on: the high-score list and the grid's growth and shrinking.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() {
		// Only the side effects are needed here: VARIABLE set up and AsyncTasks routed to this
		// executor.
		JobsTest.start(executor);
	}

	private static void save(String name, long score) {
		HighScoreList.saveHighScore(name, score);
		// A second of looper time after each save lets any work the save posts finish before the
		// slots are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String slot(int i) {
		// An empty slot reads as null 0.
		return VARIABLE.highScores.getString("name" + i, null) + " " + VARIABLE.highScores.getLong("score" + i, 0);
	}

	@Test
	public void highScoresCarryDownAndKeepTheirLimits() {
		// Even an empty table does not count 0 as a high score.
		assertFalse(HighScoreList.isHighScore(0));
		save("Al", 50);
		save("Bo", 10);
		save("Cy", 30);
		assertEquals("Cy", HighScoreList.lastHighScore());
		// A blank name is stored as Anonymous, and a score of 40 goes between 50 and 30, pushing
		// the lower entries down.
		save(" ", 40);
		assertEquals("Anonymous", HighScoreList.lastHighScore());
		assertEquals(List.of("Al 50", "Anonymous 40", "Cy 30", "Bo 10", "null 0"), List.of(slot(0), slot(1), slot(2), slot(3), slot(4)));

		for (int i = 1; i <= CONSTANT.MAX_HIGH_SCORES; i++)
			save("N" + i, 100 + i);
		assertEquals("N1 101", slot(CONSTANT.MAX_HIGH_SCORES - 1));
		assertFalse(VARIABLE.highScores.contains("name" + CONSTANT.MAX_HIGH_SCORES));
		// A score must beat the lowest entry in a full table: tying 101 fails, and 102 gets in.
		assertFalse(HighScoreList.isHighScore(101));
		assertTrue(HighScoreList.isHighScore(102));
	}

	private void win(Exercise exercise, List<Integer> hidden, long bonus) {
		GridView grid = exercise.findViewById(R.id.gridview);
		for (int position : hidden)
			tap(grid, position);
		assertEquals("Bonus: " + bonus, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pressOk();
	}

	private void lose(Exercise exercise, List<Integer> hidden) {
		strike(exercise.findViewById(R.id.gridview), hidden);
		pressOk();
	}

	@Test
	public void gridGrowsAfterWinsAndShrinksAfterMisses() {
		Exercise exercise = Robolectric.buildActivity(Exercise.class).setup().get();
		List<Integer> hidden = round(exercise, executor, 3, 3);
		tap(exercise.findViewById(R.id.gridview), hidden.get(0));
		// Tapping the same hidden cell twice scores only once.
		tap(exercise.findViewById(R.id.gridview), hidden.get(0));
		assertTrue(exercise.getTitle().toString().contains("Score: 10,"));
		// The bonus doubles with each hidden cell over the start count, 5 for 3 cells and 10 for
		// 4; wins grow the grid from 3 by 3 to 4 by 3 to 4 by 4.
		win(exercise, hidden.subList(1, 3), 5);
		win(exercise, round(exercise, executor, 4, 3), 10);
		// Strikes shrink it back the same way, from 4 by 4 to 3 by 4 to 3 by 3.
		lose(exercise, round(exercise, executor, 4, 4));
		lose(exercise, round(exercise, executor, 3, 4));
		assertEquals(3, round(exercise, executor, 3, 3).size());
	}

	@Test
	public void gridStopsGrowingAtTheEndValues() {
		Exercise exercise = Robolectric.buildActivity(Exercise.class).setup().get();
		// Sets a square grid of the end width with one hidden cell short of the end count.
		ReflectionHelpers.setField(exercise, "width", CONSTANT.END_WIDTH);
		ReflectionHelpers.setField(exercise, "height", CONSTANT.END_WIDTH);
		ReflectionHelpers.setField(exercise, "numHidden", CONSTANT.END_NUM_HIDDEN - 1);
		win(exercise, round(exercise, executor, 6, 6), 5L << (CONSTANT.END_NUM_HIDDEN - 1 - CONSTANT.START_NUM_HIDDEN));
		// The win raises the hidden count to its end value while the grid stays 6 by 6.
		assertEquals(CONSTANT.END_NUM_HIDDEN, round(exercise, executor, 6, 6).size());
	}
}
