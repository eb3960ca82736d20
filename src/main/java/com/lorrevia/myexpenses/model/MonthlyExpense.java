package com.lorrevia.myexpenses.model;

public class MonthlyExpense {

	public int month;
	public int year;
	public long total;
	public String yrMonth;
}
