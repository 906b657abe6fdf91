/*
 * Holds one cell of a piece as column and row offsets plus an outside flag. Two comparators sort
 * blocks by these offsets, either column first or row first.
 */
package br.com.dormelor.board.game;

import java.util.Comparator;

public class Block {
    public Piece piece;
    public int columnOffSet, rowOffSet;
    public boolean outside;

    public Block(Piece thePiece, int columnOffSet, int rowOffSet, boolean outside) {
        this.piece = thePiece;
        this.columnOffSet = columnOffSet;
        this.rowOffSet = rowOffSet;
        this.outside = outside;
    }

    @Override
    public String toString() {
        return "columnOffSet :" + columnOffSet + " rowOffSet:" + rowOffSet;
    }

    /**
     * Sorts by column offset and breaks ties by row offset, so (0,2) comes before (1,0) and (1,0)
     * before (1,1).
     */
    public static class OrdenadorColuna implements Comparator<Block> {

        @Override
        public int compare(Block o1, Block o2) {
            return o1.columnOffSet < o2.columnOffSet ? -1 :
                    o1.columnOffSet > o2.columnOffSet ? 1 :
                            o1.rowOffSet - o2.rowOffSet;
        }
    }

    /**
     * Sorts by row offset and breaks ties by column offset, so (2,0) comes before (0,1).
     */
    public static class OrdenadorLinha implements Comparator<Block> {

        @Override
        public int compare(Block o1, Block o2) {
            return o1.rowOffSet < o2.rowOffSet ? -1 :
                    o1.rowOffSet > o2.rowOffSet ? 1 :
                            o1.columnOffSet - o2.columnOffSet;
        }
    }
}
