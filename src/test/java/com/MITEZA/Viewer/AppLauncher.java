/*
 * Runs the guide activity under Robolectric with a launcher intent and drains the main looper so
 * posted work finishes. It can also click the go-to image and build the activity that click asked
 * for. It then walks the visible view tree, printing each view's class, resource name and text.
 * Last, it draws the decor view into a PNG file.
 */
package com.MITEZA.Viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MITEZA.Viewer.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android does (the manifest's launcher activity) in Robolectric, prints what
 * the screen shows and writes target/screenshot.png. With -Dlaunch.goto=true it taps the guide's
 * go-to image and shows the screen that opens. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		// Runs tasks posted during setup, so the views reflect their final state before clicking
		// or printing.
		shadowOf(Looper.getMainLooper()).idle();
		if (Boolean.getBoolean("launch.goto")) {
			activity.findViewById(R.id.guide_goto1).performClick();
			// The shadow only records the intent and does not start the activity, so it is built
			// by class name on the next line.
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// Drains the looper again so a newly built screen settles before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root, "  ");
		// At least 1×1 pixels, since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static void print(View view, String indent) {
		// Skips both invisible and gone views, along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof ImageView && view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
		if (!text.isEmpty() || view.getId() != View.NO_ID) {
			// Only ids above 0x7f000000, the app's own resources, are looked up by name; framework
			// ids print with no name.
			String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
