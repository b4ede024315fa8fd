/*
 * Declares an empty class with no fields or methods.
 */
package com.zaldevan.carapp.home.misc.assume;

public class AssumeInfoHolder {
}
