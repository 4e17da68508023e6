/*
 * Startup fetches data from the server, and the "numbers" preference appearing is taken as the
 * sign that this is done before a test goes on. The tests cover the fact panel, the warning for
 * another version, caching question sets on demand or over Wi-Fi, playing from the cache without
 * the server, how cache replies are split, and a failed request to another URL.
 */
package com.obnevo.svoyaigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The server's texts and the question cache: fact, version check, caching, play without server. */
public class QuestionsTest extends GameTest {

	@Test
	public void factFromServerInAPanel() {
		startToMenu();
		tap("Факт");
		run(1);
		// The fact is taken from the about button's text. It must be longer than 20 characters and
		// shown over the menu, and a tap on it closes the panel.
		String fact = game.mUI.bTxtAbout.aText.mString;
		assertTrue(fact.length() > 20 && shows(fact));
		assertFalse(shows("Настройки"));
		tap(fact);
		run(1);
		assertFalse(shows(fact));
		assertTrue(shows("Настройки"));
	}

	@Test
	public void versionCheckWarnsOnlyOfAnotherVersion() {
		startToMenu();
		waitFor(() -> game.getPreferences(0).contains("numbers"), 10);
		assertEquals(null, dialog());
		assertFalse(Game.oldVersion);

		// A server version one above Game.mVersion, seen on the next start, brings the obsolete
		// dialog and sets Game.oldVersion. With equal versions no dialog shows.
		server.setVersion("" + (Game.mVersion + 1));
		controller.pause().stop().destroy();
		start();
		waitFor(() -> dialog() != null && dialogText().equals(game.getString(R.string.obsolete)), 10);
		assertTrue(Game.oldVersion);
	}

	@Test
	public void cachedSetsPlayWithoutServer() {
		startToMenu();
		waitFor(() -> game.getPreferences(0).contains("numbers"), 10);
		tap("Настройки");
		run(1);
		// A tap on the cached count starts caching with a progress dialog shown at once, then
		// info_precache when done, leaving 10 sets of each kind.
		tap("Сохранено вопросов : 0");
		boolean progress = false;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			progress |= d instanceof android.app.ProgressDialog;
		assertTrue(progress);
		waitFor(() -> dialog() != null && dialogText().equals(game.getString(R.string.info_precache)), 20);
		press(android.app.AlertDialog.BUTTON_POSITIVE);
		run(0.5);
		assertTrue(shows("Сохранено вопросов : 10"));
		assertEquals(10, Game.mDB.numFinalCached());

		tap("Назад");
		run(1);
		tap("Настройки");
		run(1);
		assertTrue(shows("Сохранено вопросов : 10"));
		// With the server stopped, a new game takes a cached set, so the count drops from 10 to 9.
		server.stop();
		tap("Назад");
		run(1);
		newGame("Против компьютера");
		assertEquals(9, Game.mDB.numCached());
		assertEquals("Столицы мира", gr().mSubjects.get(0).mName);
	}

	@Test
	public void noServerAndNoCacheStopsTheGame() {
		startToMenu();
		waitFor(() -> game.getPreferences(0).contains("numbers"), 10);
		// The server is stopped only after startup, with nothing cached, so starting a game ends
		// in no_connection and no round.
		server.stop();
		game.getPreferences(0).edit().putString("player_name", "Оля").commit();
		tap("Игра");
		run(1);
		tap("Против компьютера");
		waitFor(() -> dialog() != null, 20);
		assertEquals(game.getString(R.string.no_connection), dialogText());
		assertEquals(null, gr());
		assertTrue(shows("Факт"));
	}

	@Test
	public void wifiFillsTheCacheOnStart() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadowed manager reports a connected Wi-Fi network, so a start alone fills both
		// caches to 10.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start();
		waitFor(() -> Game.mDB.numCached() == 10 && Game.mDB.numFinalCached() == 10, 20);
	}

	@Test
	public void cacheReplyBeginningWithTheDelimiterKeepsItsSetsOnly() throws Exception {
		startToMenu();
		// The reply is served from an ephemeral loopback port in windows-1251. Split at "<cache>",
		// it yields "", "first set", "", "second set", and only the two non-empty sets are kept.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] body = "<cache>first set<cache><cache>second set".getBytes("windows-1251");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		DBUtil.mDownloadURL = "http://127.0.0.1:" + other.getAddress().getPort() + "/svoyaigra.aspx?";
		try {
			assertTrue(Game.mDB.cacheSubjects(10, Game.MAX_SUBJECTS, null));
		} finally {
			// Stopping in finally frees the port even when the assert fails.
			other.stop(0);
		}
		assertEquals(2, Game.mDB.numCached());
	}

	@Test
	public void anotherServerDownKeepsTheGameServer() {
		startToMenu();
		// A request to an unreachable port returns null and leaves mDownloadURL on the game
		// server.
		assertEquals(null, DBUtil.postLocation(new String[] { "g" }, new String[] { "f" }, "http://localhost:1/info.aspx?"));
		assertEquals(server.url(), DBUtil.mDownloadURL);
	}
}
