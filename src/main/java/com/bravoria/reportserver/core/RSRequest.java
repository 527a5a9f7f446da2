package com.bravoria.reportserver.core;

/**
 * The class that holds a request to the report server.
 *
 */
class RSRequest {
	protected String artifactID;     // ID used to open Rose Model
	protected String workingDir;     // working directory
	protected String requestID;      // request ID
	/**
	 * Holds the value from generateFromLinkWithAParameterFile, and is 0 until set.
	 */
	protected int  xmlAgentReturnedStatus;   // Status of the report generation
	protected String templateFileName;    // class used by XML Report agent
	protected String templateName;   // template used to generate report
	protected String archiveFileName; // archive file generated
	/**
	 * Expected to be one of the four type constants below. toString adds no type text for any
	 * other value.
	 */
	protected short type;            // type of request
	/**
	 * Starts as success. The request processor sets it to failed when writing the parameter file
	 * or reading the output fails.
	 */
	protected short responseStatus = RESPONSE_SUCCESS;
										 // status of the response
	protected String responseFailureMessage; 
									 // the reason why  response failed
	protected String userName;       // user name to open the model
	/**
	 * Written as it is into the agent parameter file by RSRequestProcessor. toString leaves out
	 * both userName and password.
	 */
	protected String password;       // password to open the model
	/**
	 * Set by getAncestor to the first line of the agent output file. It is null if that file is
	 * empty.
	 */
	protected String result;         // the result that the caller expects
	protected RSRequestStatus requestStatus;
									 // the current status of the request

	// Valid type for the requests
	static final short GENERATE_REQUEST = 0;
	/**
	 * These values are compared as shorts in RSRequestProcessor and toString.
	 */
	static final short CLOSE_REQUEST    = 1;
	static final short ANCESTOR_REQUEST = 2;
	static final short REFRESH_REQUEST = 3;

	// Valid status for the response
	static final short RESPONSE_FAILED = 0;
	/**
	 * getResponseStatus widens this to int, so compare its result against these constants.
	 */
	static final short RESPONSE_SUCCESS = 1;

	/**
	 * Creates a new instance of RSRequest.
	 *
	 * @param artifactID
	 *				The ID used to open Rose Model
	 * @param workingDir
	 *				The working directory
	 * @param requestID
	 *				The Request ID
	 * @param templateFileName
	 *				The class file used by XML Report agent
	 * @param templateName
	 *				The template used to generate the report
	 * @param type
	 *				The type of request
	 * @param requestStatus
	 *				The current status of the request
	 * @param userName
	 *				The user name used to open the model
	 * @param password
	 *				The password used to open the model
	 * 
	 */
	public RSRequest(String  artifactID, String workingDir, 
				     String  requestID, String templateFileName, 
					 String  templateName, short type, 
					 RSRequestStatus requestStatus, 
					 String userName, String password) {

		// archiveFileName, result and responseFailureMessage start as null.
		this.artifactID = artifactID;
		this.workingDir = workingDir;
		this.requestID = requestID;
		this.templateFileName = templateFileName;
		this.templateName = templateName;
		this.type = type;
		this.userName = userName;
		this.password = password;
		this.requestStatus = requestStatus;

	} /* RSRequest */

	/**
	 * Creates a new instance of RSRequest
	 *
	 * @param artifactID
	 *				The ID used to open Rose Model
	 * @param workingDir
	 *				The working directory
	 * @param requestID
	 *				The Request ID
	 * @param type
	 *				The type of request
	 * @param requestStatus
	 *				The current status of the request
	 * @param userName
	 *				The user name used to open the model
	 * @param password
	 *				The password used to open the model
	 * 
	 */
	public RSRequest(String artifactID, String workingDir, 
				     String  requestID, short type, 
					 RSRequestStatus requestStatus,
					 String userName, String password) {

		// Template fields stay null here. getAncestor reads neither of them, but processRequest
		// writes them into the parameter file as they are.
		this.artifactID = artifactID;
		this.workingDir = workingDir;
		this.requestID = requestID;
		this.type = type;
		this.userName = userName;
		this.password = password;
		this.requestStatus = requestStatus;

	} /* RSRequest */


	/**
	 * Creates a new instance of RSRequest
	 *
	 * @param type
	 *				The type of request
	 * 
	 */
	public RSRequest(short type) {

		// Only type is set. Every other field keeps its default, including a null requestStatus.
		this.type = type;

	} /* RSRequest */

	/**
	 * Get the artifact ID, the ID used to open Rose Model
	 *
	 * @return Return a String object for the artifact ID.
	 * 
	 */
	public String getArtifactID() {

		return artifactID;

	} /* getArtifactID */

	/**
	 * Get the userName, the user name used to open Rose Model
	 *
	 * @return Return a String object for the userName
	 * 
	 */
	public String getUserName() {

		return userName;

	} /* getUserName */

	/**
	 * Get the password, the password used to open Rose Model
	 *
	 * @return Return a String object for the password
	 * 
	 */
	public String getPassword() {

		return password;

	} /* getPassword */

	/**
	 * The template name used to generate the report.
	 *
	 * @return Return a String object for the template name.
	 * 
	 */
	public String getTemplateName() {

		return templateName;

	} /* getTemplateName */

	/**
	 * Set a  String object for the archive file generated.
	 *
	 * @param archiveFileName
	 *				The archive file name to set.
	 * 
	 */
	public synchronized void setArchiveFileName(String archiveFileName) {
		this.archiveFileName = archiveFileName;

	} /* setArchiveFileName */

	/**
	 * Get the working directory
	 *
	 * @return Return a String object for the working directory.
	 * 
	 */
	public String getWorkingDir() {

		return workingDir;

	} /* getWorkingDir */

	/**
	 * Get the request ID
	 *
	 * @return Return a String object for the request ID.
	 * 
	 */
	public String getRequestID() {

		return requestID;

	} /* getRequestID */

	/**
	 * The Java class file name used by XML Report Agent
	 *
	 * @return Return a String for Java class file name.
	 * 
	 */
	public String getTemplateFileName() {

		return templateFileName;

	} /* getTemplateFileName */

	/**
	 * Get the return status from the XML report agent
	 *
	 * @return Return a int object for the status 
	 *         returned from the XML report agent.
	 * 
	 */
	public int getXmlAgentReturnedStatus() {

		return xmlAgentReturnedStatus;

	} /* getXmlAgentReturnedStatus */

	/**
	 * Set the return status from the XML report agent
	 *
	 * @param status
	 *				The return status of the XMLAgent
	 * 
	 */
	public synchronized void setXmlAgentReturnedStatus(int status) {
		this.xmlAgentReturnedStatus = status;

	} /* setXmlAgentReturnedStatus */

	/**
	 * Get the type of the request
	 *
	 * @return Return a short object for the r equest type.
	 * 
	 */
	public short getType() {

		return type;

	} /* getType */

	/**
	 * Set the response status
	 *
	 * @param responseStatus
	 *				The return status of the the requst 
	 * 
	 */
	public synchronized void setResponseStatus(short responseStatus) {
		this.responseStatus = responseStatus;

	} /* setResponseStatus */

	/**
	 * Get the response status
	 *
	 * @return Return a int object for the response status
	 */
	public int getResponseStatus() {

		// The short field is returned widened to int.
		return responseStatus;

	} /* getResponseStatus */

	/**
	 * Set the current status of the request
	 *
	 * @param requestStatus
	 *				The request status
	 * 
	 */
	public synchronized void setRequestStatus(RSRequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	
	} /* setRequestStatus */

	/**
	 * Get the current status of the request
	 *
	 * @return Return a RSRequestStatus object for the request status
	 * 
	 */
	public RSRequestStatus getRequestStatus() {

		return requestStatus;

	} /* getRequestStatus */

	/**
	 * Set the response failure message
	 *
	 * @param responseFailureMessage
	 *				The response failure message
	 * 
	 */
	public synchronized void setResponseFailureMessage(String responseFailureMessage) {
		this.responseFailureMessage = responseFailureMessage;

	} /* setResponseFailureMessage */


	/**
	 * Get the response failur message
	 *
	 * @return Return a String object for the response failur message
	 * 
	 */
	public String getResponseFailureMessage() {

		return responseFailureMessage;

	} /* getResponseFailureMessage */

	/**
	 * Set the the result object of the request
	 *
	 */
	public void setResult(String result) {
		this.result = result;

	} /* setResult */


	/**
	 * Get the the result object of the request
	 *
	 */
	public String getResult() {
		return this.result;

	} /* getResult */
 
	/**
	 * Return a string that describes each element in a request 
	 *
	 * @return returns a string that represents the request.
	 */
	public String toString() {
		// userName, password, result, archive name and response fields are not included.
		String str = "";
		str += "artifactID = " + artifactID + ", ";
		str += "workingDir = " + workingDir + ", ";
		str += "requestID = " + requestID + ", ";
		str += "templateFileName = " + templateFileName + ", ";
		str += "templateName = " + templateName + ", ";
		// requestStatus is null for a request built with the type-only constructor.
		str += "Request Status = " + requestStatus + ", ";
		// The output ends with ", " when type matches none of the constants.
		if (type == GENERATE_REQUEST)
			str += "type = generate request";
		else if (type == CLOSE_REQUEST)
			str += "type = close request";
		else if (type == ANCESTOR_REQUEST)
			str += "type = ancenstor request";
		else if (type == REFRESH_REQUEST)
			str += "type = refresh request";

		return str;
	
	} /* toString */

} /* RSRequest */
