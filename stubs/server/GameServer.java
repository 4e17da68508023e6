// Stand-in for the game's server (it can't be had): an HTTP server on 127.0.0.1 that answers the
// requests the game makes, from its own question bank, and keeps what it is sent.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {
	private static final String KEY = "KEY_PLACEHOLDER_KEY_PLACEHOLDER_";
	private static final Charset CP1251 = Charset.forName("windows-1251");
	private static final String[] FACTS = {
			"Байкал хранит около пятой части всей пресной озёрной воды планеты.",
			"Слово «спутник» вошло во многие языки мира после запуска первого спутника в 1957 году.",
			"Самое короткое в истории сражение, англо-занзибарская война, длилось меньше часа.",
			"Мёд не портится: его находили съедобным даже в древнеегипетских гробницах.",
			"Эйфелева башня летом становится выше на несколько сантиметров от жары." };

	private final HttpServer mHttp;
	private final Random mRandom = new Random();
	private volatile String mVersion = String.valueOf(com.obnevo.svoyaigra.Game.mVersion);
	/** Disputed answers ("text#questionId#device#version") and wrong answers ("qid#text^…") received. */
	public final List<String> disputed = new ArrayList<String>(), wrong = new ArrayList<String>();

	public GameServer(int port) throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttp.createContext("/", this::handle);
		mHttp.start();
	}

	/** The address the game's DBUtil.mDownloadURL takes. */
	public String url() {
		return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/svoyaigra.aspx?";
	}

	/** The version the server reports as current. */
	public void setVersion(String version) {
		mVersion = version;
	}

	public void stop() {
		mHttp.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String reply = "";
		Charset cs = StandardCharsets.UTF_8;
		try {
			if (q.containsKey("g")) {
				int blocks = q.containsKey("t") ? Integer.parseInt(q.get("t")) : 1;
				switch (q.get("g")) {
				case "q":
					reply = repeat(game(Questions.SUBJECTS, 1), blocks);
					cs = CP1251;
					break;
				case "d":
					reply = repeat(game(Questions.FINALS, 900), blocks);
					cs = CP1251;
					break;
				case "f":
					reply = FACTS[mRandom.nextInt(FACTS.length)];
					break;
				case "v":
					reply = mVersion;
					break;
				}
			} else if ("m".equals(q.get("a")) && q.containsKey("t")) {
				disputed.add(text(q.get("t")));
			} else if ("w".equals(q.get("a")) && q.containsKey("t")) {
				wrong.add(text(q.get("t")));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		byte[] body = reply.getBytes(cs);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + cs.name());
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Lines of one game, "subjId~name TAB qId~text#1~answer#2~answer…", joined by "\r". */
	static String game(String bank, int firstSubject) {
		StringBuilder sb = new StringBuilder();
		int s = firstSubject;
		for (String line : bank.split("\n")) {
			String[] parts = line.split("\\|");
			if (sb.length() > 0)
				sb.append('\r');
			sb.append(s).append('~').append(parts[0]);
			for (int k = 1; k < parts.length; k++) {
				String[] qa = parts[k].split("=", 2);
				sb.append('\t').append(s * 10 + k).append('~').append(qa[0]);
				String[] answers = qa[1].split(";");
				for (int a = 0; a < answers.length; a++)
					sb.append('#').append(a + 1).append('~').append(answers[a]);
			}
			s++;
		}
		return sb.toString();
	}

	private static String repeat(String block, int times) {
		StringBuilder sb = new StringBuilder(block);
		for (int i = 1; i < times; i++)
			sb.append("<cache>").append(block);
		return sb.toString();
	}

	/** A Base64 text as the game sends it; a '+' may have arrived as a space. */
	static String text(String base64) {
		return new String(Base64.getDecoder().decode(base64.trim().replace(' ', '+')), StandardCharsets.UTF_8);
	}

	/** The fields of a request key: AES/CBC of "a;b;c;" with the game's key and IV, in Base64. */
	static String[] key(String k) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(k.trim().replace(' ', '+'))),
					StandardCharsets.UTF_8).split(";", -1);
		} catch (Exception e) {
			throw new IllegalArgumentException("bad key " + k, e);
		}
	}

	static String encrypt(String text) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec(com.obnevo.svoyaigra.Game.IV));
		return c;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}
}
