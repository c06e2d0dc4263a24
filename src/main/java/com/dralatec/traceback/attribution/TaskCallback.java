package com.dralatec.traceback.attribution;

public interface TaskCallback {
  void onFailure(HttpResult httpResult, String str);

  void onSuccess(HttpResult httpResult);
}
