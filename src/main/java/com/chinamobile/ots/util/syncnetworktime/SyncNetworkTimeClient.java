package com.chinamobile.ots.util.syncnetworktime;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * NTP client, encapsulates the logic for calling NTP.
 */
public class SyncNetworkTimeClient {

	private long ntpTime;
	private long ntpTimeReference;
	private long roundTripTime;

	/**
	 * Performs NTP and returns the request result.
	 */
	public boolean requestTime(String host, int timeout, int port) {
		boolean result = false;

		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();

			socket.setSoTimeout(timeout);

			InetAddress address = InetAddress.getByName(host);

			byte[] buffer = new byte[48];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, port);

			// 0x1B sets leap indicator 0, version 3 and mode 3 (client).
			buffer[0] = 0x1B;

			long requestTicks = System.currentTimeMillis();
			long requestTime = System.nanoTime()/1000;
			
			// The transmit field at offset 40 is echoed back by the server as the originate
			// timestamp at offset 24.
			writeTimestamp(buffer, 0x28, requestTicks);

			socket.send(request);

			// The reply overwrites the same 48-byte buffer that held the request.
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			
			long responseTicks = System.nanoTime()/1000;

			socket.close();

			long originateTime = readTimestamp(buffer, 0x18);
			long receiveTime = readTimestamp(buffer, 0x20);
			long transmitTime = readTimestamp(buffer, 0x28);
			long roundTripTime = responseTicks - requestTime - (transmitTime - receiveTime);
			// receiveTime = originateTime + transit + skew
			// responseTime = transmitTime + transit - skew
			// clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2
			// = ((originateTime + transit + skew - originateTime) +
			// (transmitTime - (transmitTime + transit - skew)))/2
			// = ((transit + skew) + (transmitTime - transmitTime - transit + skew))/2
			// = ((transit + skew) + ( skew - transit))/2
			// = (2 * skew)/2 = skew
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - (requestTicks + (responseTicks - requestTime)))) / 2;
			// The server's receive timestamp is used as-is, with no round-trip or offset
			// correction.
			ntpTime = receiveTime;
			ntpTimeReference = responseTicks;

			this.roundTripTime = roundTripTime;

			// This is reached only if every step succeeded. Any exception, such as an unknown host
			// or a receive timeout, leaves result false and the fields at their previous values.
			result = true;
		} catch (Exception e) {
		} finally {
			if (socket != null) {
				socket.close();
			}
		}

		return result;
	}

	/**
	 * Returns the NTP time.
	 */
	public long getNtpTime() {
		return ntpTime;
	}

	/**
	 * Returns the local monotonic clock value (System.nanoTime() / 1000) taken
	 * when the NTP response was received.
	 */
	public long getNtpTimeReference() {
		return ntpTimeReference;
	}

	/**
	 * Returns the round trip time of the NTP request
	 */
	public long getRoundTripTime() {
		return roundTripTime;
	}

	/**
	 * Reads an unsigned 32 bit big endian number from the given offset in the
	 * buffer.
	 */
	private long readUnsignedInt(byte[] buffer, int offset) {
		int b0 = buffer[offset];
		int b1 = buffer[offset + 1];
		int b2 = buffer[offset + 2];
		int b3 = buffer[offset + 3];

		// Java bytes are signed, so this maps a negative byte back into 128..255; for example, -1
		// (0xFF) becomes 255.
		if ((b0 & 0x80) == 0x80) {
			b0 = (b0 & 0x7F) + 0x80;
		}

		if ((b1 & 0x80) == 0x80) {
			b1 = (b1 & 0x7F) + 0x80;
		}

		if ((b2 & 0x80) == 0x80) {
			b2 = (b2 & 0x7F) + 0x80;
		}

		if ((b3 & 0x80) == 0x80) {
			b3 = (b3 & 0x7F) + 0x80;
		}

		// The result lies in 0..2^32-1 and is held in a long so that the top bit never turns it
		// negative.
		return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + (long) b3;
	}

	/**
	 * Reads the NTP time stamp at the given offset in the buffer and returns it
	 * as a system time (milliseconds since January 1, 1970).
	 */
	private long readTimestamp(byte[] buffer, int offset) {
		long seconds = readUnsignedInt(buffer, offset);
		long fraction = readUnsignedInt(buffer, offset + 4);

		// 2208988800 is the number of seconds between the NTP and Unix epochs. The fraction is in
		// units of 2^-32 s, so 0x80000000 gives 500 ms.
		long ms = ((seconds - 2208988800L) * 1000) + (fraction * 1000L / 0x100000000L);

		return ms;
	}

	/**
	 * Writes system time (milliseconds since January 1, 1970) as an NTP time
	 * stamp at the given offset in the buffer.
	 */
	private void writeTimestamp(byte[] buffer, int offset, long time) {

		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;

		seconds += 2208988800L;

		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) (seconds >> 0);

		// Example: 500 ms becomes 500 * 2^32 / 1000 = 0x80000000.
		long fraction = milliseconds * 0x100000000L / 1000L;

		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		// Low order bits should be random data.
		buffer[offset++] = (byte) (Math.random() * 255.0);
	}
}
