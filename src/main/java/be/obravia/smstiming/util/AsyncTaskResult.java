package be.obravia.smstiming.util;

/**
 * What a background task hands to the main thread: its result, or the error that stopped it.
 */
public class AsyncTaskResult<T> {

	private T mResult;
	private Exception mError;

	public AsyncTaskResult(T result) {
		mResult = result;
	}

	public AsyncTaskResult(Exception error) {
		mError = error;
	}

	public T getResult() {
		return mResult;
	}

	/** Null when the task succeeded. */
	public Exception getError() {
		return mError;
	}
}
