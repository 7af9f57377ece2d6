// Stand-in for the network music player that the app polls and commands, written for this project: a small HTTP
// server on loopback holding a playlist and a state. Run: java player.Player PORT [PLAYLIST].
package player;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

/**
 * GET /_player_engine.php answers the status, a JSON object of strings: state (play, pause or stop), song (the
 * playlist position), elapsed and time in seconds, currentsong, currentartist, currentalbum. GET or POST
 * /command/?cmd=CMD carries out, with an empty reply, play, pause, next, previous and seek SONG SECONDS (arguments separated by spaces);
 * any other command is answered 400. While playing, elapsed grows with the clock and the playlist goes round.
 */
public class Player {
	public static final String PLAYLIST = "stubs/player/playlist.txt";
	private final List<String[]> tracks = new ArrayList<>();
	private final HttpServer server;
	private final LongSupplier clock;
	/** Every command received, as the player read it. */
	public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
	private String state = "stop";
	private int song;
	private double elapsed;
	private long mark;

	/** The playlist has a track a line: title|artist|album|seconds. The clock counts ms. */
	public Player(int port, String playlist, LongSupplier clock) throws IOException {
		this.clock = clock;
		mark = clock.getAsLong();
		for (String line : Files.readAllLines(Paths.get(playlist)))
			if (!line.isBlank())
				tracks.add(line.split("\\|"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
			int code = 200;
			String body;
			try {
				if (path.equals("/_player_engine.php"))
					body = status();
				else if (path.equals("/command/") && query != null && query.startsWith("cmd=")) {
					command(query.substring(4));
					body = "";
				} else
					throw new IllegalArgumentException("no such page: " + path);
			} catch (RuntimeException e) {
				code = 400;
				body = String.valueOf(e.getMessage());
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	/** host:port, as the app's settings take it. */
	public String address() {
		return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private int seconds(int track) {
		return Integer.parseInt(tracks.get(track).length > 3 ? tracks.get(track)[3].trim() : "0");
	}

	/** Brings elapsed up to the clock while playing, going on to the next tracks as each one ends. */
	private void catchUp() {
		long now = clock.getAsLong();
		if (state.equals("play"))
			elapsed += (now - mark) / 1000.0;
		mark = now;
		while (seconds(song) > 0 && elapsed >= seconds(song)) {
			elapsed -= seconds(song);
			song = (song + 1) % tracks.size();
		}
	}

	public synchronized String status() {
		catchUp();
		String[] t = tracks.get(song);
		String[][] fields = { { "state", state }, { "song", "" + song }, { "elapsed", "" + (int) elapsed },
				{ "time", "" + seconds(song) }, { "currentsong", t[0] }, { "currentartist", t.length > 1 ? t[1] : "" },
				{ "currentalbum", t.length > 2 ? t[2] : "" } };
		StringBuilder json = new StringBuilder("{");
		for (String[] f : fields)
			json.append(json.length() > 1 ? "," : "").append('"').append(f[0]).append("\":\"")
					.append(f[1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		return json.append('}').toString();
	}

	/** A command's reply is empty. */
	public synchronized void command(String cmd) {
		commands.add(cmd);
		catchUp();
		String[] words = cmd.split(" ");
		switch (words[0]) {
		case "play":
		case "pause":
			if (words.length == 1) {
				state = cmd;
				return;
			}
			break;
		case "next":
		case "previous":
			if (words.length == 1) {
				song = Math.floorMod(song + (cmd.equals("next") ? 1 : -1), tracks.size());
				elapsed = 0;
				return;
			}
			break;
		case "seek":
			if (words.length == 3) {
				int to = Integer.parseInt(words[1]);
				tracks.get(to);
				song = to;
				elapsed = Integer.parseInt(words[2]);
				return;
			}
		}
		throw new IllegalArgumentException("unknown command: " + cmd);
	}

	public static void main(String[] args) throws IOException {
		Player p = new Player(Integer.parseInt(args[0]), args.length > 1 ? args[1] : PLAYLIST, System::currentTimeMillis);
		System.out.println("Player stand-in on " + p.address());
	}
}
