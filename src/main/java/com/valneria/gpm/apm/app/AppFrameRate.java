package com.valneria.gpm.apm.app;

/** Frame-rate holder the APM module declares; the program gives it no members. */
public class AppFrameRate {
}
