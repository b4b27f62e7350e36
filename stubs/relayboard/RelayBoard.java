/*
 * Stand-in for the eight-relay board with its Wi-Fi module, a device that can't be had here: a
 * small TCP server on loopback that keeps the board's state and answers what the app sends.
 * Alone: java stubs/relayboard/RelayBoard.java PORT PASSWORD [TEMPERATURE_C]
 */
package relayboard;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelayBoard implements Closeable {
	private final ServerSocket server;
	private final int password;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	/** Bit 0 is relay 1. */
	private int relays;
	private volatile boolean latched = true;
	/** In 1/16 degree C; 0 means no sensor. */
	private volatile int temperature;
	/** What the module's command mode was told to set, e.g. "wlan ssid" -> "My$Net". */
	private final Map<String, String> settings = new ConcurrentHashMap<>();
	/** "$$$" and each command line, in the order they arrived. */
	private final List<String> commands = new CopyOnWriteArrayList<>();

	public RelayBoard(int port, int password) throws IOException {
		this.password = password;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "relay-board");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized int relays() {
		return relays;
	}

	public boolean latched() {
		return latched;
	}

	public void setTemperature(double celsius) {
		temperature = (int) Math.round(celsius * 16);
	}

	public Map<String, String> settings() {
		return settings;
	}

	public List<String> commands() {
		return commands;
	}

	private void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				clients.add(client);
				Thread t = new Thread(() -> serve(client), "relay-board-client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			int dollars = 0;
			int b;
			while ((b = in.read()) != -1) {
				if (b == '$') {
					if (++dollars == 3) {
						dollars = 0;
						commandMode(in, out);
					}
					continue;
				}
				dollars = 0;
				switch (b) {
				case 0x3F: // password, 3 bytes little-endian
					int p = in.read() | in.read() << 8 | in.read() << 16;
					out.write(p == password ? 1 : 0);
					break;
				case 65:
					latched = true;
					break;
				case 66:
					latched = false;
					break;
				case 67:
					out.write(latched ? 'A' : 'B');
					break;
				case 68: // relays, 0, temperature high byte, low byte
					int t = temperature;
					out.write(new byte[] { (byte) relays(), 0, (byte) (t >> 8), (byte) t });
					break;
				default:
					switchRelays(b);
				}
				out.flush();
			}
		} catch (IOException e) {
			// the app dropped the connection
		} finally {
			clients.remove(client);
		}
	}

	private synchronized void switchRelays(int b) {
		if (b == 100) {
			relays = 0xFF;
		} else if (b == 110) {
			relays = 0;
		} else if (b > 100 && b <= 108) {
			relays |= 1 << (b - 101);
		} else if (b > 110 && b <= 118) {
			relays &= ~(1 << (b - 111));
		}
	}

	/** The module's command mode: one line a command, each answered; reboot leaves it. */
	private void commandMode(InputStream in, OutputStream out) throws IOException {
		commands.add("$$$");
		reply(out, "CMD");
		StringBuilder line = new StringBuilder();
		int b;
		while ((b = in.read()) != -1) {
			if (b != '\n') {
				if (b != '\r') {
					line.append((char) b);
				}
				continue;
			}
			String cmd = line.toString().trim();
			line.setLength(0);
			if (cmd.isEmpty()) {
				continue;
			}
			commands.add(cmd);
			String[] parts = cmd.split(" ", 4);
			if (cmd.equals("reboot")) {
				reply(out, "*Reboot*");
				return;
			} else if (cmd.equals("save")) {
				reply(out, "Storing in config");
			} else if (parts[0].equals("set") && parts.length >= 3) {
				settings.put(parts[1] + " " + parts[2], parts.length > 3 ? parts[3] : "");
				reply(out, "AOK");
			} else {
				reply(out, "ERR: ?-Cmd");
			}
		}
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket c : clients) {
			c.close();
		}
	}

	public static void main(String[] args) throws Exception {
		RelayBoard board = new RelayBoard(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		if (args.length > 2) {
			board.setTemperature(Double.parseDouble(args[2]));
		}
		System.out.println("relay board stand-in on 127.0.0.1:" + board.getPort());
		Thread.currentThread().join();
	}
}
