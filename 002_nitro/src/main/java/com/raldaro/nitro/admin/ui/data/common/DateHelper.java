/*
 * Keeps a date at day precision: a Calendar cut to midnight, plus separate date, month and year
 * fields that the setters may change. getLongDate rebuilds the calendar from those three fields
 * and returns its epoch milliseconds, and validate checks whether that rebuild rolled any field
 * over. Month names come from the Common resource bundle in the given locale, in calendar month
 * order.
 */
package com.raldaro.nitro.admin.ui.data.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p/>
 * DateHelper: holds a day-precision date split into date, month and year,
 * along with localized month names.
 * </p>
 */


    public class DateHelper {
        private  int date,month,year;
        private  Calendar cDate;
        private  List monthList;
        private  int dayOfWeek;
        private Locale locale;

        /**
         * @param locale locale used for the month names
         */
        public DateHelper(Locale locale) {
            // The locale must be set before generateMonthList, which reads it to pick the bundle.
            this.setLocale(locale);
            generateMonthList();
            setCalendar(Calendar.getInstance());
        }
        /**
         * @param time -  java.util.Date value
         * @param locale locale used for the month names
         */
        public DateHelper(Date time, Locale locale) {
            this.setLocale(locale);
            generateMonthList();
            Calendar cl = Calendar.getInstance();
            cl.setTime(time);
            setCalendar(cl);
        }

        public void setDateInMillis(long millis) {
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(millis);
            setCalendar(cl);
        }

        private void generateMonthList() {
            // getString throws MissingResourceException if any month key is absent from the
            // bundle.
            ResourceBundle commonResource = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common", this.getLocale());
            // Index 0 is January, matching the zero-based Calendar.MONTH value held in month.
            monthList = new ArrayList();
            monthList.add(commonResource.getString("january"));
            monthList.add(commonResource.getString("february"));
            monthList.add(commonResource.getString("march"));
            monthList.add(commonResource.getString("april"));
            monthList.add(commonResource.getString("may"));
            monthList.add(commonResource.getString("june"));
            monthList.add(commonResource.getString("july"));
            monthList.add(commonResource.getString("august"));
            monthList.add(commonResource.getString("september"));
            monthList.add(commonResource.getString("october"));
            monthList.add(commonResource.getString("november"));
            monthList.add(commonResource.getString("december"));
        }

         private void setCalendar(Calendar calendar) {
            cDate = calendar;
            // Time fields are zeroed so the calendar marks the start of its day in the default
            // time zone.
            cDate.set(Calendar.HOUR_OF_DAY, 0);
            cDate.clear(Calendar.MINUTE);
            cDate.clear(Calendar.SECOND);
            cDate.clear(Calendar.MILLISECOND);
            date = cDate.get(Calendar.DATE);
            month = cDate.get(Calendar.MONTH);
            year = cDate.get(Calendar.YEAR);
            // dayOfWeek is only computed here; setDate, setMonth and setYear do not update it.
            dayOfWeek = cDate.get(Calendar.DAY_OF_WEEK);
        }

        public long getLongDate() {
           // The lock guards the shared calendar, which this method changes before reading it.
           synchronized(cDate) {
               // Month is zero-based, so setYear(2024), setMonth(0) and setDate(15) give January
               // 15, 2024.
               cDate.set(year,month, date);
               cDate.set(Calendar.HOUR_OF_DAY, 0);
               cDate.clear(Calendar.MINUTE);
               cDate.clear(Calendar.SECOND);
               cDate.clear(Calendar.MILLISECOND);
               return cDate.getTime().getTime();
           }
        }

        public int getDate() {
            return date;
        }
        public void setDate(int dateS) {
            this.date = dateS;
        }
        public int getMonth() {
            return month;
        }
        public void setMonth(int monthS) {
            this.month = monthS;
        }
        public int getYear() {
            return year;
        }
        public void setYear(int yearS) {
            this.year = yearS;
        }

        public Calendar getCDate() {
            return cDate;
        }
        public List getMonthList() {return monthList;}

        // A date is valid if the calendar did not roll any field over when it was set.
        public boolean validate() {
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(getLongDate());
            // For date 30 and month 1 (February) in 2023, the lenient calendar becomes March 2, so
            // 2 differs from 30 and this returns false.
            if((cl.get(Calendar.DATE)) != getDate()) return false;
            if((cl.get(Calendar.MONTH)) != getMonth()) return false;
            if((cl.get(Calendar.YEAR)) != getYear()) return false;

            return true;
        }

        public Locale getLocale() {
            return locale;
        }

        public void setLocale(Locale locale) {
            this.locale = locale;
        }

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(int dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }
}
