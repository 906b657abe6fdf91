/*
 * Models a puzzle piece as up to 36 blocks at offsets from its top-left board position. Moving it
 * writes and clears those blocks in the game's grid. createBlock records each block and keeps
 * sorted sets of blocks on the bottom and right borders, from which shade runs are built once and
 * cached. setPosition and addDelta remove the blocks, move the position and reinsert them. delta
 * holds only a pixel drag offset.
 */
package br.com.dormelor.board.game;

import android.util.Pair;

import br.com.dormelor.board.infra.math.Vector2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class Piece {

	/**
	 * A 37th createBlock call overflows the array and throws.
	 */
	final int	maxBlocks	= 36;
	Block []blocks = new Block[maxBlocks];
	
	/**
	 * Blocks with no block of this piece directly below, in Block.OrdenadorLinha order, which
	 * getLowerShades walks grouping consecutive blocks by row.
	 */
	SortedSet<Block> blocosFronteiraAbaixo = new TreeSet<Block> (new Block.OrdenadorLinha ());
	SortedSet<Block> blocosFronteiraDireita = new TreeSet<Block> (new Block.OrdenadorColuna ());
	
	int blocksn = 0; 
	Game game; 

	/**
	 * Largest offsets seen, not sizes; getWidth and getHeight add one.
	 */
	int width = 0;
	int height = 0;
	
	/**
	 * (-1,-1) means not placed, so the first move skips removal.
	 */
	public Vector2 position = new Vector2(-1,-1);
	public Vector2 delta = new Vector2();
	public int number;

	Collection<Pair<Pair<Integer,Integer>, Integer>> lowerShades = null;
	
	Collection<Pair<Pair<Integer,Integer>, Integer>> rightShades = null;
	
	public Block[][] blocksArray;
	
	private Map<String, String>	styleValues	= new HashMap<String, String>();
	
	/**
	 * blocksArray is indexed [rowOffset][columnOffset] and sized by the caller.
	 */
	public Piece (final Game game, final int number, final int rows, final int columns) {
		this.game = game;
		this.number = number;
		
		this.blocksArray = new Block[rows][columns];
	}

	public int getNumber() {
		return number;
	}
	
	/**
	 * A new block starts on both borders; its left and upper neighbours then leave the right and
	 * lower sets. For example, adding (1,0) after (0,0) drops (0,0) from the right border.
	 */
	public void createBlock (final int columnOffset, final int rowOffset) {
		
		Block newBlock = new Block (this, columnOffset, rowOffset, false);
		
		blocks [blocksn++] = newBlock;
		blocksArray [rowOffset] [columnOffset] = newBlock;
		
		if (columnOffset > width)
			width = columnOffset;
		if (rowOffset > height)
			height = rowOffset;
		
		blocosFronteiraAbaixo.add(newBlock);
		blocosFronteiraDireita.add(newBlock);
		
		/*
		left neighbour is no longer on the right border
		 */
		if (newBlock.columnOffSet > 0) {
			for (int i = 0; i < blocksn; i++) {
				Block aux = blocks[i];
				if (aux.rowOffSet == newBlock.rowOffSet && (aux.columnOffSet+1 == newBlock.columnOffSet)) {
					blocosFronteiraDireita.remove(aux);
					break;
				}
			}
		}

		/*
		block above is no longer on the lower border
		 */
		if (newBlock.rowOffSet > 0) {
			for (int i = 0; i < blocksn; i++) {
				Block aux = blocks[i];
				if ((aux.rowOffSet + 1) == newBlock.rowOffSet && (aux.columnOffSet == newBlock.columnOffSet) ) {
					blocosFronteiraAbaixo.remove(aux);
					break;
				}
			}
		}
	}

	/**
	 * Reserved cells throw; any other occupant is overwritten, and off-grid offsets throw from the
	 * array access.
	 */
	private void insertIntoBoard (Block aBlock) {
		if (game.blocks[position.y + aBlock.rowOffSet][position.x
				+ aBlock.columnOffSet] != null
				&& game.blocks[position.y + aBlock.rowOffSet][position.x
				               + aBlock.columnOffSet].outside)
			throw new IllegalArgumentException(
					"Inserindo bloco numa area reservada");

		game.blocks[position.y + aBlock.rowOffSet][position.x
		                                           + aBlock.columnOffSet] = aBlock;
	}
	
	private void removeFromBoard (Block aBlock) {
		if (game.blocks[position.y + aBlock.rowOffSet][position.x
				+ aBlock.columnOffSet] != null
				&& game.blocks[position.y + aBlock.rowOffSet][position.x
				               + aBlock.columnOffSet].outside)
			throw new IllegalArgumentException(
					"removendo uma bloco numa area reservada");
		
		// Clears the cell only if this piece still owns it, so a piece already moved in is kept and
		// a cell another piece already freed stays empty.
		if (game.blocks[position.y + aBlock.rowOffSet][position.x
		                                               + aBlock.columnOffSet] != null
				&& game.blocks[position.y + aBlock.rowOffSet][position.x
		                                               + aBlock.columnOffSet].piece.number == number)
			game.blocks[position.y + aBlock.rowOffSet][position.x
			                                           + aBlock.columnOffSet] = null;
	}

	public void setPosition(final Vector2 newPosition) {
		/* remove peca do tabuleiro */
		if (position.x >= 0 && position.y >= 0) {
			for (int i = 0; i < blocksn; i++)
				removeFromBoard (blocks[i]);
		}
		
		position.set(newPosition);

		/* insere pedaco de peca no tabuleiro */
		for (int i = 0; i < blocksn; i++)
			insertIntoBoard (blocks[i]);
	}

	public void resetDelta() {
		delta.x = 0;
		delta.y = 0;
	}

	public void update(final Vector2 position) {
		delta.set(position);
	}

	/**
	 * Removing all blocks before reinserting lets a piece shift into cells it covered itself,
	 * which Game.checkMove allows.
	 */
	public void addDelta(Vector2 delta) {
		if (position.x >= 0 && position.y >= 0) {
			for (int i = 0; i < blocksn; i++)
				removeFromBoard (blocks[i]);
		}
		
		position.add(delta);

		for (int i = 0; i < blocksn; i++)
			insertIntoBoard (blocks[i]);
	}	
	
	public int getWidth () {
		return width + 1;
	}
	public int getHeight () {
		return height + 1;
	}
	
	/**
	 * Builds runs of (column,row start, length) by counting consecutive border blocks that share a
	 * row; a row change closes the run. Border blocks ordered (0,1),(1,1),(2,0) give runs
	 * ((0,1),2) and ((2,0),1).
	 */
	public Collection<Pair<Pair<Integer,Integer>, Integer>> getLowerShades() {
		if (lowerShades == null) {
			Collection<Pair<Pair<Integer,Integer>, Integer>> result = new LinkedList<Pair<Pair<Integer,Integer>, Integer>> ();
			
			// linha atual
			int lastLine = -1;
			
			// linha x coluna inicial da sombra
			Pair<Integer,Integer> inicio =null;
			
			// tamanho da sombra
			Integer comprimento = 0;

			for( Iterator<Block> iterator = blocosFronteiraAbaixo.iterator(); iterator.hasNext(); ){
				Block bloco = iterator.next();
				
				if (bloco.rowOffSet != lastLine) {
					if (inicio != null) {
						result.add(new Pair<Pair<Integer,Integer>, Integer> (inicio, comprimento));
						comprimento = 0;
					}
					
					inicio = new Pair<Integer,Integer> (bloco.columnOffSet, bloco.rowOffSet);
							
				}

				comprimento ++;
				lastLine = bloco.rowOffSet;

			}

			if (inicio != null) {
				result.add(new Pair<Pair<Integer,Integer>, Integer> (inicio, comprimento));
			}

			lowerShades = result;
		} 
		return lowerShades;
	}

	/**
	 * Same grouping by column; lastLine holds the current column here.
	 */
	public Collection<Pair<Pair<Integer,Integer>, Integer>> getRightShades() {
		if (rightShades == null) {
			Collection<Pair<Pair<Integer,Integer>, Integer>> result = new LinkedList<Pair<Pair<Integer,Integer>, Integer>> ();

			// coluna atual
			int lastLine = -1;
			
			// linha x coluna inicial da sombra
			Pair<Integer,Integer> inicio = null;
			
			// tamanho da sombra
			Integer comprimento = 0;
			
			Block bloco;
			for( Iterator<Block> iterator = blocosFronteiraDireita.iterator(); iterator.hasNext(); ){
				bloco = iterator.next();
				
				if (bloco.columnOffSet != lastLine) {
					if (inicio != null) {
						result.add(new Pair<Pair<Integer,Integer>, Integer> (inicio, comprimento));
						comprimento = 0;
					}
					
					inicio = new Pair<Integer,Integer> (bloco.columnOffSet, bloco.rowOffSet);
				}

				comprimento ++;
				lastLine = bloco.columnOffSet;

			}

			if (inicio != null) {
				result.add(new Pair<Pair<Integer,Integer>, Integer> (inicio, comprimento));
			}

			rightShades = result;
		} 
		return rightShades;
	}	
	
	/**
	 * Scans the first row and first column in step, returning the first block found, or null if
	 * none.
	 */
	public Block getBlockMark () {
		for (int aux = 0; aux <= Math.max(width, height) ; aux++) {
			if (blocksArray [0][aux] != null)
				return blocksArray [0][aux];
			if (blocksArray [aux][0] != null)
				return blocksArray [aux][0];
		}

		return null;
	}
	
	public void setStyleValue (String name, String value) {
		styleValues.put(name, value);
	}
	
	public String getStyleValue (String name) {
		return styleValues.get(name);
	}
}
