package com.mivorio.dev248677.app232196;

import android.app.Service;
import android.os.Binder;

/** Binder for a service bound from the same process: it hands out the service itself. */
public class LocalBinder extends Binder {
    private final Service service;

    public LocalBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
