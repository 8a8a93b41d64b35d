/*
 * Turns one JSON news item into a Message, wrapping JSON errors in ApiException.
 */
package be.obravia.smstiming.web.api.parsers;

import be.obravia.smstiming.data.models.Message;
import be.obravia.smstiming.util.ParseUtils;
import be.obravia.smstiming.web.api.ApiException;
import be.obravia.smstiming.web.api.ApiExceptionType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one News item, with the fields of a customer's Messages.
 */
public class MessageParser {

	public static Message parse(String json) throws ApiException {
		try {
			JSONObject item = new JSONObject(json);

			Message message = new Message();
			message.setId(item.getString("ID"));
			message.setTitle(item.getString("Title"));
			message.setCreated(ParseUtils.parseDate(item.getString("Created")).getTime());
			// Read counts as set when the field is present and not JSON null.
			message.setRead(!item.isNull("Read"));
			message.setContent(item.getString("Content"));
			return message;
		} catch (JSONException e) {
			// A missing or mistyped field becomes UnexpectedServerResponse, so callers see one
			// exception type for a bad reply.
			throw new ApiException(e, ApiExceptionType.UnexpectedServerResponse);
		}
	}
}
