/*
 * Holds the drawing settings AbstractTabuleiro reads: sizes as ratios of one cell, whether bevels
 * are shown, one Paint per board or block part, and the map from each piece to the painter that
 * draws it.
 */
package br.com.dormelor.board.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;

import br.com.dormelor.board.game.Piece;

import java.util.HashMap;
import java.util.Map;

public class BoardTheme {

	/**
	 * This is the total margin for both sides, in cell units. AbstractTabuleiro adds it to the
	 * grid size and puts half on each side.
	 */
	public float boardMargimRatio;
	public float boardShadeRatio;
	public float blockShadeRatio;
	public float blockDistanceRatio;
	public boolean showShade;
	public Bitmap foregroundImage;
	public String origin;
	public Paint boardDarkerShade;
	public Paint boardLightShade;
	public Paint boardBackColor;
	public Paint boardMarginColor;
	public Paint boardFrontColor;
	public Paint blockUpperColor;
	public Paint blockLowerColor;
	public Paint blockMarginColor;
	public Paint blockFaceShadeLower;
	public Paint blockFaceShadeRight;
	public Map<Piece, PiecePainter> piecePainters = new HashMap<Piece, PiecePainter>();
	
	public Class<PiecePainter> defaultPainter;
}
