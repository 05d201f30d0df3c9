package com.zenvolor.kicau.burung.kenari.mania;

final class SecondaryInstanceTokenHolder {
    /**
     * One shared token, created when this holder class is first initialized.
     */
    public static final SecondaryInstanceToken token = new SecondaryInstanceToken((byte) 0);
}
