/*
 * A Schedule_Items with an extra ScheduleName, filled in one step by a constructor that sets every
 * inherited field and the name.
 */
package com.melsatra.smartkheti.starter.Demo.module;

import com.melsatra.smartkheti.starter.module.Schedule_Items;

/** One schedule of the demo list, held in memory only: a schedule with a name. */
public class Demo_Schedule_Items extends Schedule_Items {
    public String ScheduleName;

    /**
     * Most parameters are Strings, so passing arguments in the wrong order still compiles. GivenId
     * comes before ScheduleName and Duration.
     */
    public Demo_Schedule_Items(int ScheduleId, int PumpId, String StartTime, String EndTime, String RepeatDays,
                               String GivenId, String ScheduleName, String Duration, String IsVerified) {
        this.ScheduleId = ScheduleId;
        this.PumpId = PumpId;
        this.StartTime = StartTime;
        this.EndTime = EndTime;
        this.RepeatDays = RepeatDays;
        this.GivenId = GivenId;
        this.ScheduleName = ScheduleName;
        this.Duration = Duration;
        this.IsVerified = IsVerified;
    }
}
