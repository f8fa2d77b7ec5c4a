/*
 * Stand-in for the JTS server, which can't be had here. It listens on the loopback address and
 * answers every framed request (4-byte big-endian length, then the bytes) with the request's own
 * bytes framed the same way, until the client closes. With --extra-int it writes one more int
 * before each reply, the count of bytes that follow it.
 *
 * Start: java -cp target/classes com.garlevel.omni.jts.JtsServer [port] [--extra-int]
 */
package com.garlevel.omni.jts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class JtsServer extends Thread {

	private final ServerSocket ssServer;

	private final boolean bExtraInt;

	/** Binds at once; port 0 takes a free one, which getPort gives back. */
	public JtsServer(int nPort, boolean bExtraInt) throws IOException {
		ssServer = new ServerSocket(nPort, 50, InetAddress.getLoopbackAddress());
		this.bExtraInt = bExtraInt;
		setDaemon(true);
	}

	public int getPort() {
		return ssServer.getLocalPort();
	}

	public void close() throws IOException {
		ssServer.close();
	}

	/** Accepts until closed, serving each connection on its own thread. */
	public void run() {
		try {
			while (true) {
				final Socket s = ssServer.accept();
				new Thread(() -> serve(s)).start();
			}
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		try (Socket sClient = s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(
					sClient.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					sClient.getOutputStream()));
			while (true) {
				byte[] request;
				try {
					request = readFrame(in);
				} catch (EOFException e) {
					return;
				}
				if (bExtraInt) {
					out.writeInt(4 + request.length);
				}
				writeFrame(out, request);
			}
		} catch (IOException e) {
		}
	}

	public static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	public static void writeFrame(DataOutputStream out, byte[] data)
			throws IOException {
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	public static void main(String[] args) throws IOException {
		int nPort = 3333;
		boolean bExtraInt = false;
		for (String strArg : args) {
			if (strArg.equals("--extra-int")) {
				bExtraInt = true;
			} else {
				nPort = Integer.parseInt(strArg);
			}
		}
		JtsServer server = new JtsServer(nPort, bExtraInt);
		System.out.println(server.getPort());
		server.run();
	}
}
