package com.lanmetra.util;

/**
 * The state of the device's connection as NetworkStatusMonitor sees it: online, connected but without
 * validated internet (limited), or offline.
 */
public enum ConnectionState {
    Online,
    Limited,
    Offline
}
