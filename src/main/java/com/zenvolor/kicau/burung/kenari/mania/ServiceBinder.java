package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of the app's local services: a client bound in this process gets the service itself.
 */
class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
