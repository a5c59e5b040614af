/*
 * Both fields are public strings set directly; nothing enforces the two tag values.
 */
package com.melsatra.smartkheti.starter.module;

/** One day cell of the repeat picker: tag is "green" when the day is selected, "white" when not. */
public class Repeat_Items {
    public String day;
    public String tag;
}
