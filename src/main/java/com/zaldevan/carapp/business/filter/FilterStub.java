/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaldevan.carapp.business.filter;

public class FilterStub {}
