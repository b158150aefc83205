package com.lanmetra.util.http;

/**
 * One request header, a name and a value, as the app's requests carry them
 * ({@link FeedRequest#headers}, HeaderRegistry, the auth providers' tokens).
 */
public class Header2 {

    private final String name;
    private final String value;

    public Header2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
