/*
 * A board view with no input of its own that renders game.solucaoBlocks without piece animation
 * offsets. It drops the inherited cached bitmaps on every measure pass and reports a settable
 * opacity flag.
 */
package br.com.dormelor.board.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import br.com.dormelor.board.game.Block;

/**
 * TODO RENAME TO CARD OR GAMECARD
 * 
 * 
 */
public class TabuleiroSolucao extends AbstractTabuleiro implements
		View.OnClickListener {
	private Bitmap cacheBitmap;
	private boolean opaque = true;

	public TabuleiroSolucao(Context context, AttributeSet atts) {
		super(context, atts);
		setOnClickListener(this);
	}

	@Override
	protected Block[][] getBlockArray() {
		// Shows the solution layout instead of the playable blocks.
		return game.solucaoBlocks;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected boolean considerDeltaInRender() {
		// Pieces are drawn at their board cells and never at an animation offset.
		return false;
	}

	@Override
	public void onMeasure(int w, int h) {
		super.onMeasure(w, h);
		// Releases the bitmaps after every measure pass, not only when the size changes.
		this.releaseBitmaps();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean isOpaque() {
		// Defaults to true; true tells the view system this view covers its whole bounds.
		return opaque;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}
}
