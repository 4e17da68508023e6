package com.obnevo.svoyaigra;

import android.content.DialogInterface;

import com.angle.AngleObject;
import com.angle.AngleSurfaceView;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The program's start under its host, Robolectric, on the game server stand-in: prints what the
 * screen shows whenever it changes and takes a user's taps, keys and dialog answers from the
 * standard input, one a line (see README).
 */
public class Start extends GameTest {

	@Test
	public void play() throws Exception {
		System.out.println("Своя игра. Команды: tap ТЕКСТ | tap X Y | show | back | type ТЕКСТ | ok | no | wait СЕКУНДЫ | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// the input is read on its own thread, so that its end is seen too: it quits
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				for (String l; (l = in.readLine()) != null;)
					lines.add(l);
			} catch (IOException e) {
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		// a server of several runs, or this run's own, where stand-in players fill the online seats
		String join = System.getProperty("svoyaigra.join");
		if (join != null)
			System.setProperty("svoyaigra.server", join);
		server.setBots(true);
		start();
		String shown = "", asked = "";
		while (!game.isFinishing()) {
			run(0.1);
			Thread.sleep(100);
			String screen = game.mUI.bLogo != null && game.mUI.bLogo.getParent() != null ? "[логотип]" : "";
			for (AngleSurfaceView.Text t : AngleSurfaceView.lastFrame())
				screen += " | " + t.text.replace('\n', ' ');
			for (String b : buttons().keySet())
				screen += " | [" + b + "]";
			if (!screen.equals(shown))
				System.out.println("экран: " + (shown = screen));
			String dlg = dialog() == null ? "" : dialogLine();
			if (!dlg.equals(asked) && !dlg.isEmpty())
				System.out.println("диалог: " + dlg);
			asked = dlg;
			String line = lines.poll();
			if (line == null)
				continue;
			if (line.trim().equals("quit"))
				break;
			System.out.println("> " + line);
			String[] w = line.trim().split(" ", 2);
			try {
				switch (w[0]) {
				case "tap":
					String[] xy = w[1].split(" ");
					if (xy.length == 2 && xy[0].matches("\\d+") && xy[1].matches("\\d+"))
						tapAt(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
					else if (buttons().containsKey(w[1]))
						tap(buttons().get(w[1]));
					else
						tap(w[1]);
					break;
				case "show":
					System.out.println(AngleSurfaceView.lastFrame());
					break;
				case "back":
					back();
					break;
				case "type":
					type(w.length > 1 ? w[1] : "");
					break;
				case "ok":
					press(DialogInterface.BUTTON_POSITIVE);
					break;
				case "no":
					press(DialogInterface.BUTTON_NEGATIVE);
					break;
				case "wait":
					for (int i = 0; i < Double.parseDouble(w[1]) * 10 && !game.isFinishing(); i++)
						run(0.1);
					break;
				default:
					System.out.println("? " + line);
				}
			} catch (RuntimeException | AssertionError e) {
				System.out.println("! " + e.getMessage());
			}
		}
		System.out.println("конец");
	}

	/**
	 * The buttons drawn from art alone, by a word for each, as they are on the screen now: with the
	 * offline answer buttons by their players' names and the keyboard's control keys.
	 */
	private Map<String, ScreenObject> buttons() {
		Map<String, ScreenObject> found = new LinkedHashMap<String, ScreenObject>();
		collect(game.mUI, found);
		return found;
	}

	private void collect(AngleObject o, Map<String, ScreenObject> found) {
		for (AngleObject c : o.mChilds) {
			if (c instanceof SButton && ((SButton) c).isVisible() && ((SButton) c).alphaBlink > 0) {
				SButton b = (SButton) c;
				int i = Arrays.asList(-3, -15, -5, -10, 11, 12, 2, 9).indexOf(b.id);
				if (b.aText == null && i >= 0)
					found.put(WORDS[i], b);
				else if (b.aText != null && b.id <= -11 && b.id >= -13)
					found.put("Ответ " + b.aText.mString, b);
			} else if (c instanceof KButton && ((KButton) c).aText == null && ((KButton) c).isVisible())
				found.put(KEYS[((KButton) c).id], (KButton) c);
			collect(c, found);
		}
	}

	private static final String[] WORDS = { "Ответить", "Пропустить", "Не согласен", "Пауза", "Поддержать", "Настройки", "Об игре",
			"Правила" };

	/** The keyboard's control keys by their codes. */
	private static final String[] KEYS = { "Удалить знак", "Стереть", "Отмена", "Вправо", "Влево", "Готово", "123", "Пробел" };

	private static String dialogLine() {
		String buttons = "";
		for (int b : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
			if (dialog().getButton(b) != null && dialog().getButton(b).getVisibility() == android.view.View.VISIBLE)
				buttons += " [" + dialog().getButton(b).getText() + "]";
		return dialogTitle() + ": " + dialogText() + buttons;
	}
}
