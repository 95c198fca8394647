package com.zendedor.promodoro.Common;

public class Interface {

    /**
     * Implemented by holders of a selected date, which keep it both as a string and as a day
     * offset from today.
     */
    public interface CurrentDate {
        /**
         * @return Return current date
         */
        public String getCurrentDate();

        /**
         * @param date Set current date
         */
        public void setCurrentDate(String date);

        /**
         * @return The number of days before or after today
         */
        public int getCurrentDateNumber();

        /**
         * @param number The number of days before or after today
         */
        public void setCurrentDateNumber(int number);
    }
}
