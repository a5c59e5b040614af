/*
 * Declares a public class with no fields or methods.
 */
package com.melsatra.smartkheti.starter.util;

public class Rawdata {

}
