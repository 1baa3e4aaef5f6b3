/*
 * Drives the dial's child views from one place: the digit display, the sweep ring, the status arc,
 * the end-time clock, the pulse spinner, the tooltip, the paused icon and an optional cursor
 * overlay. Delayed work goes through a ControllerHandler on the given handler's looper, which
 * calls back into hideUnrecognized, showReplay and showEndTime. showEndTime reuses one Calendar
 * and reposts itself every 10 seconds until showEntry or clearEntry removes the pending message.
 * The container field stays package-visible so TouchAdapter can read its center.
 */
package org.callemex.ovo.view.dial;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.callemex.ovo.R;
import org.callemex.ovo.view.CircleLayout;
import org.callemex.ovo.view.CircleLayoutParams;
import org.callemex.ovo.view.DensityScaler;
import org.callemex.ovo.view.arc.ArcView;
import org.callemex.ovo.view.clock.ClockView;
import org.callemex.ovo.view.cursor.CursorView;
import org.callemex.ovo.view.display.cell.DisplayPanel;
import org.callemex.ovo.view.icons.PausedIcon;
import org.callemex.ovo.view.icons.SetTimeByVoiceIcon;
import org.callemex.ovo.view.spinner.SpinnerView;
import org.callemex.ovo.view.sweep.SweepListener;
import org.callemex.ovo.view.sweep.SweepView;
import org.callemex.ovo.view.tooltip.TooltipView;
import org.callemex.ovo.view.tooltip.TouchDownListener;

public final class ClockController {
  private final SweepView sweepView;
  private final DisplayPanel display;
  private final ArcView statusView;
  private final ClockView clockView;
  private final SpinnerView pulseView;
  private final TooltipView messageView;
  private final PausedIcon pausedIcon;
  private final DensityScaler scaler;
  private final int highlightColor;
  final CircleLayout container;
  private final Calendar calendar;
  private final ControllerHandler handler;
  
  private SetTimeByVoiceIcon iconButton;
  private OnClickListener clickListener;
  
  private CursorView overlayView;
  
  public ClockController(CircleLayout container, SweepView sweepView, SpinnerView pulseView,
      DisplayPanel display, ArcView statusView, ClockView clockView, PausedIcon pausedIcon,
      TooltipView messageView, int highlightColor, DensityScaler scaler, Handler baseHandler) {
    this.container = container;
    this.sweepView = sweepView;
    this.display = display;
    this.statusView = statusView;
    this.clockView = clockView;
    this.pulseView = pulseView;
    this.pausedIcon = pausedIcon;
    this.messageView = messageView;
    this.highlightColor = highlightColor;
    this.scaler = scaler;
    handler = new ControllerHandler(this, baseHandler);
    calendar = new GregorianCalendar();
  }
  
  /**
   * Rounds up to whole seconds, so 1 ms shows as 1 s and 1500 ms as 2 s; 0 stays 0.
   */
  private static final int toSeconds(int millis) {
    return 0 == millis ? 0 : (int) Math.ceil(millis / 1000.0);
  }
  
  public final View getContainer() {
    return container;
  }
  
  public final void showStatus(float startAngle, float sweepAngle, boolean overdrive) {
    statusView.setSweep(startAngle, sweepAngle, overdrive);
    statusView.setVisibility(View.VISIBLE);
  }
  
  public final void vibrate(int pattern) {
    container.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
  }
  
  public final void showEntry(int durationMillis, byte entryMode, byte pendingDigit) {
    final int seconds = ClockController.toSeconds(durationMillis);
    display.showDigits(seconds, entryMode, pendingDigit);
    sweepView.setProgress(seconds);
    
    // Drops a pending end-time refresh before starting a new one, so only one chain stays alive.
    handler.removeMessages(ControllerHandler.SHOW_END_TIME);
    showEndTime(durationMillis);
  }
  
  /**
   * Uses whatever click listener was set earlier, and setIconClickListener covers a listener that
   * arrives after the icon. The size is the small_icon_size dimension rounded to pixels.
   */
  public final void addIcon(Context context) {
    iconButton = new SetTimeByVoiceIcon(context);
    iconButton.setTintColor(highlightColor);
    iconButton.setOnClickListener(clickListener);
    
    final int iconSize = Math.round(context.getResources()
        .getDimension(R.dimen.small_icon_size));
    container.addView(iconButton, new CircleLayoutParams(iconSize, iconSize,
        Gravity.TOP | Gravity.END, true));
  }
  
  public final void setIconClickListener(OnClickListener listener) {
    this.clickListener = listener;
    pausedIcon.setOnClickListener(listener);
    
    if(null != iconButton) {
      iconButton.setOnClickListener(listener);
    }
  }
  
  public final void showMessage(String msg) {
    messageView.setText(msg);
    messageView.setVisibility(View.VISIBLE);
  }
  
  public final void setPressListener(SweepListener listener) {
    // The sweep view calls this listener when a press starts inside its central disc.
    sweepView.listener = listener;
  }
  
  public final void setTouchInterceptor(TouchInterceptor interceptor) {
    // A null interceptor removes the container's touch listener.
    container.setOnTouchListener(null == interceptor ? null : new TouchAdapter(this, interceptor));
  }
  
  public final void setTouchDownListener(TouchDownListener listener) {
    messageView.listener = listener;
  }
  
  public final void hidePausedIcon(boolean animate) {
    pausedIcon.hide(animate);
  }
  
  /**
   * Uses the same rounding as showEntry, but leaves the end-time clock and its refresh chain
   * alone.
   */
  public final void showTime(boolean bright, int durationMillis) {
    final int seconds = ClockController.toSeconds(durationMillis);
    sweepView.setProgress(seconds);
    display.showValue(bright, seconds);
  }
  
  public final void removeOverlay() {
    // At most one overlay exists; the field is nulled after removal so that showOverlay builds and
    // adds a fresh one.
    if(null != overlayView) {
      container.removeView(overlayView);
      overlayView.release();
      overlayView = null;
    }
  }
  
  public final void scheduleReplay(int durationMillis) {
    // The replay offer appears 2 seconds later; hideReplay cancels it if it comes first.
    handler.sendMessageDelayed(handler.obtainMessage(ControllerHandler.SHOW_REPLAY,
        durationMillis, Integer.MIN_VALUE), 2000);
  }
  
  public final void hideReplay(boolean animate) {
    display.hideEditable();
    if(animate) {
      pulseView.start();
    } else {
      pulseView.setVisibility(View.INVISIBLE);
    }
    handler.removeMessages(ControllerHandler.SHOW_REPLAY);
  }
  
  public final void clearEntry() {
    display.clearDigits();
    clockView.refresh();
    // Without this removal, a pending end-time message would make the clock visible again after
    // refresh faded it out.
    handler.removeMessages(ControllerHandler.SHOW_END_TIME);
  }
  
  final void showEndTime(int durationMillis) {
    // The clock shows when a countdown of durationMillis would end if started now, in the
    // calendar's default time zone; at 14:59:55 with 90000 ms it shows 15:01:25.
    calendar.setTimeInMillis(System.currentTimeMillis() + durationMillis);
    final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
    final int minute = calendar.get(Calendar.MINUTE);
    final int second = calendar.get(Calendar.SECOND);
    
    clockView.setTime(hourOfDay, minute, second);
    clockView.setVisibility(View.VISIBLE);
    // Reposting with the same duration keeps the shown end time moving with the wall clock,
    // refreshed every 10 seconds; the handler does not read arg2.
    handler.sendMessageDelayed(handler.obtainMessage(ControllerHandler.SHOW_END_TIME,
        durationMillis, Integer.MIN_VALUE), 10000);
  }
  
  public final void setStatusVisible(boolean isVisible) {
    statusView.setExpanded(isVisible);
  }
  
  final void hideUnrecognized() {
    display.hideResult();
  }
  
  /**
   * Runs from the handler 2 seconds after scheduleReplay, showing the duration as editable seconds
   * and the spinner visible but stopped.
   */
  final void showReplay(int countdownMillis) {
    final int seconds = ClockController.toSeconds(countdownMillis);
    display.showEditable(seconds);
    pulseView.stop();
    pulseView.setVisibility(View.VISIBLE);
  }
  
  public final void clearMessage() {
    messageView.dismiss();
  }
  
  public final void hideStatus() {
    statusView.setVisibility(View.INVISIBLE);
  }
  
  public final void showOverlay() {
    // Repeated calls do nothing while an overlay is present.
    if(null == overlayView) {
      overlayView = new CursorView(container.getContext(), scaler);
      container.addView(overlayView, new CircleLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY, false));
    }
  }
  
  public final void showPausedIcon() {
    pausedIcon.show();
  }
  
  public final void showUnrecognized() {
    display.showResult();
    handler.removeMessages(ControllerHandler.HIDE_UNRECOGNIZED);
    // Restarts the 2 second delay, so repeated calls hide the result only once.
    handler.sendEmptyMessageDelayed(ControllerHandler.HIDE_UNRECOGNIZED, 2000);
  }
}
