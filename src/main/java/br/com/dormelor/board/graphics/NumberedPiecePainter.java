/*
 * Draws one numbered piece straight onto the caller's canvas in two passes. The background pass
 * draws a slanted shade strip under each lower edge and beside each right edge that the piece
 * reports. The foreground pass fills the piece outline with a flat colour or a diagonal gradient,
 * outlines it with the theme margin paint, then prints a label or number at the piece's marked
 * block. Style values on the piece override the theme paints. All sizes scale with unit through
 * the theme ratios. Both passes draw in place and return null rather than a bitmap.
 */
package br.com.dormelor.board.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Pair;

import br.com.dormelor.board.game.Block;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;

public class NumberedPiecePainter extends PiecePainter {
	/**
	 * Formats the number printed on the piece
	 */
	NumberFormat nf = NumberFormat.getIntegerInstance();
	/**
	 * Shared by every foreground call; its text size is reset to 60% of unit each time before
	 * measuring or drawing.
	 */
	private Paint mCellValuePaint;
	private Path blockFace;

	public NumberedPiecePainter() {
		this.mCellValuePaint = new Paint();
		mCellValuePaint.setColor(Color.BLACK);
	}

	@Override
	protected Bitmap getBackgroundBitmap(int unit, BoardTheme theme,
			Canvas canvas, int cellAtX, int cellAtY) {

		// Keeps the inherited theme field in step with the theme passed in; the drawing below
		// reads the parameter directly.
		if (this.theme == null || this.theme != theme) {
			this.theme = theme;
		}

		// Shade depth and gap between blocks in whole pixels, e.g. unit 40 with a ratio of 0.1
		// gives 4.
		int mCellShade = (int) (unit * theme.blockShadeRatio);
		int mCellDistance = (int) (unit * theme.blockDistanceRatio);

		float width = thePiece.getWidth() * unit;
		float height = thePiece.getHeight() * unit;

		// Draw the details and shades for each block here
		Collection<Pair<Pair<Integer, Integer>, Integer>> set = thePiece
				.getLowerShades();
		Paint lowerPainter = theme.blockFaceShadeLower;
		Paint rightPainter = theme.blockFaceShadeRight;

		// A style value replaces the theme paint for this piece only; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		if (thePiece.getStyleValue("blockFaceShadeLower") != null) {
			lowerPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
			lowerPainter.setColor(Color.parseColor(thePiece
					.getStyleValue("blockFaceShadeLower")));
		}

		if (thePiece.getStyleValue("blockFaceShadeRight") != null) {
			rightPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
			rightPainter.setColor(Color.parseColor(thePiece
					.getStyleValue("blockFaceShadeRight")));
		}

		// Draw lower shades
		for (Iterator<Pair<Pair<Integer, Integer>, Integer>> iterator = set
				.iterator(); iterator.hasNext();) {
			// Each entry is ((column, row) of the first cell, length in cells) of one edge run.
			Pair<Pair<Integer, Integer>, Integer> entrada = iterator.next();

			Pair<Integer, Integer> inicio = entrada.first;
			Integer comprimento = entrada.second;

			Path pathSombra = new Path();
			// Starts at the bottom-left of the first cell, inset by half the gap, and traces a
			// parallelogram slanting down-right by the shade size. Example: unit 40, gap 4, shade
			// 4, start (1,2), length 3 starts at (cellAtX+42, cellAtY+118) and spans 3*40-4 = 116
			// pixels.
			pathSombra.moveTo(cellAtX + mCellDistance * 0.5f + inicio.first
					* unit, cellAtY + (inicio.second + 1) * unit - mCellDistance
					* 0.5f);
			pathSombra.rLineTo(mCellShade, mCellShade);
			pathSombra.rLineTo(comprimento * unit - mCellDistance, 0);
			pathSombra.rLineTo(-mCellShade, -mCellShade);
			pathSombra.rLineTo(-(comprimento * unit - mCellDistance), 0);

			// The margin paint is drawn second so it lies over the shade fill on the same path.
			canvas.drawPath(pathSombra, lowerPainter);
			canvas.drawPath(pathSombra, theme.blockMarginColor);
		}

		// Draw right shades
		set = thePiece.getRightShades();

		for (Iterator<Pair<Pair<Integer, Integer>, Integer>> iterator = set
				.iterator(); iterator.hasNext();) {
			Pair<Pair<Integer, Integer>, Integer> entrada = iterator.next();
			Pair<Integer, Integer> inicio = entrada.first;
			Integer comprimento = entrada.second;

			Path pathSombra = new Path();
			// Mirror of the lower strip: starts at the top-right of the first cell, inset by half
			// the gap, and runs downward for length*unit minus the gap.
			pathSombra.moveTo(cellAtX + (inicio.first + 1) * unit - mCellDistance
					* 0.5f, cellAtY + inicio.second * unit + mCellDistance
					* 0.5f);
			pathSombra.rLineTo(mCellShade, mCellShade);
			pathSombra.rLineTo(0, comprimento * unit - mCellDistance);
			pathSombra.rLineTo(-mCellShade, -mCellShade);
			pathSombra.rLineTo(0, -(comprimento * unit - mCellDistance));

			canvas.drawPath(pathSombra, rightPainter);
			canvas.drawPath(pathSombra, theme.blockMarginColor);
		}

		// The return value is ignored by paintBackground and paintForeground, which only need the
		// drawing on the canvas.
		return null;
	}

	/**
	 * Nothing is cached by this painter, so there is nothing to release.
	 */
	@Override
	public void releaseBitmap() {
	}

	@Override
	protected Bitmap getForegroundBitmap(int unit, BoardTheme theme,
			Canvas canvas, int cellAtX, int cellAtY) {
		int mCellShade = (int) (unit * theme.blockShadeRatio);
		int mCellDistance = (int) (unit * theme.blockDistanceRatio);

		// Rebuilt on every call from the piece's block array, inset by half the gap; it is shifted
		// to the piece position only at the offset below.
		blockFace = GraphicsUtil.createOuterPath(thePiece.blocksArray, unit,
				mCellDistance / 2, GraphicsUtil.blockMargim());

		Paint blockFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Precedence: "color" gives a flat fill; otherwise a gradient of the theme colours is
		// used, replaced only when both "uppercolor" and "lowercolor" are set, so one of them
		// alone is ignored.
		if (thePiece.getStyleValue("color") != null) {
			int blockColor = Color.parseColor(thePiece.getStyleValue("color"));
			blockFacePaint.setColor(blockColor);

		} else {

			int upperColor = theme.blockUpperColor.getColor();
			int lowerColor = theme.blockLowerColor.getColor();

			if (thePiece.getStyleValue("lowercolor") != null
					&& thePiece.getStyleValue("uppercolor") != null) {
				upperColor = Color.parseColor(thePiece
						.getStyleValue("uppercolor"));
				lowerColor = Color.parseColor(thePiece
						.getStyleValue("lowercolor"));
			}

			// The gradient runs from the top edge, one shade width left of the right side, to the
			// bottom at half the width. With width 2, unit 40 and shade 4 it starts at cellAtX+76.
			// CLAMP repeats the end colours past the line.
			blockFacePaint.setShader(new LinearGradient(cellAtX
					+ thePiece.getWidth() * unit - mCellShade, cellAtY,
					cellAtX + thePiece.getWidth() * unit / 2, cellAtY
							+ thePiece.getHeight() * unit, upperColor,
					lowerColor, Shader.TileMode.CLAMP));
		}

		// Because the path is rebuilt each call, this offset never accumulates across frames.
		blockFace.offset(cellAtX, cellAtY);
		canvas.drawPath(blockFace, blockFacePaint);

		canvas.drawPath(blockFace, theme.blockMarginColor);

		// It's really a number?
		String noLabelPrint = thePiece.getStyleValue("nolabel");
		// A label is printed only for a positive number and when "nolabel" is not "true" (any
		// case); zero or negative numbers print nothing.
		if (thePiece.number > 0 && !"true".equalsIgnoreCase(noLabelPrint)) {

			// A "label" style replaces the number; otherwise the integer formatter applies locale
			// grouping, e.g. 1234 as "1,234" in a US locale.
			String toPrint = thePiece.getStyleValue("label");

			if (toPrint == null) {
				toPrint = nf.format(thePiece.number);
			}

			float cellTextSize = unit * 0.6f;
			mCellValuePaint.setTextSize(cellTextSize);

			Block blockMark = thePiece.getBlockMark();

			// Half of (right edge of the mark column minus half the gap minus the text width). For
			// columnOffSet 0, unit 40, gap 4 and a text width of 12 this is (40-2-12)/2 = 13,
			// centring the text in the first cell.
			int mNumberLeft = (int) (((blockMark.columnOffSet + 1) * unit
					- mCellDistance * 0.5f - mCellValuePaint
					.measureText(toPrint)) / 2f);

			// Here we can center the text inside the block
			// But we CAN'T dinamically decide the height, so, lets stick with
			// this
			int mNumberTop = (int) ((blockMark.rowOffSet + 1) * unit
					- mCellDistance * 0.5f - mCellValuePaint.getTextSize()
					/ 2f);

			// The y passed to drawText is the text baseline: bottom of the mark row minus half the
			// gap minus half the text size, e.g. 40-2-12 = 26 for row 0 with a text size of 24.
			canvas.drawText(toPrint, cellAtX + mNumberLeft, cellAtY
					+ mNumberTop, mCellValuePaint);

		}

		return null;
	}
}
