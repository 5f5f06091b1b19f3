/*
 * Stand-in for the ad service's banner size (outside code that this project can't have): the one
 * size the app asks for, BANNER.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();
}
