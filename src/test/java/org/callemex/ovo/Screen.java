package org.callemex.ovo;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.callemex.ovo.view.text.ChangingTextView;
import org.robolectric.shadows.ShadowCanvas;

import static org.robolectric.Shadows.shadowOf;

/** Drives and reads the timer screen as a person does, on Robolectric's main looper. */
public final class Screen {
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The dial's child view of that type, or null. */
    public static <T extends View> T child(TimerActivity activity, Class<T> type) {
        // Only the container's direct children are searched, and the first match is returned.
        ViewGroup root = (ViewGroup) activity.timerView.getContainer();
        for (int i = 0; i != root.getChildCount(); i++)
            if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
        return null;
    }

    /**
     * The text a view draws once its animations have settled: as on a device, the view is drawn on
     * each frame while it animates.
     */
    public static String drawn(View view) {
        // 30 frames of 16 ms, about half a second. A view advances its animations only when drawn,
        // so it is drawn on each frame.
        for (int frame = 0; frame != 30; frame++) {
            view.draw(new Canvas());
            idle(16);
        }
        // A fresh canvas, so its text history holds only the settled frame.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        // Joins every drawn text in order, so text drawn in pieces reads as one string.
        for (int i = 0; i != shadow.getTextHistoryCount(); i++) text.append(shadow.getDrawnTextEvent(i).text);
        return text.toString();
    }

    /** The text the time display shows. */
    public static String shown(TimerActivity activity) {
        return drawn(child(activity, ChangingTextView.class));
    }

    public static void key(Activity activity, int keyCode, int meta) {
        // Times of 0 and a repeat count of 0. The meta state is kept for both down and up.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    public static void type(Activity activity, int... keyCodes) {
        for (int keyCode : keyCodes) key(activity, keyCode, 0);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The event is recycled after dispatch, so a view
        // must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Up at the same point at once: a tap, not a long press.
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
