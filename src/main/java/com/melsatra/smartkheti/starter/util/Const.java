/*
 * Holds the server base URL, taken from the farmer.server system property when it is set, and the
 * endpoint URLs built from it.
 */
package com.melsatra.smartkheti.starter.util;

public class Const {

    // For live ....................
    public static String  BASE_URL=System.getProperty("farmer.server", "https://api.example/appadapter.asmx/");


    /**
     * The endpoints are concatenated once when the class loads, so assigning BASE_URL again later
     * does not change them.
     */
    public static String LOGIN= BASE_URL + "FarmerLogin";

    public static String GETREGISTERDATA=BASE_URL + "getAllMastersForFarmer";

    public static String REGISTRATION=BASE_URL + "FarmerRegister";

    public static String SEND_CONTACTS=BASE_URL + "SetFarmerContacts";

    public static String UpdateFarmerContactForImei=BASE_URL + "UpdateFarmerContactForImei";


}
