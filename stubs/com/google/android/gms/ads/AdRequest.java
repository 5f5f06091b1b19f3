/*
 * Stand-in for the ad service's request (outside code that this project can't have): it carries
 * nothing, since the stand-in AdView loads nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
