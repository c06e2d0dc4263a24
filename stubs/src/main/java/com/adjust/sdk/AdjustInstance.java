// Stand-in for the Adjust SDK's AdjustInstance class (not served by any registry); plain, for the library's code to compile and run.
// No network: the attribution and the Adjust device id are null until a test sets them.
package com.adjust.sdk;

public class AdjustInstance {

    private AdjustAttribution attribution;

    private String adid;

    public AdjustAttribution getAttribution() {
        return attribution;
    }

    public String getAdid() {
        return adid;
    }

    // test-facing: the attribution the real SDK would have received from its server
    public void setAttribution(AdjustAttribution attribution) {
        this.attribution = attribution;
    }

    // test-facing: the device id the real SDK would have received from its server
    public void setAdid(String adid) {
        this.adid = adid;
    }
}
