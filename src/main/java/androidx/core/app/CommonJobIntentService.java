package androidx.core.app;

import androidx.annotation.Nullable;

/**
 * The JobIntentService the app's job services extend. It sits in the library's package to reach
 * dequeueWork: a work item the job scheduler has already taken back makes dequeueWork throw a
 * SecurityException, which here ends the work loop instead of crashing the service.
 */
public abstract class CommonJobIntentService extends JobIntentService {

    @Nullable
    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
