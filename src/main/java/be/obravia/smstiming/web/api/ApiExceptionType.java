package be.obravia.smstiming.web.api;

/**
 * Why an API call failed.
 */
public enum ApiExceptionType {
	UnexpectedServerResponse,
	NotFound,
	NotAuthorized,
	NoInternetConnection,
	BadRequest
}
