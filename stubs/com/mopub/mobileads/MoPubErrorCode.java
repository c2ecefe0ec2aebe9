/*
 * One code only, NO_FILL.
 */
package com.mopub.mobileads;

/** Stand-in for MoPub's ad error codes; the stand-in ads never fail, so none is ever reported. */
public enum MoPubErrorCode {
	NO_FILL
}
