/*
 * Callback for an incoming text message, given its sender's number and text.
 */
package com.melsatra.smartkheti.starter.interfaces;

public interface SmsListener {
    void messageReceived(String mobile, String messageText);
}
