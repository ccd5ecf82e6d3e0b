package com.calvenia.app.customerViews.pinnedHeaderListView;

import android.widget.SectionIndexer;

/**
 * Sections of a list sorted by section: section i holds counts[i] rows, following the rows of the
 * sections before it.
 */
public class MySectionIndexer implements SectionIndexer {

	private final String[] mSections;

	private final int[] mCounts;

	/** mPositions[i] is the first row of section i. */
	private final int[] mPositions;

	private final int mCount;

	public MySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mCounts = counts;
		mPositions = new int[sections.length];
		int position = 0;
		for (int i = 0; i < sections.length; i++) {
			mPositions[i] = position;
			position += i < counts.length ? counts[i] : 0;
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/** The first row of the section, or -1 when the section is out of range or empty. */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length || section >= mCounts.length
				|| mCounts[section] == 0) {
			return -1;
		}
		return mPositions[section];
	}

	/** The section holding the row, or -1 when the row is out of range. */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		for (int i = mSections.length - 1; i >= 0; i--) {
			if (i < mCounts.length && mCounts[i] > 0 && mPositions[i] <= position) {
				return i;
			}
		}
		return -1;
	}
}
