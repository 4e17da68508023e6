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
	/** The game's request key, its IV and its version: the server shares them with the game. */
	private static final String KEY = "KEY_PLACEHOLDER_KEY_PLACEHOLDER_";
	private static final byte[] IV = "SvoyaIgraObnevo1".getBytes(StandardCharsets.US_ASCII);
	private static final String VERSION = "12";
	private static final Charset CP1251 = Charset.forName("windows-1251");
	private static final String[] FACTS = {
			"Байкал хранит около пятой части всей пресной озёрной воды планеты.",
			"Слово «спутник» вошло во многие языки мира после запуска первого спутника в 1957 году.",
			"Самое короткое в истории сражение, англо-занзибарская война, длилось меньше часа.",
			"Мёд не портится: его находили съедобным даже в древнеегипетских гробницах.",
			"Эйфелева башня летом становится выше на несколько сантиметров от жары." };

	private final HttpServer mHttp;
	private final Random mRandom = new Random();
	private volatile String mVersion = VERSION;
	/** Disputed answers ("text#questionId#device#version") and wrong answers ("qid#text^…") received. */
	public final List<String> disputed = new ArrayList<String>(), wrong = new ArrayList<String>();

	/** Runs the server on its own, for several runs of the game: GameServer PORT [bots]. */
	public static void main(String[] args) throws IOException {
		GameServer s = new GameServer(Integer.parseInt(args[0]));
		s.setBots(args.length > 1 && args[1].equals("bots"));
		System.out.println(s.url());
	}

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
			} else if (q.containsKey("o")) {
				reply = online(q.get("o"), q.containsKey("k") ? key(q.get("k")) : new String[0]);
				cs = "s".equals(q.get("o")) ? CP1251 : cs;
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

	// Online games. A seat's stage is a G.OnlineStage id; the game's state is 0 choose, 1 chosen,
	// 2 answering, 3 results.
	/** What a seat that gave no answer shows. */
	private static final String NO_ANSWER = "Нет ответа";
	private static final int LOGIN = 0, WAIT_CHOOSE = 3, DISCONNECTED = 4, SELECTED = 5, ANSWERED = 6, READY = 7;
	private static final String[] RATED = { "Знаток", "Эрудит", "Сова", "Умник", "Профессор", "Книжник", "Мудрец", "Всезнайка",
			"Отличник", "Магистр", "Академик", "Звездочёт", "Грамотей", "Читатель", "Мыслитель", "Следопыт", "Искатель", "Новичок" };
	private final List<OnlineGame> mGames = new ArrayList<OnlineGame>();
	/** Rating by device: name, online id, score, wins, loses, correct answers. */
	private final Map<String, Player> mRating = new HashMap<String, Player>();
	private int mNextOnlineId = 1;
	private boolean mBots;

	/** Seats that no device takes are filled at once with players that never answer and are always ready. */
	public synchronized void setBots(boolean bots) {
		mBots = bots;
	}

	private static class Player {
		String device, name;
		int portrait, onlineId, score, wins, loses, correct;
		// in a game
		int stage = LOGIN, answerCorrect, answerTime;
		String answer = "";
		boolean answered, bot;
	}

	private static class OnlineGame {
		final int id;
		final Player[] seats = new Player[3];
		int answerer, state, selected, round = 1;
		final List<Integer> done = new ArrayList<Integer>();

		OnlineGame(int id) {
			this.id = id;
		}

		boolean full() {
			return seats[2] != null;
		}
	}

	private synchronized String online(String op, String[] k) {
		if (op.equals("stat"))
			return rating(k[0]);
		OnlineGame g = null;
		int gameId = Integer.parseInt(k[op.equals("l") ? 3 : op.equals("s") ? 1 : 2]);
		for (OnlineGame x : mGames)
			if (x.id == gameId)
				g = x;
		if (op.equals("l"))
			return login(g, k[0], k[1], Integer.parseInt(k[4]));
		if (g == null)
			return "";
		Player me = null;
		for (Player p : g.seats)
			if (p != null && p.device.equals(k[0]))
				me = p;
		switch (op) {
		case "s":
			return game(Questions.SUBJECTS, 1);
		case "d":
			String ids = "";
			for (int id : g.done)
				ids += id + ",";
			return ids;
		case "i":
			if (me != null)
				report(g, me, k);
			return "";
		case "a":
			String seats = "";
			for (Player p : g.seats)
				seats += (seats.isEmpty() ? "" : "~") + p.stage + "|" + p.score + "|" + p.answer.replaceAll("[|~#]", " ") + "|" + p.answerCorrect + "|"
						+ p.answerTime;
			return seats + "#" + g.answerer + "#" + g.state + "#" + g.selected + "#" + g.done.size() + "#" + g.round;
		}
		return "";
	}

	/** Seats the device in its game, or in the first game with a free seat; the reply is encrypted. */
	private String login(OnlineGame g, String device, String name, int portrait) {
		if (g == null)
			for (OnlineGame x : mGames)
				if (!x.full())
					g = x;
		if (g == null)
			mGames.add(g = new OnlineGame(mGames.size() + 1));
		Player me = mRating.get(device);
		if (me == null) {
			mRating.put(device, me = new Player());
			me.device = device;
			me.onlineId = mNextOnlineId++;
		}
		me.name = name;
		me.portrait = portrait;
		int free = -1;
		boolean seated = false;
		for (int i = 2; i >= 0; i--) {
			seated |= g.seats[i] != null && g.seats[i].device.equals(device);
			free = g.seats[i] == null ? i : free;
		}
		if (!seated && free >= 0)
			g.seats[free] = me;
		for (int i = 0; i < 3 && mBots; i++)
			if (g.seats[i] == null) {
				Player bot = g.seats[i] = new Player();
				bot.bot = true;
				bot.device = "bot" + i;
				bot.name = RATED[mRandom.nextInt(RATED.length)];
				bot.portrait = 3 + i;
				bot.onlineId = mNextOnlineId++;
				bot.stage = WAIT_CHOOSE;
			}
		String seats = "";
		for (Player p : g.seats)
			seats += (seats.isEmpty() ? "" : "#") + (p == null ? ";0;;0" : p.name + ";" + p.portrait + ";" + p.device + ";" + p.onlineId);
		return encrypt(g.id + "~" + seats);
	}

	/** A seat's report: its stage, and the question it chose or its answer; the game moves on. */
	private void report(OnlineGame g, Player me, String[] k) {
		me.stage = Integer.parseInt(k[3]);
		if (me.stage == SELECTED && g.state == 0 && g.seats[g.answerer] == me) {
			g.selected = Integer.parseInt(k[4]);
			g.state = 1;
		} else if (me.stage == ANSWERED && k.length > 8 && !me.answered && g.state > 0) {
			int price = g.selected % 10 * 100 * g.round;
			me.answered = true;
			me.answer = k[5];
			me.answerCorrect = Integer.parseInt(k[8]);
			me.answerTime = Integer.parseInt(k[7]);
			me.score += me.answerCorrect == 1 ? price : me.answerTime == 0 ? 0 : -price;
			me.correct += me.answerCorrect;
			g.state = 2;
			boolean all = true;
			for (Player p : g.seats)
				all &= p.answered || p.bot || p.stage == DISCONNECTED;
			if (all) {
				g.state = 3;
				for (Player p : g.seats)
					if (p.bot)
						p.answer = NO_ANSWER;
			}
		} else if (me.stage == READY && g.state == 3) {
			for (Player p : g.seats)
				if (!p.bot && p.stage != READY && p.stage != DISCONNECTED)
					return;
			// the fastest right answer chooses next
			Player winner = null;
			for (Player p : g.seats)
				if (p.answerCorrect == 1 && (winner == null || p.answerTime > winner.answerTime))
					winner = p;
			for (int i = 0; i < 3; i++) {
				if (g.seats[i] == winner)
					g.answerer = i;
				g.seats[i].answered = false;
				g.seats[i].answer = "";
				g.seats[i].answerCorrect = 0;
				g.seats[i].answerTime = 0;
			}
			g.done.add(g.selected);
			g.selected = 0;
			g.state = 0;
			if (g.done.size() == 30 && g.round < 3) {
				g.round++;
				g.done.clear();
			}
		}
	}

	/** Rows "name,id,score,wins,loses,games,correct,me" by score; the device's own row is last when unranked. */
	private String rating(String device) {
		List<Player> rows = new ArrayList<Player>(mRating.values());
		for (int i = 0; i < RATED.length; i++) {
			Player p = new Player();
			p.device = "rated" + i;
			p.name = RATED[i];
			p.onlineId = 1000 + i;
			p.score = 100 * (RATED.length - 1 - i);
			rows.add(p);
		}
		rows.sort((a, b) -> b.score - a.score);
		String out = "";
		boolean listed = false;
		for (int i = 0; i < rows.size() && i < 18; i++) {
			out += row(rows.get(i), device);
			listed |= rows.get(i).device.equals(device);
		}
		if (!listed && mRating.containsKey(device))
			out += row(mRating.get(device), device);
		return out;
	}

	private static String row(Player p, String device) {
		return p.name + "," + p.onlineId + "," + p.score + "," + p.wins + "," + p.loses + "," + (p.wins + p.loses) + "," + p.correct + ","
				+ (p.device.equals(device) ? 1 : 0) + "#";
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
		return new String(Base64.getDecoder().decode(base64.replace(' ', '+').trim()), StandardCharsets.UTF_8);
	}

	/** The fields of a request key: AES/CBC of "a;b;c;" with the game's key and IV, in Base64. */
	static String[] key(String k) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(k.replace(' ', '+').trim())),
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
				new IvParameterSpec(IV));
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
