/*
 * Draws a grid board game as an Android View, using a Game for the cells and pieces and a
 * BoardTheme for ratios, paints and piece painters. onMeasure turns the space on offer into a
 * square cell size, unit, and derives the margin, shade and padding that onDraw uses. Drawing runs
 * in a fixed order: back and bevel sides, cell backgrounds, the selected piece's background, each
 * piece's foreground, then the front frame. Subclasses supply the block grid and say whether
 * pieces are drawn with their movement delta. Painters come from the theme on the first draw.
 */
package br.com.dormelor.board.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import br.com.dormelor.board.game.Block;
import br.com.dormelor.board.game.DesignGame;
import br.com.dormelor.board.game.Game;
import br.com.dormelor.board.game.Piece;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTabuleiro extends View {
	
	private static final int DEFAULT_BOARD_SIZE = 500;
	
	/**
	 * Starts as the design game so measuring and drawing have board data before setGame is called.
	 */
	protected Game game = DesignGame.DESIGN_GAME;
	public BoardTheme theme = DesignGame.DESIGN_THEME;
	
	int width;
	int height;
	int boardMargin;
	int boardShade;
	boolean fulldraw = false;
	/**
	 * Pixel side of one square cell, set in onMeasure. Board sizes, margins, shade and piece
	 * positions are all derived from it.
	 */
	int unit;
	public int paddingLeft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
	float mMinimumFlingVelocity;
	float mMaximumFlingVelocity;

	private boolean strictSize = false;

	Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Pieces whose foreground was drawn in the current onDraw. It is cleared at the start of each
	 * draw so that a piece covering several cells is drawn only once.
	 */
	private Set<Piece> painted = new HashSet<Piece>();
	private Map<Piece, PiecePainter> painters = new HashMap<Piece, PiecePainter>();

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int selectedWidth = chooseDimension(widthMode, widthSize);
		int selectedHeight = chooseDimension(heightMode, heightSize);
		
		// The margin and shade ratios are in cell units, so they add to the grid count. Example: 4
		// columns, 5 rows, margin ratio 1, shade 0.5 gives 5.5 by 6.5. In a 500 by 800 space the
		// cell sizes are 90 and 123, so unit is 90, the board is 495 by 585, and the padding is 2
		// left and 107 top.
		float columns = game.columns + theme.boardMargimRatio;
		float rows = game.rows + theme.boardMargimRatio;
		if (theme.showShade){
			columns += theme.boardShadeRatio;
			rows += theme.boardShadeRatio;
		}
		
		// Measure width
		int columnSize = (int) (selectedWidth / columns);

		// Measure height
		int rowSize = (int) (selectedHeight / rows);

		// Choose cell size dimension
		unit = Math.min(columnSize, rowSize);
		// Fling thresholds grow with the cell size, e.g. unit 90 gives 0.27 and 9.
		mMinimumFlingVelocity = unit * 0.003f;
		mMaximumFlingVelocity = unit * 0.1f;

		// And now that we know, determine the height/width
		height = (int) (unit * (rows));
		width = (int) (unit * (columns));
		
		// By default the view takes all the space offered and centres the board with equal padding
		// on opposite sides. In strict mode the view shrinks to exactly the board and has no
		// padding.
		if (!strictSize){
			paddingLeft = (selectedWidth - width) / 2;
			paddingRight = paddingLeft; 
			paddingTop = (selectedHeight - height) / 2;
			paddingBottom = paddingTop;
			setMeasuredDimension(selectedWidth, selectedHeight);
		}else {
			paddingLeft = 0;
			paddingRight = 0; 
			paddingTop = 0;
			paddingBottom = 0;
			setMeasuredDimension(width, height);
		}

		// boardMargimRatio is the total margin for both sides together, so each side gets half. A
		// unit of 90 with ratio 1 gives 45.
		boardMargin = (int) (unit * theme.boardMargimRatio) / 2;
		if (theme.showShade) {
			boardShade = (int) (unit * theme.boardShadeRatio);
		} else {
			boardShade = 0;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The board must be repainted at the new size, so the subclass hook drops any bitmaps
		// sized for the old one.
		fulldraw = true;
		releaseBitmaps();
		super.onSizeChanged(w, h, oldw, oldh);
		
		invalidate();
	}

	public AbstractTabuleiro(Context context) {
		super(context);
	}

	public AbstractTabuleiro(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractTabuleiro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * An UNSPECIFIED mode gives no usable size, so the board falls back to 500 pixels.
	 */
	private int chooseDimension(int mode, int size) {
		return mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY ? size : DEFAULT_BOARD_SIZE;
	}

	/**
	 * Passed to every painter. When it is true, paintBackground skips the selected piece and
	 * onDraw paints it after the rest.
	 */
	protected abstract boolean considerDeltaInRender();

	/**
	 * Indexed [row][column] over game.rows by game.columns. Null cells draw nothing, and cells
	 * marked outside get bevel shading instead of a piece.
	 */
	protected abstract Block[][] getBlockArray();

	@Override
	public void onDraw(Canvas canvas) {
		
		if (fulldraw) {
			backgroundPainter.setColor(Color.TRANSPARENT);
			fulldraw = false;
		}
		if (painters.isEmpty()) {
			painters = createPainters();
		}

		painted.clear();

		getBoardSides(canvas, paddingLeft, paddingTop);

		int paddingMargimLeft = paddingLeft + boardMargin;
		int paddingMagimTop = paddingTop + boardMargin;
		Block[][] blocks = getBlockArray();

		if (theme.showShade) {
			// Walks the anti-diagonals x+y = i, so each cell is painted after every cell on a
			// smaller diagonal, and overlaps leave lower-right cells on top. Example: 2 rows by 3
			// columns gives i from 0 to 3, and i = 1 visits (row 1, col 0) then (row 0, col 1).
			int maxAux = game.rows - 1 + (game.columns - 1);
			for (int i = 0; i <= maxAux; i++) {

				for (int y = i; y >= 0; y--) {
					int x = i - y;

					// Diagonals cross past the grid edge on non-square boards. Those positions are
					// skipped.
					if (y < game.rows && x < game.columns) {

						paintBackground(canvas, paddingMargimLeft, paddingMagimTop, blocks, y, x);
					}
				}

			}

			// paintBackground skips the selected piece when deltas are rendered, so it is drawn
			// here after every other background and lies on top of them.
			if (considerDeltaInRender() && game.selectedPiece != null) {
				painters.get(game.selectedPiece).paintBackground(canvas, unit, paddingMargimLeft + game.selectedPiece.position.x * unit, paddingMagimTop + game.selectedPiece.position.y * unit, bitmapPaint, theme, considerDeltaInRender());
			}
		}
		for (int row = 0; row < game.rows; row++) {
			for (int column = 0; column < game.columns; column++) {
				// A piece is drawn from the cell at its top-left, found by subtracting the block's
				// offsets. A block at row 3, column 2 with column offset 1 draws at column 1.
				// Foregrounds are drawn whether or not shading is on, but backgrounds are painted
				// only when it is on.
				if (blocks[row][column] != null && !blocks[row][column].outside && !painted.contains(blocks[row][column].piece)) {
					painters.get(blocks[row][column].piece).paintForeground(canvas, unit, paddingMargimLeft + (column - blocks[row][column].columnOffSet) * unit, paddingMagimTop + (row - blocks[row][column].rowOffSet) * unit, bitmapPaint, theme, considerDeltaInRender());
					painted.add(blocks[row][column].piece);
				}
			}
		}
		getBoardFront(canvas, paddingLeft, paddingTop);

	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public void releaseBitmaps() {
		// Nothing to release here; subclasses may override.
	}

	Paint backgroundPainter = new Paint();

	/**
	 * The row and column are grid indices, while the padding arguments already include
	 * boardMargin. Pixel positions are unit times the index plus that padding.
	 */
	private void paintBackground(Canvas canvas, int paddingLeft, int paddingTop, Block[][] blocks, int row, int column) {
		if (blocks[row][column] != null) {
			if (blocks[row][column].outside) {
				getOutsideBlockBackgroundBitmap(canvas, unit * column + paddingLeft, unit * row + paddingTop);
			} else if (blocks[row][column].piece != game.selectedPiece || !considerDeltaInRender()) {
				painters.get(blocks[row][column].piece).paintBackground(canvas, unit, paddingLeft + (column - blocks[row][column].columnOffSet) * unit, paddingTop + (row - blocks[row][column].rowOffSet) * unit, bitmapPaint, theme, considerDeltaInRender());
			}
		}
	}
	
	/**
	 * Returns the theme's own map object, so onDraw reads the same entries the theme holds.
	 */
	protected Map<Piece, PiecePainter> createPainters(){
		return theme.piecePainters;
	}

	/**
	 * Builds the front frame at the board origin: the outer rectangle, minus the shade strip when
	 * shading is on, plus the outline of the playable cells. It then moves it by the padding and
	 * draws it twice, once filled with the front paint and once with the margin paint.
	 */
	protected Bitmap getBoardFront(Canvas canvas, int paddingLeft, int paddingTop) {
		Path p = new Path();
		if (theme.showShade) {
			p.addRect(new RectF(0, 0, width - boardShade, height - boardShade), Path.Direction.CCW);
			p.addPath(createInnerPath());
		} else {
			p.addRect(new RectF(0, 0, width, height), Path.Direction.CCW);
			p.addPath(createInnerPath());
		}
		p.offset(paddingLeft, paddingTop);
		canvas.drawPath(p, theme.boardFrontColor);
		canvas.drawPath(p, theme.boardMarginColor);
		return null;
	}

	protected Bitmap getBoardSides(Canvas canvas, int paddingLeft, int paddingTop) {

		// The back area is inset by boardMargin on every side. The margin paint draws over it
		// afterwards to outline it.
		Rect r = new Rect(boardMargin, boardMargin, width - boardMargin, height - boardMargin);
		r.offset(paddingLeft, paddingTop);

		canvas.drawRect(r, theme.boardBackColor);

		Path lowerBox = null;
		Path rightBox = null;
		Path topBox = null;
		Path leftBox = null;

		if (theme.showShade) {

			// Four quadrilaterals: lower and right bevels along the board's outer bottom and right
			// edges, and top and left bevels just inside the margin. Each is boardShade thick.
			lowerBox = new Path();
			lowerBox.moveTo(boardShade, height);
			lowerBox.lineTo(0, height - boardShade);
			lowerBox.lineTo(width - boardShade, height - boardShade);
			lowerBox.lineTo(width, height);
			lowerBox.lineTo(boardShade, height);
			lowerBox.offset(paddingLeft, paddingTop);

			canvas.drawPath(lowerBox, theme.boardDarkerShade);

			rightBox = new Path();
			rightBox.moveTo(width - boardShade, 0);
			rightBox.lineTo(width - boardShade, height - boardShade);
			rightBox.lineTo(width, height);
			rightBox.lineTo(width, boardShade);
			rightBox.lineTo(width - boardShade, 0);
			rightBox.offset(paddingLeft, paddingTop);

			canvas.drawPath(rightBox, theme.boardLightShade);

			topBox = new Path();
			topBox.moveTo(boardMargin, boardMargin);
			topBox.lineTo(boardMargin + boardShade, boardMargin + boardShade);
			topBox.lineTo(width - boardShade - boardMargin, boardShade + boardMargin);
			topBox.lineTo(width - boardShade - boardMargin, boardMargin);
			topBox.lineTo(boardMargin, boardMargin);
			topBox.offset(paddingLeft, paddingTop);

			canvas.drawPath(topBox, theme.boardDarkerShade);

			leftBox = new Path();
			leftBox.moveTo(boardMargin, boardMargin);
			leftBox.lineTo(boardMargin + boardShade, boardMargin + boardShade);
			leftBox.lineTo(boardMargin + boardShade, height - boardMargin - boardShade);
			leftBox.lineTo(boardMargin, height - boardMargin - boardShade);
			leftBox.lineTo(boardMargin, boardMargin);
			leftBox.offset(paddingLeft, paddingTop);

			canvas.drawPath(leftBox, theme.boardLightShade);
		}

		canvas.drawRect(r, theme.boardMarginColor);

		// These paths are non-null only under the same showShade check that built them.
		if (theme.showShade) {

			canvas.drawPath(lowerBox, theme.boardMarginColor);
			canvas.drawPath(rightBox, theme.boardMarginColor);
			canvas.drawPath(topBox, theme.boardMarginColor);
			canvas.drawPath(leftBox, theme.boardMarginColor);

		}
		return null;
	}

	protected Bitmap getOutsideBlockBackgroundBitmap(Canvas canvas, int paddingLeft, int paddingTop) {

		int mCellShade = boardShade;

		// Each shade face reaches one pixel past the cell, and the offset of boardShade sets the
		// bevel depth.
		float facesize = unit + 1;
		Path lowerShade = new Path();
		lowerShade.moveTo(paddingLeft, paddingTop + facesize);
		lowerShade.rLineTo(mCellShade, mCellShade);
		lowerShade.rLineTo(facesize, 0);
		lowerShade.rLineTo(-mCellShade, -mCellShade);
		lowerShade.rLineTo(-facesize, 0);

		canvas.drawPath(lowerShade, theme.boardDarkerShade);

		Path rightShade = new Path();
		rightShade.moveTo(paddingLeft + facesize, paddingTop);
		rightShade.rLineTo(mCellShade, mCellShade);
		rightShade.rLineTo(0, facesize);
		rightShade.rLineTo(-mCellShade, -mCellShade);
		rightShade.rLineTo(0, -facesize);

		canvas.drawPath(rightShade, theme.boardLightShade);
		canvas.drawPath(lowerShade, theme.blockMarginColor);

		canvas.drawPath(rightShade, theme.blockMarginColor);

		return null;
	}

	/**
	 * Uses game.blocks rather than getBlockArray. A blockDistance of 0 makes the corner jogs in
	 * GraphicsUtil zero-length, so the outline follows the cell edges exactly.
	 */
	private Path createInnerPath() {
		int startLeft = boardMargin;
		int startTop = boardMargin;

		Block[][] blocks = game.blocks;
				
		return GraphicsUtil.createInnerPath(startLeft, startTop, blocks, unit, 0, GraphicsUtil.innerMargim());
	}

	public boolean isStrictSize() {
		return strictSize;
	}

	public void setStrictSize(boolean strictSize) {
		this.strictSize = strictSize;
	}
	
	
}
