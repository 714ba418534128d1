// Stand-in for the ad image server behind http://mdev.example/test/: serves the files of a folder by the
// request's path (/test/480/ad.png is <folder>/480/ad.png). The app reaches it as its HTTP proxy.
// Start: java stubs/ImageServer.java <port> <folder>, then run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ImageServer {

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/test/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/test/".length()));
			if (Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args[1]));
	}
}
