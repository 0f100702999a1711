// Stand-in for the FairBid SDK internals (not served here): a task runner with a logger; keeps what it is given.
package com.fyber.fairbid;

public class LoggingTaskRunner {
    public final TaskRunner taskRunner;
    public final TaskLogger logger;

    public LoggingTaskRunner(TaskRunner taskRunner, TaskLogger logger) {
        this.taskRunner = taskRunner;
        this.logger = logger;
    }
}
