/*
 * Expandable list adapter in which each group is a titled section and the section's children come
 * from its own Adapter. addSection appends the title and solved flag to headersArray and maps the
 * title to its adapter in sections. Every group call goes through the inner SectionAdapter, which
 * reads headersArray by position. Every child call turns the group position into a title and then
 * asks that title's adapter. reset clears both collections.
 */
package br.com.dormelor.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Expandable list of sections, each backed by its own child adapter.
 *
 */
public class SeparatedListAdapter extends BaseExpandableListAdapter {

	/**
	 * Keyed by section title in insertion order; adding a title that is already present replaces
	 * its adapter while headersArray gains a second entry, so both groups then show the same
	 * children.
	 */
	public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();

	/**
	 * first is the section title, second its solved flag; list order fixes each group's position.
	 */
	public final List<Pair<String,Boolean>> headersArray = new LinkedList<Pair<String,Boolean>>();

	public final static int TYPE_SECTION_HEADER = 0;

	public final BaseAdapter headers;
	
	Context context;
	
	Typeface groupTypeface; 
	
	int solvedLayout;

	public SeparatedListAdapter(Context context,
								Typeface groupTypeface,
								int solvedLayout) {
		this.context=context;
		this.groupTypeface=groupTypeface;
		this.headers = new SectionAdapter();
		this.solvedLayout=solvedLayout;
	}

	public void addSection(Pair<String,Boolean> section, Adapter adapter) {
		headersArray.add(section);
		sections.put(section.first, adapter);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group position becomes a title through headers, and the title selects the child adapter:
		// with sections "A" then "B", group 1 gives "B" and childPosition indexes B's adapter.
		return sections.get(headers.getItem(groupPosition)).getItem(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return sections.get(headers.getItem(groupPosition)).getItemId(
				childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		return sections.get(headers.getItem(groupPosition)).getView(childPosition,
				convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return sections.get(headers.getItem(groupPosition)).getCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.getItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return headers.getCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return headers.getItemId(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		return headers.getView(groupPosition, convertView, parent);
	}

	/**
	 * Group ids are positions, so an id names the same group only while the section list is
	 * unchanged; they are not stable across a rebuild.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class SectionAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public SectionAdapter() {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return headersArray.size();
		}

		@Override
		public Object getItem(int position) {
			return headersArray.get(position).first;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, matching hasStableIds returning false.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // Solved levels are using different layout
			int layoutid = headersArray.get(position).second.booleanValue() ? solvedLayout : android.R.layout.simple_expandable_list_item_1;
			 View layout = mInflater.inflate(
					 layoutid, parent, false);
			  
			 TextView textView = (TextView) layout.findViewById(android.R.id.text1);
			  
			  // Shows the header text at this position
			  textView.setText(headersArray.get(position).first);

			  // With no typeface given, the inflated layout keeps its own font.
			  if (groupTypeface!=null) 
				  textView.setTypeface(groupTypeface);
			  return layout;
		 }
	 }

	public void reset() {
		headersArray.clear();
		sections.clear();
	}

	/**
	 * True when no section has been added since construction or the last reset.
	 */
	public boolean isEmpty() {
		return headers.isEmpty();
	}

}
