// Stand-in for the 2D OpenGL engine com.angle (served by no registry): the surface. It keeps the
// screen size and its scale against the 800x600 design, hands touches to the UI, and its
// renderer draws nothing: a GL context that ignores every call, and a record of the texts drawn
// in the last frame (string and place), so that what the screen shows can be printed and read.
package com.angle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class AngleSurfaceView extends View {
	public static int roWidth, roHeight;
	public static float rScaleX, rScaleY;

	/** One text of a frame: its string and the rectangle it was drawn in. */
	public static class Text {
		public final String text;
		public final float x, y, width, height, alpha;

		Text(String text, float x, float y, float width, float height, float alpha) {
			this.text = text;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.alpha = alpha;
		}

		@Override
		public String toString() {
			return text.replace('\n', ' ') + " @" + (int) x + "," + (int) y;
		}
	}

	private static List<Text> sDrawing = new ArrayList<Text>();
	private static volatile List<Text> sLastFrame = new ArrayList<Text>();

	public static final GL10 GL = (GL10) Proxy.newProxyInstance(AngleSurfaceView.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
				Class<?> r = method.getReturnType();
				if (r == boolean.class)
					return false;
				if (r == int.class)
					return 0;
				if (r == float.class)
					return 0f;
				return null;
			});

	AngleUI mUI;

	public AngleSurfaceView(Context context) {
		super(context);
	}

	static void recordText(String text, float x, float y, float width, float height, float alpha) {
		if (text.length() > 0)
			sDrawing.add(new Text(text, x, y, width, height, alpha));
	}

	/** Steps the UI by the seconds passed and draws one frame of it. */
	void frame(float seconds) {
		if (mUI == null)
			return;
		mUI.step(seconds);
		sDrawing = new ArrayList<Text>();
		mUI.draw(GL);
		sLastFrame = sDrawing;
	}

	/** The texts of the last frame, in the order they were drawn. */
	public static List<Text> lastFrame() {
		return sLastFrame;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		roWidth = w;
		roHeight = h;
		rScaleX = w / 800f;
		rScaleY = h / 600f;
		if (mUI != null)
			mUI.surfaceChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mUI != null)
			mUI.onTouchEvent(event);
		return true;
	}
}
