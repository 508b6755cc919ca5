/*
 * Extends Android's MonthDisplayHelper so that month paging follows the cursors of a CalendarData,
 * stepping only between months listed there. Each L method first moves or reads the CalendarData
 * cursors and moves the displayed month only when that succeeds. setCalendarData must be called
 * before any L method or hasData, which all dereference calendarData.
 */
package com.gartetor.scholarship.widget;

import android.util.MonthDisplayHelper;

public class MyMonthDisplayHelper extends MonthDisplayHelper
{
	protected CalendarData calendarData;
	
	public MyMonthDisplayHelper(int year, int month)
	{
		super(year, month);
	}

	public MyMonthDisplayHelper(int year, int month, int weekStartDay)
	{
		super(year, month, weekStartDay);
	}

	public boolean previousMonthL()
	{
		CalendarData.Year thisY = calendarData.thisYear();
		int month = thisY.previousMonth();
		// A negative result means the current year has no earlier month, so paging crosses into
		// the previous listed year, which previousYearL opens at its last month.
		if (month < 0)
		{
			CalendarData.Year y = calendarData.previousYearL();
			if (y == null)
			{
				return false;
			}
			else
			{
				y.lastMonth();
			}
		}
		
		// Reached only after a CalendarData cursor has moved, so the displayed month and the data
		// cursor step together; returns false with nothing moved at the first month of the first
		// year.
		previousMonth();
		return true;
	}
	
	public int queryPreviousYearL()
	{
		return calendarData.queryPreviousYear();
	}
	
	public int queryNextYearL()
	{
		return calendarData.queryNextYear();
	}
	
	public int queryPreviousMonthL()
	{
		CalendarData.Year y = calendarData.thisYear();
		return y.queryPreviousMonth();
	}
	
	public int queryNextMonthL()
	{
		CalendarData.Year y = calendarData.thisYear();
		return y.queryNextMonth();
	}
	
	public boolean nextMonthL()
	{
		CalendarData.Year thisY = calendarData.thisYear();
		int month = thisY.nextMonth();
		// At the last listed month, nextYearL moves to the next year and opens its first month;
		// with no later year the method returns false.
		if (month < 0)
		{
			CalendarData.Year y = calendarData.nextYearL();
			if (y == null)
			{
				return false;
			}
			else
			{
				y.firstMonth();
			}
		}
		
		nextMonth();
		return true;
	}
	
	public CalendarData getCalendarData()
	{
		return calendarData;
	}

	public void setCalendarData(CalendarData calendarData)
	{
		this.calendarData = calendarData;
	}
	
	public boolean hasData(int day)
	{
		return calendarData.hasData(day);
	}
}
