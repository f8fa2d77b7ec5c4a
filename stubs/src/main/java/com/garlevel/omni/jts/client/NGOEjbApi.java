/*
 * Stand-in for the EJB client, which no registry serves. ngoExecuteCall hands the request to the
 * JTS server named by the system properties jts.host (default localhost) and jts.port (default
 * 3333) on one connection per call, framed as DMSCallBroker frames, in UTF-8.
 */
package com.garlevel.omni.jts.client;

import com.garlevel.omni.jts.JtsServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class NGOEjbApi {

	public NGOEjbApi() {
	}

	public String ngoExecuteCall(String strInXML) throws IOException {
		try (Socket s = new Socket(System.getProperty("jts.host", "localhost"),
				Integer.getInteger("jts.port", 3333))) {
			JtsServer.writeFrame(new DataOutputStream(s.getOutputStream()),
					strInXML.getBytes("UTF-8"));
			return new String(JtsServer.readFrame(new DataInputStream(
					s.getInputStream())), "UTF-8");
		}
	}
}
