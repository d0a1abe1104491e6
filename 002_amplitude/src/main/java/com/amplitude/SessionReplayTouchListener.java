/*
 * Turns touch events into replay events while recording is on, and ignores them otherwise. On the
 * calling thread, move events are buffered in replayState.pendingPositions, and moveStartTime is
 * set on the first move of a gesture. A down, up or cancel event takes the buffer and the start
 * time, resets both, and hands them with the event's position to the background executor. There,
 * submitTouchEvents builds at most one position batch and one pointer interaction event and stores
 * them for the session.
 */
package com.amplitude;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.amplitude.android.sessionreplay.SessionReplayInternal;

import curtains.DispatchState;
import curtains.OnTouchEventListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function1;

public final class SessionReplayTouchListener implements OnTouchEventListener {
  public final SessionReplayInternal replayInternal;

  public SessionReplayTouchListener(SessionReplayInternal replayInternal) {
    this.replayInternal = replayInternal;
  }

  @Override
  public void onTouchEvent(MotionEvent event) {
    if (this.replayInternal.isRecording()) {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          {
            // Event times are uptime based; shift them to wall-clock time.
            long clockOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
            // Example: a wall clock of 1,000,000 and an uptime of 400,000 give an offset of
            // 600,000, so an event at uptime 399,950 becomes 999,950.
            long eventTime = event.getEventTime() + clockOffset;
            // The old list and start time are captured before being replaced, so the background
            // task reads a list that later moves no longer append to.
            ArrayList pendingPositions = this.replayInternal.replayState.pendingPositions;
            Long moveStartTime = this.replayInternal.replayState.moveStartTime;
            ReplayState2 state = this.replayInternal.replayState;
            state.pendingPositions = new ArrayList();
            this.replayInternal.replayState.moveStartTime = null;
            MotionEventSnapshot info;
            // With no pointers no interaction snapshot is made, but the buffered positions are
            // still sent.
            if (event.getPointerCount() < 1) {
              info = null;
            } else {
              info =
                  new MotionEventSnapshot(
                      event.getActionMasked(),
                      MotionEventCompat.rawX(event),
                      MotionEventCompat.rawY(event));
            }
            ExecutorService service = this.replayInternal.getBackgroundProcessor();
            SessionReplayInternal internal = this.replayInternal;
            service.submit(
                () -> {
                  submitTouchEvents(pendingPositions, moveStartTime, internal, info, eventTime);
                });
            return;
          }
        case MotionEvent.ACTION_MOVE:
          {
            // Only the first move after a reset sets the start time, and it takes the gesture's
            // down time rather than this event's time.
            if (this.replayInternal.replayState.moveStartTime == null) {
              long clockOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
              long downTime = event.getDownTime() + clockOffset;
              this.replayInternal.replayState.moveStartTime = downTime;
            }
            TouchPosition position;
            if (event.getPointerCount() < 1) {
              position = null;
            } else {
              // Raw coordinates are truncated toward zero, so 12.9 becomes 12.
              int x = (int) MotionEventCompat.rawX(event);
              int y = (int) MotionEventCompat.rawY(event);
              position =
                  new TouchPosition(
                      x, y, ElementNode.Companion.getCounter(), event.getEventTime() - event.getDownTime());
            }
            if (position != null) {
              this.replayInternal.replayState.pendingPositions.add(position);
              return;
            }
            break;
          }
        default:
          break;
      }
    }
  }

  /**
   * Runs on the background executor. Each event added draws its own number from snapshotSequence,
   * and the position batch draws first, so its sequence is lower than the interaction's.
   */
  public static final void submitTouchEvents(
      ArrayList pendingPositions,
      Long moveStartTime,
      SessionReplayInternal replayInternal,
      MotionEventSnapshot touch,
      long eventTime) {
    ArrayList events = new ArrayList();
    // A batch needs both buffered positions and a start time; the start time becomes the batch
    // timestamp.
    if (!pendingPositions.isEmpty() && moveStartTime != null) {
      long startTime = moveStartTime;
      long sequence = replayInternal.snapshotSequence.incrementAndGet();
      events.add(new IncrementalSnapshotEvent(new TouchPayload(pendingPositions), startTime, sequence));
    }
    if (touch != null) {
      long sequence = replayInternal.snapshotSequence.incrementAndGet();
      int action;
      int interactionType;
      // Any action other than ACTION_DOWN and ACTION_UP maps to TouchCancel.
      if ((action = touch.actionMasked) != MotionEvent.ACTION_DOWN) {
        if (action != MotionEvent.ACTION_UP) {
          interactionType = MouseInteractionType.TouchCancel.getValue();
        } else {
          interactionType = MouseInteractionType.TouchEnd.getValue();
        }
      } else {
        interactionType = MouseInteractionType.TouchStart.getValue();
      }
      PointerInteractionEvent data =
          new PointerInteractionEvent(
              ElementNode.Companion.getCounter(), interactionType, (int) touch.rawX, (int) touch.rawY);
      events.add(new IncrementalSnapshotPayload(data, eventTime, sequence));
    }
    // Nothing is stored when neither a batch nor an interaction was built.
    if (!events.isEmpty()) {
      replayInternal.storeEventsForSession(events);
      return;
    }
  }

  /**
   * Delegates to the interface's default intercept behavior.
   */
  public DispatchState intercept(MotionEvent motionEvent, Function1 function1) {
    return OnTouchEventListener.DefaultImpls.intercept(this, motionEvent, function1);
  }
}
