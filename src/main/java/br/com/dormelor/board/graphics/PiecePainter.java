package br.com.dormelor.board.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import br.com.dormelor.board.game.Piece;

/**
 * Drawing strategy for the Piece
 * 
 * @see NumberedPiecePainter
 * 
 */
public abstract class PiecePainter {
	/**
	 * Only for bitmap painting when we need special resources
	 */
	protected Context context;

	/**
	 * The piece we are painting for
	 */
	protected Piece thePiece;

	/**
	 * The theme we are dealing with here
	 */
	protected BoardTheme theme;

	/**
	 * Release already created bitmaps in case new pieces are set in.
	 */
	public abstract void releaseBitmap();

	/**
	 * Sets up the piece to paint the bitmap
	 * 
	 * @param piece
	 */
	public void setPiece(Piece piece) {
		// Must be set before painting, because both paint methods dereference the piece.
		this.thePiece = piece;
	}

	/**
	 * Sets the Context for use in specials painters
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Paints the piece and it's details on the given canvas.
	 * 
	 * If useDelta is set then it means we are animating the piece and need this
	 * to be painted at some place off the board.
	 * 
	 * @param canvas
	 * @param unit
	 * @param cellAtX
	 * @param cellAtY
	 * @param drawPaint
	 * @param theme
	 * @param useDelta
	 *            denotes if the delta the 2dVector which set the "moved" offset
	 *            of the piece during animation must be considered or not
	 */
	public void paintForeground(Canvas canvas, int unit, int cellAtX,
			int cellAtY, Paint drawPaint, BoardTheme theme, boolean useDelta) {
		// Only the local copies of the coordinates are shifted. The caller's values and the
		// piece's stored delta are left unchanged.
		if (useDelta) {
			cellAtX += thePiece.delta.x;
			cellAtY += thePiece.delta.y;
		}
		// The returned bitmap is ignored; subclasses draw directly onto the canvas.
		getForegroundBitmap(unit, theme, canvas, cellAtX, cellAtY);
	}

	/**
	 * Paints the piece's shades on the given canvas.
	 * 
	 * If useDelta is set then it means we are animating the piece and need this
	 * to be painted at some place off the board.
	 * 
	 * @param canvas
	 * @param unit
	 * @param cellAtX
	 * @param cellAtY
	 * @param mDrawPaint
	 * @param theme
	 * @param useDelta
	 *            denotes if the delta the 2dVector which set the "moved" offset
	 *            of the piece during animation must be considered or not
	 */
	public void paintBackground(Canvas canvas, int unit, int cellAtX,
			int cellAtY, Paint mDrawPaint, BoardTheme theme, boolean useDelta) {
		if (useDelta) {
			cellAtX += thePiece.delta.x;
			cellAtY += thePiece.delta.y;
		}
		// Uses the same offset rule as paintForeground, so the shades stay aligned with the face
		// while animating.
		getBackgroundBitmap(unit, theme, canvas, cellAtX, cellAtY);
	}

	/**
	 * Gets the bitmap containing the foreground of the Piece
	 */
	protected abstract Bitmap getForegroundBitmap(int unit, BoardTheme theme,
			Canvas canvas, int cellAtX, int cellAtY);

	/**
	 * Gets the bitmap containing the background of the Piece
	 */
	protected abstract Bitmap getBackgroundBitmap(int unit, BoardTheme theme,
			Canvas canvas, int cellAtX, int cellAtY);
}
