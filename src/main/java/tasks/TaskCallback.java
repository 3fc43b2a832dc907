/*
 * Lifecycle notifications that CallbackRunner posts to the main thread for one task.
 */
package tasks;

import java.util.concurrent.Callable;

public interface TaskCallback {
	
	void onStarted();
	
	void onCancelled();
	
	void onError(Throwable ex);

	void onSuccess(Object result, Callable task);

}
