/*
 * Checks FirstInstall's stored states and file checks against the bundled scmj.zip, plus its
 * file-name helpers. In these tests, 4 means installed and 1 means install again. A failed unzip
 * from state 2 leaves 3. checkOverInstall reports 4 only while the scripts, images and audio
 * folders exist and more than 30 scripts remain. Each test starts the hall first, so the game is
 * already installed.
 */
package com.lanveria.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanveria.util.TVFileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the hall's install rests on: FirstInstall's states and file checks, and its file-name helpers. */
@RunWith(RobolectricTestRunner.class)
public class FirstInstallTest {
	/**
	 * The bundled game; start() installs it before each test.
	 */
	private static final String GAME = "scmj.zip";

	@Test
	public void aGameNeedsItsThreeFoldersAndMoreThan30ScriptsOrIsInstalledAgain() throws Exception {
		File files = TVGamesTest.start().getFilesDir();
		FirstInstall install = FirstInstall.getInstall();
		File scripts = new File(files, "scripts/games/scmj");
		new File(scripts, "script32.lua").delete();
		// 31 scripts is still more than 30, so the state remains installed.
		assertEquals(4, install.checkOverInstall(GAME));
		new File(scripts, "script31.lua").delete();
		// 30 scripts fails the check.
		assertEquals(1, install.checkOverInstall(GAME));

		install.checkInstall(GAME);
		// checkInstall unpacks all 32 scripts again.
		assertEquals(32, scripts.list().length);
		assertEquals(4, install.checkOverInstall(GAME));

		TVFileUtil.deleteFolder(new File(files, "audio/ogg/games/scmj").getPath());
		assertEquals(1, install.checkOverInstall(GAME));
		// After init the stored state reads 1; checkInstall then restores the audio folder and
		// stores 4.
		install.init(GAME);
		assertEquals(1, install.load(GAME));
		install.checkInstall(GAME);
		assertTrue(new File(files, "audio/ogg/games/scmj").isDirectory());
		assertEquals(4, install.load(GAME));
	}

	@Test
	public void checkInstallMarksAMissingGameDoneAndAFailedUnzipForRedoing() throws Exception {
		File files = TVGamesTest.start().getFilesDir();
		FirstInstall install = FirstInstall.getInstall();
		// A zip that is not bundled is marked done (4) without unpacking anything.
		install.checkInstall("other.zip");
		assertEquals(4, install.load("other.zip"));
		assertFalse(new File(files, "scripts/games/other").exists());

		// From state 2, a temp_copy.zip that is not a zip makes the unzip fail and stores 3.
		install.save(GAME, 2);
		Files.write(new File(files, "temp_copy.zip").toPath(), "not a zip".getBytes("UTF-8"));
		install.checkInstall(GAME);
		assertEquals(3, install.load(GAME));
	}

	@Test
	public void fileNameHelpersSplitAtTheLastDot() {
		assertEquals("zip", FirstInstall.getExtensionName("scmj.zip"));
		assertEquals("scmj", FirstInstall.getFileNameNoEx("scmj.zip"));
		// With nothing after the dot, the extension is the whole name. With no dot, both helpers
		// return the name unchanged.
		assertEquals("a.", FirstInstall.getExtensionName("a."));
		assertEquals("a", FirstInstall.getFileNameNoEx("a."));
		assertEquals("scmj", FirstInstall.getExtensionName("scmj"));
		assertEquals("scmj", FirstInstall.getFileNameNoEx("scmj"));
		assertNull(FirstInstall.getExtensionName(null));
		assertNull(FirstInstall.getFileNameNoEx(null));
	}
}
