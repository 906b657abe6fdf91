package br.com.dormelor.fifteenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dormelor.board.billing.PurchaseDatabase;
import br.com.dormelor.board.game.Block;
import br.com.dormelor.board.game.Game;
import br.com.dormelor.board.game.GameThread;
import br.com.dormelor.board.graphics.BoardTouch;
import br.com.dormelor.board.graphics.Tabuleiro;
import br.com.dormelor.board.graphics.TabuleiroSolucao;
import br.com.dormelor.board.infra.db.GameDatabase;
import br.com.dormelor.board.infra.math.Vector2;
import br.com.dormelor.board.infra.util.AndroidAudio.AndroidSound;

import com.adwhirl.AdWhirlLayout;
import com.android.vending.billing.MarketBillingService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Drives PuzzleActivity under Robolectric: opening a puzzle by its XML path, dragging pieces
 * through BoardTouch, undo, new game, dialogs, sound, saving, tilt input, ads, billing and the
 * rating prompt. open builds and records each controller, points the fields at the new activity,
 * board and game, wraps both sounds so plays are logged in sounds, and settles the game. The
 * helpers read from those fields, so they always follow the most recently opened activity.
 * closeAll destroys every controller still alive after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {
	/** 4x3 with an outside block at (3,0): big piece 1 at (2,1), pieces 2 and 3 at (0,0) and (1,0). */
	static final String BLOCKS = "newpuzzles/newpuzzles_1.xml";

	/**
	 * Every controller opened in a test, kept so closeAll can destroy them and tests can pause an
	 * earlier one.
	 */
	private final List<ActivityController<PuzzleActivity>> opened = new ArrayList<ActivityController<PuzzleActivity>>();
	/**
	 * Names of the sounds played, in order, appended by the wrappers from record.
	 */
	private final List<String> sounds = new ArrayList<String>();
	private PuzzleActivity activity;
	private Tabuleiro board;
	private Game game;

	/**
	 * Reassigns activity, board and game, so after a second open the helpers see only the new
	 * screen.
	 */
	private PuzzleActivity open(String xml) {
		ActivityController<PuzzleActivity> controller = Robolectric.buildActivity(PuzzleActivity.class,
				new Intent().putExtra("game", xml)).setup();
		opened.add(controller);
		activity = controller.get();
		board = (Tabuleiro) activity.findViewById(R.id.tabuleiro);
		game = board.getGame();
		// The sounds are wrapped after setup, so only plays after open are logged.
		activity.doSound = record("move", activity.doSound);
		activity.undoSound = record("undo", activity.undoSound);
		GameThread.settle(game);
		return activity;
	}

	/**
	 * Logs name on each play and then plays the wrapped sound; stop and dispose do nothing, so the
	 * wrapped sound is never stopped or released through this wrapper.
	 */
	private AndroidSound record(final String name, final AndroidSound sound) {
		return new AndroidSound() {
			public void play() {
				sounds.add(name);
				sound.play();
			}

			public void stop() {
			}

			public void dispose() {
			}
		};
	}

	@After
	public void closeAll() {
		for (ActivityController<PuzzleActivity> controller : opened) {
			// Skips controllers a test has already destroyed.
			if (!controller.get().isDestroyed()) controller.destroy();
		}
	}

	/** The options menu the action bar made; Robolectric's shadow doesn't record it. */
	private Menu menu() {
		try {
			// Reads PuzzleActivity's private field menu by reflection; renaming that field makes
			// this throw IllegalStateException.
			Field menu = PuzzleActivity.class.getDeclaredField("menu");
			menu.setAccessible(true);
			return (Menu) menu.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private Vector2 at(int piece) {
		// Tests number pieces from 1 but the array starts at 0, so piece 1 is pieces[0].
		return game.pieces[piece - 1].position;
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.txt_status)).getText().toString();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Column and row steps for BoardTouch.drag; rows grow downward, so UP is -1.
	 */
	static final int[] LEFT = { -1, 0 }, RIGHT = { 1, 0 }, DOWN = { 0, 1 }, UP = { 0, -1 };

	/** The optimum: big left 2, piece 3 right and down, piece 2 right 2, big up. */
	static void solveInFourMoves(Tabuleiro board) {
		// Each drag starts at a column,row cell and takes the listed steps: piece 1 from (2,1) to
		// (0,1), piece 3 from (1,0) to (2,0) to (2,1), piece 2 from (0,0) to (2,0), then piece 1
		// from (0,1) up to (0,0).
		BoardTouch.drag(board, 2, 1, LEFT, LEFT);
		BoardTouch.drag(board, 1, 0, RIGHT, DOWN);
		BoardTouch.drag(board, 0, 0, RIGHT, RIGHT);
		BoardTouch.drag(board, 0, 1, UP);
	}

	@Test
	public void dragSlidesAPieceAndCountsTheMove() {
		open(BLOCKS);
		assertEquals(activity.getString(R.string.status_inicio), status());

		// Two steps in one drag move the big piece from column 2 to 0 yet leave a single history
		// entry.
		BoardTouch.drag(board, 2, 1, LEFT, LEFT);

		assertTrue(at(1).equal(new Vector2(0, 1)));
		assertEquals(1, game.history.size());
		assertEquals("Moves: 1", status());
		assertTrue(activity.findViewById(R.id.bt_undo).isEnabled());
		assertEquals(List.of("move"), sounds);
	}

	@Test
	public void dragIntoAnOccupiedOrOutsideCellMovesNothing() {
		open(BLOCKS);
		// Piece 3 at (1,0) blocks piece 2, so nothing moves and history stays empty.
		BoardTouch.drag(board, 0, 0, RIGHT);
		assertTrue(at(2).equal(new Vector2(0, 0)));
		assertEquals(0, game.history.size());

		// The first step to (2,0) is kept and the second, into the outside block at (3,0), is
		// refused, leaving one history entry.
		BoardTouch.drag(board, 1, 0, RIGHT, RIGHT);
		assertTrue(at(3).equal(new Vector2(2, 0)));
		assertEquals(1, game.history.size());
	}

	@Test
	public void undoByButtonAndMenuReversesTheMoves() {
		open(BLOCKS);
		BoardTouch.drag(board, 2, 1, LEFT, LEFT);
		BoardTouch.drag(board, 1, 0, RIGHT);

		// idle runs whatever the click left on the main looper before the asserts.
		activity.findViewById(R.id.bt_undo).performClick();
		idle();
		assertTrue(at(3).equal(new Vector2(1, 0)));
		assertEquals("Moves: 1", status());

		shadowOf(activity).clickMenuItem(R.id.mnu_undo);
		idle();
		assertTrue(at(1).equal(new Vector2(2, 1)));
		// With history empty again, the undo button is disabled and the status is back to the
		// start text.
		assertEquals(0, game.history.size());
		assertFalse(activity.findViewById(R.id.bt_undo).isEnabled());
		assertEquals(activity.getString(R.string.status_inicio), status());
		// Each undo plays the undo sound once, after the two move sounds.
		assertEquals(List.of("move", "move", "undo", "undo"), sounds);
	}

	@Test
	public void newGameFromTheMenuResetsBoardAndMoves() {
		open(BLOCKS);
		BoardTouch.drag(board, 2, 1, LEFT);

		shadowOf(activity).clickMenuItem(R.id.mnu_new_game);
		idle();

		// Piece 1 is back at its start even though it had moved one cell.
		assertTrue(at(1).equal(new Vector2(2, 1)));
		assertEquals(0, game.history.size());
		assertEquals(activity.getString(R.string.status_inicio), status());
	}

	@Test
	public void goalDialogShowsTheSolutionAndCredits() {
		open(BLOCKS);
		activity.findViewById(R.id.bt_goal).performClick();

		// The goal dialog is a managed dialog, so the shadow finds it by DLG_SHOW_GOAL.
		Dialog goal = shadowOf(activity).getDialogById(PuzzleActivity.DLG_SHOW_GOAL);
		assertTrue(goal.isShowing());
		assertEquals(game, ((TabuleiroSolucao) goal.findViewById(R.id.tabuleiroSolucao)).getGame());
		assertEquals(activity.getString(R.string.newpuzzles_1_creditos),
				((TextView) goal.findViewById(R.id.txt_creditos)).getText().toString());

		// Close hides the dialog, and a tap on the solution board in the activity's layout shows
		// it again.
		goal.findViewById(R.id.btn_close).performClick();
		assertFalse(goal.isShowing());
		activity.findViewById(R.id.tabuleiroSolucao).performClick();
		assertTrue(goal.isShowing());
	}

	@Test
	public void creditsDialogHasClickableLinks() {
		open(BLOCKS);
		shadowOf(activity).clickMenuItem(R.id.mnu_credits);

		Dialog credits = shadowOf(activity).getDialogById(PuzzleActivity.DLG_SHOW_CREDITS);
		assertTrue(credits.isShowing());
		TextView text = (TextView) credits.findViewById(R.id.txt_creditos_geral);
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		// The general credits text must carry exactly one URLSpan and a LinkMovementMethod so its
		// link can be tapped.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
	}

	@Test
	public void soundSwitchIsStoredAndShownByTheMenu() {
		open(BLOCKS);
		Menu menu = menu();
		// With sound on, the enable item is hidden.
		assertFalse(menu.findItem(R.id.mnu_sound_enable).isVisible());

		shadowOf(activity).clickMenuItem(R.id.mnu_sound_disable);

		assertFalse(activity.androidAudio.isSoundEnabled());
		assertTrue(menu.findItem(R.id.mnu_sound_enable).isVisible());
		assertFalse(menu.findItem(R.id.mnu_sound_disable).isVisible());
		// A freshly opened activity reads the stored choice, so sound stays off.
		assertFalse(open(BLOCKS).androidAudio.isSoundEnabled());
	}

	@Test
	public void finishingAtTheOptimumGivesThreeStarsASolvedMarkAndANewBest() {
		open(BLOCKS);
		solveInFourMoves(board);

		// The finish dialog is the latest dialog shown after the fourth move.
		AlertDialog finish = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(finish.isShowing());
		assertEquals(View.VISIBLE, finish.findViewById(R.id.start_3_on).getVisibility());
		assertEquals(View.GONE, finish.findViewById(R.id.start_3_off).getVisibility());
		assertEquals(View.VISIBLE, finish.findViewById(R.id.txt_new_best_mark).getVisibility());
		assertEquals(View.VISIBLE, finish.findViewById(R.id.img_best_solution).getVisibility());
		// Reaching the goal plays only the four move sounds.
		assertEquals(List.of("move", "move", "move", "move"), sounds);

		// The result is stored in GameDatabase under the puzzle's path: solved, best of 4 moves
		// and 3 stars.
		GameDatabase database = new GameDatabase(activity);
		assertTrue(database.isGameSolved(BLOCKS));
		Cursor best = database.getGameUserData(BLOCKS);
		assertTrue(best.moveToFirst());
		assertEquals(4, best.getInt(best.getColumnIndex(GameDatabase.GameUserData.BEST_MOVES)));
		assertEquals(3, best.getInt(best.getColumnIndex(GameDatabase.GameUserData.STARS)));
		best.close();

		// Replay closes the dialog and puts piece 1 back at (2,1).
		finish.findViewById(R.id.btn_replay).performClick();
		assertFalse(finish.isShowing());
		assertTrue(at(1).equal(new Vector2(2, 1)));
		// A newly opened activity shows the stored best.
		assertEquals("Best: 4 moves", ((TextView) open(BLOCKS).findViewById(R.id.txt_best_moves)).getText().toString());
	}

	@Test
	public void finishingAboveTheOptimumGivesFewerStarsAndNoSolvedMark() {
		open(BLOCKS);
		// Five moves, one more than the optimum, because piece 3 goes right and then down in two
		// separate drags.
		BoardTouch.drag(board, 2, 1, LEFT, LEFT);
		BoardTouch.drag(board, 1, 0, RIGHT);
		BoardTouch.drag(board, 2, 0, DOWN);
		BoardTouch.drag(board, 0, 0, RIGHT, RIGHT);
		BoardTouch.drag(board, 0, 1, UP);

		AlertDialog finish = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Five moves give two stars, and here no solved mark is stored.
		assertEquals(View.VISIBLE, finish.findViewById(R.id.start_2_on).getVisibility());
		assertEquals(View.GONE, finish.findViewById(R.id.start_3_on).getVisibility());
		assertEquals(View.GONE, finish.findViewById(R.id.img_best_solution).getVisibility());
		assertFalse(new GameDatabase(activity).isGameSolved(BLOCKS));

		finish.findViewById(R.id.btn_quit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksAndQuitAndSaveKeepsTheGameWhileMenuQuitDeletesIt() {
		open(BLOCKS);
		BoardTouch.drag(board, 2, 1, LEFT);
		// Back first asks; the neutral button quits and keeps the game.
		activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// The saved file is checked only after the finishing activity is paused, as the pause test
		// also does.
		opened.get(0).pause();
		File saved = activity.getFileStreamPath("currentgame.xml");
		assertTrue(saved.exists());

		open(BLOCKS);
		// Quitting from the menu also finishes, but the saved file is removed.
		shadowOf(activity).clickMenuItem(R.id.mnu_quit);
		assertTrue(activity.isFinishing());
		assertFalse(saved.exists());
	}

	/** Under Swedish the default number format writes a minus sign that parseInt can't read. */
	@Test
	@Config(qualifiers = "sv")
	public void pauseSavesTheGameFilePositionsAndHistory() throws Exception {
		open(BLOCKS);
		BoardTouch.drag(board, 2, 1, LEFT, LEFT);
		opened.get(0).pause();

		// The save is XML holding the puzzle's path, each piece's column and row, and each move as
		// a column,row offset; the double step left reads col -2.
		String saved = new String(Files.readAllBytes(activity.getFileStreamPath("currentgame.xml").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("filename=\"" + BLOCKS + "\""));
		assertTrue(saved, saved.contains("<componente numero=\"1\" col=\"0\" row=\"1\""));
		assertTrue(saved, saved.contains("<movimento numero=\"1\" col=\"-2\" row=\"0\""));

		// Opening the same puzzle again restores the save, so piece 1 is still at (0,1) with one
		// move in history.
		open(BLOCKS);
		assertTrue(at(1).equal(new Vector2(0, 1)));
		assertEquals(1, game.history.size());
	}

	@Test
	public void aNewIntentLoadsThePuzzleOnABoardWhoseControlsWork() {
		open(BLOCKS);
		// Pauses, delivers a new intent and resumes the same activity; board and game are looked
		// up again afterwards.
		opened.get(0).pause().newIntent(new Intent().putExtra("game", BLOCKS)).resume();
		idle();
		board = (Tabuleiro) activity.findViewById(R.id.tabuleiro);
		game = board.getGame();

		BoardTouch.drag(board, 2, 1, LEFT);
		assertEquals("Moves: 1", status());
		activity.findViewById(R.id.bt_undo).performClick();
		assertTrue(at(1).equal(new Vector2(2, 1)));
		assertEquals(activity.getString(R.string.newpuzzles_1_creditos),
				((TextView) activity.findViewById(R.id.txt_creditos)).getText().toString());
	}

	@Test
	public void tiltMovesAPieceRowAsOneHistoryEntryAndUndoesIt() {
		// The accelerometer is added to the sensor manager before the tilt puzzle opens.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		open("modern/15_pieces.xml");
		assertEquals(Game.ACCELEROMETER, game.inputType);

		// From the solved board with piece 15 slid right, the blank is at (2,3): tilting down drops
		// pieces 11, 7 and 3 one cell each.
		game.setPosicaoInicial();
		game.move(Game.MOVE_RIGHT);
		List<String> before = positions();
		// Two readings: first with gravity along z, then along y.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 9, 0 }).build());
		// Each frame the display draws carries the tilt one piece further, until none can move.
		Canvas frame = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
		// One frame per row is enough for the longest run of pieces in a column.
		for (int i = 0; i < game.rows; i++) board.draw(frame);
		GameThread.settle(game);
		// The whole cascade is recorded as a single history entry.
		assertEquals(1, game.history.size());

		// Indexes 2, 6 and 10 are pieces 3, 7 and 11, each now one row lower.
		assertEquals(List.of("2,1", "2,2", "2,3"), List.of(positions().get(2), positions().get(6), positions().get(10)));
		// A tilt entry belongs to no single piece, so thePiece is null.
		assertNull(game.history.get(0).thePiece);
		activity.findViewById(R.id.bt_undo).performClick();
		assertEquals(before, positions());
	}

	private List<String> positions() {
		List<String> result = new ArrayList<String>();
		// Positions as "x,y" strings in piece order, so whole boards compare with equals.
		for (int i = 0; i < game.piecesn; i++) result.add(game.pieces[i].position.x + "," + game.pieces[i].position.y);
		return result;
	}

	@Test
	public void unpurchasedPuzzleShowsTheAdStrip() {
		open(BLOCKS);
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.ad_container);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// The layout's text is "Ad: " followed by the key it was given.
		assertEquals("Ad: " + activity.getString(R.string.ad_key), ((AdWhirlLayout) ads.getChildAt(0)).getText().toString());
	}

	@Test
	public void buyWhileTheMarketDeclinesLeavesTheAppUnpaid() {
		// The billing service is bound and the app launched through Splash before the puzzle
		// opens.
		AppHost.bindMarket();
		AppHost.startFromSplash();
		open(BLOCKS);
		shadowOf(activity).clickMenuItem(R.id.mnu_buy_it);
		// The service has sold nothing, so no thanks dialog appears, no purchase is stored and ads
		// still show after reopening.
		idle();

		assertNull(shadowOf(activity).getDialogById(PuzzleActivity.DLG_THANKS));
		assertFalse(new PurchaseDatabase(activity).contemCompra(GameConst.GAME_ITEM_ID));
		assertTrue(open(BLOCKS).findViewById(R.id.ad_container).isShown());
	}

	@Test
	public void buyWhenSoldThanksHidesAdsAndTheBuyItem() {
		MarketBillingService market = AppHost.bindMarket();
		// Marking the item as sold before launch lets the purchase go through.
		market.sell(GameConst.GAME_ITEM_ID);
		AppHost.startFromSplash();
		open(BLOCKS);
		shadowOf(activity).clickMenuItem(R.id.mnu_buy_it);
		idle();

		assertTrue(shadowOf(activity).getDialogById(PuzzleActivity.DLG_THANKS).isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
		assertTrue(new PurchaseDatabase(activity).contemCompra(GameConst.GAME_ITEM_ID));

		open(BLOCKS);
		assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
		assertFalse(menu().findItem(R.id.mnu_buy_it).isVisible());
		// Starting the list now adds no dialog, so the latest one is still the thanks dialog.
		Dialog thanks = ShadowAlertDialog.getLatestDialog();
		Robolectric.buildActivity(SlidingPuzzleMain.class).setup();
		assertEquals(thanks, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void ratingPromptWaitsForItsThresholdsAndNoThanksIsFinal() {
		open(BLOCKS);
		// Before the thresholds are met, a 2 s wait after opening brings no prompt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Six launches and a first launch four days back meet the thresholds, so the next open
		// shows the prompt.
		activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count", 6)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		open(BLOCKS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		// After no thanks, even 100 launches bring no new dialog.
		activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count", 100).commit();
		open(BLOCKS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());
	}
}
