package com.google.sczxing.client.a;

// Stand-in for the client library's parsed result.
public class h {
    private final String text;

    h(String text) {
        this.text = text;
    }

    public String c() {
        return text;
    }
}
