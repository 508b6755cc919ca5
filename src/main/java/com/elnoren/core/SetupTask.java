/*
 * Collects injected Task instances and runs them in two phases. setup first runs the tasks flagged
 * as blocking on the calling thread, then hands this object to the injected Executor, whose run
 * executes the rest in the order they were added.
 */
package com.elnoren.core;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class SetupTask extends Task {

    @Inject Injector injector;

    @Inject Executor executor;

    ArrayList<Task> tasks = new ArrayList(5), blockTasks = new ArrayList(5);

    public void run() {
        for (Task t: tasks) {
            try {
                t.run();
            } catch (Exception e) {
                Log.e("SetupTask", e.getMessage(), e);
            }
        }
        // The list is dropped after one pass, so each non-blocking addTask must happen before run
        // starts.
        tasks = null;
    }

    public void addTask(Class <? extends Task> t) {
        Task o = injector.getInstance(t);
        if (o.isBlockCurrentThread()) {
            blockTasks.add(o);
        } else {
             tasks.add(o);
        }
    }

    public void setup() {
        for (Task t: blockTasks) {
            try {
                t.run();
            } catch (Exception e) {
                Log.e("SetupTask", e.getMessage(), e);
            }
        }
        executor.execute(this);
    }
}
