package com.mivorio.dev248677.app232196;

final class RepeatingTick implements Runnable {
    final RepeatingTask owner;

    RepeatingTick(RepeatingTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.task != null) {
            this.owner.task.run();
            // The tick reposts itself after each run, so the task repeats until stop ends it, also
            // when the task itself calls stop.
            if (this.owner.scheduled) {
                this.owner.handler.postDelayed(this.owner.tick, this.owner.intervalMillis);
            }
        }
    }
}
