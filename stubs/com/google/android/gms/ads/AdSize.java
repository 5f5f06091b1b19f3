/*
 * Stand-in for the ad service's banner size (outside code that this project can't have); the app
 * names its one banner size g.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize g = new AdSize();
}
