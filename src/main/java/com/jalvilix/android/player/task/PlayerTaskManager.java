/*
 * Queues timed player tasks and runs the ones that are due. addTask and tryGetTask share mTaskList
 * under its own lock, and the deque is given the event_start comparator. tryEnvokeTask is called
 * with the current time and runs each task whose start has passed on the player given at
 * construction.
 */
package com.jalvilix.android.player.task;

import com.jalvilix.android.player.JalvilixBasePlayer;
import com.jalvilix.android.player.util.Deque;

public class PlayerTaskManager {
    private Deque<PlayerBasicTask> mTaskList;
    private JalvilixBasePlayer mPlayer;

    public PlayerTaskManager(JalvilixBasePlayer player) {
        mPlayer = player;
        mTaskList = new Deque<PlayerBasicTask>();
        mTaskList.setComparator(new PlayerBasicTask.Comparator());
    }

    public void addTask(PlayerBasicTask task) {
        synchronized (mTaskList) {
            mTaskList.increaseInsert(task);
        }
    }

    private PlayerBasicTask tryGetTask(long now) {
        synchronized (mTaskList) {
            PlayerBasicTask firstBasicTask = mTaskList.peekFirst();
            // Only tasks strictly before now are due: with now 500, a task at 500 waits for a
            // later call.
            if (firstBasicTask != null && firstBasicTask.event_start < now) {
                return mTaskList.pollFirst();
            }

        }
        return null;
    }

    public void tryEnvokeTask(long now) {
        PlayerBasicTask task = null;
        // The lock is taken once per task, so envoke runs unlocked and other threads can add tasks
        // meanwhile.
        while ((task = tryGetTask(now)) != null) {
            task.envoke(mPlayer);
        }
    }

    public int getTaskSize() {
        return mTaskList.size();
    }
}
