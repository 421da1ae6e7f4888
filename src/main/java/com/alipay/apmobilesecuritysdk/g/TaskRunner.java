package com.alipay.apmobilesecuritysdk.g;

final class TaskRunner
  implements Runnable
{
  final TaskQueue owner;

  TaskRunner(TaskQueue owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    try
    {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
      // Drain the queue, then let the owner start a new worker on the next task
      while (!this.owner.queue.isEmpty())
      {
        // A null entry is skipped rather than run.
        Runnable task = this.owner.queue.pollFirst();
        if (task != null)
          task.run();
      }
      return;
    }
    catch (Exception e)
    {
    }
    finally
    {
      // Clearing the thread lets the next addTask start a fresh worker once this one exits.
      this.owner.thread = null;
    }
  }
}
