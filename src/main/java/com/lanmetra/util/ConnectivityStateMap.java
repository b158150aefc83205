/*
 * Maps each ConnectionState ordinal to a fixed index, Online 1, Limited 2, Offline 3, leaving 0
 * for any other state.
 */
package com.lanmetra.util;

public final class ConnectivityStateMap {
    // maps each ConnectionState ordinal to a case index
    public static final int[] CONNECTION_STATUS_INDEX = new int[ConnectionState.values().length];

    static {
        CONNECTION_STATUS_INDEX[ConnectionState.Online.ordinal()] = 1;
        CONNECTION_STATUS_INDEX[ConnectionState.Limited.ordinal()] = 2;
        CONNECTION_STATUS_INDEX[ConnectionState.Offline.ordinal()] = 3;
    }

}
