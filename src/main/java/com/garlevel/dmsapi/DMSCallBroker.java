/*
 * Sends a request string or byte array to a server over a TCP socket and returns its reply,
 * framing each message as a four-byte big-endian length followed by that many bytes. The public
 * execute overloads differ in input type, in whether they open and close their own socket from a
 * host and port or use a caller-supplied one, and in charset, which defaults to 8859_1. Apart from
 * the useCall route through NGOEjbApi, they all funnel into a readWriteObject variant, which
 * writes the frame, reads the reply length and hands it to readPayload. When the log flag is 1,
 * the request is appended to inputxml.log after the exchange returns.
 */
package com.garlevel.dmsapi;

import com.garlevel.omni.jts.client.NGOEjbApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;

public class DMSCallBroker {

	/**
	 * When useCall is true the XML goes to NGOEjbApi.ngoExecuteCall and the IP, port and encoding
	 * are not used. Otherwise it falls through to the socket overload with an explicit encoding.
	 */
	public static String execute(String strInXML, String strJtsIP, int nPort,
			String strEncoding, int nLogFlag, boolean useCall) throws IOException {

		if (useCall) {
			NGOEjbApi omni = new NGOEjbApi();
			String output = omni.ngoExecuteCall(strInXML);

			if (nLogFlag == 1) {
				generateLog("inputxml.log", strInXML + "\r\n\r\n");
			}
			return output;
		}
		return execute(strInXML, strJtsIP, nPort, strEncoding, nLogFlag);

	}

	/**
	 * Opens a fresh connection per call and closes it in the finally block even if the exchange
	 * throws. Logging runs only after a successful exchange, so a failed request is never written
	 * to inputxml.log.
	 */
	public static String execute(String strInXML, String strJtsIP, int nPort,
			int nLogFlag) throws IOException {
		String strOutXML = null;
		Socket s = new Socket(strJtsIP, nPort);
		try {
			// 8859_1 encodes each char from 0 to 255 as a single byte, so for such text the byte
			// count sent equals the string length.
			strOutXML = readWriteObject(strInXML, s, "8859_1");
		} finally {
			s.close();
		}
		if (nLogFlag == 1) {
			generateLog("inputxml.log", strInXML + "\r\n\r\n");
		}
		return strOutXML;
	}

	public static String execute(String strInXML, String strJtsIP, int nPort,
			String strEncoding, int nLogFlag) throws IOException {
		String strOutXML = null;

		Socket s = new Socket(strJtsIP, nPort);
		try {
			strOutXML = readWriteObject(strInXML, s, strEncoding);
		} finally {
			s.close();
		}
		if (nLogFlag == 1) {
			generateLog("inputxml.log", strInXML + "\r\n\r\n");
		}
		return strOutXML;
	}

	public static byte[] execute(byte[] strInXML, String strJtsIP, int nPort,
			int nLogFlag) throws IOException {
		byte[] strOutXML = null;
		Socket s = new Socket(strJtsIP, nPort);
		try {
			strOutXML = readWriteObject(strInXML, s, "8859_1");
		} finally {
			s.close();
		}
		if (nLogFlag == 1) {
			generateLog("inputxml.log", new String(strInXML, "8859_1")
					+ "\r\n\r\n");
		}
		return strOutXML;
	}

	public static byte[] execute(byte[] strInXML, String strJtsIP, int nPort,
			String strEncoding, int nLogFlag) throws IOException {
		byte[] strOutXML = null;
		Socket s = new Socket(strJtsIP, nPort);
		try {
			strOutXML = readWriteObject(strInXML, s, strEncoding);
		} finally {
			s.close();
		}
		if (nLogFlag == 1) {
			generateLog("inputxml.log", new String(strInXML, strEncoding)
					+ "\r\n\r\n");
		}
		return strOutXML;
	}

	/**
	 * Works on a caller-owned socket and leaves it open, so closing it stays the caller's job.
	 */
	public static byte[] execute(byte[] strInXML, Socket s, int nLogFlag)
			throws IOException {
		byte[] strOutXML = null;
		strOutXML = readWriteObject(strInXML, s, "8859_1");
		if (nLogFlag == 1) {
			generateLog("inputxml.log", new String(strInXML, "8859_1")
					+ "\r\n\r\n");
		}
		return strOutXML;
	}

	public static byte[] execute(byte[] strInXML, Socket s, String strEncoding,
			int nLogFlag) throws IOException {
		byte[] strOutXML = null;
		strOutXML = readWriteObject(strInXML, s, strEncoding);
		if (nLogFlag == 1) {
			generateLog("inputxml.log", new String(strInXML, strEncoding)
					+ "\r\n\r\n");
		}
		return strOutXML;
	}

	public static String execute(String strInXML, Socket s, int nLogFlag)
			throws IOException {
		String strOutXML = null;
		strOutXML = readWriteObject(strInXML, s, "8859_1");
		if (nLogFlag == 1) {
			generateLog("inputxml.log", strInXML + "\r\n\r\n");
		}
		return strOutXML;
	}

	public static String execute(String strInXML, Socket s, String strEncoding,
			int nLogFlag) throws IOException {
		String strOutXML = null;
		strOutXML = readWriteObject(strInXML, s, strEncoding);
		if (nLogFlag == 1) {
			generateLog("inputxml.log", strInXML + "\r\n\r\n");
		}
		return strOutXML;
	}

	/**
	 * The flush is needed because the buffered output would otherwise hold the frame, and the peer
	 * would never reply. Example: a 12-char request in 8859_1 goes out as the int 12 followed by
	 * 12 bytes, and the reply's first int gives the byte count to read.
	 */
	private static String readWriteObject(String strInXML, Socket sSocket,
			String strEncoding) throws IOException {
		String strOutXML;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
				sSocket.getOutputStream()));

		DataInputStream in = new DataInputStream(new BufferedInputStream(
				sSocket.getInputStream()));
		byte[] inData = strInXML.getBytes(strEncoding);
		int len_s = inData.length;
		out.writeInt(len_s);
		out.write(inData, 0, len_s);
		out.flush();
		inData = null;

		byte[] outData = null;
		len_s = 0;

		len_s = in.readInt();
		outData = readPayload(in, len_s);

		strOutXML = new String(outData, strEncoding);

		len_s = 0;
		outData = null;
		return strOutXML;
	}

	/**
	 * Same as the host-and-port overloads, except that it expects a reply carrying an extra
	 * leading int.
	 */
	public static String execute(String strInXML, String strJtsIP, int nPort,
			int nLogFlag, String strPrevEncoding, String strEncoding)
			throws IOException {
		String strOutXML = null;
		Socket s = new Socket(strJtsIP, nPort);
		try {
			strOutXML = readWriteObject(strInXML, s, strEncoding, strPrevEncoding);
		} finally {
			s.close();
		}
		if (nLogFlag == 1) {
			generateLog("inputxml.log", strInXML + "\r\n\r\n");
		}
		return strOutXML;
	}

	private static String readWriteObject(String strInXML, Socket sSocket,
			String strEncoding, String strPrevEncoding) throws IOException {
		String strOutXML;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
				sSocket.getOutputStream()));

		DataInputStream in = new DataInputStream(new BufferedInputStream(
				sSocket.getInputStream()));
		byte[] inData = strInXML.getBytes(strEncoding);
		int len_s = inData.length;
		out.writeInt(len_s);
		out.write(inData, 0, len_s);
		out.flush();
		inData = null;

		byte[] outData;
		len_s = 0;

		// The response starts with an extra int that is read and discarded
		int responseLen = 0;
		responseLen = in.readInt();
		len_s = in.readInt();
		outData = readPayload(in, len_s);
		strOutXML = new String(outData, strEncoding);

		len_s = 0;
		outData = null;
		return strOutXML;
	}

	private static byte[] readWriteObject(byte[] inData, Socket sSocket,
			String strEncoding) throws IOException {

		int len_s = 0;
		byte[] outData = null;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
				sSocket.getOutputStream()));

		DataInputStream in = new DataInputStream(new BufferedInputStream(
				sSocket.getInputStream()));
		len_s = inData.length;
		out.writeInt(len_s);
		out.write(inData, 0, len_s);
		out.flush();
		len_s = 0;

		len_s = in.readInt();
		outData = readPayload(in, len_s);
		len_s = 0;

		return outData;
	}

	/**
	 * Reads exactly len bytes in steps of at most 8192, since one read may return fewer bytes than
	 * asked. A negative length is rejected, and zero yields an empty array. End of stream before
	 * len bytes arrive raises EOFException. The initial buffer is capped at 8192, so a large
	 * declared length allocates nothing up front. Example: len 20000 with full reads takes 8192,
	 * 8192, then 3616.
	 */
	private static byte[] readPayload(DataInputStream in, int len)
			throws IOException {
		if (len < 0) {
			throw new IOException("Invalid response length: " + len);
		}
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len,
				chunk.length));
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	/**
	 * Appends xml to fileName, resolved against the working directory and created if absent;
	 * seeking to the current length makes the write an append. Bytes use the platform default
	 * charset, and any IOException is swallowed, so logging never fails the call.
	 */
	private static void generateLog(String fileName, String xml) {
		RandomAccessFile fHandle = null;
		try {
			File logFile = new File(fileName);
			fHandle = new RandomAccessFile(logFile, "rw");
			fHandle.seek(fHandle.length());
			fHandle.write(xml.getBytes());
			fHandle.close();
		} catch (IOException e) {
		} finally {
			try {
				if (fHandle != null) {
					fHandle.close();
					fHandle = null;
				}
			} catch (Exception e) {

			}
		}

	}

}
