package br.com.dormelor.fifteenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dormelor.board.game.GameThread;
import br.com.dormelor.board.graphics.BoardTouch;
import br.com.dormelor.board.graphics.Tabuleiro;
import br.com.dormelor.board.infra.db.GameDatabase;

import com.adwhirl.AdWhirlLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the puzzle list: its expandable list of games grouped by category or difficulty, icons
 * with star overlays, solved marks on groups, opening and resuming games, and the interstitial ad.
 * startList builds a fresh SlidingPuzzleMain into the list field that every helper reads, so
 * calling it again replaces the screen they see. Results written to GameDatabase before startList
 * show up in the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidingPuzzleMainTest {

	private SlidingPuzzleMain list;

	private SlidingPuzzleMain startList() {
		return list = Robolectric.buildActivity(SlidingPuzzleMain.class).setup().get();
	}

	/**
	 * Each group becomes "Group: name name", built from textView1 of each child view.
	 */
	private List<String> categories() {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> result = new ArrayList<String>();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			StringBuilder line = new StringBuilder(adapter.getGroup(group) + ":");
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				line.append(" ").append(((TextView) childView(group, child).findViewById(R.id.textView1)).getText());
			}
			result.add(line.toString());
		}
		return result;
	}

	private View childView(int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list.getExpandableListView());
	}

	/** The game's icon with its star drawn over the top right corner. */
	private int iconPixel(int group, int child, int x, int y) {
		ImageView icon = (ImageView) childView(group, child).findViewById(R.id.imageView1);
		// OR-ing in 0xff000000 forces full alpha, so the pixel compares with an opaque Color.rgb
		// value.
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(x, y) | 0xff000000;
	}

	private TextView groupView(int group) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, which the tests check for
		// the solved mark.
		return (TextView) list.getExpandableListAdapter().getGroupView(group, true, null, list.getExpandableListView());
	}

	private boolean clickGame(int group, int child) {
		ExpandableListView view = list.getExpandableListView();
		// The flat position depends on which groups are expanded, so it is worked out from the
		// group and child each time.
		int position = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return view.performItemClick(null, position, 0);
	}

	@Test
	public void listShowsEachGroupWithIconsStarsAndSolvedCategories() {
		GameDatabase database = new GameDatabase(org.robolectric.RuntimeEnvironment.getApplication());
		// 8 puzzle gets a best of 120 moves and 2 stars; Big blocks gets 4 moves, 3 stars and the
		// solved mark.
		database.setGameBest("classic/9_pieces.xml", 120, 2);
		database.setGameBest(PuzzleActivityTest.BLOCKS, 4, 3);
		database.setGameSolved(PuzzleActivityTest.BLOCKS);
		startList();

		assertEquals(List.of("Classic: 8 puzzle 15 puzzle 15 puzzle (tilt)", "New puzzles: Big blocks"), categories());
		// (38,10) lies in the star corner and (10,40) in the body of the 8 puzzle's icon.
		assertEquals(Color.rgb(170, 170, 180), iconPixel(0, 0, 38, 10));
		assertEquals(Color.rgb(40, 90, 200), iconPixel(0, 0, 10, 40));
		assertNotNull(((ImageView) childView(0, 1).findViewById(R.id.imageView1)).getDrawable());
		// Only the New puzzles group, which holds the solved puzzle, has the right-hand mark.
		assertNull(groupView(0).getCompoundDrawables()[2]);
		assertNotNull(groupView(1).getCompoundDrawables()[2]);
	}

	@Test
	public void regroupingByDifficultyIsKeptWithCollapsedCategoriesAcrossRestarts() {
		startList();
		shadowOf(list).clickMenuItem(R.id.mnu_main_difficulty);
		assertEquals(List.of("Easy: 8 puzzle", "Medium: 15 puzzle Big blocks", "Hard: 15 puzzle (tilt)"), categories());
		// The collapsed group is stored and is still collapsed after the restart.
		list.getExpandableListView().collapseGroup(1);

		startList();
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.getExpandableListView().isGroupExpanded(0));
		assertFalse(list.getExpandableListView().isGroupExpanded(1));

		shadowOf(list).clickMenuItem(R.id.mnu_main_group);
		assertEquals(List.of("Classic: 8 puzzle 15 puzzle 15 puzzle (tilt)", "New puzzles: Big blocks"), categories());
		// After switching back to categories, the second group is expanded again.
		assertTrue(list.getExpandableListView().isGroupExpanded(1));
	}

	@Test
	public void openingAGameAndReturningRebuildsTheListWithItsResult() {
		startList();
		// The click on Big blocks is handled and starts it; the click on 8 puzzle is not handled
		// yet, though after Big blocks is solved it is.
		assertTrue(clickGame(1, 0));
		assertFalse(clickGame(0, 0));
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(PuzzleActivityTest.BLOCKS, started.intent.getStringExtra("game"));
		// The list passes the puzzle's path and solveable true.
		assertTrue(started.intent.getBooleanExtra("solveable", false));

		ActivityController<PuzzleActivity> puzzle = Robolectric.buildActivity(PuzzleActivity.class, started.intent).setup();
		Tabuleiro board = (Tabuleiro) puzzle.get().findViewById(R.id.tabuleiro);
		GameThread.settle(board.getGame());
		PuzzleActivityTest.solveInFourMoves(board);
		// Quits from the finish dialog, tears the puzzle down and hands its result back to the
		// list.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_quit).performClick();
		puzzle.pause().stop().destroy();
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// The list is rebuilt on the returned result even though it is canceled; idle lets the
		// main looper finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(groupView(1).getCompoundDrawables()[2]);
		// After the solve, Big blocks' star corner shows the expected colour and 8 puzzle can be
		// opened.
		assertEquals(Color.rgb(240, 200, 0), iconPixel(1, 0, 38, 10));
		assertTrue(clickGame(0, 0));
	}

	/**
	 * The host's part for startActivityIfNeeded, which Robolectric answers without starting
	 * anything: the game is not on top, so it is started and recorded like any other.
	 */
	public static class HostedList extends SlidingPuzzleMain {
		@Override
		public boolean startActivityIfNeeded(Intent intent, int requestCode) {
			// Returning true tells the caller the game was started.
			startActivityForResult(intent, requestCode);
			return true;
		}
	}

	@Test
	public void aSavedGameIsResumedAtOnce() {
		// Leaves a saved game behind: one move is made, then the puzzle is paused, stopped and
		// destroyed.
		ActivityController<PuzzleActivity> puzzle = Robolectric.buildActivity(PuzzleActivity.class,
				new Intent().putExtra("game", PuzzleActivityTest.BLOCKS)).setup();
		Tabuleiro board = (Tabuleiro) puzzle.get().findViewById(R.id.tabuleiro);
		GameThread.settle(board.getGame());
		BoardTouch.drag(board, 2, 1, PuzzleActivityTest.LEFT, PuzzleActivityTest.LEFT);
		puzzle.pause().stop().destroy();

		list = Robolectric.buildActivity(HostedList.class).setup().get();
		// HostedList starts the saved game as soon as it is created; the intent has no game extra,
		// so the puzzle loads from the save.
		Intent resume = shadowOf(list).getNextStartedActivityForResult().intent;
		assertNull(resume.getStringExtra("game"));
		PuzzleActivity resumed = Robolectric.buildActivity(PuzzleActivity.class, resume).setup().get();
		board = (Tabuleiro) resumed.findViewById(R.id.tabuleiro);
		GameThread.settle(board.getGame());
		// origin keeps the puzzle's path; piece 1 in column 0 and one history entry match the drag
		// above.
		assertEquals(PuzzleActivityTest.BLOCKS, board.getGame().origin);
		assertEquals(0, board.getGame().pieces[0].position.x);
		assertEquals(1, board.getGame().history.size());
		assertEquals("Moves: 1", ((TextView) resumed.findViewById(R.id.txt_status)).getText().toString());
	}

	@Test
	public void unpurchasedListShowsTheInterstitial() {
		startList();
		// With no purchase, starting the list shows an alert dialog that holds an AdWhirlLayout.
		AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(interstitial.isShowing());
		// The ad sits somewhere below the dialog's decor view, so find searches the whole tree.
		AdWhirlLayout ad = find((ViewGroup) interstitial.getWindow().getDecorView());
		assertEquals("Ad: " + list.getString(R.string.ad_inter_key), ad.getText().toString());
	}

	/**
	 * Depth-first search that returns the first AdWhirlLayout or null; a subtree that holds one is
	 * searched twice, once to test it and once to return the result.
	 */
	private static AdWhirlLayout find(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof AdWhirlLayout) return (AdWhirlLayout) child;
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
		}
		return null;
	}
}
