/*
 * A board view that moves the game's pieces either by touch or by directional commands, chosen by
 * game.inputType. Touch down picks the cell and records the start point. Each move sends game.move
 * only the pixel change since the previous event. Release either snaps the piece with fitPosition
 * or starts a fling. Flings and directional moves advance one step per onDraw and call invalidate
 * to ask for the next frame, until game.move returns false. dragInit holds the last point already
 * applied, dragVector is the reused delta, and dragPoint is passed to the game on every call of
 * one gesture.
 */
package br.com.dormelor.board.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import br.com.dormelor.board.game.Block;
import br.com.dormelor.board.game.Game;
import br.com.dormelor.board.infra.math.Vector2;
import br.com.dormelor.board.infra.util.AccelerometerHelper;

/**
 * Playable board. Touch drags and flings are handled in inputType Game.TOUCH; directional commands
 * are handled in inputType Game.ACCELEROMETER.
 */
public class Tabuleiro extends AbstractTabuleiro implements
		View.OnTouchListener, AccelerometerHelper.CommandListener {

	/**
	 * Vector used temporarily to move the blocks
	 */
	Vector2 dragPoint = new Vector2();
	/**
	 * flingVector is the finger position extrapolated during a fling; dragInit trails it by one
	 * step.
	 */
	Vector2 dragVector = new Vector2();
	Vector2 dragInit = new Vector2();
	Vector2 flingVector = new Vector2();
	private boolean isInFling = false;
	/**
	 * Pixels per millisecond, because the tracker is asked for velocity in units of 1 ms.
	 */
	float velocityXinMilis; // per milisecond!
	float velocityYinMilis;
	boolean paintControl = true;
	/**
	 * Time between the two latest draws, used to scale each fling step.
	 */
	long lastPaint = 0l;
	long intervalPaint = 0l;

	/**
	 * Which was the last move?
	 */
	private Vector2 gravitationalMove;

	/**
	 * For flinging
	 */
	private VelocityTracker mVelocityTracker;

	public Tabuleiro(Context context, AttributeSet atts) {
		super(context, atts);
		// We need to handle onTouch to move the pieces
		setOnTouchListener(this);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Measured before drawing so that it covers the full gap since the previous frame.
		intervalPaint = System.currentTimeMillis() - lastPaint;

		lastPaint = System.currentTimeMillis();

		super.onDraw(canvas);

		// A running fling takes precedence over a directional move.
		if (isInFling) {
			makeFling();
		} else if (gravitationalMove != null) {
			doGravitationalMove(gravitationalMove);
		}
	}

	public void makeFling() {
		// Advances the virtual finger by velocity times elapsed time, e.g. 0.5 px/ms over 16 ms
		// gives 8 pixels.
		flingVector.x += (velocityXinMilis * intervalPaint);
		flingVector.y += (velocityYinMilis * intervalPaint);

		dragVector.set(flingVector);
		dragVector.sub(dragInit);

		// When the game refuses the move, the piece is snapped and the fling stops. Otherwise
		// dragInit advances so the next step sends only the new increment, and invalidate
		// schedules that step.
		if (!game.move(unit, dragPoint, dragVector)) {
			game.fitPosition(unit, dragPoint);
			invalidate();
			isInFling = false;
		} else {
			dragInit.set(flingVector);
			invalidate();
		}
	}

	public boolean trataTouch(MotionEvent event) {
		boolean consumed = false;

		// Touch input is only handled in slide mode
		if (game.inputType != Game.TOUCH) {
			// Returning false leaves the event unconsumed when not in touch mode.
			return consumed;
		}

		if (game.isFinished()) {
			// A finished game swallows every touch without moving anything.
			return true;
		}

		// A new touch during a fling settles it at once: one more extrapolated step, then the same
		// delta is repeated until game.move refuses, then a snap.
		if (isInFling) {
			flingVector.x += (velocityXinMilis * intervalPaint);
			flingVector.y += (velocityYinMilis * intervalPaint);

			dragVector.set(flingVector);
			dragVector.sub(dragInit);

			while ((game.move(unit, dragPoint, dragVector)))
				;
			game.fitPosition(unit, dragPoint);

			isInFling = false;
		}

		// Created lazily and recycled only when a fling starts.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		// Touches down - Let’s call it BEGIN_DRAG
		case MotionEvent.ACTION_DOWN:
			// Either index is -1 when the touch lies outside the grid.
			int column_selected = getCellColumnAtPoint(x);
			int row_selected = getCellRowAtPoint(y);

			game.onDown(column_selected, row_selected);

			dragVector.x = (int) event.getX();
			dragVector.y = (int) event.getY();

			// dragPoint is cleared for the new gesture.
			dragInit.set(dragVector);

			dragPoint.x = 0;
			dragPoint.y = 0;
			consumed = true;
			break;

		// Touches up - Let’s call it ENDDRAG, let it fly if needed and return
		// consumed = true
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;

			// Units of 1 give px/ms, capped by the inherited maximum fling velocity.
			velocityTracker.computeCurrentVelocity(1, mMaximumFlingVelocity);

			float yVelocity = velocityTracker.getYVelocity();
			float xVelocity = velocityTracker.getXVelocity();

			// Either axis above the minimum starts a fling; an axis below it is zeroed, so a
			// mostly horizontal fling moves only horizontally.
			if ((Math.abs(yVelocity) > mMinimumFlingVelocity)
					|| (Math.abs(xVelocity) > mMinimumFlingVelocity)) {

				isInFling = true;

				flingVector.set(dragInit);

				if (Math.abs(yVelocity) > mMinimumFlingVelocity) {
					velocityYinMilis = yVelocity;
				} else {
					velocityYinMilis = 0;
				}

				if (Math.abs(xVelocity) > mMinimumFlingVelocity) {
					velocityXinMilis = xVelocity;
				} else {
					velocityXinMilis = 0;
				}

				mVelocityTracker.recycle();
				mVelocityTracker = null;

				invalidate();
				// Reset so the first fling step measures time since release, not since an older
				// frame.
				lastPaint = System.currentTimeMillis();
			} else {
				// A slow release applies the remaining delta and snaps to the grid.
				dragVector.x = (int) event.getX();
				dragVector.y = (int) event.getY();
				dragVector.sub(dragInit);

				game.move(unit, dragPoint, dragVector);
				game.fitPosition(unit, dragPoint);
				invalidate();
			}
			consumed = true;
			break;

		// Touch movements – Let’s call it DRAG and return consumed = true
		case MotionEvent.ACTION_MOVE:
			dragVector.x = (int) event.getX();
			dragVector.y = (int) event.getY();
			dragVector.sub(dragInit);

			game.move(unit, dragPoint, dragVector);

			// Moves the reference to the current point, e.g. down at x 100, move to 110 sends 10,
			// then a move to 115 sends 5.
			dragInit.set((int) event.getX(), (int) event.getY());
			invalidate();
			consumed = true;
			break;

		case MotionEvent.ACTION_CANCEL:
			game.cancel();
			invalidate();
			consumed = true;
			break;
		}

		return consumed;
	}

	@Override
	protected boolean considerDeltaInRender() {
		return true;
	}

	/**
	 * Subtracts the padding and board margin, then divides by unit. An offset of 0 or less, or a
	 * column past the grid, gives -1. Example: padding 10, margin 5, unit 40, x 100 gives 85/40 =
	 * 2.
	 */
	private int getCellColumnAtPoint(int x) {
		int col = x - (paddingLeft + boardMargin);
		if (col > 0) {
			col = col / unit;
			if (col < game.columns) {
				return col;
			}
			return -1;
		}
		return -1;
	}

	private int getCellRowAtPoint(int y) {
		int row = y - (paddingTop + boardMargin);

		if (row > 0) {
			row = row / unit;
			if (row < game.rows) {
				return row;
			}
			return -1;
		}
		return -1;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return trataTouch(event);
	}

	@Override
	protected Block[][] getBlockArray() {
		return game.blocks;
	}

	@Override
	public void moveUp() {
		// Ignored unless in accelerometer mode and the game is still running. Any earlier
		// direction is run to completion first.
		if (game.inputType == Game.ACCELEROMETER && !game.isFinished()) {
			endMoviment();
			doGravitationalMove(Game.MOVE_UP);
		}
	}

	@Override
	public void moveRight() {
		if (game.inputType == Game.ACCELEROMETER && !game.isFinished()) {
			endMoviment();
			doGravitationalMove(Game.MOVE_RIGHT);
		}
	}

	@Override
	public void moveLeft() {
		if (game.inputType == Game.ACCELEROMETER && !game.isFinished()) {
			endMoviment();
			doGravitationalMove(Game.MOVE_LEFT);
		}
	}

	@Override
	public void moveDown() {
		if (game.inputType == Game.ACCELEROMETER && !game.isFinished()) {
			endMoviment();
			doGravitationalMove(Game.MOVE_DOWN);
		}
	}

	/**
	 * If there is a gravitational move (wich only happens in seta) moviment, do
	 * it until it freeze, set to null and end the moviment
	 */
	private void endMoviment() {
		// Runs synchronously until game.move refuses, which clears gravitationalMove.
		if (gravitationalMove != null) {
			do {
				doGravitationalMove(gravitationalMove);
			} while (gravitationalMove != null);
		}
	}

	private void doGravitationalMove(Vector2 vector) {
		// On success the direction is kept so onDraw repeats it. On failure the batch is closed
		// with the direction that was running, if any, so a first move that fails calls no
		// endBatchMove.
		if (game.move(vector)) {
			gravitationalMove = vector;
			invalidate();
		} else {
			if (gravitationalMove != null) {
				game.endBatchMove(gravitationalMove);
			}
			this.gravitationalMove = null;
		}
	}
}
