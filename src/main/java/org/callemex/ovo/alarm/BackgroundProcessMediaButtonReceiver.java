/*
 * Distinct receiver class that MediaButtonAlarm registers when backgroundProcess is set.
 */
package org.callemex.ovo.alarm;

public final class BackgroundProcessMediaButtonReceiver extends MediaButtonReceiver {}
