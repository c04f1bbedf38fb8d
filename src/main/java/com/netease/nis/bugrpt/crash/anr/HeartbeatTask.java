/*
 * Runs on the main looper; each run advances the owner's tickCount and wraps to 0 instead of
 * overflowing.
 */
package com.netease.nis.bugrpt.crash.anr;

final class HeartbeatTask implements Runnable {

    final AnrWatchThread owner;

    HeartbeatTask(AnrWatchThread owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.tickCount = (owner.tickCount + 1) % Integer.MAX_VALUE;
    }

}
