/*
 * Wraps one reply XML string and reads from it by plain case-insensitive text search rather than
 * parsing. getVal returns the text between the first opening and the first closing tag of a name.
 * createList hands the inner text of a container tag to DMSXmlList, which splits it into repeated
 * elements. Two static helpers append diagnostic text to fixed files.
 */
package com.garlevel.dmsapi;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class DMSXmlResponse {

	public String strXML = null;

	public DMSXmlResponse() {

	}

	public DMSXmlResponse(String pstrXML) {
		strXML = pstrXML;
	}

	public String getXmlString() {
		return strXML;
	}

	public void setXmlString(String pstrXml) {
		strXML = pstrXml;
	}

	/**
	 * Example: for <Status>0</Status> and the name "status", the start index moves past "<status>"
	 * (name length plus 2) to the 0. An absent tag returns the empty string.
	 */
	public String getVal(String pstrFieldName) {
		int nStartPos = strXML.toLowerCase().indexOf(
				"<" + pstrFieldName.toLowerCase() + ">");
		int nEndPos;
		if (nStartPos != -1) {
			nEndPos = strXML.toLowerCase().indexOf(
					"</" + pstrFieldName.toLowerCase() + ">");
			return strXML
					.substring(nStartPos + pstrFieldName.length() + 2, nEndPos);
		}
		return "";
	}

	public DMSXmlList createList(String pstrType, String pstrTagName) {
		int nStartPos = strXML.toLowerCase().indexOf(
				"<" + pstrType.toLowerCase() + ">");
		int nEndPos;

		if (nStartPos == -1) {
			return new DMSXmlList("", pstrTagName);
		}

		nStartPos += pstrType.length() + 2;
		nEndPos = strXML.toLowerCase().indexOf(
				"</" + pstrType.toLowerCase() + ">", nStartPos);

		return new DMSXmlList(strXML.substring(nStartPos, nEndPos), pstrTagName);
	}

	public String toString() {
		return strXML;
	}

	/**
	 * Opens the fixed path in append mode. Any exception, including a missing directory, is
	 * ignored.
	 */
	static void dumpMemory(String pXml, String pMethod) {
		PrintWriter fOut;
		FileOutputStream foStream;
		try {
			foStream = new FileOutputStream("C:/TEMP/ErrorLog.txt", true);
			fOut = new PrintWriter(foStream, true);
			fOut.println("**********************************************");
			fOut.println("Error in tag : " + pMethod);
			fOut.println("Error in XML : " + pXml);
			fOut.close();
			foStream = null;
			fOut = null;
		} catch (Exception ex) {
		}
	}

	static void addJTSLog(String pXml, String pOutXml) {
		PrintWriter fOut;
		FileOutputStream foStream;
		try {
			foStream = new FileOutputStream("C:/TEMP/JTSLog.txt", true);
			fOut = new PrintWriter(foStream, true);
			fOut.println("**********************************************");
			fOut.println("Input XML: " + pXml);
			fOut.println("Output XML : " + pOutXml);
			fOut.close();
			foStream = null;
			fOut = null;
		} catch (Exception ex) {
		}
	}
}
