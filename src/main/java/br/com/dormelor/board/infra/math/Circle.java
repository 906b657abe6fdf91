/*
 * Describes a circle as a centre point and a radius, with the centre set from integer coordinates.
 */
package br.com.dormelor.board.infra.math;

public class Circle {
	public final Vector2 center = new Vector2();
	public float radius;

	public Circle(int x, int y, float radius) {
		this.center.set(x, y);
		this.radius = radius;
	}
}
