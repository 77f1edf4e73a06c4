package com.caltefen.photoeditor_core.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.caltefen.photoedit_collages.CollagesCollections;
import com.caltefen.photoedit_grides.GridsCollections;
import com.caltefen.photoeditor_core.downloader.ResourcesDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import stubserver.AppServers;

/**
 * Collages and grids: a description picked from the editor's collections loads through
 * CollageProvider from the collage server (assets.example, pointed at this machine), then from the
 * cache, with its holes cut by colortools-lib.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageLoadingTest {

	private AppServers server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ResourcesDownloader.initializeInstance(app);
		server = new AppServers();
		server.start(80, new File("stubs/server-files"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Collage loadAndWaitForCache(String name, String cacheDir) throws Exception {
		Collage collage = CollageProvider.loadCollage(name, app, cacheDir, null);
		// The cache is written on its own thread: wait until the file reads back whole.
		File cached = new File(cacheDir + "/collages/" + name + ".dat");
		for (int i = 0; i < 200; i++) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cached))) {
				in.readObject();
				return collage;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new AssertionError("collage not cached");
	}

	/** The hole's alpha at a point of the mask. */
	private static int alphaAt(Hole hole, int x, int y) {
		Rect b = hole.getBounds();
		return hole.mBytes[(y - b.top) * b.width() + (x - b.left)] & 0xFF;
	}

	@Test
	public void collageLoadsFromServerThenFromCache() throws Exception {
		String cacheDir = app.getFilesDir().getAbsolutePath();
		ICollageDescription description = CollagesCollections.getInstance(app, new String[]{""}).getCollageDescrByID(300043);
		String name = description.getCollageName();

		Collage collage = loadAndWaitForCache(name, cacheDir);
		assertNotNull(collage);
		assertEquals(400, collage.getMaskWidth());
		Hole[] holes = collage.getHoles();
		assertEquals(2, holes.length);
		// The first hole is a red ellipse in the box (30,40) 160x220: its middle is inside, the
		// box's corner outside, and the second (green) hole's middle is not in the first hole.
		assertEquals(new Rect(30, 40, 190, 260), holes[0].getBounds());
		assertEquals(0xFF, alphaAt(holes[0], 110, 150));
		assertEquals(0, alphaAt(holes[0], 31, 41));
		assertEquals(0xFF, alphaAt(holes[1], 290, 250));
		assertEquals(0, alphaAt(holes[1], 211, 141));
		assertTrue(server.requests().contains("/a-frames/" + name + ".json"));
		assertTrue(server.requests().contains("/a-frames/" + name + "_mask.jpg"));
		assertTrue(server.requests().contains("/a-frames/" + name + "_full.jpg"));

		// From the cache: no request reaches the server, the holes come back the same.
		int before = server.requests().size();
		Collage cached = CollageProvider.loadCollage(name, app, cacheDir, null);
		assertEquals(before, server.requests().size());
		assertArrayEquals(holes[0].mBytes, cached.getHoles()[0].mBytes);
		assertEquals(holes[1].getBounds(), cached.getHoles()[1].getBounds());
	}

	@Test
	public void preloadedGridTakesItsMaskFromAssets() throws Exception {
		String cacheDir = app.getFilesDir().getAbsolutePath();
		// base3 is one of the grids whose mask and background ship in assets/collages.
		ICollageDescription description = new GridsCollections(app).getCollageDescrByNum(0);
		String name = description.getCollageName();
		assertEquals("base3", name);

		Collage collage = loadAndWaitForCache(name, cacheDir);
		assertNotNull(collage);
		Hole[] holes = collage.getHoles();
		assertEquals(3, holes.length);
		for (Hole hole : holes) {
			Rect b = hole.getBounds();
			assertEquals(0xFF, alphaAt(hole, b.centerX(), b.centerY()));
		}
		assertEquals(1, server.requests().size());
		assertEquals("/a-frames/base3.json", server.requests().get(0));
	}

	@Test
	public void convertMaskColorKeepsPixelsNearTheHoleColour() throws Exception {
		Method convert = CollageProvider.class.getDeclaredMethod("convertMaskColor", int[].class, int.class, float.class);
		convert.setAccessible(true);
		// red, red as a JPEG gives it back, white, green, red without alpha
		int[] mask = {0xFFFF0000, 0xFFF40A06, 0xFFFFFFFF, 0xFF00C000, 0x00FF0000};

		byte[] loose = (byte[]) convert.invoke(null, mask, 0xFFFF0000, 25f);
		assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, (byte) 0xFF}, loose);

		byte[] strict = (byte[]) convert.invoke(null, mask, 0xFFFF0000, 0.5f);
		assertArrayEquals(new byte[]{(byte) 0xFF, 0, 0, 0, (byte) 0xFF}, strict);
	}
}
