package app.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.common.api.data.Event;

import java.util.concurrent.Callable;

import config.api.ReportObserver;

/**
 * A unit of background work run on an executor: it runs its call, then tells {@link #onSuccess()}
 * or {@link #onFailure(Throwable)}. A failure is reported to the event observer as an error event
 * keyed by the task's tag.
 */
public class EventTask implements Runnable {

    @Nullable
    private final ReportObserver eventDispatcher;
    @NonNull
    private final String tag;
    @NonNull
    private final Callable<?> work;

    public EventTask(@Nullable ReportObserver eventDispatcher, @NonNull String tag, @NonNull Callable<?> work) {
        this.eventDispatcher = eventDispatcher;
        this.tag = tag;
        this.work = work;
    }

    @Override
    public void run() {
        try {
            work.call();
        } catch (Throwable error) {
            onFailure(error);
            return;
        }
        onSuccess();
    }

    public void onFailure(Throwable error) {
        if (eventDispatcher != null) {
            eventDispatcher.onEvent(Event.builder().setErrorType().setKey(tag).setThrowable(error).build());
        }
    }

    public void onSuccess() {
    }
}
