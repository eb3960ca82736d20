/*
 * One month's total; month is zero-based and parsed from yrMonth.
 */
package com.lorrevia.myexpenses.model;

public class MonthlyExpense {

	public int month;
	public int year;
	public double total;
	public String yrMonth;
}
