/*
 * Holds a start value, an end value and a name for each in static fields, so every caller in the
 * process reads and writes the same four strings; each stays null until its setter runs.
 */
package com.soltefen.youmengcustomer.crossriderunion.cahe;

public class RunningCace {
	private static String Tag  = "RunningCace";
	private static String mStart ;
	private static String mEnd ;
	private static String mStartName ;
	private static String mEndName ;
	public static String getmStart() {
		return mStart;
	}
	public static void setmStart(String mStart) {
		RunningCace.mStart = mStart;
	}
	public static String getmEnd() {
		return mEnd;
	}
	public static void setmEnd(String mEnd) {
		RunningCace.mEnd = mEnd;
	}
	public static String getmStartName() {
		return mStartName;
	}
	public static void setmStartName(String mStartName) {
		RunningCace.mStartName = mStartName;
	}
	public static String getmEndName() {
		return mEndName;
	}
	public static void setmEndName(String mEndName) {
		RunningCace.mEndName = mEndName;
	}
}
