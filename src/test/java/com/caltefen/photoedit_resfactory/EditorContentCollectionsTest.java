/*
 * Builds each editor content collection against the Robolectric application and checks counts, the
 * items an order list places first, and lookups by id or name. assertListed also checks that ids
 * are unique, that every item has a button and, where requested, where the premium flags fall.
 * ResourcesDownloader is initialised before every test, ahead of any collection being built. In
 * random mode only the count and uniqueness are checked, because positions vary.
 */
package com.caltefen.photoedit_resfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caltefen.photoedit_collages.CollagesCollections;
import com.caltefen.photoedit_enhance.PictureEnhancesCollections;
import com.caltefen.photoedit_filters.PictureFiltersCollection;
import com.caltefen.photoedit_frames.DownloadablePicturesFramesCollection;
import com.caltefen.photoedit_grides.GridsCollections;
import com.caltefen.photoedit_multistickers.MultiStickersCollection;
import com.caltefen.photoedit_serverfilters.ServerFiltersCollection;
import com.caltefen.photoeditor_core.collage.ICollageDescrCollection;
import com.caltefen.photoeditor_core.downloader.ResourcesDownloader;
import com.caltefen.photoeditor_core.filters.IPicturesFiltersCollection;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhancesCollections;
import com.caltefen.photoeditor_core.filters.touchmanaged.ITouchManagedEnhance;
import com.caltefen.photoeditor_core.frames.IPicturesFramesCollection;
import com.caltefen.photoeditor_core.multistickers.IStickersCollection;
import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * What the editor's toolbars list. Each collection holds every registered item; the
 * ids of Remote Config's order_of_* (a comma list, split as PhotoEditorActivity.getItems does) come
 * first, and every fifth position from the fifth on is premium.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorContentCollectionsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before each test, so every collection below is constructed after this
		// initialisation.
		ResourcesDownloader.initializeInstance(app);
	}

	/**
	 * Adapts each collection's by-number getter to one shape, so assertListed can walk any of them
	 * through a method reference.
	 */
	private interface Tools {
		IPicturesToolsCollection.IPicturesTool get(int num);
	}

	/** Every item has its own id and a button; every fifth position is premium. */
	private static void assertListed(Tools tools, int count, boolean premiumByPosition) {
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < count; i++) {
			IPicturesToolsCollection.IPicturesTool tool = tools.get(i);
			assertTrue("duplicate id " + tool.getToolID(), ids.add(tool.getToolID()));
			assertNotNull(tool.getButtonImage());
			if (premiumByPosition)
				assertEquals("premium at " + i, i % 5 == 4, tool.isPremium());
		}
	}

	@Test
	public void framesComeInRemoteOrderWithEveryFifthPremium() {
		// Splitting gives "57" and " 100151" with a leading space, yet position 1 is still
		// expected to hold 100151.
		IPicturesFramesCollection frames = new DownloadablePicturesFramesCollection(app, "57, 100151".split(","));
		// The order list only moves ids to the front; all 87 frames remain.
		assertEquals(87, frames.getToolCount());
		assertEquals(57, frames.getFrameByNum(0).getToolID());
		assertEquals(100151, frames.getFrameByNum(1).getToolID());
		assertListed(frames::getFrameByNum, 87, true);

		// No remote order: the registration order, which starts with the bundled frames.
		IPicturesFramesCollection plain = new DownloadablePicturesFramesCollection(app, "".split(","));
		// With no usable id in the order list, position 0 is the first registered frame, 100185,
		// while lookup by id 57 still works.
		assertEquals(100185, plain.getFrameByNum(0).getToolID());
		assertEquals(57, plain.getFrameByID(57).getToolID());

		// Remote Config's random_frame_collections "B" shuffles the same frames, each once.
		plain.setRandom(true);
		assertEquals(87, plain.getToolCount());
		// After shuffling, premium is not checked by position because positions no longer match
		// the fixed pattern.
		assertListed(plain::getFrameByNum, 87, false);
	}

	@Test
	public void collagesAndGridsComeInRemoteOrderWithEveryFifthPremium() {
		// The trailing {} instantiates an anonymous subclass; ordered collages are named "collage"
		// plus their id.
		ICollageDescrCollection collages = new CollagesCollections(app, null, "300056,300044".split(",")) {};
		assertEquals(34, collages.getToolCount());
		assertEquals("collage300056", collages.getCollageDescrByNum(0).getCollageName());
		assertEquals("collage300044", collages.getCollageDescrByNum(1).getCollageName());
		assertEquals(300001, collages.getCollageDescrByName("heart1_collage").getToolID());
		assertListed(collages::getCollageDescrByNum, 34, true);
		collages.setRandom(true);
		assertEquals(34, collages.getToolCount());
		assertListed(collages::getCollageDescrByNum, 34, false);

		// Grids take no order list; base3 comes first and premium follows position.
		ICollageDescrCollection grids = new GridsCollections(app);
		assertEquals(30, grids.getToolCount());
		assertEquals("base3", grids.getCollageDescrByNum(0).getCollageName());
		assertListed(grids::getCollageDescrByNum, 30, true);
	}

	@Test
	public void stickersComeInRemoteOrder() {
		IStickersCollection stickers = new MultiStickersCollection(app, null, "400192,400101".split(",")) {};
		assertEquals(114, stickers.getToolCount());
		assertEquals("sticker400192", stickers.getStickerByNum(0).getStickerName());
		// Position 1 holds "heart3" although 400101 was ordered there, so not every sticker name
		// is "sticker" plus its id.
		assertEquals("heart3", stickers.getStickerByNum(1).getStickerName());
		assertNotNull(stickers.getStickerByName("party_hat2").getSticker());
		// MultiStickers marks the premium buttons itself.
		assertListed(stickers::getStickerByNum, 114, false);
	}

	@Test
	public void filtersEnhancesAndServerFiltersAreRegistered() {
		IPicturesFiltersCollection filters = PictureFiltersCollection.getInstance(app, true);
		// 24 registrations, sunset twice
		assertEquals(23, filters.getToolCount());
		// toon sits at position 16 with id 10023; filters carry no positional premium rule.
		assertEquals("toon", filters.getFilterByNum(16).getFilterName());
		assertEquals(10023, filters.getFilterByName("toon").getToolID());
		assertListed(filters::getFilterByNum, 23, false);

		IPictureEnhancesCollections enhances = PictureEnhancesCollections.getInstance(app, true, null);
		assertEquals(6, enhances.getToolCount());
		assertEquals("tiltpoint", enhances.getFilterByNum(4).getFilterName());
		// The label enhance must be touch-managed.
		assertTrue(enhances.getFilterByName("label") instanceof ITouchManagedEnhance);
		assertListed(enhances::getFilterByNum, 6, false);

		ServerFiltersCollection serverFilters = ServerFiltersCollection.getInstance(app, null);
		// Resource 7000007 has server name "7", and name lookup resolves "filter" plus an id back
		// to that id.
		assertEquals("7", serverFilters.getResourceByID(7000007).getServerName());
		assertEquals(70000010, serverFilters.getResourceByName("filter70000010").getToolID());
	}
}
