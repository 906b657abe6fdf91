/*
 * Describes a rectangle by its upper-left corner point plus a width and height, all taken as
 * given.
 */
package br.com.dormelor.board.infra.math;

public class Rectangle {
	public final Vector2 upperLeft;
	public float width;
	public float height;

	public Rectangle(int x, int y, float width, float height) {
		this.upperLeft = new Vector2(x, y);
		this.width = width;
		this.height = height;
	}
}
