/*
 * Binds the billing service, runs Splash through its delay into SlidingPuzzleMain, then prints the
 * list's title, each group in brackets and each game's name indented beneath it.
 */
package br.com.dormelor.fifteenad;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches the app from Splash under Robolectric and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		// The bind is registered before any activity starts, so a bind to the billing action
		// during launch finds a service.
		AppHost.bindMarket();
		SlidingPuzzleMain list = AppHost.startFromSplash().get();
		System.out.println("Screen: " + list.getClass().getSimpleName() + " - " + list.getTitle());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			System.out.println("[" + adapter.getGroup(group) + "]");
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				View row = adapter.getChildView(group, child, false, null, null);
				// textView1 holds the game's name in each row, the same field
				// SlidingPuzzleMainTest reads.
				System.out.println("  " + ((TextView) row.findViewById(R.id.textView1)).getText());
			}
		}
	}
}
