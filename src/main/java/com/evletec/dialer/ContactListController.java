/*
 * Drives a contact list filtered by name in mode 1 or by phone number in other modes. The
 * constructor binds a ContactAdapter over filteredContacts and registers click, long-click and
 * scroll listeners; in mode 1 it also sets up a section label hidden by a HideTimerHandler. search
 * reloads allContacts from the ContactsCache and refills filteredContacts in place before
 * notifying the adapter, so the adapter must keep sharing that same list object. Name matching
 * accepts Hangul initial consonants or open syllables in the query as prefixes of syllables in the
 * name; number matching compares digits with dashes removed.
 */
package com.evletec.dialer;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.evletec.dialer.adapter.ContactAdapter;
import com.evletec.dialer.listener.FlagListener;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.SortableGroupList;
import com.evletec.dialer_lite.R;

public class ContactListController {
	// main view
	private View rootView = null;
	/**
	 * Last applied query; filterByNumber compares against it to skip repeat work.
	 */
	private String query = null;
	/**
	 * 1 selects name filtering and the section label; the listeners read this field directly.
	 */
	int mode = 1;
	// views
	private SortableGroupList allContacts = null;
	/**
	 * The list bound to the adapter; it is cleared and refilled but never replaced.
	 */
	private SortableGroupList filteredContacts = null;
	private ContactAdapter adapter = null;
	ListView listView = null;
	CallLogViewHolder callHelper = null;
	
	/**
	 * Set only in mode 1 and null otherwise, so every use checks mode first.
	 */
	View labelView = null;
	private HideTimerHandler labelHelper = null;
	
	FlagListener callback = null;
	
	private ContactsCache contactSource = null;

	public ContactListController(View rootView, int selectMode, Fragment parent) {
		this.rootView = rootView;
		this.query = new String();
		this.mode = selectMode;
		
		// list view
		listView = this.rootView.findViewById(R.id.lvContact);
		// call helper
		callHelper = new CallLogViewHolder(this.rootView,
								parent, 1);
		// disable scrollbar fader
		listView.setScrollbarFadingEnabled(false);
		// array list for ListView
		filteredContacts = new SortableGroupList();
		
		// adapter
		adapter = new ContactAdapter(listView.getContext(), R.layout.item_contact, filteredContacts, this.mode);
		// set adapter to ListView
		listView.setAdapter(adapter);
		// item click listener
		listView.setOnItemClickListener(new ContactItemClickListener(this));
		listView.setOnItemLongClickListener(new ContactItemLongClickListener(this));
		// on scroll listener
		listView.setOnScrollListener(new ContactScrollListener(this));
		
		if(this.mode == 1) {
			labelView = this.rootView.findViewById(R.id.layoutLabel);
			labelView.setVisibility(View.GONE);
			labelHelper = new HideTimerHandler(labelView);
		}
		// contact source
		contactSource = new ContactsCache(listView.getContext(), false);
		// initial setting
		allContacts = contactSource.getContacts();
		
		listView.setFastScrollEnabled(true);
	}

	
	// leading consonant index for each compatibility jamo from U+3131, -1 if not a leading consonant
	private static final int[] jamoIndexTable = {
		0,    1,   -1,    2,   -1,   -1,
		3,    4,    5,   -1,   -1,   -1,
	   -1,   -1,   -1,   -1,    6,    7,
		8,   -1,    9,   10,   11,   12,
	   13,   14,   15,   16,   17,   18
	};
	/**
	 * True when the characters are equal, or when pattern is a bare leading consonant jamo with
	 * the same lead as text, or when pattern is a syllable with no final consonant whose lead and
	 * vowel match text's. Syllables decompose as index = lead*588 + vowel*28 + tail. For example,
	 * pattern 가 (index 0) matches 각 (index 1: lead 0, vowel 0, tail 1), but 각 as a pattern matches
	 * only itself.
	 */
	private static boolean matchChar(char pattern, char text) {
		if(pattern == text) {
			return true;
		}
		
		// check consonant for pattern
		int plead = -1; int pmiddle = -1; int ptail = -1;
		// Table entries of -1 mark jamo that are not leading consonants; they keep plead at -1 so
		// they never match by lead.
		if(pattern >= 'ㄱ' && pattern <= 'ㅎ') {
			plead = jamoIndexTable[pattern-'ㄱ'];
		}
		else if(pattern >= '가' && pattern <= '힣') {
			int corder = pattern-'가';
			plead = corder/588; pmiddle = corder%588/28; ptail = corder%588%28;
		}
		// check consonant for text
		int tlead = -1; int tmiddle = -1;
		if(text >= 'ㄱ' && text <= 'ㅎ') {
			tlead = jamoIndexTable[text-'ㄱ'];
		}
		else if(text >= '가' && text <= '힣') {
			int corder = text-'가';
			tlead = corder/588; tmiddle = corder%588/28;
		}
		
		if((plead != -1 && pmiddle == -1 && plead == tlead)
		|| (plead != -1 && pmiddle != -1 && ptail == 0 && plead == tlead && pmiddle == tmiddle)) {
			return true;
		}
		
		return false;
	}
	/**
	 * Slides pattern along text and returns true at the first offset where every character passes
	 * matchChar. A pattern longer than text gives false; an empty pattern matches any text.
	 */
	private static boolean matchString(String pattern, String text) {
		for(int s=0; s<=text.length()-pattern.length(); s++) {
			boolean ret = true;
			for(int c=0; c<pattern.length(); c++) {
				ret = matchChar(pattern.charAt(c), text.charAt(s+c));
				if(ret == false) {
					break;
				}
			}
			if(ret == true) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns one flag per number, true when filter occurs in that number with dashes removed.
	 * Null or empty entries stay false, and a null array gives null.
	 */
	private boolean[] getMatchFlags(String[] src, String filter) {
		boolean[] ret = null;
		if(src != null) {
			ret = new boolean[src.length];
			for(int i=0; i<ret.length; i++) {
				ret[i] = false;
			}
			
			for(int i=0; i<src.length; i++) {
				if(src[i] != null && src[i].length()>0
						&& contains(filter, src[i].replace("-", ""))) {
					ret[i] = true;
				}
			}
		}
		return ret;
	}
	/**
	 * Plain substring test, true when src occurs in target. An empty src matches, and a null on
	 * either side does not; for example, "234" is found in "0123456" at offset 2.
	 */
	private boolean contains(String src, String target) {
		if(src == null || target == null) {
			return false;
		}
		if(src.length()==0) {
			return true;
		}
		for(int s=0; s<=target.length()-src.length(); s++) {
			boolean ret = true;
			for(int c=0; c<src.length(); c++) {
				if(src.charAt(c) == target.charAt(s+c)) {
					ret = true;
				}
				else {
					ret = false;
				}
				
				if(ret == false) {
					break;
				}
			}
			if(ret == true) {
				return true;
			}
		}
		return false;
	}
	
	final void updateLabel() {
		CallRecUtils.updateSectionLabel(listView, adapter, labelView, labelHelper);
	}
	
	public ContactsCache getContactSource() {
		return contactSource;
	}
	
	public void setCallback(FlagListener callback) {
		this.callback = callback;
	}
	
	public void search(String filter) {
		// Reloaded on every search so contacts added to the cache since the last search appear.
		allContacts = contactSource.getContacts();
		
		if(this.mode == 1) {
			filterByName(filter);
		}
		else {
			filterByNumber(filter);
		}
	}
	
	public void filterByName(String filter) {
		query = filter;
		// remove
		filteredContacts.clear();
		// add
		boolean no_filter = query.isEmpty();
		for(int i=0; i<allContacts.size(); i++) {
			ItemGroup item = allContacts.get(i);
			if(item == null) {
				continue;
			}
			String name = item.getLabel();
			if(name == null || name.isEmpty()) {
				continue;
			}

			if(no_filter == true || matchString(query, name)) {
				filteredContacts.add(item);
			}
		}
		
		if(no_filter == true) {
			// Runs only when the filter is cleared, jumping to the first row after 200 ms, once
			// the notify below has been posted.
			listView.postDelayed(new ScrollToTopAfterFilter(this), 200);
		}
		
		// notify to ListView
		adapter.notifyDataSetChanged();
	}
	
	public boolean isHelperActive() {
		return (callHelper != null) ? callHelper.isShowing() : false;
	}
	
	public void resetHelper() {
		if(callHelper != null) {
			callHelper.hide();
		}
	}
	
	public void filterByNumber(String s) {
		// A null query clears the filter. A nonempty query equal to the last one returns early, so
		// "12-34" after "1234" changes nothing.
		if(s == null) {
			query = new String();
		}
		else {
			String query_s = s.replace("-", "");
			if(!query_s.isEmpty() && query_s.compareTo(query) == 0) {
				return;
			}
			
			query = query_s;
		}
		// remove
		filteredContacts.clear();
		// add
		boolean no_filter = query.isEmpty();
		for(int i=0; i<allContacts.size(); i++) {
			ItemGroup item = allContacts.get(i);
			if(item == null) {
				continue;
			}
			String[] numbers = item.getNames();
			if(numbers == null || numbers.length<=0) {
				continue;
			}
			
			// check matched flags
			boolean[] flags = null;
			// With no query, every number of every contact counts as a match.
			if(no_filter == true) {
				flags = new boolean[numbers.length];
				for(int f=0; f<flags.length; f++) {
					flags[f] = true;
				}
			}
			else {
				flags = getMatchFlags(numbers, query);
			}
			if(flags == null) {
				continue;
			}
			
			boolean added = false;
			for(int f=0; f<flags.length; f++) {
				if(flags[f] == false) {
					continue;
				}
				// create item
				ItemGroup newItem = (added == true) ? new ItemGroup(item) : item;
				// set score
				newItem.setScore(f);
				// add
				filteredContacts.add(newItem);
				// set added flag
				added = true;
			}
		}
		
		// Only lists of two or more are sorted, by the index of the matched number within each
		// contact.
		if(filteredContacts.size() > 1) {
			// sort by score
			filteredContacts.sortByScore();
			
			if(no_filter == true) {
				listView.postDelayed(new ScrollToTopAfterFilter(this), 200);
			}
		}
		
		// notify to ListView
		adapter.notifyDataSetChanged();
	}
	
}
