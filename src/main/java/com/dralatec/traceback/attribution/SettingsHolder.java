package com.dralatec.traceback.attribution;

import org.json.JSONObject;

public class SettingsHolder {

    private JSONObject json;

    public synchronized void setJson(final JSONObject json) {
        this.json = json;
    }

    public final synchronized JSONObject getJson() {
        return json;
    }

    private RemoteSettings settings;

    public final RemoteSettings getSettings() {
        return settings;
    }

    public final void setSettings(final RemoteSettings settings) {
        this.settings = settings;
    }
}
