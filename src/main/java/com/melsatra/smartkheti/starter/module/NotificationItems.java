/*
 * Fields are public and set directly by callers; Check starts at 0, so every new row begins
 * unselected.
 */
package com.melsatra.smartkheti.starter.module;

/** One row of the notification table; Check is 1 while the row is selected on the screen. */
public class NotificationItems {
    public int Id;
    public String Message;
    public String Time;
    public String Status;
    public String Mobile;
    public int Check = 0;
}
