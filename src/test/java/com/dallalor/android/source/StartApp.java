package com.dallalor.android.source;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the stand-in servers, then the launcher SplashScreen through the manifest's
 * MainAppDelegate, as Android would; answers the first-run GPS question with "No", lets the station setup download,
 * follows to MainActivity, prints the home screen's visible texts and saves target/home-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServers();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		if (gps != null && gps.isShowing()) {
			gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		Intent home = AppTestSupport.nextStartedActivity(splash);
		System.out.println("Splash screen opened " + home.getComponent().getClassName());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
		AppTestSupport.idleFor(3000);
		View screen = main.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		AppTestSupport.visibleTexts(screen, texts);
		System.out.println("Home screen texts:");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Glide fades the tile pictures in from the first draw on, so the screen is drawn again once it has.
		screen.draw(new Canvas(bitmap));
		AppTestSupport.idleFor(1000);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/home-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
