package com.lanmetra.util;

public final class ConnectivityStateMap {
    // maps each ConnectionStatus ordinal to a case index
    public static final int[] CONNECTION_STATUS_INDEX = new int[ConnectionStatus.values().length];

    static {
        CONNECTION_STATUS_INDEX[ConnectionStatus.Online.ordinal()] = 1;
        CONNECTION_STATUS_INDEX[ConnectionStatus.Limited.ordinal()] = 2;
        CONNECTION_STATUS_INDEX[ConnectionStatus.Offline.ordinal()] = 3;
    }

}
