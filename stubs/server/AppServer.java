/*
 * Stand-in for the app's servers (www.app-service.example, www.app-vendor.example and
 * cloud-reco.example), which can't be reached from here. One HTTPS server on 127.0.0.1:443 and
 * 127.0.0.1:8443 answers every request from the request and the files in its data folder.
 *
 *   java AppServer.java DATA_DIR STORE_DIR KEYSTORE.p12 PASSWORD
 *
 * DATA_DIR: pushdata.json, version.json, faq.html, guide.html, channels.properties, targets.properties,
 *           scene/<channel>/ (scene and page of a channel), zip/<channel>/ (files of a "ty" channel).
 * STORE_DIR: where feedback is kept (feedback.txt).
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer
{
	private static Path data;
	private static Path store;

	public static void main(String[] args) throws Exception
	{
		data = Paths.get(args[0]);
		store = Paths.get(args[1]);
		Files.createDirectories(store);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[2]))
		{
			keys.load(in, args[3].toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, args[3].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		for (int port : new int[] { 443, 8443 })
		{
			final ServerSocket server = ssl.getServerSocketFactory().createServerSocket(port, 16,
					InetAddress.getByName("127.0.0.1"));
			new Thread(() -> accept(server)).start();
		}
		System.out.println("app server ready");
	}

	private static void accept(ServerSocket server)
	{
		while (true)
		{
			try
			{
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/** One request a connection: HTTP/1.1 read by hand, so that header names go out as written. */
	private static void serve(Socket socket)
	{
		try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()))
		{
			String[] requestLine = line(in).split(" ");
			Exchange ex = new Exchange(s.getOutputStream());
			for (String header; !(header = line(in)).isEmpty();)
			{
				int colon = header.indexOf(':');
				ex.requestHeaders.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(ex.requestHeaders.getOrDefault("content-length", "0")));
			String query = requestLine[1].contains("?") ? requestLine[1].substring(requestLine[1].indexOf('?') + 1) : "";
			route(ex, requestLine[1].split("\\?")[0], params(query + "&" + new String(body, StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';)
		{
			if (c != '\r')
			{
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static class Exchange
	{
		final Map<String, String> requestHeaders = new HashMap<>();
		final Map<String, String> responseHeaders = new LinkedHashMap<>();
		final OutputStream out;

		Exchange(OutputStream out)
		{
			this.out = out;
		}
	}

	private static void route(Exchange ex, String path, Map<String, String> params) throws IOException
	{
		try
		{
			if (path.equals("/tyjk/get/pushdata"))
			{
				send(ex, "android".equals(params.get("d")) ? 200 : 400, "application/json", read("pushdata.json"));
			}
			else if (path.equals("/tyjk/get/version"))
			{
				send(ex, 200, "application/json", read("version.json"));
			}
			else if (path.equals("/tyjk/get/faq") || path.equals("/tyjk/get/guide"))
			{
				send(ex, 200, "text/html; charset=utf-8", read(path.substring(10) + ".html"));
			}
			else if (path.startsWith("/tyjk/icon/"))
			{
				icon(ex, path.substring(11));
			}
			else if (path.equals("/tyjk/get/scene") || path.equals("/tyjk/get/page"))
			{
				channelFile(ex, params.get("channel"), path.endsWith("scene") ? "scene.xml" : "home.html");
			}
			else if (path.equals("/tyjk/get/zip"))
			{
				zip(ex, params.get("channel"));
			}
			else if (path.equals("/api/feedback/android"))
			{
				feedback(ex, params.get("content"), params.get("version"));
			}
			else if (path.equals("/CloudRecognition/findImage"))
			{
				findImage(ex, params.get("channel"), params.get("itemfeature"));
			}
			else
			{
				send(ex, 404, "text/plain", bytes("not found"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", bytes(String.valueOf(e)));
		}
	}

	/** Query and form body parameters together. */
	private static Map<String, String> params(String encoded)
	{
		Map<String, String> params = new HashMap<>();
		for (String part : encoded.split("&"))
		{
			int eq = part.indexOf('=');
			if (eq > 0)
			{
				params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void channelFile(Exchange ex, String channel, String name) throws IOException
	{
		Path file = channel == null ? null : data.resolve("scene").resolve(channel).resolve(name);
		if (file == null || !file.normalize().startsWith(data.resolve("scene")) || !Files.isRegularFile(file))
		{
			send(ex, 404, "text/plain", bytes("channel_not_exists"));
			return;
		}
		send(ex, 200, name.endsWith("xml") ? "text/xml" : "text/html; charset=utf-8", Files.readAllBytes(file));
	}

	/**
	 * A "ty" channel as a zip of zip/<channel>/; its state comes from channels.properties: active,
	 * chunked (sent without a length), truncated (the connection ends half-way) or another answer.
	 */
	private static void zip(Exchange ex, String channel) throws IOException
	{
		String state = load("channels.properties").getProperty(String.valueOf(channel), "channel_not_exists");
		Path dir = data.resolve("zip").resolve(String.valueOf(channel));
		if (state.equals("empty"))
		{
			send(ex, 404, "text/plain", bytes("ar_is_null"));
			return;
		}
		if (!state.matches("active|chunked|truncated") || !Files.isDirectory(dir))
		{
			send(ex, 200, "text/plain", bytes(state));
			return;
		}
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir))
		{
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		long modified = 0;
		for (Path file : files)
		{
			modified = Math.max(modified, Files.getLastModifiedTime(file).toMillis() / 1000);
		}
		String since = ex.requestHeaders.get("if-modified-since");
		if (since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= modified)
		{
			send(ex, 304, null, new byte[0]);
			return;
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped))
		{
			for (Path file : files)
			{
				zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		ex.responseHeaders.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
				.format(ZonedDateTime.ofInstant(Instant.ofEpochSecond(modified), ZoneOffset.UTC)));
		byte[] zip = zipped.toByteArray();
		if (state.equals("active"))
		{
			send(ex, 200, "application/zip", zip);
			return;
		}
		ex.responseHeaders.put("Content-Type", "application/zip");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (state.equals("chunked"))
		{
			ex.responseHeaders.put("Transfer-Encoding", "chunked");
			for (int i = 0; i < zip.length; i += 100)
			{
				int n = Math.min(100, zip.length - i);
				body.write(bytes(Integer.toHexString(n) + "\r\n"));
				body.write(zip, i, n);
				body.write(bytes("\r\n"));
			}
			body.write(bytes("0\r\n\r\n"));
		}
		else
		{
			ex.responseHeaders.put("Content-Length", String.valueOf(zip.length));
			body.write(zip, 0, zip.length / 2);
		}
		send(ex, 200, null, body.toByteArray());
	}

	private static synchronized void feedback(Exchange ex, String content, String version) throws IOException
	{
		if (content == null || content.trim().isEmpty())
		{
			send(ex, 200, "application/json", bytes("{\"status\":400,\"describe\":\"反馈内容不能为空\"}"));
			return;
		}
		Path file = store.resolve("feedback.txt");
		Files.write(file, bytes(version + "\t" + content.replace('\n', ' ') + "\n"), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		long count = Files.readAllLines(file, StandardCharsets.UTF_8).size();
		send(ex, 200, "application/json", bytes("{\"status\":200,\"describe\":\"感谢您的反馈（第" + count + "条）\"}"));
	}

	/** Compares the frame's 64-bit hash with each target of the channel by Hamming distance. */
	private static void findImage(Exchange ex, String channel, String feature) throws IOException
	{
		if (channel == null || channel.isEmpty())
		{
			send(ex, 400, "text/plain", bytes("channel missing"));
			return;
		}
		Properties targets = load("targets.properties");
		String answer = "{\"returncode\":\"90011\"}";
		for (String key : targets.stringPropertyNames())
		{
			if (!key.startsWith(channel + "."))
			{
				continue;
			}
			if (answer.contains("90011"))
			{
				answer = "{\"returncode\":\"90003\"}";
			}
			String[] target = targets.getProperty(key).split(" ", 2);
			if (feature != null && feature.matches("[0-9a-f]{16}")
					&& Long.bitCount(Long.parseUnsignedLong(target[0], 16) ^ Long.parseUnsignedLong(feature, 16)) <= 8)
			{
				answer = "{\"returncode\":\"0\",\"identifier\":\"" + key.substring(channel.length() + 1)
						+ "\",\"metadata\":" + quote(target[1]) + "}";
				break;
			}
		}
		send(ex, 200, "application/json", bytes(answer));
	}

	/** A square in a colour taken from the name, for the channel icons and the guide picture. */
	private static void icon(Exchange ex, String name) throws IOException
	{
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
		g.fillRect(0, 0, 96, 96);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private static String quote(String s)
	{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Properties load(String name) throws IOException
	{
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(data.resolve(name), StandardCharsets.UTF_8))
		{
			p.load(in);
		}
		return p;
	}

	private static byte[] read(String name) throws IOException
	{
		return Files.readAllBytes(data.resolve(name));
	}

	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(Exchange ex, int status, String type, byte[] body) throws IOException
	{
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : status == 304 ? "Not Modified" : status == 404 ? "Not Found" : "Error") + "\r\n");
		if (type != null)
		{
			ex.responseHeaders.put("Content-Type", type);
			ex.responseHeaders.put("Content-Length", String.valueOf(body.length));
		}
		ex.responseHeaders.put("Connection", "close");
		ex.responseHeaders.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
		ex.out.write(bytes(head.append("\r\n").toString()));
		ex.out.write(body);
		ex.out.flush();
	}
}
