package com.melsatra.smartkheti.starter.module;

/** The masters of the farmer register form, as one answer of the server. */
public class RegisterItems {
}
