/*
 * Hands a bound client the service object itself, so the client calls its methods directly; such a
 * cast works only for a client in the service's own process.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService return from onBind. A screen's connection casts
 * it back and takes the service itself from getService.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public final Service getService() {
        return service;
    }
}
