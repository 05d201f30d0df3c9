package com.zenvolor.kicau.burung.kenari.mania;

final class InstanceTokenHolder {
    /**
     * One shared token, created when this holder class is first initialized.
     */
    public static final InstanceToken token = new InstanceToken((byte) 0);
}
