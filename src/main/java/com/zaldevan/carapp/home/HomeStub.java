/*
 * Declares an empty HomeStub class with no fields or methods.
 */
package com.zaldevan.carapp.home;

public class HomeStub {
}
