/*
 * Edits the tile maps and hero position held in a TowerScreen, where mapData is indexed by floor,
 * column and row. loadStage builds a floor through LevelLoader the first time it is needed and can
 * place the hero on it. The two placement methods take the hero cell from fixed per-floor tables
 * and mark it with 125 in the map. clearFloor and applyTileMask rewrite tiles to 1 under a shared
 * keep rule, the second one tile by tile from a packed bit grid. resetMovement clears selection
 * and held-key state.
 */
package DallaNo;

public class StageController {

    public TowerScreen state;
    public DemonTower tower;

    public StageController(DemonTower tower, TowerScreen state) {
        this.tower = tower;
        this.state = state;
    }

    /**
     * Builds a floor only the first time it is entered, so a revisited floor keeps its changed
     * tiles; the hero is placed only on that first build and only when withPlayer is true.
     */
    public void loadStage(boolean withPlayer) {
        if (state.mapData[state.floor] == null) {
            state.mapData[state.floor] = LevelLoader.buildLevel(state.floor);
            if (withPlayer) {
                placePlayer();
            }
        }
    }

    public void resetMovement() {
        // -1 in both selection fields means no cell is selected.
        state.selectedCol = -1;
        state.selectedRow = -1;

        // Zeroes every held-direction and fire counter and stops walking, so no input carries
        // over.
        state.fireHeld = state.rightHeld = state.downHeld = state.upHeld = state.leftHeld = 0;
        state.walking = false;
    }

    public void clearFloor(int floor) {
        for (int row = 0; row < TowerScreen.mapRows; ++row) {
            for (int col = 0; col < TowerScreen.mapCols; ++col) {
                byte tile = state.mapData[floor][col][row];
                // A tile is kept when it is 0, 1, 22, 23, 103, 104 or 105, or when it is 101 or
                // 102 on floors 4, 11 or 12; every other tile becomes 1. For example 101 on floor
                // 5 is set to 1, but on floor 4 it stays.
                if (tile != 0 && tile != 1 && tile != 104 && tile != 105 && tile != 103 && tile != 22 && tile != 23 && (tile != 101 && tile != 102 || floor != 4 && floor != 11 && floor != 12)) {
                    state.mapData[floor][col][row] = 1;
                }
            }
        }
    }

    /**
     * 对 mask 为 0 的楼层，每个可清除的地块按 grid 中依次取出的一位决定是否清除
     */
    public void applyTileMask(int[] mask, byte[] grid) {
        // bitIndex is the bit position within the current grid byte; byteIndex runs across all
        // floors.
        int bitIndex = 0;
        int byteIndex = 0;
        // mask is indexed by floor; floors whose entry is nonzero are skipped and use up no bits.
        for (int i = 0; i < mask.length; ++i) {
            if (mask[i] == 0) {
                for (int row = 0; row < TowerScreen.mapRows; ++row) {
                    for (int col = 0; col < TowerScreen.mapCols; ++col) {
                        byte tileValue = state.mapData[i][col][row];
                        // The value the placement methods write at the hero's cell is turned into
                        // 1 first, so it never takes a bit.
                        if (tileValue == 125) {
                            tileValue = 1;
                            state.mapData[i][col][row] = 1;
                        }
                        // Same keep rule as clearFloor; only tiles that fail it read a bit, rows
                        // outer and columns inner, an order that grid's bits must follow.
                        if (tileValue != 0 && tileValue != 1 && tileValue != 104 && tileValue != 105 && tileValue != 103 && tileValue != 22 && tileValue != 23 && (tileValue != 101 && tileValue != 102 || i != 4 && i != 11 && i != 12)) {
                            // The byte index advances only when another bit is needed, so grid
                            // needs just ceil(n/8) bytes for n bits.
                            if (bitIndex == 8) {
                                ++byteIndex;
                                bitIndex = 0;
                            }
                            int bit = 0;
                            // Bits are taken from the most significant end: byte 0xA0 (1010 0000)
                            // keeps the 1st and 3rd tiles and sets the 2nd and 4th to 8th to 1.
                            if (bitIndex == 0) {
                                bit = (grid[byteIndex] & 0x80) >> 7;
                            } else if (bitIndex == 1) {
                                bit = (grid[byteIndex] & 0x40) >> 6;
                            } else if (bitIndex == 2) {
                                bit = (grid[byteIndex] & 0x20) >> 5;
                            } else if (bitIndex == 3) {
                                bit = (grid[byteIndex] & 0x10) >> 4;
                            } else if (bitIndex == 4) {
                                bit = (grid[byteIndex] & 0x8) >> 3;
                            } else if (bitIndex == 5) {
                                bit = (grid[byteIndex] & 0x4) >> 2;
                            } else if (bitIndex == 6) {
                                bit = (grid[byteIndex] & 0x2) >> 1;
                            } else if (bitIndex == 7) {
                                bit = grid[byteIndex] & 0x1;
                            }
                            // A 0 bit clears the tile to 1; a 1 bit leaves it as it is.
                            if (bit == 0) {
                                state.mapData[i][col][row] = 1;
                            }
                            ++bitIndex;
                        }
                    }
                }
            }
        }
    }

    /**
     * Alternate per-floor start cells for floors 0 to 18, with lastCol and lastRow set to the same
     * cell; floor 19 or any other value leaves heroCol and heroRow unchanged. Unlike placePlayer,
     * it does not update topFloor.
     */
    public void placePlayerDescending() {
        if (state.floor == 0) {
            state.lastCol = state.heroCol = 1;
            state.lastRow = state.heroRow = 0;
        } else if (state.floor == 1) {
            state.lastCol = state.heroCol = 0;
            state.lastRow = state.heroRow = 8;
        } else if (state.floor == 2) {
            state.lastCol = state.heroCol = 10;
            state.lastRow = state.heroRow = 8;
        } else if (state.floor == 3) {
            state.lastCol = state.heroCol = 0;
            state.lastRow = state.heroRow = 8;
        } else if (state.floor == 4) {
            state.lastCol = state.heroCol = 9;
            state.lastRow = state.heroRow = 8;
        } else if (state.floor == 5) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 6) {
            state.lastCol = state.heroCol = 1;
            state.lastRow = state.heroRow = 0;
        } else if (state.floor == 7) {
            state.lastCol = state.heroCol = 7;
            state.lastRow = state.heroRow = 4;
        } else if (state.floor == 8) {
            state.lastCol = state.heroCol = 6;
            state.lastRow = state.heroRow = 6;
        } else if (state.floor == 9) {
            state.lastCol = state.heroCol = 0;
            state.lastRow = state.heroRow = 8;
        } else if (state.floor == 10) {
            state.lastCol = state.heroCol = 9;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 11) {
            state.lastCol = state.heroCol = 9;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 12) {
            state.lastCol = state.heroCol = 4;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 13) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 0;
        } else if (state.floor == 14) {
            state.lastCol = state.heroCol = 7;
            state.lastRow = state.heroRow = 0;
        } else if (state.floor == 15) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 6;
        } else if (state.floor == 16) {
            state.lastCol = state.heroCol = 1;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 17) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 4;
        } else if (state.floor == 18) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 5;
        }
        // Marks the hero cell in the map with 125; applyTileMask turns this marker back into 1.
        state.mapData[state.floor][state.heroCol][state.heroRow] = 125;
        state.facing = 0;
        // Selection cleared so no earlier cursor target remains.
        state.selectedCol = state.selectedRow = -1;
    }

    /**
     * 按当前楼层设置玩家的起始位置
     */
    public void placePlayer() {
        // Floors 0 to 19 each have a fixed start cell, and lastCol and lastRow are set to the same
        // cell; any other floor keeps the current coordinates.
        if (state.floor == 0) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 1) {
            state.lastCol = state.heroCol = 0;
            state.lastRow = state.heroRow = 1;
        } else if (state.floor == 2) {
            state.lastCol = state.heroCol = 1;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 3) {
            state.lastCol = state.heroCol = 10;
            state.lastRow = state.heroRow = 8;
        } else if (state.floor == 4) {
            state.lastCol = state.heroCol = 0;
            state.lastRow = state.heroRow = 8;
        } else if (state.floor == 5) {
            state.lastCol = state.heroCol = 8;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 6) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 7) {
            state.lastCol = state.heroCol = 0;
            state.lastRow = state.heroRow = 1;
        } else if (state.floor == 8) {
            state.lastCol = state.heroCol = 6;
            state.lastRow = state.heroRow = 2;
        } else if (state.floor == 9) {
            state.lastCol = state.heroCol = 4;
            state.lastRow = state.heroRow = 5;
        } else if (state.floor == 10) {
            state.lastCol = state.heroCol = 1;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 11) {
            state.lastCol = state.heroCol = 1;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 12) {
            state.lastCol = state.heroCol = 1;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 13) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 8;
        } else if (state.floor == 14) {
            state.lastCol = state.heroCol = 3;
            state.lastRow = state.heroRow = 0;
        } else if (state.floor == 15) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 0;
        } else if (state.floor == 16) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 7;
        } else if (state.floor == 17) {
            state.lastCol = state.heroCol = 9;
            state.lastRow = state.heroRow = 9;
        } else if (state.floor == 18) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 4;
        } else if (state.floor == 19) {
            state.lastCol = state.heroCol = 5;
            state.lastRow = state.heroRow = 7;
        }
        // topFloor holds the highest floor reached so far.
        if (state.floor > state.topFloor) {
            state.topFloor = state.floor;
        }
        // The hero cell is marked with 125 after topFloor is updated; any tile already there is
        // overwritten.
        state.mapData[state.floor][state.heroCol][state.heroRow] = 125;
        state.facing = 0;
        state.selectedCol = state.selectedRow = -1;
    }
}
