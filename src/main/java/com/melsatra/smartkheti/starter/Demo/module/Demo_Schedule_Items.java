package com.melsatra.smartkheti.starter.Demo.module;

/** One schedule of the demo list, held in memory only. */
public class Demo_Schedule_Items {
    public int ScheduleId;
    public int PumpId;
    public String StartTime;
    public String EndTime;
    public String RepeatDays;
    public String GivenId;
    public String ScheduleName;
    public String Duration;
    public String IsVerified;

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
