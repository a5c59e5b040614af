/*
 * Public-field holder with no logic; every column except the int Id is kept as text, PumpHP and
 * Lps included.
 */
package com.melsatra.smartkheti.starter.module;

/** One row of the pump table. */
public class PumpList_Items {
    public int Id;
    public String QrCode;
    public String Mobile;
    public String PumpHP;
    public String ImagePath;
    public String IsVerified;
    public String Fault;
    public String PumpStatus;
    public String Lps;
    public String SerialNo;
    public String FarmName;
    public String RegType;
    public String Phase;
}
