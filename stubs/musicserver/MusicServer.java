/*
 * STAND-IN for the game's music server, which is not to be had: a small HTTP server that serves
 * the files of a folder (www/ beside this file) by their path: the song list
 * /music/jsp/list1.txt and the songs /music/music_NN.mid it names. The game reaches it through
 * its gateway setting (huaer.gateway), as it would reach the real server through the WAP gateway.
 */
package musicserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class MusicServer implements HttpHandler {

	private final File root;

	private MusicServer(File root) {
		this.root = root;
	}

	/** Starts serving root on 127.0.0.1:port (0: any free port); the server's port is getAddress().getPort(). */
	public static HttpServer start(File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new MusicServer(root));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (exchange.getRequestURI().getPath().indexOf("..") >= 0 || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		InputStream in = new FileInputStream(file);
		OutputStream out = exchange.getResponseBody();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		out.close();
	}

	/** java musicserver.MusicServer PORT FOLDER */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[1]), Integer.parseInt(args[0]));
		System.out.println("music server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
