package com.ralvotia.realty.dateselect;

import java.util.Date;

/**
 * Callbacks for when the user has picked a date and time.
 */
public abstract class SlideDateTimeListener {
	/**
	 * Callback for when date time has been set
	 * @param date The date that was set
	 */
    public abstract void onDateTimeSet(Date date);
    
	/**
	 * Callback for when date time has been cancelled
	 */
    public void onDateTimeCancel(){}
}
