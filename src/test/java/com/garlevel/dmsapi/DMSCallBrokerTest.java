/*
 * Tests DMSCallBroker against a JtsServer on a free loopback port that sends back each framed
 * request unchanged, so every exchange should return its own request. The cases cover string and
 * byte requests, a host and port or a held socket, named charsets, a server that writes an extra
 * int, the route through NGOEjbApi, and the request log. For error cases, misbehave plays a server
 * that breaks its reply. The log file is deleted after each test, so log assertions see only that
 * test's writes.
 */
package com.garlevel.dmsapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garlevel.omni.jts.JtsServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DMSCallBrokerTest {

	/**
	 * The é in this request is one byte in Latin-1 and two in UTF-8, so a charset mismatch on
	 * either side would change the echoed text.
	 */
	private static final String REQUEST = "<req><status>0</status><name>caf\u00e9</name></req>";

	private final File logFile = new File("inputxml.log");

	private JtsServer server;

	private int nPort;

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 binds a free port; false means no extra int before replies.
		server = new JtsServer(0, false);
		server.start();
		nPort = server.getPort();
	}

	@AfterEach
	void stopServer() throws IOException {
		server.close();
		// Deleting the log here is what lets logsRequestOnlyWhenFlagIsOne expect no file after its
		// first call.
		logFile.delete();
	}

	@Test
	void exchangesStringOnNewConnectionInLatin1() throws IOException {
		assertEquals(REQUEST, DMSCallBroker.execute(REQUEST, "localhost", nPort, 0));
	}

	@Test
	void exchangesStringInNamedEncoding() throws IOException {
		assertEquals(REQUEST, DMSCallBroker.execute(REQUEST, "localhost", nPort, "UTF-8", 0));
		assertEquals(REQUEST, DMSCallBroker.execute(REQUEST, "localhost", nPort, "UTF-8", 0, false));
	}

	@Test
	void exchangesBytes() throws IOException {
		byte[] request = REQUEST.getBytes("UTF-8");
		assertArrayEquals(request, DMSCallBroker.execute(request, "localhost", nPort, 0));
		assertArrayEquals(request, DMSCallBroker.execute(request, "localhost", nPort, "UTF-8", 0));
	}

	@Test
	void sendsSeveralRequestsOnHeldSocket() throws IOException {
		try (Socket s = new Socket("localhost", nPort)) {
			assertEquals(REQUEST, DMSCallBroker.execute(REQUEST, s, 0));
			assertEquals(REQUEST, DMSCallBroker.execute(REQUEST, s, "UTF-8", 0));
			byte[] request = REQUEST.getBytes("UTF-8");
			assertArrayEquals(request, DMSCallBroker.execute(request, s, 0));
			assertArrayEquals(request, DMSCallBroker.execute(request, s, "UTF-8", 0));
			// The server keeps serving one connection until the client closes, so all four
			// exchanges share this socket and none of them may close it.
			assertFalse(s.isClosed());
		}
	}

	@Test
	void discardsExtraIntBeforeReply() throws IOException {
		// With true, the server writes 4 plus the request's byte count before each frame, and that
		// value must not appear in the result.
		JtsServer extraServer = new JtsServer(0, true);
		extraServer.start();
		try {
			assertEquals(REQUEST, DMSCallBroker.execute(REQUEST, "localhost",
					extraServer.getPort(), 0, "8859_1", "UTF-8"));
		} finally {
			extraServer.close();
		}
	}

	@Test
	void sendsThroughEjbCall() throws IOException {
		// The host and port passed are unusable, so an equal reply shows that the final true sent
		// the request through NGOEjbApi, which connects to this property's port.
		System.setProperty("jts.port", String.valueOf(nPort));
		try {
			assertEquals(REQUEST, DMSCallBroker.execute(REQUEST, "unused", -1, "UTF-8", 0, true));
		} finally {
			// Cleared so later tests don't inherit the port.
			System.clearProperty("jts.port");
		}
	}

	@Test
	void logsRequestOnlyWhenFlagIsOne() throws IOException {
		// Flag 2 writes nothing; only 1 logs, and later calls append.
		DMSCallBroker.execute(REQUEST, "localhost", nPort, 2);
		assertFalse(logFile.exists());
		DMSCallBroker.execute(REQUEST, "localhost", nPort, 1);
		DMSCallBroker.execute("<b/>", "localhost", nPort, "UTF-8", 1);
		// Each logged request is followed by CRLF CRLF, whatever charset the call used.
		assertEquals(REQUEST + "\r\n\r\n<b/>\r\n\r\n", readLog());
	}

	@Test
	void logsTextOfByteRequest() throws IOException {
		// A byte request is logged as its text.
		DMSCallBroker.execute(REQUEST.getBytes("UTF-8"), "localhost", nPort, "UTF-8", 1);
		assertEquals(REQUEST + "\r\n\r\n", readLog());
	}

	@Test
	void rejectsNegativeReplyLength() throws Exception {
		// Length -1 with no bytes must be rejected by the length check, not by a failed read.
		IOException e = misbehave(IOException.class, -1, 0,
				p -> DMSCallBroker.execute(REQUEST, "localhost", p, 0));
		assertEquals("Invalid response length: -1", e.getMessage());
	}

	@Test
	void throwsEofWhenServerClosesEarly() throws Exception {
		byte[] request = REQUEST.getBytes("UTF-8");
		// A length of 10 with only 3 bytes and then end of stream must end in EOFException for
		// each overload.
		misbehave(EOFException.class, 10, 3, p -> DMSCallBroker.execute(REQUEST, "localhost", p, 0));
		misbehave(EOFException.class, 10, 3,
				p -> DMSCallBroker.execute(REQUEST, "localhost", p, "UTF-8", 0));
		misbehave(EOFException.class, 10, 3, p -> DMSCallBroker.execute(request, "localhost", p, 0));
		misbehave(EOFException.class, 10, 3,
				p -> DMSCallBroker.execute(request, "localhost", p, "UTF-8", 0));
		misbehave(EOFException.class, 10, 3,
				p -> DMSCallBroker.execute(REQUEST, "localhost", p, 0, "8859_1", "UTF-8"));
	}

	/**
	 * Receives the port, which is known only once the misbehaving server has bound.
	 */
	private interface Exchange {
		void call(int nPort) throws IOException;
	}

	/**
	 * Plays a server that answers with length nLength and then only nSent bytes before ending its
	 * output, checks that the exchange throws, and that it closed its connection.
	 */
	private <T extends Throwable> T misbehave(Class<T> expected, int nLength, int nSent,
			Exchange exchange) throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// An array, so the thread can hand back the read result; it stays 0 if the read fails.
			int[] nAfter = new int[1];
			Thread t = new Thread(() -> {
				try (Socket s = ss.accept()) {
					// If the client never closes, the read times out after 2 seconds, nAfter stays
					// 0, and the assertion below fails instead of hanging.
					s.setSoTimeout(2000);
					// Consumes the request before replying, so the client's write isn't refused.
					JtsServer.readFrame(new DataInputStream(s.getInputStream()));
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeInt(nLength);
					out.write(new byte[nSent]);
					out.flush();
					// Ends the stream, so the client sees EOF after nSent bytes.
					s.shutdownOutput();
					// -1 once the client has closed its end
					nAfter[0] = s.getInputStream().read();
				} catch (IOException e) {
				}
			});
			t.start();
			T e = assertThrows(expected, () -> exchange.call(ss.getLocalPort()));
			// Joining makes the thread's write to nAfter visible before the check.
			t.join();
			assertEquals(-1, nAfter[0], "connection left open");
			return e;
		}
	}

	/** The log is written with the platform charset. */
	private String readLog() throws IOException {
		return new String(Files.readAllBytes(logFile.toPath()));
	}
}
