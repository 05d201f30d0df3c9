/*
 * Empty marker type; code outside this class can create one only through the package-private byte
 * constructor.
 */
package com.zenvolor.kicau.burung.kenari.mania;

public final class InstanceToken {
    private InstanceToken() {
    }

    InstanceToken(byte ignored) {
        this();
    }
}
