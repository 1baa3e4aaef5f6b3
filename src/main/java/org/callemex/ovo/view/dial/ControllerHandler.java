/*
 * Runs the controller's delayed steps on the looper of the handler passed in. Each message code
 * maps to one controller method, with arg1 passed on as milliseconds where needed, and any other
 * code is ignored.
 */
package org.callemex.ovo.view.dial;

import android.os.Handler;
import android.os.Message;

public final class ControllerHandler extends Handler {
  private ClockController controller;
  
  public ControllerHandler(ClockController controller, Handler baseHandler) {
    super(baseHandler.getLooper());
    this.controller = controller;
  }
  
  @Override
  public final void handleMessage (Message msg) {
    switch(msg.what) {
      case HIDE_UNRECOGNIZED: {
        controller.hideUnrecognized();
        break;
      }
      case SHOW_REPLAY: {
        controller.showReplay(msg.arg1);
        break;
      }
      case SHOW_END_TIME: {
        controller.showEndTime(msg.arg1);
        break;
      }
    }
  }
  
  public static final int HIDE_UNRECOGNIZED = 0;
  public static final int SHOW_REPLAY = 1;
  public static final int SHOW_END_TIME = 2;
}
