/*
 * Lists the puzzles as an expandable list whose groups are categories, each a section of
 * SeparatedListAdapter backed by an IconsAdapter of game icons. onCreate loads the games through
 * ParseUtil, then createCategories groups them by the CATEGORY_KEY preference, reads solved state
 * and stars from GameDatabase, and restores each group's expanded state from "cat<n>" preferences.
 * Tapping a game starts PuzzleActivity for a result, and runningGame blocks further launches until
 * onActivityResult. Whether the private file currentgame.xml can be opened decides if onResume
 * reopens PuzzleActivity and if onActivityResult finishes this activity or rebuilds the list.
 */
package br.com.dormelor.fifteenad;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dormelor.activity.SeparatedListAdapter;
import br.com.dormelor.board.billing.PurchaseDatabase;
import br.com.dormelor.board.infra.db.Category;
import br.com.dormelor.board.infra.db.GameDatabase;
import br.com.dormelor.board.infra.util.ContextResourceResolver;
import br.com.dormelor.board.infra.util.ParseUtil;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SlidingPuzzleMain extends ExpandableListActivity {
	/**
	 * Preference key for the tapped game's orientation; it is written before each launch and
	 * removed when a game returns without leaving currentgame.xml behind.
	 */
	private static final String LAST_ORIENTATION = "LAST_ORIENTATION";

	GoogleAnalyticsTracker tracker;

	private SharedPreferences preference;

	private SharedPreferences.Editor editor;

	private GameDatabase database;

	private PorterDuffXfermode porterDuffXfermode;

	/**
	 * False until the first createCategories run, so setListAdapter is called only once; later
	 * rebuilds refill the same adapter.
	 */
	private boolean binded = false;

	/**
	 * Set when a game is launched and cleared in onActivityResult; while true, child taps return
	 * false and start nothing.
	 */
	private boolean runningGame = false;

	private List<Category.SimpleGame> games;

	private List<Category> categorias;

	/**
	 * Passed to the section adapter and applied to icon labels only when non-null.
	 */
	private Typeface tf = null;

	SeparatedListAdapter mAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		tracker = GoogleAnalyticsTracker.getInstance();

		tracker.startNewSession(getString(R.string.google_analyticskey), 20, this
				.getApplicationContext());
		// When the resource string equals "Y", the tracker runs in debug and dry-run mode.
		if ("Y".equals(getString(R.string.google_analytics_debug))) {
			tracker.setDebug(true);
			tracker.setDryRun(true);
		}

		tracker.setCustomVar(1, "vendor", getString(R.string.vendor));

		this.preference = this.getPreferences(Context.MODE_PRIVATE);
		this.editor = preference.edit();
		this.porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.database = new GameDatabase(this.getApplicationContext());
		this.setContentView(R.layout.main);

		try {

			// Any failure while loading the game list is rethrown unchecked, so the activity
			// cannot come up without its games.
			this.games = ParseUtil.loadGames(new ContextResourceResolver(this, R.class));

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		// Must exist before createCategories, which resets and refills it.
		mAdapter = new SeparatedListAdapter(this, tf, R.layout.category_solved);

		createCategories();

		this.setTitle(R.string.list_title);
		// The interstitial is shown only when no purchase is found.
		if (!aplicacaoComprada())
			AppRater.show_interad(this);
	}	
	
	/**
	 * Returns true only when the "billing" preferences mark the purchase database as initialized
	 * and that database holds "15puzzle.license"; otherwise it returns false without opening the
	 * database.
	 */
	protected boolean aplicacaoComprada() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"billing", Context.MODE_PRIVATE);
		
		boolean dbInitialized = sharedPreferences.getBoolean(
				"db_initialized", false);

		if (dbInitialized) {
			PurchaseDatabase db = new PurchaseDatabase(this);
			boolean purchased = db.contemCompra("15puzzle.license");
			db.close();
			return purchased;
		} else
			return false;
	}

	/**
	 * Rebuilds the categories from the game list and rebinds the list; runs from onCreate, after a
	 * grouping change in the menu, and after a game returns.
	 */
	private void createCategories() {
		categorias = buildCategories(this.games, preference);
		// Read before reset so the data is invalidated only when the adapter already had sections.
		boolean empty = mAdapter.isEmpty();
		mAdapter.reset();
		
		for (final Category category : categorias) {
			mAdapter.addSection(new Pair<String, Boolean>(category.name,
					category.isSolved()), new IconsAdapter(this, category.games));
		}

		
		if (!binded) {
			setListAdapter(mAdapter);
		} 
		
		if (binded && !empty) {
			mAdapter.notifyDataSetInvalidated();
		}
		
		ExpandableListView expandableListView = getExpandableListView();
		int counter = 0;
		// A group with no stored "cat<n>" key always ends up expanded: unsolved ones take the
		// first branch, and solved ones fall to getBoolean with its default true; only a stored
		// false collapses a group.
		for (final Category category : categorias) {
			if (!preference.contains("cat" + counter) && !category.isSolved()) {
				expandableListView.expandGroup(counter);
			} else {
				if (preference.getBoolean("cat" + counter, true)) {
					expandableListView.expandGroup(counter);
				} else {
					expandableListView.collapseGroup(counter);
				}
			}
			counter++;
		}

		// State is stored by group position, so stored keys only fit while the category order is
		// unchanged; removeCollapseMark clears them whenever the grouping changes.
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.ExpandableListView.OnGroupCollapseListener#onGroupCollapse(int)
			 */
			public void onGroupCollapse(int groupPosition) {
				editor.putBoolean("cat" + groupPosition, false);
				editor.commit();
			}
		});

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.ExpandableListView.OnGroupExpandListener#onGroupExpand(int)
			 */
			public void onGroupExpand(int groupPosition) {
				editor.putBoolean("cat" + groupPosition, true);
				editor.commit();
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(final ExpandableListView parent, final View v,
					final int groupPosition, final int childPosition, final long id) {
				// Looks the game up in categorias rather than through the adapter, so it relies on
				// categorias matching the sections added to mAdapter.
				final Category.SimpleGame selectedGame = categorias.get(groupPosition).games.get(childPosition);
				if (!SlidingPuzzleMain.this.runningGame) {
					final Intent intent = new Intent(
							SlidingPuzzleMain.this, PuzzleActivity.class);

					// Committed before launching so the orientation is already stored when
					// PuzzleActivity starts.
					editor.putLong(LAST_ORIENTATION, selectedGame.orientation);
					editor.commit();

					intent.putExtra("game", selectedGame.xmlpath);
					intent.putExtra("solveable", selectedGame.marksolved);

					SlidingPuzzleMain.this.startActivityForResult(intent, 0);

					SlidingPuzzleMain.this.runningGame = true;

					return true;
				}
				return false;
			}
		});

		binded = true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.mnu_main_group:
				// The stored key defaults to -1 here but to 0 in buildCategories, so picking
				// "group" on a fresh install still rebuilds although the list is already grouped
				// that way.
				if (preference.getInt("CATEGORY_KEY", -1) != 0) {
					editor.putInt("CATEGORY_KEY", 0);
					editor.commit();
					this.removeCollapseMark();
					createCategories();
				}
				result = true;
				break;
			case R.id.mnu_main_difficulty:
				if (preference.getInt("CATEGORY_KEY", -1) != 1) {
					editor.putInt("CATEGORY_KEY", 1);
					editor.commit();
					this.removeCollapseMark();
					createCategories();
				}
				result = true;
				break;
		}
		return result;
	}

	/**
	 * Removes the stored expanded/collapsed state of every category.
	 */
	private void removeCollapseMark() {
		// The keys come from a snapshot of all preferences; the removals take effect together on
		// the commit below.
		final Set<String> keySet = preference.getAll().keySet();
		for (final String string : keySet) {
			if (string.startsWith("cat")) {
				editor.remove(string);
			}
		}
		editor.commit();
	}

	/**
	 * Also updates each SimpleGame in place, setting solved and stars from the database, so the
	 * icons reflect the latest results after each rebuild.
	 */
	private List<Category> buildCategories(final List<Category.SimpleGame> gameList,
			final SharedPreferences preference) {

		final int categoryKey = preference.getInt("CATEGORY_KEY", 0);
		final Map<String, Category> categories = new HashMap<String, Category>();

		for (final Category.SimpleGame simpleGame : gameList) {
			simpleGame.solved = database.isGameSolved(simpleGame.xmlpath);
			Cursor cursor = database.getGameUserData(simpleGame.xmlpath);

			// Stars change only when a user-data row exists; otherwise the game keeps its previous
			// value.
			if (cursor.moveToFirst()) {
				simpleGame.stars = cursor.getInt(cursor
						.getColumnIndex(GameDatabase.GameUserData.STARS));
			}
			
			cursor.close();
			String category = "";
			int sortid = 0;
			// A CATEGORY_KEY other than 0 or 1 leaves category "" and sortid 0, putting every game
			// into one unnamed category.
			switch (categoryKey) {
				case 0:
					category = simpleGame.group;
					sortid = simpleGame.groupid;
					break;
				case 1:
					category = simpleGame.difficulty;
					sortid = simpleGame.difficultyid;
					break;
			}

			// The first game seen in a category fixes that category's sort order.
			Category theCategory = categories.get(category);
			if (theCategory == null) {
				theCategory = new Category();
				theCategory.name = category;
				theCategory.order = sortid;
				categories.put(category, theCategory);
			}

			theCategory.games.add(simpleGame);
		}
		// HashMap order is undefined, so the list is sorted with CategorySorter to give a stable
		// group order.
		final List<Category> resultado = new ArrayList<Category>(categories.values());
		Collections.sort(resultado, new Category.CategorySorter());

		return resultado;
	}

	/**
	 * Supplies the game icons of one category; the list is the Category's own games list.
	 */
	class IconsAdapter extends BaseAdapter {

		Context context;

		List<Category.SimpleGame> games;

		public IconsAdapter(Context context, List<Category.SimpleGame> games) {
			super();
			this.context = context;
			this.games = games;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			return this.games.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// Uses the game's nameid as the row id.
			return this.games.get(position).nameid;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, final View contentView, final ViewGroup parent) {
			// Inflates a fresh layout on every call instead of reusing contentView.
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.iconlayout,
					null);

			layout.setHapticFeedbackEnabled(true);
			ImageView iv = (ImageView) layout.findViewById(R.id.imageView1);
			TextView tv = (TextView) layout.findViewById(R.id.textView1);

			Category.SimpleGame game = this.games.get(position);
			// Games with stars get a composite icon; games with zero stars show the plain icon
			// resource.
			if (game.stars > 0) {
				Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), game.icon);

				int starIcon = 0;
				// Counts 1 to 3 pick a star drawable; any other positive count, such as 4, falls
				// back to solved_mark.
				switch (game.stars) {
					case 1:
						starIcon = R.drawable.star_1;
						break;
					case 2:
						starIcon = R.drawable.star_2;
						break;
					case 3:
						starIcon = R.drawable.star_3;
						break;
					default:
						starIcon = R.drawable.solved_mark;
						break;
				}

				Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), starIcon);

				// make copy image
				Bitmap bmpWorking = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(),
						Bitmap.Config.ARGB_8888);

				// Draws the icon, then the mark at the same origin with SRC_OVER so it sits on
				// top; any part of the mark outside the icon's size is cut off.
				Canvas canvas = new Canvas(bmpWorking);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);

				canvas.drawBitmap(iconBitmap, 0, 0, paint);
				// draw the star mark over the icon
				paint.setXfermode(porterDuffXfermode);

				canvas.drawBitmap(starBitmap, 0, 0, paint);

				iv.setImageBitmap(bmpWorking);

				// Only the two decoded sources are recycled; bmpWorking stays alive because the
				// ImageView now shows it.
				iconBitmap.recycle();
				starBitmap.recycle();
			} else {

				// A missing icon resource is rethrown with the game's path and name to identify
				// the broken entry.
				try {
					iv.setImageResource(game.icon);
				} catch (Exception ex) {
					throw new RuntimeException("Could not find icon for game " + game.xmlpath
							+ " : " + game.name, ex);
				}
			}
			tv.setText(game.name);
			if (tf != null) {
				tv.setTypeface(tf);
			}
			return layout;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Opening the file serves only as an existence test; when it is missing,
			// FileNotFoundException skips the relaunch.
			final FileInputStream fis = this.openFileInput("currentgame.xml");
			fis.close();
			this.preference.getLong(LAST_ORIENTATION, 0);
			// Request code 1 reopens PuzzleActivity for the game left in progress.
			final Intent intent = new Intent(this,
					PuzzleActivity.class);
			// A saved game exists: go back to it
			this.startActivityIfNeeded(intent, 1);

		} catch (final FileNotFoundException e) {
		} catch (final IOException e) {
		}

		// Runs whether or not a saved game was reopened.
		tracker.trackPageView("/" + this.getLocalClassName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first so a new game can be launched whatever the outcome below.
		this.runningGame = false;
		try {
			// If currentgame.xml still exists after the game returns, this activity finishes
			// instead of rebuilding.
			final FileInputStream fis = this.openFileInput("currentgame.xml");
			fis.close();
			this.finish();
			super.onActivityResult(requestCode, resultCode, data);

		} catch (final FileNotFoundException e) {
			// With no saved game, the list is rebuilt so new solved marks and stars appear, and
			// the stored orientation is dropped.
			this.createCategories();
			this.editor.remove(LAST_ORIENTATION);
			this.editor.commit();
		} catch (final IOException e) {
			this.createCategories();
			this.editor.remove(LAST_ORIENTATION);
			this.editor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the analytics session that onCreate started.
		super.onDestroy();

		// Stop the tracker when it is no longer needed.
		tracker.stopSession();
	}

}
