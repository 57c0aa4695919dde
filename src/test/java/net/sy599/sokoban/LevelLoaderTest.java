package net.sy599.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelLoaderTest {

	@Test
	public void everyLevelIsATightClosedRectangleWithOnePlayerAndABoxForEachStorage() {
		for (int id = 0; id < 100; id++) {
			int[][] level = LevelLoader.load(id);
			int rows = level.length, cols = level[0].length, players = 0, boxes = 0, storage = 0;
			assertTrue("level " + id, rows <= 15 && cols <= 15);
			boolean[] wallOnEdge = new boolean[4];
			for (int i = 0; i < rows; i++) {
				assertEquals("level " + id, cols, level[i].length);
				for (int j = 0; j < cols; j++) {
					int cell = level[i][j];
					boolean edge = i == 0 || j == 0 || i == rows - 1 || j == cols - 1;
					if (cell == 0) {
						wallOnEdge[0] |= i == 0;
						wallOnEdge[1] |= j == 0;
						wallOnEdge[2] |= i == rows - 1;
						wallOnEdge[3] |= j == cols - 1;
					} else if (cell > 0) {
						assertTrue("level " + id + " is open at " + i + "," + j, !edge && level[i - 1][j] >= 0 && level[i + 1][j] >= 0 && level[i][j - 1] >= 0 && level[i][j + 1] >= 0);
						players += (cell & 8) / 8;
						boxes += (cell & 4) / 4;
						storage += (cell & 2) / 2;
					} else {
						assertEquals("level " + id, -1, cell);
					}
				}
			}
			assertEquals("level " + id, 1, players);
			assertEquals("level " + id, storage, boxes);
			assertTrue("level " + id, boxes > 0);
			assertTrue("level " + id + " is not tight", wallOnEdge[0] && wallOnEdge[1] && wallOnEdge[2] && wallOnEdge[3]);
		}
	}
}
