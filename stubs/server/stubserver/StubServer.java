/*
 * Stand-in for the game's server (charge.studio.example) and for QuickSDK's user-check server
 * (checkuser.sdk.quicksdk.net), run by the tests and the start command. One small server on 127.0.0.1; start()
 * points the JVM's proxy settings at it, so the game's URLs stay as written. https comes as a CONNECT tunnel
 * with TLS inside, under a certificate for the check host that keytool makes once and the client trusts.
 */
package stubserver;

import com.quicksdk.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.cocos2dx.DragonSlayer.MD5Util;

public class StubServer extends Thread {

	public static final String CHECK_HOST = "checkuser.sdk.quicksdk.net";
	private static SSLContext tls;

	private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final byte[] zip;
	public final String soVersion;
	public volatile String soMd5; // the descriptor's md5: the served .so's own, unless a test changes it
	public volatile boolean noContentLength; // answers end by closing, with no Content-Length
	public final List<Integer> noLogoutChannels = new CopyOnWriteArrayList<Integer>();
	public final List<String> asked = new CopyOnWriteArrayList<String>(); // every URL asked, in order
	private final Map<String, Long> roleCreateTimes = new ConcurrentHashMap<String, Long>();

	// serves so (with its version in so + ".ver") as the update of the native library
	public StubServer(File so) throws Exception {
		soVersion = new String(Files.readAllBytes(new File(so + ".ver").toPath())).trim();
		soMd5 = MD5Util.getFileMD5String(so);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry(so.getName()));
			out.write(Files.readAllBytes(so.toPath()));
		}
		zip = bytes.toByteArray();
		setDaemon(true);
	}

	public StubServer startServing() throws Exception {
		if (tls == null) {
			tls = makeTls(CHECK_HOST);
		}
		// Every HttpsURLConnection made after this trusts only the stub's own certificate instead
		// of the JVM's default CA trust, so while the stub serves, an https request to a real site
		// fails its certificate check.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		String port = String.valueOf(server.getLocalPort());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		start();
		return this;
	}

	// stops answering; the proxy settings stay, so the game's requests are refused
	public void shutdown() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (true) {
			try {
				Socket socket = server.accept();
				new Thread(() -> handle(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void handle(Socket socket) {
		try (Socket s = socket) {
			String[] request = head(s.getInputStream()).split(" ");
			Socket channel = s;
			String target = request[1];
			if (request[0].equals("CONNECT")) {
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				// Unlike a real proxy, which relays a CONNECT tunnel to the named host, the tunnel
				// ends here. TLS is answered with the check host's certificate whatever host was
				// named, so https for any other host fails the client's hostname check.
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), false);
				ssl.setUseClientMode(false);
				channel = ssl;
				target = "https://" + request[1].replace(":443", "") + head(ssl.getInputStream()).split(" ")[1];
			}
			asked.add(target);
			byte[] body = answer(URI.create(target));
			String status = body == null ? "404 Not Found" : "200 OK";
			body = body == null ? new byte[0] : body;
			OutputStream out = channel.getOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\n" + (noContentLength ? "" : "Content-Length: " + body.length + "\r\n") + "Connection: close\r\n\r\n").getBytes());
			out.write(body);
			out.flush();
			// Only one request is read per connection before it closes, whereas a real proxy
			// tunnel relays bytes until either side closes.
			channel.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] answer(URI uri) {
		String path = uri.getPath();
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String text = null;
		if (uri.getHost().equals(CHECK_HOST) && path.equals("/v2/checkUserInfo")) {
			text = User.isIssued(query.get("token"), query.get("uid")) ? "1" : "0";
		} else if (path.equals("/game/android/get_logout_channel_info.php")) {
			text = noLogoutChannels.toString();
		} else if (path.equals("/game/android/gettime.php")) {
			String role = query.get("serverid") + "/" + query.get("roleid");
			text = String.valueOf(roleCreateTimes.computeIfAbsent(role, r -> System.currentTimeMillis() / 1000));
		} else if (path.matches("/tz_(release|debug)_version/update.xml")) {
			String folder = uri.toString().substring(0, uri.toString().lastIndexOf('/') + 1);
			text = "<update><files><item fn=\"libDragonSlayer.so\" url=\"" + folder + "libDragonSlayer.zip\" ver=\""
					+ soVersion + "\" md5=\"" + soMd5 + "\" len=\"" + zip.length + "\"/></files></update>";
		} else if (path.matches("/tz_(release|debug)_version/libDragonSlayer.zip")) {
			return zip;
		}
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	// the request line; the headers are read and passed over
	private static String head(InputStream in) throws IOException {
		StringBuilder all = new StringBuilder();
		while (!all.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				break;
			}
			all.append((char) c);
		}
		return all.toString().split("\r\n")[0];
	}

	private static SSLContext makeTls(String host) throws Exception {
		File keyStore = File.createTempFile("stubserver", ".p12");
		keyStore.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host,
				"-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
				"-storepass", "stubpass", "-keypass", "stubpass").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, "stubpass".toCharArray());
		}
		keyStore.delete();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "stubpass".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}
}
