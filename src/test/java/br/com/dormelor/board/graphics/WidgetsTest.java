package br.com.dormelor.board.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import br.com.dormelor.board.game.DesignGame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Exercises three custom views inside a Robolectric activity with native graphics: StateButton's
 * click cycle, PageNumberDisplay's size and drawing, and Tabuleiro's fallback to the design game.
 * The draw helper gives a view an exact size and renders it into a bitmap so the tests can read
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Measure and layout have to run before draw, or the view would draw at zero size; EXACTLY
	 * specs force the given width and height.
	 */
	private static Bitmap draw(android.view.View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void stateButtonShowsTheNextImageOnEachClickAndWraps() {
		StateButton button = new StateButton(activity);
		final List<Integer> states = new ArrayList<Integer>();
		button.setOnStateChangeListener(new StateButton.StateChangeListener() {
			public void newState(int index) {
				states.add(index);
			}
		});
		button.setImageResources(new int[] { android.R.drawable.btn_star_big_off, android.R.drawable.btn_star_big_on,
				android.R.drawable.star_on });
		// Starting at index 1 of three images, the clicks give 2, then wrap to 0, then 1, and the
		// listener receives each new index.
		button.setCurrentIndex(1);

		button.performClick();
		button.performClick();
		button.performClick();
		assertEquals(List.of(2, 0, 1), states);
	}

	@Test
	public void pageDisplayMeasuresOneDotPerPageAndPaintsTheCurrentWhite() {
		PageNumberDisplay pages = new PageNumberDisplay(activity);
		pages.setPages(5);
		// Both specs are plain UNSPECIFIED values; the expected width is 20 px per page, so 5
		// pages measure 100 px, and the height is 33 px.
		pages.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		assertEquals(5 * 20, pages.getMeasuredWidth());
		assertEquals(33, pages.getMeasuredHeight());

		pages.onPageSelected(1);
		Bitmap drawn = draw(pages, 100, 33);
		// Dots are 20 px apart, so x = 10 lies in page 0's slot and x = 30 in page 1's, the
		// selected page.
		assertEquals(Color.GRAY, drawn.getPixel(10, 25));
		assertEquals(Color.WHITE, drawn.getPixel(30, 25));
	}

	@Test
	public void boardWithNoGameShowsTheSampleInItsTheme() {
		// With a null attribute set and no game given, the board returns the shared DesignGame
		// instance.
		Tabuleiro board = new Tabuleiro(activity, null);
		assertSame(DesignGame.DESIGN_GAME, board.getGame());
		assertEquals(3, board.getGame().rows);
		assertEquals(8, board.getGame().piecesn);

		// 350 px give 100 px cells after the half-cell margin, 25 px each side.
		Bitmap drawn = draw(board, 350, 350);
		assertEquals(Color.parseColor("#E8BF8F"), drawn.getPixel(5, 5));
		// Samples a point 10 px inside the top-left corner of each of the 9 cells and counts those
		// not in the colour the test takes for an empty cell; 8 pieces on a 3x3 board leave
		// exactly one cell in that colour.
		int pieces = 0;
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 3; column++)
				if (drawn.getPixel(25 + column * 100 + 10, 25 + row * 100 + 10) != Color.parseColor("#E3B074")) pieces++;
		assertEquals(8, pieces);
	}
}
