/*
 * Turns the application's activity lifecycle callbacks into values on a shared flow. Each callback
 * does a non-suspending tryEmit of a LifecycleEvent into events, which eventFlow exposes
 * read-only. Construction also starts SubscriptionCountWatcher on the given dispatcher. register
 * and unregister add and remove this object as the application's callbacks. An atomic flag makes
 * repeated calls to either do nothing.
 */
package com.amplitude

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Activity lifecycle observer of the application that emits each callback
 * as an event on [eventFlow].
 */
class FlowListener(
    context: Context,
    remoteConfig: RemoteConfigProvider,
    private val logger: SessionReplayLogger?,
    dispatcher: MainCoroutineDispatcher,
) : Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly. It is null when the context's application context is not an Application, and
     * then the registration calls are skipped.
     */
    private val appRef: WeakReference<Application> =
        WeakReference(context.applicationContext as? Application)

    private val registered = AtomicBoolean(false)

    /**
     * With no replay and eight spare slots, tryEmit never suspends. When subscribers lag, the
     * oldest buffered event is dropped to make room. With no subscribers, emitted events are
     * simply lost.
     */
    internal val events: MutableSharedFlow<Any> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Lifecycle events emitted by this listener.
     */
    val eventFlow: SharedFlow<Any> = events.asSharedFlow()

    init {
        remoteConfig.launch(dispatcher) {
            SubscriptionCountWatcher(this@FlowListener).run()
        }
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) { events.tryEmit(LifecycleEvent.Created) }

    override fun onActivityStarted(activity: Activity) {
        events.tryEmit(LifecycleEvent.Started)
    }

    override fun onActivityResumed(activity: Activity) {
        events.tryEmit(LifecycleEvent.Resumed)
    }

    override fun onActivityPaused(activity: Activity) {
        events.tryEmit(LifecycleEvent.Paused)
    }

    override fun onActivityStopped(activity: Activity) {
        events.tryEmit(LifecycleEvent.Stopped)
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {
        events.tryEmit(LifecycleEvent.SaveInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        events.tryEmit(LifecycleEvent.Destroyed)
    }

    /**
     * Register for activity lifecycle callbacks
     */
    fun register() {
        if (registered.compareAndSet(false, true)) {
            try {
                appRef.get()?.registerActivityLifecycleCallbacks(this)
            } catch (e: Throwable) {
                // Clears the flag so a later register call can try again.
                registered.set(false)
                logger?.warn(
                    "Error registering activity lifecycle callbacks: ${e.message}",
                )
            }
        }
    }

    /**
     * Unregister for activity lifecycle callbacks
     */
    fun unregister() {
        // Only a call that flips the flag from true to false unregisters, so unbalanced calls are
        // ignored.
        if (registered.compareAndSet(true, false)) {
            try {
                appRef.get()?.unregisterActivityLifecycleCallbacks(this)
            } catch (e: Throwable) {
                logger?.warn(
                    "Error unregistering activity lifecycle callbacks: ${e.message}",
                )
            }
        }
    }
}
