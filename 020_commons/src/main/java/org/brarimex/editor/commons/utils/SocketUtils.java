/*
 * Finds a free TCP port by probing. A random start port is chosen within an inclusive range,
 * 40000–60000 by default. Ports are then tried upward from the start, wrapping to the minimum,
 * until a ServerSocket binds. An invalid range or a fruitless search logs a warning and returns -1
 * instead of throwing.
 */
package org.brarimex.editor.commons.utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketUtils {
	public static final int PORT_RANGE_MAX = 60_000;

	public static final int PORT_RANGE_MIN = 40_000;

	private static final Logger LOG = LoggerFactory.getLogger(SocketUtils.class);

	private static SecureRandom rand = new SecureRandom();

	public static int findAvailablePort() {
		return findAvailablePortInternal(PORT_RANGE_MIN, PORT_RANGE_MAX);
	}

	public static int findAvailablePort(int minPort) {
		return findAvailablePortInternal(minPort, PORT_RANGE_MAX);
	}

	public static int findAvailablePort(int minPort, int maxPort) {
		return findAvailablePortInternal(minPort, maxPort);
	}

	public static boolean isPortAvailable(int port) {
		try {
			// The socket is bound and closed at once, so the answer only reflects that moment; the
			// port is released before the caller uses it.
			ServerSocket ss = new ServerSocket(port);
			ss.close();
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	private static boolean arePortRangesValid(int minPort, int maxPort) {
		boolean rangesAreValid = false;

		// This only warns; the search then returns -1. A minPort equal to maxPort is accepted.
		if (minPort <= 0) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("'minPort' must be greater than 0");
			}
		} else if (maxPort < minPort) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("'maxPort' must be greater than or equals 'minPort'");
			}
		} else {
			rangesAreValid = true;
		}

		return rangesAreValid;
	}

	/**
	 * Find an available port within the range, starting from a pseudo-random one
	 */
	private static int findAvailablePortInternal(int minPort, int maxPort) {
		int availablePort = -1;

		if (arePortRangesValid(minPort, maxPort)) {
			int portRange = maxPort - minPort;
			int startingPort = findRandomPort(minPort, maxPort);
			int candidatePort = startingPort;
			int searchCounter = 0;
			do {
				if (isPortAvailable(candidatePort)) {
					availablePort = candidatePort;

					break;
				}
				// increment the port and try again
				if (++candidatePort > maxPort) {
					candidatePort = minPort;
				}
			} while (((candidatePort != startingPort) && (++searchCounter < portRange)));

			if (availablePort == -1) {
				LOG.warn("Could not find an available port in the range [{}, {}] after {} attempts", minPort, maxPort,
						searchCounter);
			}
		}

		return availablePort;
	}

	private static int findRandomPort(int minPort, int maxPort) {
		int portRange = maxPort - minPort;
		// nextInt's bound is exclusive, so the +1 makes maxPort reachable: for 40000 and 60000 the
		// result lies in 40000..60000.
		return minPort + rand.nextInt(portRange + 1);
	}

	private SocketUtils() {}

}
