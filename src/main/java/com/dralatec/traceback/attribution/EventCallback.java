package com.dralatec.traceback.attribution;

public interface EventCallback {
    void onReceived(EventQueue eventQueue);
}
