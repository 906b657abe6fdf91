/*
 * Holds the board state of a sliding-block puzzle: a cell grid, the pieces covering it, a move
 * history and the set of accepted solutions. The constructor starts a looper thread and waits
 * until that thread's Handler exists. History pushes and finish checks are then posted to that
 * thread. A drag flows through onDown (pick the piece), repeated move calls (pixel steps clamped
 * against the grid) and fitPosition (snap to a whole cell, commit, record). Whole-cell steps go
 * through move(Vector2), and endBatchMove records such a batch. Listeners confirm new games and
 * hear about history changes and finishing.
 */
package br.com.dormelor.board.game;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import br.com.dormelor.board.infra.math.Vector2;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class Game {

	
	/**
	 * Created on the daemon thread, so every runnable posted to it runs on that thread, one at a
	 * time.
	 */
	Handler handler;
	
	/**
	 * Prepares a looper, publishes the handler under the Game monitor, wakes the constructor and
	 * then processes posted runnables.
	 */
	Thread daemon = new Thread() {
		@Override
		public void run() {
			Looper.prepare();
			// Assigning and notifying under the same monitor the constructor waits on means the
			// constructor sees a non-null handler when it wakes.
			synchronized (Game.this) {
				handler = new Handler();
				Game.this.notify();
			}
			Looper.loop();
		}
	};

	/**
	 * A set, so a listener registered twice is held once and the notification order is
	 * unspecified.
	 */
	Collection<GameListener> listeners = new HashSet<GameListener>();
	
	public static final int TOUCH = 0;
	public static final int ACCELEROMETER = 1;
	/**
	 * Grid directions with y growing downward, so up is -1.
	 */
	public static final Vector2 MOVE_UP = new Vector2(0, -1);
	public static final Vector2 MOVE_DOWN = new Vector2(0, 1);
	public static final Vector2 MOVE_LEFT = new Vector2(-1, 0);
	public static final Vector2 MOVE_RIGHT = new Vector2(1, 0);

	public String origin;
	public String name;
	public Pair<Integer, String> textoCreditos; 
		
	/**
	 * Indexed [row][column]; a cell is null when empty, a shared outside block when reserved, or a
	 * block of the piece covering it.
	 */
	public Block blocks [][]; 
	public int columns;
	public int rows;
	public Piece [] pieces;
	public int piecesn;
	public Piece selectedPiece;
	/**
	 * Each entry is one committed move; a null piece marks a batch from endBatchMove, which undo
	 * replays through move(Vector2).
	 */
	public Stack<HistoryElement> history = new Stack();
	
	public static class HistoryElement{
		public Piece thePiece;
		public Vector2 delta;
	}
	
	public Block[][] solucaoBlocks;

	/**
	 * Each map gives target positions for some pieces; the game is finished when any one of them
	 * matches.
	 */
	private Set<Map<Piece, Vector2>>	solucoes	= new HashSet<Map<Piece, Vector2>>();

	public int movimentosOtimosSolucao = -1;

	public Map<Piece, Vector2>	posicaoInicial;

	public int	inputType	= TOUCH;

	/**
	 * Shuffling is the default until setEstrategiaInicial replaces it.
	 */
	EstrategiaNovoJogo novoJogo = new EstrategiaEmbaralhar();
	
	/**
	 * If interrupted while waiting, the constructor stops waiting and the handler may still be
	 * null.
	 */
	public Game(){
		daemon.start();

		synchronized (this) {
			while(handler==null){
				try {
					wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
	

	/**
	 * Needs createStruct first, which sizes pieces to rows*columns and resets the count.
	 */
	public void inserePiece(Piece currentPiece) {
		pieces[piecesn++] = currentPiece;
	}
	/**
	 * Uses rows and columns as already set and discards any previous grids and pieces.
	 */
	public void createStruct(){
		blocks = new Block[rows][columns];
		solucaoBlocks = new Block[rows][columns];
		pieces = new Piece[rows*columns];
		piecesn = 0;
	}
	/**
	 * Every listener is asked, even after one refuses, since &= does not short-circuit; only
	 * unanimous agreement clears deltas, runs the strategy, notifies listeners and empties the
	 * history.
	 */
	public void newGame(){
		boolean doNewGame = true;
		for (Iterator<GameListener> iterator = listeners.iterator(); iterator.hasNext();) {
			GameListener listener = iterator.next();
			doNewGame &= listener.confirmNewGame();
		}
		
		if( doNewGame ) {
	
			for( int i = 0; i < piecesn ; i++ ) {
				pieces[i].resetDelta();
			}
			novoJogo.setupNovoJogo(this);
			
			for (Iterator<GameListener> iterator = listeners.iterator(); iterator.hasNext();) {
				GameListener listener = iterator.next();
				listener.newGame();
			}
			history.clear();
		}		
	}
	
	
	/**
	 * With no solutions registered this returns false.
	 */
	public boolean isFinished() {
		for (Map<Piece, Vector2> solucao : solucoes) {
			if(evalFinished(solucao)){
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Pieces missing from the map are ignored, and an empty map counts as matched.
	 */
	private boolean evalFinished (Map <Piece,Vector2> solucao) {
		for (Map.Entry<Piece, Vector2> entry : solucao.entrySet()) {
			if (!entry.getValue().equal( entry.getKey().position)) {
				
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Empty, reserved or off-grid cells clear the selection.
	 */
	public void onDown(int columnSelected, int rowSelected) {

		try {
			Block selectedBlock = blocks[rowSelected][columnSelected];
			if (selectedBlock != null && !selectedBlock.outside) {
				selectedPiece = selectedBlock.piece;
				selectedPiece.resetDelta();
			}
			else
				selectedPiece = null;
		}catch ( ArrayIndexOutOfBoundsException e ){
			selectedPiece = null;
		}

	}

	/**
	 * unit is the cell size in pixels, position the drag offset and move the requested step, which
	 * moveX and moveY clamp in place. X is applied to position before Y is tested, so a diagonal
	 * drag is checked as two axis moves.
	 */
	public boolean move(int unit, final Vector2 position, Vector2 move) {
		if( selectedPiece == null ) return false;

		int dx = moveX( unit, position, move );
		position.x += dx;
		if( dx != move.x && dx != 0 && moveX( unit, position, move ) == 0 );
		int dy = moveY( unit, position, move );
		position.y += dy;
		if( dy != move.y && dy != 0 && moveY( unit, position, move ) == 0 );

		// Only the drawn offset changes here; board cells move in fitPosition.
		selectedPiece.update( position );
		return dx != 0 || dy != 0;
	}

	/**
	 * Rounds the drag offset to the nearest cell. With unit 40, x 55 gives (55+20+40960)/40-1024 =
	 * 1 and x -25 gives (-5+40960)/40-1024 = -1. The 1024*unit bias keeps the dividend positive so
	 * division floors, for offsets above -1024 cells.
	 */
	public void fitPosition(int unit, Vector2 dragPoint){
		if (selectedPiece == null)
			return;
		
		int offx;
		int offy;

		offx = (dragPoint.x+unit/2 + 1024 * unit) / unit - 1024;
		offy = (dragPoint.y+unit/2 + 1024 * unit) / unit - 1024;
		
		final Vector2 diff = new Vector2(offx, offy);
		
		selectedPiece.addDelta( diff );
		selectedPiece.resetDelta();

		final Piece thePiece = selectedPiece;
		selectedPiece = null;
		
		// A drop back on the starting cell (zero diff) records nothing.
		handler.post (new Runnable(){

			public void run() {
				if( diff.x != 0 || diff.y != 0 ) {
					HistoryElement element = new HistoryElement (); 
					element.thePiece = thePiece;
					element.delta = diff;
					history.push(element);
					publishHistoryChange();
					
					if( isFinished() ) {
						publishGameFinished();
					}
				}
			}
		});
	}

	/**
	 * offx and offy floor the pixel offset to cells and adj is the remainder. Mid-cell the step
	 * stops at the next boundary: unit 40, x 30, move 25 gives adj 30 and a step of 10. At a
	 * boundary every block's next cell is checked, plus the row below when the piece straddles
	 * rows. A reserved cell, another piece or the grid edge gives 0; otherwise the step is capped
	 * at one unit.
	 */
	public int moveX(int unit, final Vector2 position, Vector2 move) {
		int moved = 0;
		if( move.x != 0 ) {
			int offx = (position.x + 1024 * unit) / unit - 1024;
			int offy = (position.y + 1024 * unit) / unit - 1024;
			int adj = position.x - offx * unit;
			if( adj == 0 ) {
				if( move.x > 0 ) offx++; else offx--;

				Block bk2;
				Block bk;
				int index = selectedPiece.blocksn;
				while( --index >= 0 ) {

					bk = selectedPiece.blocks[index];

					try {
						bk2 = blocks[selectedPiece.position.y + bk.rowOffSet + offy][selectedPiece.position.x + bk.columnOffSet + offx];
						if (bk2 != null && (bk2.outside || (bk2.piece.number != selectedPiece.number)))
							return moved;

						// A non-zero remainder means the piece also covers the next row, so that
						// row must be free too.
						if( position.y % unit != 0 ) {
							bk2 = blocks[selectedPiece.position.y + bk.rowOffSet + offy + 1][selectedPiece.position.x + bk.columnOffSet + offx];
							if (bk2 != null && (bk2.outside || (bk2.piece.number != selectedPiece.number)))
								return moved;
						}
					}
					catch (Exception e) {
						return moved;
					}

				}

				if( move.x > unit ) move.x = unit;
				if( move.x < -unit ) move.x = -unit;
				moved = move.x;
				return moved;
			}

			if( move.x < -adj ) move.x = -adj;
			if( move.x > unit - adj ) move.x = unit - adj;
			moved = move.x;
		}
		return moved;
	}

	/**
	 * Mirrors moveX vertically, checking the column to the right when the piece straddles columns.
	 */
	public int moveY(int unit, final Vector2 position, Vector2 move) {
		int moved = 0;
		if( move.y != 0 ) {
			int offx = (position.x + 1024 * unit) / unit - 1024;
			int offy = (position.y + 1024 * unit) / unit - 1024;
			int adj = position.y - offy * unit;
			if( adj == 0 ) {
				if( move.y > 0 ) offy++; else offy--;

				Block bk2;
				Block bk;
				int index = selectedPiece.blocksn;
				while( --index >= 0 ) {

					bk = selectedPiece.blocks[index];

					try {
						bk2 = blocks[selectedPiece.position.y + bk.rowOffSet + offy][selectedPiece.position.x + bk.columnOffSet + offx];
						if (bk2 != null && (bk2.outside || (bk2.piece.number != selectedPiece.number)))
							return moved;
						if( position.x % unit != 0 ) {
							bk2 = blocks[selectedPiece.position.y + bk.rowOffSet + offy][selectedPiece.position.x + bk.columnOffSet + offx + 1];
							if (bk2 != null && (bk2.outside || (bk2.piece.number != selectedPiece.number)))
								return moved;
						}
					}
					catch (Exception e) {
						return moved;
					}
				}

				if( move.y > unit ) move.y = unit;
				if( move.y < -unit ) move.y = -unit;
				moved = move.y;
				return moved;
			}

			if( move.y < -adj ) move.y = -adj;
			if( move.y > unit - adj ) move.y = unit - adj;
			moved = move.y;
		}
		return moved;
	}

	/**
	 * Nothing was committed to the board, so dropping the pixel offset is enough.
	 */
	public void cancel() {
		if( selectedPiece != null ) {
			selectedPiece.delta.x = 0;
			selectedPiece.delta.y = 0;
		}
		selectedPiece = null;
	}

	
	/**
	 * One block is shared by both grids; Piece.insertIntoBoard refuses it and move checks treat it
	 * as a wall.
	 */
	public void insertOutsideBlock(int column, int row) {
		Block block = new Block (null, column, row, true);
		blocks [row][column] = block;
		solucaoBlocks [row][column] = block;
	}

	/**
	 * Null means shuffle, names match ignoring case, and unknown names throw.
	 */
	public void setEstrategiaInicial (String estrategia) {
		
		if (estrategia == null) {
			estrategia = "embaralhar";
		}
		
		if ("embaralhar".equalsIgnoreCase(estrategia))
			novoJogo = new EstrategiaEmbaralhar ();
		else if ("recarregar".equalsIgnoreCase(estrategia))
			novoJogo = new EstrategiaRecarregar ();
		else if ("random".equalsIgnoreCase(estrategia))
			novoJogo = new EstrategiaRandom ();
		else
			throw new IllegalArgumentException ("estrategia nao definida: " + estrategia);
	}
	
	/**
	 * Applies the reload strategy once without changing novoJogo.
	 */
	public void setPosicaoInicial () {
		EstrategiaRecarregar estrategiaRecarregar = new EstrategiaRecarregar ();
		estrategiaRecarregar.setupNovoJogo(this);
	}

	/* Listener support */
	public static interface GameListener {
		/**
		 * Receives the stack size after each push or undo.
		 */
		public void historySizeChanged (int size);
		public void newGame();
		public void gameFinished();
		/**
		 * newGame proceeds only when every listener returns true.
		 */
		boolean confirmNewGame ();
	}
	
	public void registerListener (GameListener aListener) {
		listeners.add(aListener);
	}
	
	public void unregisterListener (GameListener aListener) {
		listeners.remove(aListener);
	}

	private void publishHistoryChange () {
		for (Iterator<GameListener> iterator = listeners.iterator(); iterator.hasNext();) {
			GameListener listener = iterator.next();
			listener.historySizeChanged(history.size());
		}
	}
	
	private void publishGameFinished () {
		for (Iterator<GameListener> iterator = listeners.iterator(); iterator.hasNext();) {
			GameListener listener = iterator.next();
			listener.gameFinished();
		}
	}
	/* -- Listener support */
	
	
	public boolean undo () {
		// An empty history changes nothing and returns false.
		if (history.isEmpty())
			return false;
		
		HistoryElement lastMove = history.pop();
		
		Vector2 undoDelta = lastMove.delta.mul(-1.0F);
		
		if (lastMove.thePiece != null) {
			lastMove.thePiece.addDelta (undoDelta);
		}
		else {
			// A batch is undone by repeating the reversed step until no piece can move, rather
			// than by a recorded count.
			do {} while ( move (undoDelta) );
		}
		
		publishHistoryChange ();
		return true;
	}

	/**
	 * Only the first solution added fills solucaoBlocks, placing each piece's blocks at its target
	 * position.
	 */
	public void setSolucao (Map <Piece,Vector2> solucao) {
		solucoes.add (solucao);
		
		if (solucoes.size() == 1) {
			// monte o quadro com a solucao
			for (Iterator<Map.Entry<Piece,Vector2>> it = solucao.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<Piece, Vector2> entry = it.next();
				Piece thePiece = entry.getKey();
				Vector2 posicao = entry.getValue();
				
				for (int i = 0; i < thePiece.blocksn; i++) {
					Block aBlock = thePiece.blocks [i];
					
					solucaoBlocks [posicao.y + aBlock.rowOffSet] [posicao.x + aBlock.columnOffSet] = aBlock;
				}
			}
		}
	}

	/**
	 * Pieces are tried in array order and at most one moves per call, so callers loop to move all
	 * of them.
	 */
	public boolean move (final Vector2 move) {
		for (int i = 0; i < piecesn; i++) {
			Piece aPiece = pieces[i];
		
			if (checkMove(aPiece, move)) {
				aPiece.addDelta (move);
				return true;
			}
		}
		return false;
	}

	/**
	 * A target cell is fine if empty or held by this same piece; reserved blocks have no piece and
	 * block the move, and leaving the grid fails.
	 */
	private boolean checkMove (Piece thePiece, final Vector2 move) {
		boolean canMove = true;
		Block aBlock;
		
		for (int i = 0; i < thePiece.blocksn; i++) {
			
			try {
				aBlock = blocks [thePiece.position.y + thePiece.blocks[i].rowOffSet + move.y]
				                 [thePiece.position.x + thePiece.blocks[i].columnOffSet + move.x];
				canMove &= aBlock == null || (aBlock.piece == thePiece);
			}
			catch (ArrayIndexOutOfBoundsException e) {
				canMove = false;
				break;
			}
		}
		
		return canMove;
	}

	/**
	 * The whole batch becomes one history entry with no piece, pushed on the daemon thread before
	 * the finish check.
	 */
	public void endBatchMove (final Vector2 gravitationalMove) {
		handler.post (new Runnable(){
			public void run() {
				HistoryElement element = new HistoryElement (); 
				element.thePiece = null;
				element.delta = gravitationalMove;
				history.push(element);
				publishHistoryChange();

				if( isFinished() ) {
					publishGameFinished();
				}
			}
		});
	}


	
}
