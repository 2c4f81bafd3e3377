package com.renlatro.statistics;

/**
 * One run of the plug-in's statistics, begun at init.
 */
public final class ReportSession {
}
