package com.alipay.apmobilesecuritysdk.g;

final class TaskRunner
  implements Runnable
{
  final TaskQueue owner;

  TaskRunner(TaskQueue paramTaskQueue)
  {
    this.owner = paramTaskQueue;
  }

  public final void run()
  {
    try
    {
      android.os.Process.setThreadPriority(0);
      // Drain the queue, then let the owner start a new worker on the next task
      while (!this.owner.queue.isEmpty())
      {
        Runnable localRunnable = (Runnable)this.owner.queue.pollFirst();
        if (localRunnable != null)
          localRunnable.run();
      }
      return;
    }
    catch (Exception localException)
    {
    }
    finally
    {
      this.owner.thread = null;
    }
  }
}
