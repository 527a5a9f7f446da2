package com.bravoria.reportserver.core;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class that contains a list of RSRequest objects that have been processed
 * but the result has not been returned to the caller.
 *
 */
class RSProcessedRequest {
	/**
	 * Keyed by request ID. Hashtable takes no null keys or values, so a request with a null ID
	 * cannot be added.
	 */
	Hashtable requests = null;           // list of requests waiting
										 // to return response

	/**
	 * Creates a new instance of RSProcessedRequest.
	 *
	 */
	public RSProcessedRequest() {
		requests = new Hashtable();

	} /* RSProcessedRequest */


	/**
	 * Adds a request into the hash table, use the request ID as key
	 *
	 * @param request
	 *				The RSRequest object to be added
	 *
	 */
	public synchronized void addRequest(RSRequest request) {
		String requestID = request.getRequestID();
		// A request with an ID already present replaces the earlier one.
		requests.put(requestID, request);

	} /* addRequest */

	/**
	 * Removes a request from the hash table
	 *
	 * @param requestID
	 *				The ID of the request to be removed
	 *
	 */
	public synchronized RSRequest removeRequest(String requestID) {

		// Returns null when no request has this ID.
		return (RSRequest)requests.remove(requestID);

	} /* removeRequest */

	/**
	 * Gets a request from the hash table
	 *
	 * @param requestID
	 *				The ID of the request to be returned
	 *
	 */
	public synchronized RSRequest getRequest(String requestID) {

		return (RSRequest)requests.get(requestID);

	} /* getRequest */


	/**
	 * Returns the size and the request IDs held in the hash table
	 *
	 */
	public String toString() {
		// Example: "Size = 2, Elements = a, b, ". Hashtable gives the IDs in no set order, and the
		// list keeps its trailing separator.
		String str = "Size = " + String.valueOf(requests.size()) + ", ";
		Enumeration szEnum = requests.keys();
		String currentRequest = null;
		str += "Elements = ";
		if (requests.size() == 0) {
			str += "NoElements";
			return str;
		}

		while (szEnum.hasMoreElements()) {
			currentRequest = (String)szEnum.nextElement();
			str += currentRequest + ", ";
		}

		return str;

	} /* toString */

} /* RSProcessedRequest */
