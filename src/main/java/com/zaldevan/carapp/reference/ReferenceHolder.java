/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.zaldevan.carapp.reference;

public class ReferenceHolder {
}
