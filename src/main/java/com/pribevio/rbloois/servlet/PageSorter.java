package com.pribevio.rbloois.servlet;

import com.pribevio.rbloois.NotImplementedException;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class providing sorting functionality.
 */
public class PageSorter {

	/**
	 * Holds the column last passed to sort; NextSortMap compares requested column keys against it.
	 */
	protected int     sort;
	protected boolean descending;

	public void init() {
		// -1 is assumed to match no column key, so NextSortMap offers every column the neutral
		// ascending parameter.
		sort = -1;
		descending = false;
	}

	/**
	 * Sort data according to allowed column sorting.
	 * 
	 * @param data the data (will be sorted according to Collections.sort())
	 * @param comparator the comparator to sort the data list with
	 * @param sort integer denoting the column to sort on
	 * @param descending true in case the order must be reversed. Default is ascending
	 */
	public void sort(List data, Comparator comparator, int sort, boolean descending) {

		// The list is sorted in place. Reversing an ascending sort also reverses the order of
		// elements the comparator calls equal.
		Collections.sort(data, comparator);
		if (descending) {
			Collections.reverse(data);
		}

		this.sort       = sort;
		this.descending = descending;
	}

	public String getSortParam() {

		StringBuffer param = new StringBuffer();
		// Column 0 ascending, and no sort yet (-1 after init), are the default and yield an empty
		// string.
		if (sort > 0) {
			param.append("&amp;sort=");
			param.append(sort);
		}
		if (descending) {
			param.append("&amp;desc=true");
		}
		
		return param.toString();
	}

	public Map getNextSortParam() {
		return new NextSortMap();
	}

	/**
	 * Internal class making sure both views and controllers know how data is sorted.<p>
	 * 
	 * Note that we never actually store the values in a map.
	 * Instead the value is computed from the column number supplied
	 * as a Long key.
	 * 
	 * For this class we assume that the neutral state is ascending.
	 * 
	 * For the column currently under sort the returned parameters toggle
	 * the sort direction; any other column gets the neutral state.
	 */
	class NextSortMap extends AbstractMap {
		
		public Set entrySet() {
			// Only get works; size, iteration and containsKey all go through entrySet and throw.
			throw new NotImplementedException();
		}

		public Object get(Object key) {
			// Keys must be Long; any other key type throws ClassCastException.
			int    sort = ((Long) key).intValue();
			
			// Same column toggles direction: with sort 3 ascending, get(3L) gives
			// "&amp;sort=3&amp;desc=true".
			if (PageSorter.this.sort == sort) {
				// current column is already under sort
				return "&amp;sort=" + sort +
						(descending ? "" : "&amp;desc=true");
			} else {
				// current column is not yet under sort
				return "&amp;sort=" + sort;
			}
		}
	}
}
