/*
 * Public-field holder with no logic; being Serializable, a row can be put into an Intent or Bundle
 * extra, and its times, days and duration stay text.
 */
package com.melsatra.smartkheti.starter.module;

import java.io.Serializable;

/** One row of the schedule or sub-schedule table. */
public class Schedule_Items implements Serializable {
    public int ScheduleId;
    public int PumpId;
    public String StartTime;
    public String EndTime;
    public String RepeatDays;
    public String GivenId;
    public String Duration;
    public String IsVerified;
}
