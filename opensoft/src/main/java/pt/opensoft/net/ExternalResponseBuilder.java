/*
 * Converts an HttpResponse into a result object and may throw any exception.
 */
package pt.opensoft.net;

import pt.opensoft.http.HttpResponse;

public interface ExternalResponseBuilder {
	Object buildResponse(HttpResponse httpResponse) throws Exception;
}
