package net.sy599.sokoban;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the game's levels from levels.txt beside this class, in the usual notation, levels in order
 * and parted by blank lines: '#' wall, ' ' floor, '.' storage, '$' box, '*' box on storage,
 * '@' player, '+' player on storage. Cells that can be reached from the border without crossing a
 * wall lie outside and become -1.
 */
public final class LevelLoader {

	private static final String CELLS = "# .$*@+";
	private static final int[] VALUES = { 0, 1, 3, 5, 7, 9, 11 };
	private static List<List<String>> levels;

	public static int[][] load(int level) {
		List<String> rows = levels().get(level);
		int width = 0;
		for (String row : rows) {
			width = Math.max(width, row.length());
		}

		int[][] grid = new int[rows.size()][width];
		for (int i = 0; i < grid.length; i++) {
			String row = rows.get(i);
			for (int j = 0; j < width; j++) {
				grid[i][j] = VALUES[j < row.length() ? CELLS.indexOf(row.charAt(j)) : 1];
			}
		}

		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < width; j++) {
				if (i == 0 || j == 0 || i == grid.length - 1 || j == width - 1) {
					markOutside(grid, i, j);
				}
			}
		}
		return grid;
	}

	private static void markOutside(int[][] grid, int i, int j) {
		if (i < 0 || j < 0 || i >= grid.length || j >= grid[i].length || grid[i][j] <= 0) {
			return;
		}
		grid[i][j] = -1;
		markOutside(grid, i - 1, j);
		markOutside(grid, i + 1, j);
		markOutside(grid, i, j - 1);
		markOutside(grid, i, j + 1);
	}

	private static List<List<String>> levels() {
		if (levels == null) {
			levels = new ArrayList<List<String>>();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(LevelLoader.class.getResourceAsStream("levels.txt"), StandardCharsets.UTF_8))) {
				List<String> rows = new ArrayList<String>();
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (!line.trim().isEmpty()) {
						rows.add(line);
					} else if (!rows.isEmpty()) {
						levels.add(rows);
						rows = new ArrayList<String>();
					}
				}
				if (!rows.isEmpty()) {
					levels.add(rows);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return levels;
	}
}
