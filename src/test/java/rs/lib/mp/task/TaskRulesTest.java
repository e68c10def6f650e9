/*
 * Checks task and signal rules: one-shot listeners, and removing a Kotlin function reference by an
 * equal but distinct instance. It also covers a task's single finish with no restart, and a queue
 * that finishes with its last task. Finally, a timeout task follows its inner task's result, or
 * signals a timeout without finishing.
 */
package rs.lib.mp.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.task.TimeoutTask;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {
    private final List<Object> received = new ArrayList<>();

    /**
     * Mimics a Kotlin bound function reference: two instances built with the same receiver, owner,
     * name and signature compare equal, which removal by a new instance depends on.
     */
    private static final class Reference extends FunctionReferenceImpl implements Function1 {
        Reference(TaskRulesTest receiver) {
            super(1, receiver, TaskRulesTest.class, "receive", "receive(Ljava/lang/Object;)V", 0);
        }

        @Override
        public Object invoke(Object value) {
            ((TaskRulesTest) receiver).received.add(value);
            return Unit.INSTANCE;
        }
    }

    @Test
    public void signalOnceAndRemovalByEqualReference() {
        Signal<String> signal = new Signal<>();
        EventListener<String> once = this.received::add;
        signal.once(once);
        signal.add((Function1<String, ?>) new Reference(this));
        // "a" reaches both listeners; the once listener then drops itself, and the Reference is
        // removed before "b", so nothing receives "b".
        signal.dispatch("a");
        signal.remove((Function1<String, ?>) new Reference(this));
        signal.dispatch("b");
        assertEquals(List.of("a", "a"), this.received);
    }

    @Test
    public void taskFinishesOnceAndCancelBeforeStartKeepsItStartable() {
        Task task = new Task();
        List<Event> finishes = new ArrayList<>();
        EventListener<Event> onFinish = finishes::add;
        task.onFinishSignal.add(onFinish);
        // Cancelling a task that never started does not finish it, so it can still be started
        // below.
        task.cancel();
        assertFalse(task.isFinished());

        task.start();
        assertTrue(task.isRunning());
        task.errorFinish(new RsError("e", "failed"));
        // Calling done and cancel after errorFinish keeps the first result and adds no finish
        // event.
        task.done();
        task.cancel();
        assertEquals(1, finishes.size());
        assertTrue(task.isFinished());
        assertFalse(task.isSuccess());
        assertFalse(task.isCancelled());
        try {
            task.start();
            throw new AssertionError("started twice");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void queueRunsUntilItsLastTaskFinishes() {
        TaskQueue queue = new TaskQueue();
        List<Event> finishes = new ArrayList<>();
        EventListener<Event> onFinish = finishes::add;
        queue.onFinishSignal.add(onFinish);
        Task a = new Task();
        Task b = new Task();
        a.start();
        b.start();
        queue.add(a);
        queue.add(b);
        a.done();
        assertTrue(queue.isRunning());
        assertTrue(finishes.isEmpty());
        // Cancelling the last running task still ends the queue and fires its finish exactly once.
        b.cancel();
        assertFalse(queue.isRunning());
        assertEquals(1, finishes.size());
        try {
            // Adding an unstarted task to the finished queue throws IllegalStateException.
            queue.add(new Task());
            throw new AssertionError("took a task that is not running");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void timeoutTaskFollowsItsTaskOrTimesOut() {
        Task inner = new Task();
        inner.start();
        TimeoutTask wait = new TimeoutTask(1000, inner);
        wait.start();
        // An inner failure ends the wrapper at once, carrying the same error id.
        inner.errorFinish(new RsError("e", "failed"));
        assertTrue(wait.isFinished());
        assertEquals("e", wait.getError().id);

        Task slow = new Task();
        slow.start();
        TimeoutTask patient = new TimeoutTask(1000, slow);
        List<Object> timeouts = new ArrayList<>();
        EventListener<Object> onTimeout = timeouts::add;
        patient.onTimeoutSignal.add(onTimeout);
        patient.start();
        // Advancing the main looper by 1500 ms passes the 1000 ms limit: the timeout signal fires
        // once, yet the task keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, timeouts.size());
        assertTrue(patient.isRunning());
    }
}
