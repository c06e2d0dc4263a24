package com.dralatec.traceback.attribution;

/**
 * Common interface for SDK providers.
 */
public interface SdkProvider {
    String getSdkName();

    Class     getSdkClass();
}
