package pelsanor.memorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * One game of rounds. Each round shows a random pattern, hides it, then checks taps against it.
 * Three wrong taps end the game.
 */
public class Exercise extends Activity {

	private MediaPlayer[] clickPlayers = new MediaPlayer[3];
	private MediaPlayer errorPlayer;

	private MediaPlayer backgroundMusicPlayer;

	private Task exercise = null;

	// Initial test parameters
	private int width = CONSTANT.START_WIDTH;
	private int height = CONSTANT.START_HEIGHT;
	private int numHidden = CONSTANT.START_NUM_HIDDEN;

	// Show/view variables
	private Vector<Integer> guesses = new Vector<Integer>();
	/**
	 * The current round's pattern, one entry per cell. It stays intact after hiding so taps can be
	 * checked against it.
	 */
	private Integer[] selected;

	// Totals
	private long totalScore = 0;
	private int totalFailures = 0;

	private AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		VARIABLE.themeManager.applyTheme(this);
		VARIABLE.localeManager.applyLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise);
		
		// Lookup the AdView in the layout
		mAdView = findViewById(R.id.adView);
		mAdView.setAdListener(new AdListener() {
			
		});
		
		// Initiate a generic request to load the banner ad.		
		mAdView.loadAd(new AdRequest.Builder().build());
		
		// Set fixed orientation depending on device
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Portrait mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		((GridView) findViewById(R.id.gridview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Taps only arrive while the grid is enabled, between hiding the pattern and the first
			// wrong tap.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If the guess was already guessed return ...
				if (guesses.contains(position))
					return;

				// If correct, but not all are correct yet...
				if (selected[position] == YesNoErrorImageAdapter.YES) {
					guesses.add(position);
					totalScore += 10;
					setTitle();

					if (VARIABLE.settings.getBoolean("enableVibration", true))
						((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(CONSTANT.CORRECT_VIBRATION_MILLISECONDS);
					if (VARIABLE.settings.getBoolean("playSoundEffects", true))
						clickPlayerStart();
					((ImageView) view).setImageResource(R.drawable.on);
					// Round won. The bonus uses numHidden before it is raised: 3 hidden gives 5 *
					// 2^0 = 5, and 6 hidden gives 5 * 2^3 = 40. Growth alternates: height catches
					// up to width, then width grows, so 3x3 becomes 4 wide by 3 high, then 4x4. At
					// 6x6 only the hidden count still grows.
					if (guesses.size() == numHidden) { // If all hidden
														// cells are correctly
														// guessed we must show
														// the next exercise
						// Stop task
						exercise.cancel(true);
						// Compute bonus score
						long bonus = 5L * ((long) Math.pow(2, numHidden - CONSTANT.START_NUM_HIDDEN)); // Amount
																										// depends
																										// on
																										// difficulty
						// Add bonus score to total
						totalScore += bonus;
						// Increase difficulty
						if (height < width)
							height++;
						else if (width < CONSTANT.END_WIDTH)
							width++;
						// Capped at END_NUM_HIDDEN, so harder rounds eventually differ only in
						// grid size.
						if (numHidden < CONSTANT.END_NUM_HIDDEN)
							numHidden++; // Increase number hidden as last
						// Show dialog
						showNextDialog(bonus);
					}
				} else {
					// Stop task
					exercise.cancel(true);
					if (VARIABLE.settings.getBoolean("enableVibration", true))
						((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(CONSTANT.INCORRECT_VIBRATION_MILLISECONDS);
					if (VARIABLE.settings.getBoolean("playSoundEffects", true))
						errorPlayer.start();
					// Show that the user has clicked on an wrong square.
					final GridView gridview = findViewById(R.id.gridview);
					gridview.setEnabled(false);
					// Redrawing the whole pattern with this cell marked ERROR also reveals the
					// hidden cells not yet found.
					selected[position] = YesNoErrorImageAdapter.ERROR;
					gridview.setAdapter(new YesNoErrorImageAdapter(gridview.getContext(), selected));

					totalFailures++; // Increase number of total failures
					// Shrinking mirrors growth. From 4x4, width drops first to 3 wide by 4 high,
					// then height drops back to 3.
					if (totalFailures == CONSTANT.MAX_TOTAL_FAILURES) { // If
																		// max
																		// number
																		// of
																		// strikes
																		// is
																		// reached
						// End exercise
						endExercise();
					} else {
						// Dimension grid (initial parameters)
						if (height > width && height > CONSTANT.START_HEIGHT)
							height--;
						else if (width > CONSTANT.START_WIDTH)
							width--;
						// Number of cell to be guessed
						if (numHidden > CONSTANT.START_NUM_HIDDEN) // Decrease
																	// number
																	// hidden as
																	// last
							numHidden--;

						// Delay new exercise initialization
						gridview.postDelayed(new Runnable() {
							// The delay keeps the revealed pattern on screen before the dialog
							// appears.
							@Override
							public void run() {
								// Show dialog
								showNextDialog(0);
							}
						}, CONSTANT.RESTART_DELAY);
					}
				}

			}
		});

		// Initiate background (music) player
		backgroundMusicPlayer = MediaPlayer.create(this, R.raw.background_music);
		backgroundMusicPlayer.setLooping(true);

		// Initiate click players
		for (int i = 0; i < clickPlayers.length; i++)
			clickPlayers[i] = MediaPlayer.create(this, R.raw.click);

		// Initiate error player
		errorPlayer = MediaPlayer.create(this, R.raw.error);

		// Start task
		startTask();
	}

	@Override
	public void onResume() {
		if (VARIABLE.settings.getBoolean("playMusic", true))
			backgroundMusicPlayer.start();
		mAdView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		exercise.cancel(true);
		if (backgroundMusicPlayer.isPlaying())
			backgroundMusicPlayer.pause();
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		exercise.cancel(true);
		if (backgroundMusicPlayer.isPlaying())
			backgroundMusicPlayer.stop();
		backgroundMusicPlayer.release();
		for (int i = 0; i < clickPlayers.length; i++)
			clickPlayers[i].release();
		errorPlayer.release();
		mAdView.destroy();
		super.onDestroy();
	}

	/**
	 * Three players let quick taps overlap. If all three are still playing, the click is silent.
	 */
	private void clickPlayerStart() {
		for (int i = 0; i < clickPlayers.length; i++) {
			if (clickPlayers[i].isPlaying())
				continue;
			else {
				clickPlayers[i].start();
				break;
			}
		}
	}

	private void showNextDialog(long bonus) {
		// Called after difficulty has changed, so the title shows the next round's hidden count.
		// Both OK and cancel start the next round.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.num_hidden).replace("#", Integer.toString(numHidden))).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startTask();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				startTask();
			}
		});
		// A won round always has a bonus of at least 5, so 0 marks the strike path.
		if (bonus > 0)
			dialog.setMessage(getString(R.string.bonus) + ": " + bonus);
		else
			dialog.setMessage(getString(R.string.strikes) + ": " + totalFailures);
		dialog.create().show();
	}

	private void setTitle() {
		setTitle(getString(R.string.app_name) + " - " + getString(R.string.score) + ": " + totalScore + ", " + getString(R.string.strikes) + ": " + totalFailures + ", " + getString(R.string.hidden) + ": " + numHidden);
	}

	private void startTask() {
		// A round needs at least one visible cell. Otherwise the game ends.
		if (numHidden < width * height) { // If still cells to guess
			// Cell size in pixels, using integer division: 1080 / 4 = 270. It must be set before
			// the adapter creates its cell views.
			VARIABLE.positionWidth = VARIABLE.applicationWidth / width;
			VARIABLE.positionHeight = VARIABLE.applicationHeight / height;
			setTitle();
			// Correct taps from the previous round must not count in this one.
			guesses.clear();
			exercise = new Task();
			exercise.execute();
		} else {
			// End exercise
			endExercise();
		}
	}

	private void endExercise() {
		// Stop task
		exercise.cancel(true);
		if (backgroundMusicPlayer.isPlaying())
			backgroundMusicPlayer.stop();
		final EditText inputName = new EditText(this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.game_over).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// saveHighScore ignores scores that do not qualify, so the empty field is harmless
				// when no input was shown.
				HighScoreList.saveHighScore(inputName.getText().toString(), totalScore);
				HighScoreList.showDialog();
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HighScoreList.saveHighScore(inputName.getText().toString(), totalScore);
				HighScoreList.showDialog();
				finish();
			}
		});
		// If high score add name input
		if (HighScoreList.isHighScore(totalScore)) {
			inputName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			// Prefilled with the name of the newest saved entry.
			inputName.setText(HighScoreList.lastHighScore());
			inputName.setSingleLine();
			inputName.setSelectAllOnFocus(true);
			dialog.setView(inputName);
		}
		dialog.create().show();
	}

	/**
	 * Builds a random pattern off the UI thread, shows it, waits VIEW_SELECTED_MILLISECONDS, then
	 * hides it and enables taps.
	 */
	private final class Task extends AsyncTask<Void, Integer, Void> {

		@Override
		protected final Void doInBackground(Void... params) {
			// true indicates the cell should be hidden (to be guessed), false
			// indicates not.
			List<Boolean> random = new ArrayList<Boolean>(width * height);
			int i;
			// Add hidden cells
			for (i = 0; i < numHidden; i++)
				random.add(true);
			// Add visible cells
			for (i = numHidden; i < width * height; i++)
				random.add(false);
			// Shuffle list (i.e., random order)
			Collections.shuffle(random);
			// Convert the Boolean values to simple 1 and 0 values (these will
			// then be used to generate on/off images).
			selected = new Integer[random.size()];
			for (i = 0; i < selected.length; i++)
				selected[i] = random.get(i) ? YesNoErrorImageAdapter.YES : YesNoErrorImageAdapter.NO;

			// The array is passed as the varargs of onProgressUpdate.
			publishProgress(selected);

			// Pause before hiding the pattern.
			try {
				// If cancel(true) arrives during this wait, the interrupt lands in the catch and
				// the activity finishes.
				Thread.sleep(CONSTANT.VIEW_SELECTED_MILLISECONDS);
			} catch (Exception e) {
				finish();
			}
			return null;
		}

		@Override
		protected final void onProgressUpdate(Integer... selected) {
			// Show pattern/shape to be guessed
			final GridView gridview = findViewById(R.id.gridview);
			gridview.setEnabled(false);
			gridview.setAdapter(new YesNoErrorImageAdapter(gridview.getContext(), selected));
			// Setting the column count to width makes the row count equal height.
			gridview.setNumColumns(width);
		}

		@Override
		protected final void onPostExecute(Void result) {
			// Hide shape
			Integer[] hidden = new Integer[width * height];
			for (int i = 0; i < hidden.length; i++)
				hidden[i] = YesNoErrorImageAdapter.NO;
			final GridView gridview = findViewById(R.id.gridview);
			gridview.setEnabled(true);
			gridview.setAdapter(new YesNoErrorImageAdapter(gridview.getContext(), hidden));
		}
	}
}
