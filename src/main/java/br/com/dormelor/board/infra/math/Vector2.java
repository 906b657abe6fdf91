package br.com.dormelor.board.infra.math;

/**
 * Integer vector (column, row) used for board positions, moves and outline tracing.
 */
public class Vector2 {
	public int x;
	public int y;

	public Vector2() {
	}

	public Vector2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 other) {
		this(other.x, other.y);
	}

	public Vector2 set(Vector2 other) {
		return set(other.x, other.y);
	}

	public Vector2 set(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 add(Vector2 other) {
		x += other.x;
		y += other.y;
		return this;
	}

	public Vector2 sub(Vector2 other) {
		x -= other.x;
		y -= other.y;
		return this;
	}

	/**
	 * Rotates in place, rounded to whole numbers; with y pointing down, 90 turns (1,0) into (0,1).
	 */
	public Vector2 rotate(float degrees) {
		double rad = Math.toRadians(degrees);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		return set((int) Math.round(x * cos - y * sin), (int) Math.round(x * sin + y * cos));
	}

	public Vector2 cpy() {
		return new Vector2(this);
	}

	public boolean equal(Vector2 other) {
		return x == other.x && y == other.y;
	}

	/**
	 * Returns a new vector; this one is left unchanged.
	 */
	public Vector2 mul(float scalar) {
		return new Vector2(Math.round(x * scalar), Math.round(y * scalar));
	}
}
