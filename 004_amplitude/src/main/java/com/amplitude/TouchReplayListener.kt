/*
 * Turns touch gestures into session replay events while recording is enabled. Move events are
 * buffered as positions in the shared replayState, and the first move of a gesture stamps its
 * wall-clock down time. A down, up or cancel takes the buffer and start time, resets both, and
 * copies the action and raw coordinates. It then submits storeTouchEvents to the background
 * processor. That method stores the buffered moves as one event and the touch as another, in a
 * single batch.
 */
package com.amplitude

import android.os.SystemClock
import android.view.MotionEvent
import com.amplitude.android.sessionreplay.SessionReplayInternal
import curtains.OnTouchEventListener

internal class TouchReplayListener(
    private val sessionReplay: SessionReplayInternal
) : OnTouchEventListener {

    companion object {
        /**
         * Moves are stored only when at least one position and a start time exist, and that move
         * event carries the gesture's start time rather than the touch's own time.
         */
        private fun storeTouchEvents(
            touchMoves: ArrayList<MousePosition>,
            downTime: Long?,
            sessionReplay: SessionReplayInternal,
            eventSnapshot: MotionEventSnapshot?,
            eventTime: Long
        ) {
            val eventsToStore = mutableListOf<RecordingEvent>()
            if (touchMoves.isNotEmpty() && downTime != null) {
                val moveEventTime = downTime
                // Within one batch the move event draws its sequence number before the touch event
                // does, so the move event gets the lower number.
                val snapshotSequence = sessionReplay.snapshotSequence.incrementAndGet()
                val moveEvent = MouseInteractionEvent2(
                    MouseInteractionData(touchMoves),
                    moveEventTime,
                    snapshotSequence
                )
                eventsToStore.add(moveEvent)
            }
            eventSnapshot?.let {
                val snapshotSequence = sessionReplay.snapshotSequence.incrementAndGet()

                // ACTION_CANCEL and any other masked action map to TouchCancel.
                val interactionType = when (it.actionMasked) {
                    MotionEvent.ACTION_DOWN -> TouchType.TouchStart.value
                    MotionEvent.ACTION_UP -> TouchType.TouchEnd.value
                    else -> TouchType.TouchCancel.value
                }

                val interactionEvent = MouseInteractionEvent(
                    id = ElementNode.getIdCounter(),
                    type = interactionType,
                    x = it.rawX.toInt(),
                    y = it.rawY.toInt()
                )

                val touchEvent = MouseInteractionEvent3(
                    data = interactionEvent,
                    timestamp = eventTime,
                    snapshotSequence = snapshotSequence
                )

                eventsToStore.add(touchEvent)
            }
            // Nothing is stored when neither a move event nor a touch event was built.
            if (eventsToStore.isNotEmpty()) {
                sessionReplay.storeEventsForSession(eventsToStore)
            }
        }
    }

    override fun onTouchEvent(motionEvent: MotionEvent) {
        // While recording is off, events are ignored entirely, so any buffered moves and start
        // time stay untouched.
        if (!sessionReplay.shouldRecord()) {
            return
        }

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (sessionReplay.replayState.lastEventTime == null) {
                    // Converts uptime-based downTime to wall-clock time. For example,
                    // currentTimeMillis 1,000,000, uptime 5,000 and downTime 4,000 give 999,000.
                    val eventTime =
                        System.currentTimeMillis() - SystemClock.uptimeMillis() + motionEvent.downTime
                    sessionReplay.replayState.lastEventTime = eventTime
                }
                val mousePosition = if (motionEvent.pointerCount < 1) {
                    null
                } else {
                    // The last argument is the time since the gesture went down. For example,
                    // eventTime 1,250 minus downTime 1,000 gives 250.
                    MousePosition(TouchCoordinates.getRawX(motionEvent).toInt(), TouchCoordinates.getRawY(motionEvent).toInt(), ElementNode.getIdCounter(), motionEvent.getEventTime() - motionEvent.getDownTime())
                }
                mousePosition?.let {
                    sessionReplay.replayState.pendingViews.add(it)
                }
            }

            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val eventTime =
                    System.currentTimeMillis() - SystemClock.uptimeMillis() + motionEvent.eventTime
                val touchMoves = sessionReplay.replayState.pendingViews
                val downTime = sessionReplay.replayState.lastEventTime

                // The buffer is replaced with a new list rather than cleared, because the old list
                // is handed to the background task and clearing it would empty the moves before
                // they are stored.
                sessionReplay.replayState.pendingViews = ArrayList<MousePosition>()
                sessionReplay.replayState.lastEventTime = null
                // Only the action and coordinates are copied for the background task; the
                // MotionEvent itself is not passed on.
                val eventSnapshot = if (motionEvent.pointerCount < 1) {
                    null
                } else {
                    MotionEventSnapshot(motionEvent.actionMasked, TouchCoordinates.getRawX(motionEvent), TouchCoordinates.getRawY(motionEvent))
                }
                sessionReplay.backgroundProcessor.submit {
                    storeTouchEvents(
                        touchMoves,
                        downTime,
                        sessionReplay,
                        eventSnapshot,
                        eventTime
                    )
                }
            }
        }
    }

}
