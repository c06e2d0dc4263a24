package com.dralatec.traceback;

/** Ad events of WebViews shown in an Activity. */
public interface IActivityAdListener extends IAdListener {
}
