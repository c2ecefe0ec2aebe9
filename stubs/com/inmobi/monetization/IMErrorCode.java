/*
 * One code only, NO_FILL.
 */
package com.inmobi.monetization;

/** Stand-in for InMobi's ad error codes; the stand-in banner never fails, so none is reported. */
public enum IMErrorCode {
	NO_FILL
}
