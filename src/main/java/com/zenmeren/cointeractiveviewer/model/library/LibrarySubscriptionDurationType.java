/*
 * Enumerates fixed subscription lengths, from one week up to one year.
 */
package com.zenmeren.cointeractiveviewer.model.library;

public enum LibrarySubscriptionDurationType {
    ONE_WEEK,
    ONE_MONTH,
    TWO_MONTHS,
    THREE_MONTHS,
    SIX_MONTHS,
    ONE_YEAR
}
