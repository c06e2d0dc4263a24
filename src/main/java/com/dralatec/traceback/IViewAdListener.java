package com.dralatec.traceback;

/** Ad events of views shown in an Activity. */
public interface IViewAdListener extends IAdListener {
}
