/*
 * Test helper that drives MainActivity through its launch lifecycle and takes the React context
 * the host created. It turns everything sent to JavaScript, and every callback or promise answer,
 * into queued text that tests poll with a timeout.
 */
package com.garralin.driver;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Starts the app as Android does and answers what the JS side would see. */
public class AppRule {

    /**
     * setup runs create, start and resume, so MainActivity.onCreate has already stored itself and
     * started its service before any field below is read.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final ReactContext context = ((MainApplication) activity.getApplication()).getReactNativeHost()
            .getReactInstanceManager().getCurrentReactContext();
    /** Device events that reach the JS side, as "name data". */
    public final BlockingQueue<String> events = new ArrayBlockingQueue<>(200);

    public AppRule() {
        // Each emitted event is recorded as its name and data joined by a space; more than 200
        // unread events make add throw IllegalStateException.
        context.addJSEventListener((name, data) -> events.add(name + " " + data));
    }

    public <T extends NativeModule> T module(Class<T> type) {
        return context.getNativeModule(type);
    }

    public static String take(BlockingQueue<?> queue) throws InterruptedException {
        // Waits at most 20 seconds and gives null on timeout instead of blocking forever.
        Object value = queue.poll(20, TimeUnit.SECONDS);
        return value == null ? null : String.valueOf(value);
    }

    /** A JS callback or promise; each answer is queued as text, a rejection as "reject: message". */
    public static class Answers implements Callback, Promise {

        public final BlockingQueue<Object> queue = new ArrayBlockingQueue<>(20);

        @Override
        public void invoke(Object... args) {
            // One argument is queued as itself; several arguments, or none, are queued as a list,
            // so invoke(0, "x") queues [0, x].
            queue.add(args.length == 1 ? args[0] : java.util.Arrays.asList(args));
        }

        @Override
        public void resolve(Object value) {
            queue.add(value);
        }

        @Override
        public void reject(Throwable throwable) {
            queue.add("reject: " + throwable.getMessage());
        }

        public String take() throws InterruptedException {
            return AppRule.take(queue);
        }
    }
}
