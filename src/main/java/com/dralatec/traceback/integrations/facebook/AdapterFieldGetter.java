/*
 * Adapts the integration's agent to the FieldGetter interface, so every field lookup for an object
 * goes through getAgent().getFields with its flag set to true.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AdapterFieldGetter implements FieldGetter {
    AdapterFieldGetter(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    private FacebookAdIntegration integration;

    @Override
    public final Field[] get(Object obj) {
        return integration.getAgent().getFields(obj, true);
    }

}
