/*
 * An expense list with its amount sum; it is also the backup JSON shape.
 */
package com.lorrevia.myexpenses.model;

import java.util.ArrayList;

public class Expenses {
	public double total;
	public ArrayList<Expense> expenses;
}
