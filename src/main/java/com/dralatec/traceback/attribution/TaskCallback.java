package com.dralatec.traceback.attribution;

/**
 * Reports the outcome of an HTTP task: onSuccess gets the result, and onFailure gets the result
 * plus an error message.
 */
public interface TaskCallback {
  void onFailure(HttpResult httpResult, String error);

  void onSuccess(HttpResult httpResult);
}
