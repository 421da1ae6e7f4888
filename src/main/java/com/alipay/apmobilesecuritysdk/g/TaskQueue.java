/*
 * Keeps one shared FIFO of tasks; each add starts a worker thread only when none is recorded, and
 * that worker drains the list and then clears the field.
 */
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class TaskQueue {
  private static TaskQueue instance = new TaskQueue();
  Thread thread = null;
  LinkedList<Runnable> queue = new LinkedList<>();

  public static TaskQueue getInstance() {
    return instance;
  }

  public synchronized void addTask(Runnable task) {
    this.queue.add(task);
    if (this.thread == null) {
      this.thread = new Thread(new TaskRunner(this));
      this.thread.start();
    }
  }
}
