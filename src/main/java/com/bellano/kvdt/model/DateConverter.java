/*
 * Cuts a Date back to local midnight in the JVM default zone, e.g. 14:30 becomes 00:00 that local
 * day. A null input returns null.
 */
package com.bellano.kvdt.model;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DateConverter {
	public static Date truncateDate(Date dIn) {
		
		if (dIn == null) {
			return null;
		}
	    Instant i = Instant.ofEpochMilli(dIn.getTime());
	    ZonedDateTime zdt = i.atZone(ZoneId.systemDefault());
	    zdt = zdt.truncatedTo(ChronoUnit.DAYS);
	    Instant instant = zdt.toInstant();
	    return new Date(instant.toEpochMilli());
	}
	
}
