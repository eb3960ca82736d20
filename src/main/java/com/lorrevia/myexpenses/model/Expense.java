/*
 * Plain data for one expense row: when is in epoch milliseconds and howMuch is a decimal amount.
 * CATEGORIES is a fixed list whose last entry is SyncHelper's default category.
 */
package com.lorrevia.myexpenses.model;

import java.util.ArrayList;

public class Expense {

	public long _id;
	public String what;
	public double howMuch;
	public String moreInfo;
	public long when;
	public String category;
	public ArrayList<String> attachments;
	public static final ArrayList<String> CATEGORIES = new ArrayList<>();

	static {
		CATEGORIES.add("Food");
		CATEGORIES.add("Movie");
		CATEGORIES.add("Loan");
		CATEGORIES.add("Others");
		
	}
	@Override
	public String toString() {
		return "_id: " + _id + " what:" + what + " howMuch:" + howMuch
				+ " moreInfo:" + moreInfo + " when:" + when + " category:" + category;
	}
	
}
