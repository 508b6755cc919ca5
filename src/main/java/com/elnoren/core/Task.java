/*
 * Base for setup steps; returning false sends them to SetupTask's executor.
 */
package com.elnoren.core;

import com.elnoren.core.util.HBRunnable;

public abstract class Task extends HBRunnable.HBRunnableAdapter {

    public boolean isBlockCurrentThread() {
        return false;
    }
}
