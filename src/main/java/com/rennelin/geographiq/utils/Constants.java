/*
 * Declares a public class that has no fields or methods.
 */
package com.rennelin.geographiq.utils;

public class Constants {

}
