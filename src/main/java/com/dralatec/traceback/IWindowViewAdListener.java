package com.dralatec.traceback;

/** Ad events of WebViews shown in a window view. */
public interface IWindowViewAdListener extends IAdListener {
}
