/*
 * Stand-in for the Chartboost SDK: only what ChartboostProvider calls, with no network. Ads are
 * "cached" at once and "shown" until the back button closes them.
 */
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError {
		NO_AD_FOUND
	}

	/**
	 * Empty here, so no click error exists, though the SDK's CBClickError has values.
	 */
	public enum CBClickError {
	}
}
