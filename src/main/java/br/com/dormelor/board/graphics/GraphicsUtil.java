/*
 * Traces the outline of a block grid as an android Path by walking cell edges one unit at a time.
 * At each vertex it looks at the two cells ahead on either side and turns or goes straight.
 * createInnerPath traces the region that is not outside, and createOuterPath traces the non-null
 * blocks. Both take a margin vector that they rotate at each turn. Its change, scaled by
 * blockDistance, adds a small corner jog so the line runs offset from the cell edges.
 */
package br.com.dormelor.board.graphics;

import android.graphics.Path;

import br.com.dormelor.board.game.Block;
import br.com.dormelor.board.infra.math.Vector2;

public class GraphicsUtil {

	/**
	 * A new vector is built on each call because the path builders rotate the vector passed to
	 * them in place.
	 */
	public static Vector2 innerMargim() {
		return new Vector2(-1, -1);
	}
	

	public static Vector2 blockMargim() {
		return new Vector2(1, 1);
	}

	/**
	 * Walks in unit steps starting rightward, and finishes when it returns to column 0 on the
	 * start row. Null cells count as inside.
	 */
	public static Path createInnerPath(int startLeft, int startTop, Block[][] blocks, int unit, int blockDistance, Vector2 margem) {

		int currentLeft = startLeft;
		int currentTop = startTop;
		
		int currentColumn = 0;
		int currentRow = 0;
		
		Vector2 movimentacao = new Vector2(1,0);
		
		while(blocks[currentRow][currentColumn]!=null && blocks[currentRow][currentColumn].outside)currentRow++;
		
		// Moves the start point down past the outside cells that the loop skipped in column 0.
		currentTop += currentRow * ((float)unit);
		
		Path innerPath = new Path();
		innerPath.moveTo(currentLeft, currentTop);
		
		int startRow = currentRow;
		
		do{
			innerPath.rLineTo(movimentacao.x * unit, movimentacao.y * unit);
			currentColumn += movimentacao.x;
			currentRow += movimentacao.y;
			// Turn rule at each vertex: if neither side cell is outside, turn -90. If both are
			// outside, turn 90. Either turn adds the margin change scaled by blockDistance. If
			// exactly one is outside, go straight.
			if (leftOutside(currentColumn, currentRow, movimentacao, blocks, false) || rightOutside(currentColumn, currentRow, movimentacao, blocks, false)) {
				if (leftOutside(currentColumn, currentRow, movimentacao, blocks, false) && rightOutside(currentColumn, currentRow, movimentacao, blocks, false)) {
					movimentacao.rotate(90);
					Vector2 aux = new Vector2(margem);
					aux.rotate(90);
					aux = aux.sub(margem);
					margem.rotate(90);
					innerPath.rLineTo(aux.x * blockDistance, aux.y * blockDistance);
				}
			} else {
				movimentacao.rotate(-90);
				Vector2 aux = new Vector2(margem);
				aux.rotate(-90);
				aux = aux.sub(margem);
				margem.rotate(-90);
				innerPath.rLineTo(aux.x * blockDistance, aux.y * blockDistance);
			}
			
		}while(!(currentColumn == 0 && currentRow == startRow));
		
		
		return innerPath;
	}

	
	/**
	 * Null cells count as outside here. The start point is the top edge of the first non-null cell
	 * in row 0, shifted by margem times blockDistance. The walk stops when it returns to that
	 * column on row 0.
	 */
	public static Path createOuterPath(Block[][] blocks, int unit, int blockDistance, Vector2 margem) {

		int currentLeft = 0;
		int currentTop = 0;
		
		int currentColumn = 0;
		int currentRow = 0;
		
		Vector2 movimentacao = new Vector2(1,0);
		
		while(blocks[currentRow][currentColumn] == null)currentColumn++;
		
		currentLeft += currentColumn * unit;
		
		Path outerPath = new Path();
		
		currentLeft += margem.x * blockDistance;
		currentTop += margem.y * blockDistance;
		
		outerPath.moveTo(currentLeft, currentTop);
		
		int startColumn = currentColumn;
		
		
		Vector2 anterior = new Vector2(margem);
		do{
			
			currentColumn += movimentacao.x;
			currentRow += movimentacao.y;
			
			if (leftOutside(currentColumn, currentRow, movimentacao, blocks, true) || rightOutside(currentColumn, currentRow, movimentacao, blocks, true)) {
				if (leftOutside(currentColumn, currentRow, movimentacao, blocks, true) && rightOutside(currentColumn, currentRow, movimentacao, blocks, true)) {
					
					// Keeps the margin before rotation, so that the jog equals the change between
					// the old and new margin.
					anterior = margem.cpy();
					
					margem.rotate(90);
					Vector2 aux = margem.cpy();
					
					aux.sub(anterior);
					
					// For a 90 turn, the corner jog is merged into the same segment as the unit
					// step.
					outerPath.rLineTo(movimentacao.x * unit + aux.x * blockDistance, movimentacao.y * unit + aux.y * blockDistance);
					
					movimentacao.rotate(90);
				}else {
					outerPath.rLineTo(movimentacao.x * unit, movimentacao.y * unit);
				}
			} else {
				
				outerPath.rLineTo(movimentacao.x * unit, movimentacao.y * unit);
				
				anterior = margem.cpy();
				
				margem.rotate(-90);
				
				Vector2 aux = margem.cpy();
				
				aux.sub(anterior);
				
				outerPath.rLineTo(aux.x * blockDistance, aux.y * blockDistance);

				movimentacao.rotate(-90);
			}
			
		}while(!(currentColumn == startColumn && currentRow == 0));
		
		
		return outerPath;
	}
	
	
	
	
	private static boolean rightOutside(int currentColumn, int currentRow, Vector2 movimentacao, Block[][] blocks, boolean isNullOutside) {
		// Starts true. An index past the array throws before assignment, so such positions report
		// outside.
		boolean outside = true;
		
		Vector2 diff = getRightDiff(movimentacao);
		
		int column = currentColumn + diff.x;
		int row = currentRow + diff.y;
		
		try {
			outside = blocks[row][column].outside;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Positions beyond the grid count as outside
		} catch (NullPointerException e) {
			// Empty cells count as outside only when isNullOutside is set
			if(!isNullOutside)outside = false;
		}
		
		return outside;
	}

	private static boolean leftOutside(int currentColumn, int currentRow, Vector2 movimentacao, Block[][] blocks, boolean isNullOutside) {
		boolean outside = true;
		
		Vector2 diff = getLeftDiff(movimentacao);
		
		int column = currentColumn + diff.x;
		int row = currentRow + diff.y;
		
		try {
			outside = blocks[row][column].outside;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Positions beyond the grid count as outside
		} catch (NullPointerException e) {
			// Empty cells count as outside only when isNullOutside is set
			if(!isNullOutside)outside = false;
		}
		
		return outside;
	}

	
	private static Vector2 getLeftDiff(Vector2 vector) {
		return rotateAndCheckPositive(vector, -90);
	}

	private static Vector2 getRightDiff(Vector2 vector) {
		return rotateAndCheckPositive(vector, 90);
	}

	/**
	 * Adding the turned vector to the step gives a diagonal offset. A vertex at (c, r) touches
	 * cells whose indices differ by 0 or -1, so positive parts are clamped to 0 to pick the cell
	 * on that side.
	 */
	private static Vector2 rotateAndCheckPositive(Vector2 vector, float degrees) {
		Vector2 result = new Vector2(vector);
		result.rotate(degrees);
		result.add(vector);
		if (result.x > 0) {
			result.x = 0;
		}
		if (result.y > 0) {
			result.y = 0;
		}
		return result;
	}
}
