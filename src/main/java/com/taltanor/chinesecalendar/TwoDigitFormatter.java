/*
 * Formats an int as decimal text zero-padded to two digits, reusing one Formatter and its builder
 * across calls.
 */
package com.taltanor.chinesecalendar;

import java.util.Formatter;

class TwoDigitFormatter implements ValueFormatter
{
	final StringBuilder builder = new StringBuilder();
	final Formatter mFmt = new Formatter( builder );
	final Object[] mArgs = new Object[1];

	// Formats the value with at least two digits.
	@Override
	public String formatValue( int value )
	{
		mArgs[0] = value;
		// Clearing the shared builder first leaves only this value, e.g. 7 gives "07".
		builder.delete( 0, builder.length() );
		mFmt.format( "%02d", mArgs );
		return mFmt.toString();
	}
}
