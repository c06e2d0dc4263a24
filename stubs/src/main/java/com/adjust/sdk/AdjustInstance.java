// Stand-in for the Adjust SDK's AdjustInstance class (not served by any registry); plain, for the library's code to compile and run.
// No network: the attribution is null until a test sets it, and there is no Adjust device id.
package com.adjust.sdk;

public class AdjustInstance {

    private AdjustAttribution attribution;

    public AdjustAttribution getAttribution() {
        return attribution;
    }

    public String getAdid() {
        return null;
    }

    // test-facing: the attribution the real SDK would have received from its server
    public void setAttribution(AdjustAttribution attribution) {
        this.attribution = attribution;
    }
}
