/*
 * Collects the distinct months of one year, each with a "MMM yyyy" label added in the order the
 * months arrive, and turns such a label back into a Date. Store.fetchYearMonthsWrappers creates
 * one of these per year and feeds it months newest first.
 */
package com.soldatix.bmi.persistence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class YearMonthsWrapper {
    private int year;
    /**
     * A TreeSet keeps the months sorted and drops repeats; its add result decides whether a label
     * is made.
     */
    private SortedSet<Integer> months = new TreeSet<Integer>();
    private ListIterator<String> listIterator;
    /**
     * One formatter is shared by every wrapper; addMonth uses it under the class lock that
     * getDate holds, so the two never use it at the same time.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM yyyy");
    /**
     * Kept in arrival order, not sorted order, so the labels follow the order addMonth was called.
     */
    private List<String> printables = new ArrayList<String>();

    public YearMonthsWrapper(int year) {
        this.year = year;
    }

    public synchronized void addMonth(int month) {
        if (months.add(month)) {
            synchronized (YearMonthsWrapper.class) {
                // The old Date constructor takes years since 1900 and a month counted from 0, so
                // year 2020 with month 0 gives the first of January 2020, shown in the default
                // locale.
                printables.add(simpleDateFormat.format(new Date(this.getYear() - 1900, month, 1)));
            }
        }
    }

    public SortedSet<Integer> getMonths() {
        return Collections.unmodifiableSortedSet(months);
    }

    public int getYear() {
        return year;
    }

    public synchronized ListIterator<String> getPrintables() {
        // Made once and then returned on every call, so all callers move through the same
        // iterator.
        if (listIterator == null)
            listIterator = printables.listIterator();
        return listIterator;
    }
    
    /**
     * Returns null when the text does not match "MMM yyyy"; a parsed label yields the first day of
     * that month.
     */
    public synchronized static Date getDate(String printable){
        Date date = null;
        try {
            date = simpleDateFormat.parse(printable);
        } catch (ParseException e) {
            
        }
        return date;
    }
}
