// Stand-in for the app's own server (FrameTab.pref, normally http://203.0.113.10/): a small HTTP
// server on 127.0.0.1 answering /weather/getCity.jsp from cities.txt, /gps/more/more.jsp from
// more.txt and any other path from the files/ folder, all beside this file.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class AppServer implements HttpHandler {
	private final File dir;
	private HttpServer server;

	public AppServer(File dir) {
		this.dir = dir;
	}

	public void start() throws IOException {
		start(0);
	}

	private void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			InputStream in = ex.getRequestBody();
			while (in.read(new byte[4096]) >= 0) {
				// the body (e.g. app_name=...) is read and ignored
			}
			// "//weather/x" must not be parsed as host "weather", so slashes are folded first.
			String path = URI.create(ex.getRequestURI().toString().replaceAll("/+", "/")).getPath();
			if (path.equals("/weather/getCity.jsp")) {
				String ip = ex.getRemoteAddress().getAddress().getHostAddress();
				String place = "";
				for (String line : lines("cities.txt")) {
					String[] unit = line.split(",", 2);
					if (unit.length == 2 && unit[0].trim().equals(ip)) {
						place = unit[1].trim();
						break;
					}
				}
				reply(ex, 200, "text/plain; charset=GBK", place.getBytes("GBK"));
			} else if (path.equals("/gps/more/more.jsp")) {
				String body = String.join("\r\n", lines("more.txt"));
				reply(ex, 200, "text/plain; charset=GB2312", body.getBytes("GB2312"));
			} else {
				File root = new File(dir, "files").getCanonicalFile();
				File file = new File(root, path).getCanonicalFile();
				if (file.isFile() && file.toPath().startsWith(root.toPath())) {
					reply(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				} else {
					reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
				}
			}
		} finally {
			ex.close();
		}
	}

	// The non-empty lines of a UTF-8 file in dir.
	private List<String> lines(String name) throws IOException {
		List<String> lines = Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
		lines.removeIf(line -> line.trim().isEmpty());
		return lines;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		AppServer s = new AppServer(new File("stubs/appserver"));
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getPort());
	}
}
