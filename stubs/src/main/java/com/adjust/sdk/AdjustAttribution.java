// Stand-in for the Adjust SDK's AdjustAttribution class (not served by any registry); plain, for the library's code to compile and run.
// Public String fields, which the library reads by reflection.
package com.adjust.sdk;

public class AdjustAttribution {

    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String adid;
}
