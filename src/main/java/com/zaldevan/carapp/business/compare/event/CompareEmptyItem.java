/*
 * Marker class with no fields or behaviour.
 */
package com.zaldevan.carapp.business.compare.event;

public class CompareEmptyItem {
}
