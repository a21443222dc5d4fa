import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The readers of the stage data: geo map RLE, actor stats, tile layers, and the spawn switch. */
public class ReadersTest {

    /** Little-endian header, cells row by row stored [col * rows + row], 0xF repeats. */
    @Test
    public void geoMapRunLengths() {
        byte[] map = {0, 0, 0, 0, 3, 0, 2, 0, 0, 0, 0, 0, 2, 0, 6, 0,
                1, (byte) 0xF0, 3, 0, (byte) 0xF0, 1, // 1 1 1 / 1 0 0
                1, 2, 3, 4, 5, 6, 7, (byte) 0x82, 9, 8, 7, 6, 5, 4, 3, 2};
        // This BaseScreen comes from the test class path, not the MIDlet loader, so no game runs
        // and its statics are its own.
        BaseScreen.loadMap(map);
        assertEquals(3, BaseScreen.mapCols);
        assertEquals(2, BaseScreen.mapRows);
        // Stored column by column as tileMap[col * 2 + row], so row 1 of column 1 is tileMap[3],
        // which is 0.
        short[] expected = {1, 1, 1, 0, 1, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("cell " + i, expected[i], BaseScreen.tileMap[i]);
        }
        assertEquals((byte) 0x82, BaseScreen.tileData[7]);
        assertEquals(2, BaseScreen.tileData[15]);
        assertEquals(2, BaseScreen.getTileFlags(0, 0));
        // The flags are signed bytes; masking compares 0x82 as 130.
        assertEquals(0x82, BaseScreen.getTileFlags(13, 12) & 0xFF);
    }

    /** Stats are signed big-endian words, 8 per actor; the tile layer fills the map layer cell by cell. */
    @Test
    public void statsAndTileLayerOfAStage() throws Exception {
        Phone p = Phone.atMainMenu();
        try {
            p.newGame();
            p.play();

            short[][] stats = (short[][]) p.get("Actor.stats");
            assertEquals(203, stats.length);
            // A -1 here shows the words are read signed.
            assertEquals(-1, stats[140][0]);

            Object layer = p.get("GameCanvas.instance.mapLayer");
            short[] tiles = (short[]) Phone.field(layer.getClass(), "mapTiles").get(layer);
            int cols = p.getInt("BaseScreen.mapWidthTiles");
            assertEquals(p.getInt("BaseScreen.mapCols"), cols);
            short[] geo = (short[]) p.get("BaseScreen.tileMap");
            int rows = p.getInt("BaseScreen.mapRows");
            for (int c = 0; c < cols; c += 7) {
                for (int r = 0; r < rows; r++) {
                    // geo is column-major and the layer row-major; a cell must be empty in both or
                    // in neither. Every seventh column is sampled.
                    assertEquals(c + "," + r, geo[c * rows + r] != 0, tiles[r * cols + c] != 0);
                }
            }

            // the spawn switch builds the class whose code handles each id
            Object[][] cases = {{9, "Serpent"}, {39, "Serpent"}, {12, "EnemyBehavior"}, {13, "Swooper"},
                    {14, "ChasingEnemy"}, {57, "ChasingEnemy"}, {31, "Drifter"}, {58, "Drifter"},
                    {6, "SwoopEnemy"}, {8, "Shooter2"}, {27, "BossEnemy"}, {151, "Gate"}, {171, "Train"},
                    {178, "PressurePlate"}, {192, "GrowShrinkSprite"}, {66, "Tile"}};
            for (Object[] c : cases) {
                int slot = (Integer) p.call("Actor2", "spawnActor", 11, c[0], 60, 60, 8, 0);
                Object actor = ((Object[]) p.get("Actor2.enemies"))[slot];
                assertEquals("id " + c[0], c[1], actor.getClass().getName());
                ((Object[]) p.get("Actor2.enemies"))[slot] = null;
            }
        } finally {
            p.stop();
        }
    }
}
