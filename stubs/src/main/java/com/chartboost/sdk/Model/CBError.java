// Stand-in for the Chartboost SDK's Model.CBError class (not served by any registry); plain, for the library's code to compile and run.
// The library only passes its nested error types on to the app's delegate.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
    }

    public enum CBClickError {
    }
}
