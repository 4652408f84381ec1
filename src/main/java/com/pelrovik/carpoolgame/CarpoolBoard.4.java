package com.pelrovik.carpoolgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Holds one level's 11 × 15 board. setupLevel rebuilds each cell's status, side tiles and path
 * image, fills the point, hole and light lists, then draws the result onto the background bitmap.
 */
public class CarpoolBoard {

	/**
	 * Number of holes entries the current level has filled. It is reset to 0 on every setup, so
	 * entries at or past this index are left over from an earlier level.
	 */
	private int holeCount;
	/**
	 * Indexed cells[x][y], with x in 0..10 and y in 0..14, as every loop here walks it. The setup
	 * dereferences every element directly, so each slot must already hold a RouteState; a null
	 * element throws.
	 */
	private RouteState[][] cells;
	private Bitmap background;
	/**
	 * Filled in scan order by the two point scans: all markers 10..13 first, then markers 14 and
	 * up. Slots are written through .x and .y, so each must already hold a Point. Levels 14, 16,
	 * 17 and 24 need seven slots, the most of any level, and pointValues must be at least as long.
	 */
	private Point[] points;
	private int[] pointValues;
	/**
	 * Written in place through .x and .y, like points, so slots must be preallocated. Level 16
	 * fills four, the most of any level.
	 */
	private Point[] holes;
	/**
	 * Replaced on every setup with a new Canvas over background, so it always targets the bitmap
	 * that was current at the last setup.
	 */
	private Canvas canvas;

	/**
	 * Rebuilds the board for one level. The stage order is fixed, and each stage reads what the
	 * earlier ones left: base roads, level overrides, point and light extraction, block and side
	 * tiles, path images, the 5-to-1 conversion, then drawing. Only levels 1..24 have a case. Any
	 * other value keeps the one-element default arrays, and the first tile pair read at index 1
	 * runs past their end.
	 */
	private void setupLevel(int level) {

		// Shared by both point scans, so markers 10..13 always take the lower indices and markers
		// 14 and up follow them.
		int pointNumber = 0;
		// Clear the whole board, then lay the outer ring roads and the inner road grid.
		for (int i = 0; i < 11; i++) {
			for (int k = 0; k < 15; k++) {
				// The level cases below write only the cells they change. Without this reset,
				// whatever an earlier setup left in a cell that the new level does not touch would
				// carry over.
				setCellStatus(i, k, 0);
				setCellSides(i, k, TileType.NONE, TileType.NONE);
			}
		}
		// Two-cell-wide bands along y = 0, 1, 13 and 14 across the full width.
		for (int i = 0; i < 11; i++) {
			setCellStatus(i, 0, 1);
			setCellStatus(i, 1, 1);
			setCellStatus(i, 13, 1);
			setCellStatus(i, 14, 1);
		}
		// Two-cell-wide bands along x = 0, 1, 9 and 10 down the full height. Corner cells are
		// written by both loops with the same value.
		for (int i = 0; i < 15; i++) {
			setCellStatus(0, i, 1);
			setCellStatus(1, i, 1);
			setCellStatus(9, i, 1);
			setCellStatus(10, i, 1);
		}
		// Inner grid: x = 3, 5 and 7 at y = 3, 5, 7, 9 and 11, fifteen cells in all. Unless a
		// level overrides them, these cells, plus any the level sets to 1 or 5, are the ones the
		// block5 pass later gives tile pairs.
		for (int j = 3; j <= 11; j += 2) {
			setCellStatus(3, j, 1);
			setCellStatus(5, j, 1);
			setCellStatus(7, j, 1);
		}
		// Reset so each level's holes start at index 0 instead of being appended after an earlier
		// level's.
		holeCount = 0;
		// One-element placeholders. Every case replaces all six arrays, because the tile loops
		// read index 1 and beyond of each.
		TileType block5[] = {TileType.NONE},
				top[] = {TileType.NONE},
				bottom[] = {TileType.NONE},
				leftSide[] = {TileType.NONE},
				rightSide[] = {TileType.NONE},
				upDown[] = {TileType.NONE};
		// Levels that share a case share one layout: 2 and 4; 1, 3 and 22; 8 and 10; 11 and 13.
		// Within a group, they differ only through the level checks inside the case. block5 needs
		// two entries for every cell in x 2..8, y 2..12 that ends at status 1 or 5. Extra entries
		// are never read, and too few throws. top, bottom and upDown need exactly 18 entries each,
		// and leftSide and rightSide 22 each.
		switch (level) {
		case 2:
		case 4:
			markPathCell(5, 7);
			setCellStatus(4, 11, 3);
			setCellStatus(6, 3, 1);
			setCellStatus(2, 5, 1);
			setCellStatus(8, 9, 1);
			// Codes 10 and up are point markers, picked up and cleared after the switch. Here
			// (3,2) with 13 becomes value 4, (8,6) with 12 becomes 3, and (2,4) with 17 becomes 4.
			setCellStatus(3, 2, 13);
			setCellStatus(8, 6, 12);
			setCellStatus(2, 12, 13);
			setCellStatus(2, 4, 17);
			setCellStatus(8, 10, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE2_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1B_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.BLOCK1, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.PARK3, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD6_W, TileType.PLAZA5_W,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD7_W, TileType.PLAZA2_W,
					TileType.BUILD5_N, TileType.PLAZA3_N,
					TileType.PARK1_N, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N
			};
			break;

		case 1:
		case 3:
		case 22:
			markPathCell(5, 7);
			setCellStatus(6, 11, 3);
			setCellStatus(3, 4, 1);
			setCellStatus(8, 5, 1);
			setCellStatus(2, 9, 1);
			// Only level 22 adds these three lights; levels 1 and 3 use the same layout without
			// them. The light scan numbers them in x-then-y order: (3,6) is light 0 and gets GREEN
			// (waitSteps 2), then (5,10) and (8,9) get RED (waitSteps 1).
			if (level == 22) {
				setCellStatus(8, 9, 7);
				cells[8][9].waitSteps = 1;
				setCellStatus(5, 10, 7);
				cells[5][10].waitSteps = 1;
				setCellStatus(3, 6, 7);
				cells[3][6].waitSteps = 2;
			}
			setCellStatus(2, 2, 13);
			setCellStatus(7, 6, 12);
			setCellStatus(4, 12, 12);
			setCellStatus(2, 8, 17);
			setCellStatus(8, 4, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.BLOCK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.PARK2_W, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD2_C, TileType.PLAZA1,
					TileType.BUILD4_W, TileType.PLAZA2_W,
					TileType.BLOCK4, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.BUILD6_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N
			};

			break;

		case 5:
			markPathCell(7, 9);
			setCellStatus(5, 12, 1);
			setCellStatus(3, 10, 3);
			setCellStatus(8, 5, 1);
			setCellStatus(2, 7, 1);
			setCellStatus(2, 3, 11);
			setCellStatus(7, 4, 12);
			setCellStatus(2, 8, 13);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 8, 14);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE3_N, TileType.GARDEN3B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD7_N, TileType.PLAZA3_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PARK2B_N, TileType.NONE,
					TileType.BUILD4_N, TileType.PLAZA2_N,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BLOCK4, TileType.NONE
			};
			break;

		case 6:
			markPathCell(5, 7);
			setCellStatus(3, 10, 3);
			setCellStatus(5, 2, 1);
			setCellStatus(5, 12, 1);
			setCellStatus(2, 8, 13);
			setCellStatus(8, 4, 12);
			setCellStatus(4, 3, 11);
			setCellStatus(8, 8, 10);
			setCellStatus(2, 6, 15);
			setCellStatus(6, 10, 15);
			top = new TileType[]{
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[]{
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.PARK2_W, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.BLOCK1, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.BLOCK4, TileType.NONE,
					TileType.PARK1_E, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.BUILD2_N, TileType.PLAZA3_W,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.BUILD1_N, TileType.PLAZA2_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_S, TileType.GARDEN1_S,
					TileType.HOUSE1_N, TileType.GARDEN4_N,
					TileType.PARK2_W, TileType.NONE
			};
			break;

		case 7:
			markPathCell(5, 7);
			setCellStatus(5, 2, 1);
			setCellStatus(8, 9, 1);
			setCellStatus(2, 7, 1);
			if (level == 7) {
				setCellStatus(7, 4, 7);
				cells[7][4].waitSteps = 1;
				setCellStatus(6, 5, 7);
				cells[6][5].waitSteps = 2;
				setCellStatus(7, 6, 7);
				cells[7][6].waitSteps = 1;
				setCellStatus(4, 9, 7);
				cells[4][9].waitSteps = 2;
				setCellStatus(6, 9, 7);
				cells[6][9].waitSteps = 1;
				setCellStatus(3, 10, 7);
				cells[3][10].waitSteps = 1;
			} else {
				setCellStatus(3, 10, 3);
				setCellStatus(7, 4, 3);
			}
			// These two lights sit outside the level check. With the six inside it, level 7 has
			// eight lights, the most of any level.
			setCellStatus(3, 4, 7);
			cells[3][4].waitSteps = 2;
			setCellStatus(6, 11, 7);
			cells[6][11].waitSteps = 2;
			setCellStatus(2, 3, 11);
			setCellStatus(4, 5, 10);
			setCellStatus(2, 8, 13);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 8, 14);
			top = new TileType[]{
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE, TileType.HOUSE4_W,
					TileType.GARDEN4_W, TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE3_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.BLOCK3, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA3_S,
					TileType.BUILD2_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD4_N, TileType.PLAZA3_N,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N
			};
			break;

		case 8:
		case 10:
			markPathCell(5, 7);
			// Only level 8 gets these three status-8 cells next to (5,7); level 10 keeps the plain
			// layout.
			if (level == 8) {
				setCellStatus(5, 6, 8);
				setCellStatus(4, 7, 8);
				setCellStatus(6, 7, 8);
			}
			setCellStatus(5, 12, 1);
			setCellStatus(6, 3, 3);
			setCellStatus(8, 7, 1);
			setCellStatus(2, 5, 1);
			// Level 8 makes (3,10) a light; level 10 gives it status 3.
			if (level == 8)
				setCellStatus(3, 10, 7);
			else
				setCellStatus(3, 10, 3);
			setCellStatus(2, 8, 10);
			setCellStatus(7, 4, 12);
			setCellStatus(8, 11, 10);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 9, 14);
			top = new TileType[]{
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.PARK2B_W, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.BUILD4_W, TileType.PLAZA5_W,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD2_N, TileType.PLAZA3_N,
					TileType.BUILD5_N, TileType.PLAZA2_N,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.BLOCK4, TileType.NONE
			};
			break;

		// Level 9 places no path mark. Each status-6 cell gets a waitSteps and a hole entry in a
		// neighbouring cell: (3,2) with (3,3), (7,2) with (7,3), and (5,12) with (5,11). holeCount
		// ends at 3.
		case 9:
			setCellStatus(3, 2, 6);
			cells[3][2].waitSteps = 2;
			// holeCount is the next free slot; after the last write it equals the number of holes
			// this level uses.
			holes[holeCount].x = 3;
			holes[holeCount].y = 3;
			holeCount++;
			setCellStatus(4, 3, 8);
			setCellStatus(3, 4, 8);
			setCellStatus(7, 2, 6);
			cells[7][2].waitSteps = 2;
			holes[holeCount].x = 7;
			holes[holeCount].y = 3;
			holeCount++;
			setCellStatus(8, 3, 8);
			setCellStatus(5, 12, 6);
			cells[5][12].waitSteps = 1;
			holes[holeCount].x = 5;
			holes[holeCount].y = 11;
			holeCount++;
			setCellStatus(5, 2, 1);
			// Status 5 counts as a road for the block tile pass and as connected in the second
			// path pass. It is turned into plain 1 only after both have run.
			setCellStatus(7, 4, 5);
			setCellStatus(2, 5, 1);
			setCellStatus(6, 5, 1);
			setCellStatus(4, 7, 5);
			setCellStatus(8, 7, 1);
			setCellStatus(5, 8, 1);
			setCellStatus(2, 9, 1);
			setCellStatus(6, 11, 5);
			setCellStatus(8, 6, 10);
			setCellStatus(7, 6, 12);
			setCellStatus(3, 10, 13);
			setCellStatus(6, 4, 16);
			setCellStatus(7, 12, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.PED_ZONE, TileType.NONE,
					TileType.PARK2B_N, TileType.NONE,
					TileType.BUILD2_S, TileType.PLAZA3_S,
					TileType.BLOCK4, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD4_N, TileType.PLAZA3_N,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.PED_ZONE, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN3_N,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PED_ZONE, TileType.NONE,
					TileType.PARK3, TileType.NONE
			};
			break;

		case 11:
		case 13:
			markPathCell(5, 7);
			setCellStatus(5, 2, 1);
			setCellStatus(8, 7, 1);
			setCellStatus(2, 9, 1);
			setCellStatus(3, 4, 7);
			cells[3][4].waitSteps = 2;
			setCellStatus(6, 11, 7);
			cells[6][11].waitSteps = 2;
			setCellStatus(7, 4, 7);
			cells[7][4].waitSteps = 1;
			setCellStatus(2, 4, 10);
			setCellStatus(6, 5, 10);
			setCellStatus(2, 5, 11);
			setCellStatus(2, 10, 13);
			setCellStatus(6, 8, 17);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.PARK4, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE3_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E
			};
			block5 = new TileType[] {
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.BUILD7_S, TileType.PLAZA4_S,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD2_S, TileType.PLAZA3_S,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD7_S, TileType.PLAZA3_S,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD4_W, TileType.PLAZA2_W,
					TileType.PARK2B_N, TileType.NONE,
					TileType.PARK2_N, TileType.NONE,
					TileType.BUILD3_N, TileType.PLAZA3_N,
					TileType.BUILD6_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N
			};
			break;

		case 12:
			markPathCell(5, 7);
			setCellStatus(3, 4, 3);
			setCellStatus(3, 10, 1);
			// Five lights. In scan order: (2,7) GREEN, (5,2) RED, (5,12) GREEN, (8,5) GREEN, (8,9)
			// RED, numbered 0 to 4.
			setCellStatus(5, 2, 7);
			cells[5][2].waitSteps = 1;
			setCellStatus(8, 5, 7);
			cells[8][5].waitSteps = 2;
			setCellStatus(2, 7, 7);
			cells[2][7].waitSteps = 2;
			setCellStatus(8, 9, 7);
			cells[8][9].waitSteps = 1;
			setCellStatus(5, 12, 7);
			cells[5][12].waitSteps = 2;
			setCellStatus(2, 5, 10);
			setCellStatus(6, 5, 14);
			setCellStatus(2, 8, 13);
			setCellStatus(2, 10, 15);
			setCellStatus(8, 6, 12);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK3, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4B, TileType.NONE
			};
			upDown = new TileType[]{
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN3_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE,
					TileType.PARK4, TileType.NONE
			};
			leftSide = new TileType[]{
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE3_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.BUILD1_C, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.PARK3, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.PARK2B_W, TileType.NONE,
					TileType.PARK1_E, TileType.NONE,
					TileType.BUILD6_C, TileType.PLAZA1,
					TileType.BUILD4_W, TileType.PLAZA2_W,
					TileType.BUILD1_N, TileType.PLAZA3_N,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BUILD5_N, TileType.PLAZA3_N,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.HOUSE2_N, TileType.GARDEN2_N
			};
			break;

		// The path mark here is at (5,3). A cell can be written more than once in this case: (5,2)
		// is cleared and later given point code 12, and (5,7) is cleared and then made a light.
		// Only the last write decides what the scans below find.
		case 14:
			markPathCell(5, 3);
			setCellStatus(5, 2, 0);
			setCellStatus(5, 4, 8);
			setCellStatus(5, 7, 0);
			setCellStatus(5, 7, 7);
			setCellStatus(4, 5, 1);
			setCellStatus(6, 5, 1);
			setCellStatus(2, 7, 1);
			setCellStatus(4, 7, 1);
			setCellStatus(6, 7, 1);
			setCellStatus(8, 7, 1);
			setCellStatus(4, 9, 1);
			setCellStatus(6, 9, 1);
			setCellStatus(5, 2, 12);
			setCellStatus(3, 4, 13);
			setCellStatus(5, 6, 12);
			setCellStatus(8, 3, 11);
			setCellStatus(5, 8, 17);
			setCellStatus(2, 12, 14);
			setCellStatus(8, 12, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4, TileType.NONE, TileType.HOUSE4_W,
					TileType.GARDEN3_W, TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE3_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN3B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.PARK1_E, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.PARK1_W, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.PARK3, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.PARK4, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD6_N, TileType.PLAZA3_N,
					TileType.BUILD3_N, TileType.PLAZA3_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE3_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N
			};
			break;

		case 15:
			markPathCell(5, 11);
			setCellStatus(5, 10, 8);
			setCellStatus(5, 12, 8);
			// Two holes: (3,5) for the status-6 cell at (3,4), and (7,5) for the one at (7,4),
			// both with waitSteps 2.
			setCellStatus(3, 4, 6);
			cells[3][4].waitSteps = 2;
			holes[holeCount].x = 3;
			holes[holeCount].y = 5;
			holeCount++;
			setCellStatus(4, 5, 8);
			setCellStatus(7, 4, 6);
			cells[7][4].waitSteps = 2;
			holes[holeCount].x = 7;
			holes[holeCount].y = 5;
			holeCount++;
			setCellStatus(8, 5, 8);
			setCellStatus(7, 6, 8);
			// Two lights. Scan order puts (2,9) first as light 0 with GREEN, and (5,2) second as
			// light 1 with RED.
			setCellStatus(5, 2, 7);
			cells[5][2].waitSteps = 1;
			setCellStatus(2, 9, 7);
			cells[2][9].waitSteps = 2;
			setCellStatus(3, 6, 3);
			setCellStatus(7, 10, 1);
			setCellStatus(6, 9, 5);
			setCellStatus(4, 4, 11);
			setCellStatus(6, 4, 12);
			setCellStatus(3, 8, 13);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 10, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.BUILD6_C, TileType.PLAZA1,
					TileType.PARK2_N, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BLOCK1, TileType.NONE,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.PED_ZONE, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK2_W, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.HOUSE1_N, TileType.GARDEN2B_N
			};
			break;

		case 16:
			setCellStatus(2, 3, 6);
			// Four status-6 cells, each with waitSteps 4 and a hole one step further along x:
			// (2,3) with (3,3), (2,5) with (3,5), (2,9) with (3,9), and (2,11) with (3,11). This
			// is the only level that needs four hole slots.
			cells[2][3].waitSteps = 4;
			holes[holeCount].x = 3;
			holes[holeCount].y = 3;
			holeCount++;
			setCellStatus(4, 3, 8);
			setCellStatus(3, 4, 8);
			setCellStatus(2, 5, 6);
			cells[2][5].waitSteps = 4;
			holes[holeCount].x = 3;
			holes[holeCount].y = 5;
			holeCount++;
			setCellStatus(4, 5, 8);
			setCellStatus(5, 6, 8);
			setCellStatus(2, 9, 6);
			cells[2][9].waitSteps = 4;
			holes[holeCount].x = 3;
			holes[holeCount].y = 9;
			holeCount++;
			setCellStatus(4, 9, 8);
			setCellStatus(5, 10, 8);
			setCellStatus(2, 11, 6);
			cells[2][11].waitSteps = 4;
			holes[holeCount].x = 3;
			holes[holeCount].y = 11;
			holeCount++;
			setCellStatus(4, 11, 8);
			setCellStatus(3, 12, 8);
			setCellStatus(5, 4, 7);
			cells[5][4].waitSteps = 1;
			setCellStatus(5, 7, 7);
			cells[5][7].waitSteps = 2;
			setCellStatus(5, 10, 7);
			cells[5][10].waitSteps = 1;
			setCellStatus(3, 6, 1);
			// (3,7) and (7,7) belong to the base inner grid. Zeroing them drops them from the
			// block5 pass, so this level's block5 holds no pair for them.
			setCellStatus(3, 7, 0);
			setCellStatus(3, 8, 1);
			setCellStatus(5, 2, 1);
			setCellStatus(5, 6, 1);
			setCellStatus(5, 8, 1);
			setCellStatus(5, 12, 1);
			setCellStatus(7, 6, 1);
			setCellStatus(7, 8, 1);
			setCellStatus(7, 7, 0);
			setCellStatus(2, 7, 10);
			setCellStatus(2, 2, 13);
			setCellStatus(4, 7, 11);
			setCellStatus(4, 12, 12);
			setCellStatus(6, 8, 14);
			setCellStatus(8, 3, 15);
			setCellStatus(8, 10, 15);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.PARK2B_W, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.BUILD6_C, TileType.PLAZA1,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD7_N, TileType.PLAZA3_N,
					TileType.PARK1_N, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA3_S,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK1_S, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.PARK4, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.BUILD2_N, TileType.PLAZA2_N,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.PARK2_W, TileType.NONE
			};
			break;

		case 17:
			// One status-6 cell at (5,7) with two hole entries, at (6,7) and (4,7), so holeCount
			// ends at 2.
			setCellStatus(5, 7, 6);
			cells[5][7].waitSteps = 4;
			holes[holeCount].x = 6;
			holes[holeCount].y = 7;
			holeCount++;
			holes[holeCount].x = 4;
			holes[holeCount].y = 7;
			holeCount++;
			setCellStatus(6, 8, 8);
			setCellStatus(4, 8, 8);
			setCellStatus(4, 3, 1);
			// The x = 5 column from y = 3 to 11 is zeroed, apart from (5,7), so none of it takes
			// block tiles. (5,6) and (5,8) are then reused as point markers 10 and 11.
			setCellStatus(5, 3, 0);
			setCellStatus(6, 3, 1);
			setCellStatus(3, 4, 5);
			setCellStatus(4, 4, 5);
			setCellStatus(5, 4, 0);
			setCellStatus(6, 4, 5);
			setCellStatus(7, 4, 5);
			setCellStatus(4, 5, 1);
			setCellStatus(5, 5, 0);
			setCellStatus(6, 5, 1);
			setCellStatus(5, 6, 0);
			setCellStatus(4, 7, 1);
			setCellStatus(6, 7, 1);
			setCellStatus(5, 8, 0);
			setCellStatus(4, 9, 1);
			setCellStatus(5, 9, 0);
			setCellStatus(6, 9, 1);
			setCellStatus(3, 10, 5);
			setCellStatus(4, 10, 5);
			setCellStatus(5, 10, 0);
			setCellStatus(6, 10, 5);
			setCellStatus(7, 10, 5);
			setCellStatus(4, 11, 1);
			setCellStatus(5, 11, 0);
			setCellStatus(6, 11, 1);
			setCellStatus(5, 6, 10);
			setCellStatus(5, 8, 11);
			setCellStatus(2, 10, 10);
			setCellStatus(8, 4, 11);
			setCellStatus(2, 4, 10);
			setCellStatus(2, 12, 14);
			setCellStatus(8, 2, 15);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN3_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PED_ZONE4, TileType.NONE,
					TileType.PED_ZONE3, TileType.NONE,
					TileType.PED_ZONE5, TileType.NONE,
					TileType.PED_ZONE4, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK1_E, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PARK1_W, TileType.NONE,
					TileType.BLOCK3, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.PED_ZONE3, TileType.NONE,
					TileType.PED_ZONE4, TileType.NONE,
					TileType.PED_ZONE5, TileType.NONE,
					TileType.PED_ZONE3, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN4_N
			};
			break;

		case 18:
			// One hole, at (3,11), for the status-6 cell at (4,11) with waitSteps 3.
			setCellStatus(4, 11, 6);
			cells[4][11].waitSteps = 3;
			holes[holeCount].x = 3;
			holes[holeCount].y = 11;
			holeCount++;
			setCellStatus(3, 12, 8);
			setCellStatus(4, 5, 5);
			setCellStatus(6, 5, 5);
			setCellStatus(3, 4, 1);
			setCellStatus(7, 4, 1);
			setCellStatus(5, 6, 1);
			setCellStatus(5, 8, 1);
			setCellStatus(4, 9, 1);
			setCellStatus(6, 9, 1);
			setCellStatus(5, 10, 1);
			setCellStatus(5, 12, 1);
			setCellStatus(2, 12, 10);
			setCellStatus(2, 2, 15);
			setCellStatus(8, 8, 14);
			setCellStatus(8, 10, 16);
			setCellStatus(4, 2, 17);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD7_S, TileType.PLAZA4_S,
					TileType.BLOCK3, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.PARK4, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.PED_ZONE, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.PED_ZONE2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.PARK2_W, TileType.NONE,
					TileType.BUILD5_W, TileType.PLAZA5_W,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD3_N, TileType.PLAZA3_W,
					TileType.PARK4, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK4, TileType.NONE,
					TileType.BUILD7_S, TileType.PLAZA4_S,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.BLOCK3, TileType.NONE
			};
			break;

		case 19:
			// The fewest overrides of any level. The only point marker is (2,11) with code 10, so
			// the point list holds a single entry of value 1.
			markPathCell(5, 9);
			setCellStatus(6, 3, 1);
			setCellStatus(2, 5, 1);
			setCellStatus(4, 5, 5);
			setCellStatus(6, 5, 1);
			setCellStatus(8, 5, 5);
			setCellStatus(2, 11, 10);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE2_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1B_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK2B_N, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.PED_ZONE, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK2_N, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.PED_ZONE2, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.BUILD6_W, TileType.PLAZA5_W,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD7_W, TileType.PLAZA2_W,
					TileType.BUILD5_N, TileType.PLAZA3_N,
					TileType.PARK1_N, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BLOCK3, TileType.NONE
			};
			break;

		case 20:
			markPathCell(5, 7);
			setCellStatus(5, 12, 1);
			setCellStatus(4, 3, 3);
			setCellStatus(8, 5, 1);
			setCellStatus(2, 7, 1);
			setCellStatus(7, 10, 3);
			setCellStatus(2, 6, 10);
			setCellStatus(5, 4, 13);
			setCellStatus(8, 11, 10);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 9, 14);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E
			};
			block5 = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD4_W, TileType.PLAZA5_W,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD2_N, TileType.PLAZA3_N,
					TileType.BUILD5_N, TileType.PLAZA2_N,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.BLOCK4, TileType.NONE
			};
			break;

		case 21:
			markPathCell(5, 7);
			setCellStatus(3, 4, 1);
			setCellStatus(7, 10, 1);
			setCellStatus(4, 9, 1);
			setCellStatus(4, 2, 11);
			setCellStatus(5, 4, 17);
			setCellStatus(7, 8, 12);
			setCellStatus(2, 10, 11);
			setCellStatus(6, 12, 14);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN4_E,
					TileType.HOUSE4_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.PARK2B_W, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.BLOCK4, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN1_N,
					TileType.PARK4B, TileType.NONE,
					TileType.BLOCK2, TileType.NONE,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.HOUSE4_N, TileType.GARDEN2B_N,
					TileType.BUILD2_S, TileType.PLAZA3_S,
					TileType.BUILD7_C, TileType.PLAZA1,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK4, TileType.NONE,
					TileType.BUILD6_S, TileType.PLAZA4_S,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK2_W, TileType.NONE,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N
			};
			break;

		case 23:
			// Two path marks, each paired with a status-8 cell on the side facing y = 7: (5,6)
			// next to (5,5), and (5,8) next to (5,9).
			markPathCell(5, 5);
			setCellStatus(5, 6, 8);
			markPathCell(5, 9);
			setCellStatus(5, 8, 8);
			setCellStatus(2, 7, 1);
			setCellStatus(4, 7, 1);
			setCellStatus(6, 7, 1);
			setCellStatus(8, 7, 1);
			setCellStatus(2, 5, 10);
			setCellStatus(8, 3, 11);
			setCellStatus(4, 2, 17);
			setCellStatus(2, 11, 10);
			setCellStatus(8, 9, 11);
			setCellStatus(6, 12, 16);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE4_N, TileType.GARDEN4_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE2_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1B_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE3_S, TileType.GARDEN1B_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN4_N
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE1_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE1_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK1_S, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN3_N,
					TileType.BUILD6_N, TileType.PLAZA3_N,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.PARK2B_N, TileType.NONE,
					TileType.PARK4, TileType.NONE,
					TileType.BLOCK1, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BLOCK3, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.PARK2_N, TileType.NONE,
					TileType.BUILD7_S, TileType.PLAZA3_S,
					TileType.BUILD5_C, TileType.PLAZA1,
					TileType.BUILD6_W, TileType.PLAZA5_W,
					TileType.HOUSE2_S, TileType.GARDEN3_S,
					TileType.PARK1_N, TileType.NONE,
					TileType.HOUSE3_S, TileType.GARDEN1B_S
			};
			break;

		case 24:
			markPathCell(5, 7);
			setCellStatus(5, 6, 8);
			setCellStatus(5, 2, 1);
			setCellStatus(5, 12, 1);
			setCellStatus(2, 5, 1);
			setCellStatus(8, 5, 1);
			setCellStatus(2, 9, 1);
			setCellStatus(8, 9, 1);
			setCellStatus(2, 2, 13);
			setCellStatus(6, 2, 13);
			setCellStatus(4, 12, 12);
			setCellStatus(8, 12, 12);
			setCellStatus(2, 6, 13);
			setCellStatus(6, 5, 14);
			setCellStatus(4, 9, 15);
			top = new TileType[] {
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.HOUSE3_N, TileType.GARDEN4_N,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN1_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE
			};
			bottom = new TileType[] {
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE4_S, TileType.GARDEN1_S,
					TileType.HOUSE3_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.HOUSE2_S, TileType.GARDEN2_S,
					TileType.HOUSE4_S, TileType.GARDEN4_S,
					TileType.PARK4, TileType.NONE
			};
			upDown = new TileType[] {
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE3_N, TileType.GARDEN1B_N,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE4_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_N, TileType.GARDEN2B_N,
					TileType.PARK4B, TileType.NONE
			};
			leftSide = new TileType[] {
					TileType.HOUSE2_W, TileType.GARDEN1_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE4_W, TileType.GARDEN4_W,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE3_W, TileType.GARDEN1B_W,
					TileType.HOUSE2_W, TileType.GARDEN4_W,
					TileType.HOUSE3_W, TileType.GARDEN1B_W
			};
			rightSide = new TileType[] {
					TileType.HOUSE2_E, TileType.GARDEN1_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E,
					TileType.HOUSE4_E, TileType.GARDEN4_E,
					TileType.PARK4, TileType.NONE,
					TileType.HOUSE3_E, TileType.GARDEN1B_E,
					TileType.HOUSE2_E, TileType.GARDEN4_E,
					TileType.HOUSE3_E, TileType.GARDEN1B_E
			};
			block5 = new TileType[] {
					TileType.PARK2_W, TileType.NONE,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE2_N, TileType.GARDEN2_N,
					TileType.HOUSE1_N, TileType.GARDEN3B_N,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD4_S, TileType.PLAZA3_S,
					TileType.BUILD5_S, TileType.PLAZA4_S,
					TileType.BUILD7_N, TileType.PLAZA3_W,
					TileType.BLOCK2, TileType.NONE,
					TileType.PARK3, TileType.NONE,
					TileType.BUILD2_C, TileType.PLAZA1,
					TileType.BUILD4_W, TileType.PLAZA2_W,
					TileType.BLOCK1, TileType.NONE,
					TileType.BLOCK4, TileType.NONE,
					TileType.BUILD7_N, TileType.PLAZA2_N,
					TileType.HOUSE1_N, TileType.GARDEN2B_N,
					TileType.HOUSE2_N, TileType.GARDEN4_N,
					TileType.HOUSE1_N, TileType.GARDEN1B_N,
					TileType.PARK4B, TileType.NONE,
					TileType.HOUSE4_N, TileType.GARDEN2B_N,
					TileType.PARK2B_W, TileType.NONE
			};
			break;
		}

		// Cells marked 10..13 and then 14 and up become point locations; the marker is cleared.
		for (int j = 0; j < 11; j++) {
			for (int l = 0; l < 15; l++) {
				RouteState cell = cells[j][l];
				// Markers 10..13 map to values 1..4 (marker minus 9); for example, code 12 gives
				// value 3. For levels 2 and 4, this scan yields (2,12) 4, (3,2) 4 and (8,6) 3, in
				// x-then-y order, not in the order the case set them.
				if (cell.currentStep >= 10 && cell.currentStep < 14) {
					points[pointNumber].x = j;
					points[pointNumber].y = l;
					pointValues[pointNumber] = cell.currentStep - 9;
					// Nothing bounds pointNumber here. points and pointValues must hold every
					// marker of the largest level.
					pointNumber++;
					// Clearing the marker before the tile and path passes makes those passes treat
					// a point cell as status 0, not by its marker. It also keeps a cell from being
					// listed twice.
					cell.currentStep = 0;
				}
			}
		}

		for (int j = 0; j < 11; j++) {
			for (int l = 0; l < 15; l++) {
				RouteState cell = cells[j][l];
				// Markers 14 and up map to the marker minus 13, so 14 gives 1 and 17 gives 4.
				// There is no upper bound: an 18 would give 5. For levels 2 and 4, this scan
				// appends (2,4) 4 and (8,10) 3 after the three entries of the first scan.
				if (cell.currentStep >= 14) {
					points[pointNumber].x = j;
					points[pointNumber].y = l;
					pointValues[pointNumber] = cell.currentStep - 13;
					pointNumber++;
					cell.currentStep = 0;
				}
			}
		}
		// Lights are numbered in x-then-y scan order, not in the order the case set them. Adding a
		// light earlier in the scan renumbers every later one.
		int lightNumber = 0;
		for (int j = 0; j < 11; j++) {
			for (int l = 0; l < 15; l++) {
				RouteState cell = cells[j][l];
				if (cell.currentStep == 7) {
					// waitSteps 1 gives RED; any other value, 2 included, gives GREEN.
					if (cell.waitSteps == 1)
						setLightColor(lightNumber, TrafficLight.SignalState.RED, j, l);
					else
						setLightColor(lightNumber, TrafficLight.SignalState.GREEN, j, l);
					lightNumber++;
				}
			}
		}

		// Inner blocks take their tiles pairwise from block5, in row order.
		int riverPiece = 0;
		for (int k = 1; k < 14; k++) {
			for (int j = 1; j < 10; j++) {
				int m = cells[j][k].currentStep;
				// Only x 2..8 and y 2..12 take block tiles. The rings at x = 1 and 9 and at y = 1
				// and 13 get theirs from the side arrays below, so the two sources never write the
				// same cell. Point cells are already 0 and lights are 7, so neither consumes a
				// pair.
				if ((m == 1 || m == 5) && j >= 2 && j < 9
						&& k >= 2 && k < 13) {
					// The n-th matching cell in the scan takes block5[2n] and block5[2n + 1]. One
					// cell added or removed anywhere earlier in the scan shifts every later pair.
					setCellSides(j, k, block5[riverPiece], block5[riverPiece + 1]);
					riverPiece += 2;
				}
			}
		}
		// x runs 1..9, nine pairs and 18 entries per array. Row y = 1 comes from top, y = 13 from
		// bottom and y = 14 from upDown. The corners at x = 1 and 9 on those rows are set here.
		int sidePiece = 0;
		for (int j = 1; j < 10; j++) {
			setCellSides(j, 1, top[sidePiece], top[sidePiece + 1]);
			setCellSides(j, 13, bottom[sidePiece], bottom[sidePiece + 1]);
			setCellSides(j, 14, upDown[sidePiece], upDown[sidePiece + 1]);
			sidePiece += 2;
		}

		int leftRightPiece = 0;
		// y runs 2..12, eleven pairs and 22 entries per array. Starting at 2 and stopping before
		// 13 leaves the corner cells set by top and bottom untouched.
		for (int k = 2; k < 13; k++) {
			setCellSides(1, k, leftSide[leftRightPiece], leftSide[leftRightPiece + 1]);
			setCellSides(9, k, rightSide[leftRightPiece], rightSide[leftRightPiece + 1]);
			leftRightPiece += 2;
		}

		// Pick a path image for each passable cell from its passable neighbours.
		for (int j = 0; j < 11; j++) {
			for (int l = 0; l < 15; l++) {
				int i = cells[j][l].currentStep;
				if (!isPassableExit(i))
					continue;
				// Direction codes 1 to 4 are read as over, under, left and right, as the locals
				// name them.
				boolean over = isPassableExit(getNeighborCell(j, l, 1).currentStep);
				boolean under = isPassableExit(getNeighborCell(j, l, 2).currentStep);
				boolean left = isPassableExit(getNeighborCell(j, l, 3).currentStep);
				boolean right = isPassableExit(getNeighborCell(j, l, 4).currentStep);
				// The chain tests four-way first, then the four three-way shapes, the four corners
				// and the two straights. Reordering it would let a cell with more exits match a
				// shorter test first. A cell with one passable neighbour, or none, gets 0.
				if (over && under && left && right)
					cells[j][l].pathIndex = 110;
				else if (over && right && under)
					cells[j][l].pathIndex = 106;
				else if (left && right && under)
					cells[j][l].pathIndex = 107;
				else if (over && left && under)
					cells[j][l].pathIndex = 108;
				else if (over && left && right)
					cells[j][l].pathIndex = 109;
				else if (over && right)
					cells[j][l].pathIndex = 102;
				else if (right && under)
					cells[j][l].pathIndex = 103;
				else if (left && under)
					cells[j][l].pathIndex = 104;
				else if (over && left)
					cells[j][l].pathIndex = 105;
				else if (left && right)
					cells[j][l].pathIndex = 100;
				else if (over && under)
					cells[j][l].pathIndex = 101;
				else
					cells[j][l].pathIndex = 0;
			}
		}

		// Second pass over the inner cells at exactly status 1. It overwrites the index the first
		// pass chose with one from 117..124, and here a neighbour at status 5 counts as connected
		// whether or not isPassableExit accepts it. Status-5 cells are skipped, so they keep their
		// first-pass index.
		for (int j = 1; j < 10; j++) {
			for (int l = 1; l < 14; l++) {
				RouteState cell = cells[j][l];
				if (cell.currentStep == 1) {
					boolean flag2 = false;
					boolean flag4 = false;
					boolean flag6 = false;
					boolean flag8 = false;
					if (isPassableExit((getNeighborCell(j, l, 1)).currentStep) || getNeighborCell(j, l, 1).currentStep == 5)
						flag2 = true;
					if (isPassableExit((getNeighborCell(j, l, 2)).currentStep) || getNeighborCell(j, l, 2).currentStep == 5)
						flag4 = true;
					if (isPassableExit((getNeighborCell(j, l, 3)).currentStep) || getNeighborCell(j, l, 3).currentStep == 5)
						flag6 = true;
					if (isPassableExit((getNeighborCell(j, l, 4)).currentStep) || getNeighborCell(j, l, 4).currentStep == 5)
						flag8 = true;
					int i1 = 0;
					// Four-way gives 117, and the three-way shapes give 118..121. With no
					// horizontal neighbour, 123 goes to cells with any vertical neighbour and 124
					// to cells with none. Every other mix, corners included, falls to 122: over
					// and right gives 122, and over alone gives 123.
					if (flag2 && flag4 && flag6 && flag8)
						i1 = 117;
					else if (flag2 && flag8 && flag4)
						i1 = 121;
					else if (flag6 && flag8 && flag4)
						i1 = 119;
					else if (flag2 && flag6 && flag4)
						i1 = 120;
					else if (flag2 && flag6 && flag8)
						i1 = 118;
					else if (!flag6 && !flag8)
						i1 = flag2 || flag4 ? 123 : 124;
					else
						i1 = 122;
					// Checked after the chain, so a cell whose endTile is PLAZA1 always ends with
					// index 0, whatever its neighbours.
					if (cell.endTile == TileType.PLAZA1) {
						i1 = 0;
					}
					cells[j][l].pathIndex = i1;
				}
			}

			// This sits in the x loop, not the y loop. Row y = 14 for x 1..9 always gets 123,
			// overriding the first pass there; x = 0 and x = 10 on that row keep their first-pass
			// value.
			cells[j][14].pathIndex = 123;
		}

		// The block tile pass and the second path pass are the only places that tell status 5 from
		// 1, and no cell holds 5 after this loop. Moving it earlier would change which cells the
		// second path pass rewrites and which neighbours it counts.
		for (int j = 0; j < 15; j++) {
			for (int l1 = 0; l1 < 11; l1++) {
				RouteState cell = cells[l1][j];
				if (cell.currentStep == 5) {
					cell.currentStep = 1;
				}
			}
		}

		// Two fixed nine-entry sequences, chosen only by whether the level is even or odd, so
		// levels 2 and 22 get the same one. It is read only by drawBoard.
		TileType[] zone = (level % 2 == 0) ?
			new TileType[]{
					TileType.PED_ZONE3, TileType.PED_ZONE5,
					TileType.PED_ZONE4,
					TileType.PED_ZONE5, TileType.PED_ZONE3,
					TileType.PED_ZONE5,
					TileType.PED_ZONE4, TileType.PED_ZONE3,
					TileType.PED_ZONE5
			}
			: new TileType[] {
					TileType.PED_ZONE5, TileType.PED_ZONE3,
					TileType.PED_ZONE4,
					TileType.PED_ZONE3, TileType.PED_ZONE5,
					TileType.PED_ZONE3,
					TileType.PED_ZONE4, TileType.PED_ZONE5,
					TileType.PED_ZONE4
			};
		// Android's Canvas constructor requires a mutable bitmap and throws for an immutable one,
		// so background must be mutable by this point.
		canvas = new Canvas(background);
		// Density 0 is Bitmap.DENSITY_NONE. It turns off density scaling for bitmaps drawn into
		// this canvas, so they are not rescaled for the screen density.
		canvas.setDensity(0);
		// Drawn last, once every cell's status, tiles and path index are final. Drawing any
		// earlier would capture the board before the later passes change it.
		drawBoard(canvas, zone);
	}
}
