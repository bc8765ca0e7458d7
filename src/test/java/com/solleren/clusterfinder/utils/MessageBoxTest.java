/*
 * Starts a headless child JVM that runs this class's main, which asks both questions and exits
 * with 1 if either returns 0, otherwise with 0. The test needs the child to end within 60 seconds
 * with exit code 0, so a dialog that blocks or answers 0 fails it.
 */
package com.solleren.clusterfinder.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Tasks ask questions too; without a display a question must never answer yes. */
class MessageBoxTest {

	public static void main(String[] args) {
		System.exit(MessageBox.showChoiceMsg("Proceed?") == 0 || MessageBox.showStrongWarningMsg("Delete?") == 0 ? 1 : 0);
	}

	@Test
	void noDisplayNeverAnswersYes() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), MessageBoxTest.class.getName())
				.inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
