/*
 * Stand-in for the crash reporter's kit (no registry serves it). It records and sends nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
