package be.obravia.smstiming.web.api;

/**
 * A failed API call, with its type and, where there is one, the exception that caused it.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private ApiExceptionType mExceptionType;
	private Throwable mInnerException;

	public ApiException(ApiExceptionType exceptionType) {
		this(null, exceptionType);
	}

	public ApiException(Throwable innerException, ApiExceptionType exceptionType) {
		super(exceptionType.toString(), innerException);
		mExceptionType = exceptionType;
		mInnerException = innerException;
	}

	public ApiExceptionType getExceptionType() {
		return mExceptionType;
	}

	public Throwable getInnerException() {
		return mInnerException;
	}
}
