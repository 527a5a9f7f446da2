package com.bravoria.reportserver.core;

import com.bravoria.reportserver.RSLogger;
import com.bravoria.reportserver.RSResource;
import com.bravoria.rose.webpub.gen.XmlAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.log4j.Category;

/**
 * The class that handles each request.
 *
 */
class RSRequestProcessor {
	/**
	 * Fixed names joined to workingDir, so "C:\w" gives "C:\w\ParameterFile.txt" and
	 * "C:\w\Output.txt". One working directory can therefore serve only one request at a time.
	 */
	static final String PARAMETER_FILENAME = "ParameterFile";
	static final String OUTPUT_FILENAME    = "Output";
	static final String TREE_XML           = "tree";

	/**
	 * Generate the report according the parameters in the request
	 *
	 * @param request
	 *				The RSRequest object to be processed
	 * @param agent
	 *				The XmlAgent to be used to process the request
	 * @param workingDir
	 *				The working directory of the agent
	 *
	 */
	static void processRequest(RSRequest request, XmlAgent agent, 
							   String workingDir) {

		Category log = RSLogger.getRequestProcessLogger();

        // Paths are built with a backslash, so they take the Windows form.
        String parameterFileFullPath = workingDir + "\\" + 
									   PARAMETER_FILENAME + ".txt";
		String srcOutputFileFullPath = workingDir + "\\" + 
									   OUTPUT_FILENAME + ".txt";

		// Create the XMLAgent parameter file
		try {
			FileOutputStream fileOutput = new
								FileOutputStream(parameterFileFullPath);
			try {
				OutputStreamWriter dataOutput = 
								new OutputStreamWriter(fileOutput);
				// Each entry is KEY=value ending in CRLF, in the platform default encoding. FILE_NAME
				// and TEMPLATE_ID both take the template file name.
				dataOutput.write("FILE_NAME=" + 
								request.getTemplateFileName() + "\r\n");
				dataOutput.write("ARTIFACT_LOCATOR=" +
								request.getArtifactID() + "\r\n");
				dataOutput.write("TEMPLATE_ID=" + 
								request.getTemplateFileName() + "\r\n");
				// The user name goes under PASSWORD_NAME and the password under PASSWORD_VALUE.
				dataOutput.write("PASSWORD_NAME=" +
								request.getUserName() + "\r\n");
				dataOutput.write("PASSWORD_VALUE=" +
								request.getPassword() + "\r\n");
			
				// Closing the writer flushes its buffer and also closes fileOutput.
				dataOutput.close();
			}
			finally {
				fileOutput.close();
			}
		}

		// Catch any exceptions
		catch(IOException e) {
			// Set the reason why the request failed
			request.setResponseStatus(RSRequest.RESPONSE_FAILED);
			// Processing continues after this failure: the agent still runs, and nothing below
			// sets the status back to success.
			request.setResponseFailureMessage(
							     RSResource.getMessage(
								 "CANNOT_CREATE_XMLAGENT_PARAMETER_FILE",
								  parameterFileFullPath));
			log.error(RSResource.getMessage(
							"CANNOT_CREATE_XMLAGENT_PARAMETER_FILE",
							parameterFileFullPath));

		}

		short type = request.getType();
		// A refresh request refreshes the agent first, then generates the same way as a normal
		// request.
		if (type == RSRequest.REFRESH_REQUEST) {
			agent.refresh();  
		}

		// ask xmlAgent to generate report according the parameter file
		int status = agent.generateFromLinkWithAParameterFile();
		request.setXmlAgentReturnedStatus(status);
		
		// remove parameter file
		File parameterFile = new File(parameterFileFullPath);
		// The result of delete is ignored, so a file that could not be removed is left in place
		// silently.
		parameterFile.delete();

		// Uses the request's own working directory, not the workingDir parameter.
		String treeXmlDir = request.getWorkingDir() + "\\";
		String treeXmlFileFullPath = treeXmlDir +
				       request.getTemplateName() + ".xml";
		File srcOutputFile = new File(srcOutputFileFullPath);
		// rename the agent output, if any, to the template's xml file
		if (srcOutputFile.exists()) {
			File destTreeXmlFile = new File(treeXmlFileFullPath);
			// The output is renamed only if the resolved target stays inside treeXmlDir. A
			// templateName that climbs out with ".." leaves Output.txt where it is.
			if (isInsideDirectory(new File(treeXmlDir), destTreeXmlFile)) {
				// A rename onto an existing file fails on Windows, so the
				// xml of an earlier run is removed first.
				destTreeXmlFile.delete();
				srcOutputFile.renameTo(destTreeXmlFile);
			}
		}

	} /* processRequest */

	/**
	 * Returns true if the file lies within the given directory
	 *
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator keeps a sibling such as "C:\work2\x.xml" from matching the
			// base "C:\work".
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
		catch(IOException e) {
			// A path that cannot be resolved counts as outside the directory.
			return false;
		}
	} /* isInsideDirectory */


	/**
	 * Get the ancestor according the parameters in the request
	 *
	 * @param request
	 *				The RSRequest object to be processed
	 * @param agent
	 *				The XmlAgent to be used to process the request
	 * @param workingDir
	 *				The working directory of the agent
	 *
	 */
	static void getAncestor(RSRequest request, XmlAgent agent,
							String workingDir) {

		Category log = RSLogger.getRequestProcessLogger();

        String parameterFileFullPath = workingDir + "\\" + 
									   PARAMETER_FILENAME + ".txt";
		String srcOutputFileFullPath = workingDir + "\\" + 
									   OUTPUT_FILENAME + ".txt";

		// Create the XMLAgent parameter file
		try {
			FileOutputStream fileOutput = new
								FileOutputStream(parameterFileFullPath);
			try {
				OutputStreamWriter dataOutput = 
								new OutputStreamWriter(fileOutput);
				// Ancestor parameters leave out the FILE_NAME and TEMPLATE_ID lines.
				dataOutput.write("ARTIFACT_LOCATOR=" +
								request.getArtifactID() + "\r\n");
				dataOutput.write("PASSWORD_NAME=" +
								request.getUserName() + "\r\n");
				dataOutput.write("PASSWORD_VALUE=" +
								request.getPassword() + "\r\n");
			
				dataOutput.close();
			}
			finally {
				fileOutput.close();
			}
		}

		// Catch any exceptions
		catch(IOException e) {
			// Set the reason why the request failed
			request.setResponseStatus(RSRequest.RESPONSE_FAILED);
			request.setResponseFailureMessage(RSResource.getMessage(
								"CANNOT_CREATE_XMLAGENT_PARAMETER_FILE",
								parameterFileFullPath));
			log.error(RSResource.getMessage(
							"CANNOT_CREATE_XMLAGENT_PARAMETER_FILE",
							parameterFileFullPath));
		}

		// ask xmlAgent to get the ancestors according the parameter file
		agent.getAncestorsWithAParameterFile();

		try {
			// remove parameter file
			File parameterFile = new File(parameterFileFullPath);
			parameterFile.delete();
			
			// get result from the first line of the output file
			File srcOutputFile = new File(srcOutputFileFullPath);
			FileReader reader = new FileReader(srcOutputFile);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line;
			try {
				// Only the first line is kept, and it is null when the output file is empty.
				line = bufferedReader.readLine();
			}
			finally {
				reader.close();
				bufferedReader.close();
			}
			request.setResult(line);
		}

		catch(IOException e) {
			// Set the reason why the request failed
			request.setResponseStatus(RSRequest.RESPONSE_FAILED);
			// A read failure reports the same message key with the parameter file path.
			request.setResponseFailureMessage(RSResource.getMessage(
								"CANNOT_CREATE_XMLAGENT_PARAMETER_FILE",
								parameterFileFullPath));
			log.error(RSResource.getMessage(
							"CANNOT_CREATE_XMLAGENT_PARAMETER_FILE",
							parameterFileFullPath));
		}

	} /* getAncestor */

} /* RSRequestProcessor */
