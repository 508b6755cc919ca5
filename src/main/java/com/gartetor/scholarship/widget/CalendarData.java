/*
 * Keeps a three-level calendar of years, the months in each year, and runs of consecutive days in
 * each month, plus two cursors: locationY for the current year and each Year's locationM for its
 * current month. initYearList must run first, because every lookup iterates yearList. setMonthList
 * and setMonthRange then fill in months and days, the navigation methods move the cursors, and
 * hasData answers for the month under both cursors. The query methods read the neighbouring entry
 * without moving any cursor.
 */
package com.gartetor.scholarship.widget;

import java.util.ArrayList;
import java.util.List;

public class CalendarData
{
	protected List<Year> yearList;
	
	/**
	 * Index into yearList of the current year; initYearList and setDate set it, and the offset and
	 * L methods move it.
	 */
	protected int locationY;
	
	class Year
	{
		public int year;
		public List<Month> monthList;
		/**
		 * Index into monthList of the current month; setMonthList sets it to the last month.
		 */
		public int locationM;
		
		public List<Month> getMonthList()
		{
			return monthList;
		}

		public void setMonthList(List<Month> monthList)
		{
			this.monthList = monthList;
		}

		public int previousMonth()
		{
			// Returns -1 when already at the first month, which callers test for as a negative
			// value.
			int month = -1;
			if (locationM >= 1 && monthList != null)
			{
				--locationM;
				month = monthList.get(locationM).month;
			}
			return month;
		}
		
		public int nextMonth()
		{
			// Returns -2 when already at the last month; the condition needs at least one month
			// after locationM, for example locationM 2 in a list of 4.
			int month = -2;
			if (monthList != null && locationM <= monthList.size() - 2)
			{
				++locationM;
				month = monthList.get(locationM).month;
			}
			return month;
		}
		
		public int firstMonth()
		{
			return (monthList == null || monthList.size() == 0) ? -1 : monthList.get(0).month;
		}
		
		public int lastMonth()
		{
			return (monthList == null || monthList.size() == 0) ? -2 : monthList.get(monthList.size() - 1).month;
		}
		
		public void gotoLastMonth()
		{
			if (monthList == null || monthList.size() == 0)
			{
				locationM = 0;
			}
			else
			{
				locationM = monthList.size() - 1;
			}
		}
		
		public void gotoFirstMonth()
		{
			locationM = 0;
		}
		
		public Month thisMonth()
		{
			// Returns the month at the cursor without checking that locationM is within the list.
			return (monthList == null) ? null : monthList.get(locationM);
		}
		
		public int queryPreviousMonth()
		{
			return (monthList != null && locationM >= 1) ? monthList.get(locationM - 1).month : -1;
		}
		
		public int queryNextMonth()
		{
			return (monthList != null && locationM <= monthList.size() - 2) ? monthList.get(locationM + 1).month : -2;
		}
	}
	
	class Month
	{
		public int month;
		/**
		 * Sorted, non-overlapping runs of days built by setMonthRange; null until that method
		 * runs.
		 */
		public List<Range> dayRanges;
		
		/**
		 * Stops at the first range that contains the day; with no ranges, or a null list, the
		 * answer is false.
		 */
		public boolean inRanges(int day)
		{
			boolean ret = false;
			if (dayRanges != null)
			{
				for (Range r : dayRanges)
				{
					if (r.inRange(day))
					{
						ret = true;
						break;
					}
				}
			}
			return ret;
		}
	}
	
	class Range
	{
		public int start;
		public int end;
		
		public boolean inRange(int day)
		{
			// Both ends are inclusive, so a one-day range has start equal to end.
			return day >= start && day <= end;
		}
	}
	
	public void initYearList(List<Integer> myYears)
	{
		yearList = new ArrayList<Year>();
		for (int y : myYears)
		{
			Year year = new Year();
			year.year = y;
			year.monthList = null;
			yearList.add(year);
		}
		// Starts at the last, normally most recent, year; an empty input leaves the cursor at -1.
		locationY = yearList.size() - 1;
	}

	public List<Year> getYearList()
	{
		return yearList;
	}
	
	public List<Integer> getYearListI()
	{
		// Returns null rather than an empty list when initYearList has not run.
		List<Integer> ret = null;
		if (yearList != null)
		{
			ret = new ArrayList<Integer>();
			for (Year y : yearList)
			{
				ret.add(y.year);
			}
		}
		return ret;
	}
	
	public List<Month> getMonthList(int year)
	{
		List<Month> ret = null;
		for (Year y : yearList)
		{
			if (y.year == year)
			{
				ret = y.monthList;
				break;
			}
		}
		return ret;
	}
	
	public List<Integer> getMonthListI(int year)
	{
		List<Month> tmp = getMonthList(year);
		List<Integer> ret = null;
		if (tmp != null)
		{
			ret = new ArrayList<Integer>();
			for (Month m : tmp)
			{
				ret.add(m.month);
			}
		}
		return ret;
	}
	
	public List<Range> getDayRangeList(int year, int month)
	{
		List<Range> dayRangeList = null;
		Month m = getMonth(year, month);
		if (m != null)
		{
			dayRangeList = m.dayRanges;
		}
		return dayRangeList;
	}
	
	public int queryPreviousYear()
	{
		return (yearList != null && locationY >= 1) ? yearList.get(locationY - 1).year : -1;
	}
	
	public int queryNextYear()
	{
		// Returns -1 when there is no later year, unlike Year.queryNextMonth, which returns -2.
		return (yearList != null && locationY <= yearList.size() - 2) ? yearList.get(locationY + 1).year : -1;
	}
	
	public Year thisYear()
	{
		return yearList.get(locationY);
	}
	
	public Year getYear(int year)
	{
		Year ret = null;
		for (Year y : yearList)
		{
			if (y.year == year)
			{
				ret = y;
				break;
			}
		}
		return ret;
	}
	
	public Month getMonth(int year, int month)
	{
		Year y = getYear(year);
		Month ret = null;
		// The year must exist and already have a month list, because the loop reads y.monthList
		// directly.
		for (Month m : y.monthList)
		{
			if (m.month == month)
			{
				ret = m;
				break;
			}
		}
		return ret;
	}
	
	public boolean hasData(int day)
	{
		Year y = thisYear();
		if (y != null)
		{
			Month m = y.thisMonth();
			if (m != null)
			{
				return m.inRanges(day);
			}
		}
		return false;
	}
	
	public void setMonthRange(int year, int month, List<Integer> daysOfYearList)
	{
		// Find Year
		Year y = getYear(year);
		// With no months yet, creates the list with this month as its only entry; otherwise it
		// reuses a matching month or appends a new one, so repeated calls replace that month's
		// ranges without adding a duplicate.
		if (y.monthList == null)
		{	
			y.monthList = new ArrayList<Month>();
			Month m = new Month();
			m.month = month;
			y.monthList.add(m);
			setMonthRange(m, daysOfYearList);
		}
		else
		{
			Month resMonth = getMonth(year, month);
			if (resMonth == null)
			{
				resMonth = new Month();
				resMonth.month = month;
				y.monthList.add(resMonth);
			}
			setMonthRange(resMonth, daysOfYearList);
		}
	}
	
	// Groups consecutive days into ranges
	public void setMonthRange(Month month, List<Integer> daysOfYearList)
	{
		month.dayRanges = new ArrayList<Range>();
		// An empty day list leaves an empty, non-null range list, so inRanges returns false for
		// every day.
		if (daysOfYearList.size() != 0)
		{
			if (daysOfYearList.size() == 1)
			{
				Range r = new Range();
				r.start = daysOfYearList.get(0);
				r.end = daysOfYearList.get(0);
				month.dayRanges.add(r);
			}
			else
			{
				// Closes a range whenever the next day is not exactly one more than the current
				// day; for [3,4,5,9,10] the gap after 5 closes 3–5 and start moves to index 3, and
				// the final block adds 9–10.
				int start = 0;
				for (int i = 0; i < daysOfYearList.size() - 1; i++)
				{
					if (daysOfYearList.get(i) + 1 != daysOfYearList.get(i + 1))
					{
						Range r = new Range();
						r.start = daysOfYearList.get(start);
						r.end = daysOfYearList.get(i);
						month.dayRanges.add(r);
						start = i + 1;
					}
				}
				Range r = new Range();
				r.start = daysOfYearList.get(start);
				r.end = daysOfYearList.get(daysOfYearList.size() - 1);
				month.dayRanges.add(r);
			}
		}
	}
	
	public void setMonthList(int year, List<Integer> Months)
	{	
		List<Month> tmp = new ArrayList<Month>();
		for (int m : Months)
		{
			Month month = new Month();
			month.month = m;
			month.dayRanges = null;
			tmp.add(month);
		}
		
		for (Year y : yearList)
		{
			if (y.year == year)
			{
				y.monthList = tmp;
				// Puts the month cursor on the last month given; a year value that is not in the
				// list is ignored.
				y.locationM = y.monthList.size() - 1;
				break;
			}
		}
	}
	
	public void offsetPreviousMonth()
	{
		// Moves the cursor without any bounds check, unlike previousMonth and nextMonth.
		thisYear().locationM--;
	}
	
	public void offsetNextMonth()
	{
		thisYear().locationM++;
	}
	
	public void offsetPreviousYear()
	{
		locationY--;
	}
	
	public void offsetNextYear()
	{
		locationY++;
	}
	
	public Year previousYearL()
	{
		Year ret = null;
		if (locationY >= 1 && yearList != null)
		{
			// Goto Previous Year
			--locationY;
			ret = yearList.get(locationY);
			// Moving back a year lands on its last month, so backward paging continues in order.
			ret.gotoLastMonth();
		}
		return ret;
	}
	
	public Year nextYearL()
	{
		Year ret = null;
		if (yearList != null && locationY <= yearList.size() - 2)
		{
			// Goto Next Year
			++locationY;
			ret = yearList.get(locationY);
			// Moving forward a year lands on its first month.
			ret.gotoFirstMonth();
		}
		return ret;
	}
	
	public boolean setDate(int year, int month)
	{
		boolean ret = true;
		// The arguments are list positions, not calendar values: year indexes yearList and month
		// indexes that year's monthList.
		if (yearList != null && year >= 0 && year < yearList.size())
		{
			int oldY = locationY;
			locationY = year;
			Year y = thisYear();
			if (y != null && y.monthList != null && month >= 0 && month < y.monthList.size())
			{
				y.locationM = month;
			}
			else
			{
				ret = false;
				// Restores the previous year cursor when the month position is invalid, so a false
				// result leaves both cursors unchanged.
				locationY = oldY;
			}
		}
		else
		{
			ret = false;
		}
		return ret;
	}
}
