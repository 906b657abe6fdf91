/*
 * Holds a category of puzzle games for listing: an order, a name and a list of lightweight game
 * entries carrying display, progress and lock fields. Categories sort by ascending order through
 * CategorySorter.
 */
package br.com.dormelor.board.infra.db;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class Category {
	public static class SimpleGame {
		public String xmlpath;
		public String name;
		public Integer nameid;
		public String group;
		public int groupid;
		public String difficulty;
		public int difficultyid;
		public int orientation = ORIENTATION_UNDEFINED;
		public boolean marksolved;
		public boolean solved;
		public int icon;
		public int stars;
		public boolean locked = false;
		public static final int ORIENTATION_UNDEFINED = 0;
		public static final int ORIENTATION_PORTRAIT = 1;
		public static final int ORIENTATION_LANDSCAPE = 2;
	}

	public int order;
	public String name;
	public List<SimpleGame> games = new LinkedList<SimpleGame>();

	@Override
	public String toString() {
		return "Category [name=" + name + "]";
	}

	/**
	 * Starts from true and ANDs in every game's solved flag, so a category with no games counts as
	 * solved.
	 */
	public boolean isSolved() {
		boolean result = true;
		for (SimpleGame simpleGame : games) {
			result &= simpleGame.solved;
		}
		return result;
	}

	public static class CategorySorter implements Comparator<Category> {

		/**
		 * Ascending by order: orders 1 and 3 give -2, so lhs sorts first.
		 */
		public int compare(Category lhs, Category rhs) {
			return lhs.order - rhs.order;
		}
	}
}
