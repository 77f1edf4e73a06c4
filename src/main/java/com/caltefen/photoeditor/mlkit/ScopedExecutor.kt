package com.caltefen.photoeditor.mlkit

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This executor can be used to ensure that all tasks are stopped immediately while shutting down an
 * Activity or View.
 */
class ScopedExecutor(executor: Executor) : Executor {
    private val shutdown = AtomicBoolean()
    private var executor: Executor? = null

    init {
        this.executor = executor
    }

    override fun execute(command: Runnable) {
        // Return early if we're in the process of shutting down
        if (shutdown.get()) {
            return
        }

        // Checks the flag again when the task runs, so tasks queued before shutdown() are dropped.
        // A task already running is not interrupted.
        executor!!.execute {
            // Check again in case we've shutdown since execution began.
            if (shutdown.get()) {
                return@execute
            }
            command.run()
        }
    }

    fun shutdown() {
        // One-way; there is no way to reopen this executor.
        shutdown.set(true)
    }
}
