/*
 * Static renderer for the game's 176 by 205 screen. loadResource fills the shared sprite, image
 * and font arrays and derives layout sizes from them, and each draw method reads GameState every
 * frame to paint a race, a minigame, a menu, a dialog or a result table. The race view comes from
 * a 24 by 32 tile back buffer that wraps at wrapOffsetX and wrapOffsetY: redrawBuffer fills it
 * whole, the four scrollBuffer methods refill one edge row or column as the camera crosses a tile,
 * and drawScrollingBackground stitches its quadrants onto the screen. Map objects are (id, x, y)
 * short triples; updateVisibleObjects narrows objectRecords to those near the camera, and
 * drawObjects paints them with the racers slotted between tall ones. All state is static and
 * shared, so resources must be loaded before any draw method reads them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer {
    /**
     * The instance passed to the constructor; it is read only for update() in loadResource and for
     * the pause menu's menuCursor and menuScroll.
     */
    private static GameState gameState;
    /**
     * Sprite sheets indexed by the type-0 ids of loadResource; a null slot means not loaded, and
     * loadResource skips a slot that is already filled.
     */
    public static SpriteSheet[] sprites = new SpriteSheet[15];
    /**
     * PNG images indexed by the type-1 ids; slot 2 is the tile sheet drawTile cuts tiles from,
     * slot 6 the logo drawn by the backdrop, and slots 9 to 14 the wheelie-screen scenery layers.
     */
    public static Image[] images = new Image[25];
    /**
     * Row pitch of font 0, its height plus spacing, set when that font loads; the HUD's second
     * line and the speed gauge's vertical position are measured in it.
     */
    public static int lineHeight;
    /**
     * Bitmap fonts by type-2 id; slots 0 and 2 are built from the same data file but are separate
     * instances.
     */
    public static BitmapFont[] fonts = new BitmapFont[7];
    /**
     * Font 0 height plus spacing minus one; the common unit for the height of text boxes, menu row
     * offsets and arrow positions.
     */
    public static int textLineHeight;
    /**
     * Written by both font 2 and font 3 when they load, so whichever of the two loads last decides
     * the value.
     */
    public static int smallTextHeight;
    /**
     * anchorTopLeft is Graphics.TOP | Graphics.LEFT (16 + 4); the next three are TOP | RIGHT (16 +
     * 8), TOP | HCENTER (16 + 1) and HCENTER | VCENTER (1 + 2).
     */
    public static int anchorTopLeft = 20;
    public static int anchorTopRight = 24;
    public static int anchorTopCenter = 17;
    public static int anchorCenter = 3;
    /**
     * Height of the fill inside the loading-progress bar; the outline around it is drawn three
     * pixels taller.
     */
    public static short barHeight = 6;
    public static ResourceLoader loader = null;
    public static short maxTileValue = 35;
    /**
     * Edge of one map tile in pixels; the back buffer, the tile sheet lookup and map section
     * offsets all step in units of this.
     */
    public static short tileSize = 8;
    /**
     * Tile number getTileAt returns for a world point that no map section covers.
     */
    public static short defaultTile = 170;
    /**
     * Span of one map section along x: 8 × 23 = 184 px; getTileAt treats a section starting at x
     * as reaching x + 184.
     */
    public static short mapRangeX = (short) (GameRenderer.tileSize * 23);
    /**
     * Span of one map section along y: 8 × 30 = 240 px.
     */
    public static short mapRangeY = (short) (GameRenderer.tileSize * 30);
    /**
     * Tiles per row in the tile sheet image; drawTile turns a tile number into a sheet column with
     * % and a sheet row with /.
     */
    public static short tilesPerRow = 16;
    /**
     * Value compared with the result of GameState.findIndex to mean no section was found.
     */
    public static short noIndex = -1;
    /**
     * Record layout shared by sortedTiles, objectRecords and visibleObjects: every record is
     * stride (3) shorts, with the id at idOffset 0, x at xOffset 1 and y at yOffset 2.
     */
    public static short xOffset = 1;
    public static short yOffset = 2;
    public static short idOffset = 0;
    public static short stride = 3;
    /**
     * Distance beyond the screen along the searched axis within which updateVisibleObjects takes
     * records; it is also the clip size used for each drawn object.
     */
    public static short visibleMargin = 200;
    /**
     * Distance beyond the screen along the other axis within which collectVisibleObjects keeps a
     * record.
     */
    public static short cullMargin = 300;
    public static short spareFlag = 0;
    /**
     * Selects the coordinate the object and tile searches use: 1 searches on x, any other value on
     * y.
     */
    public static short scrollAxis = 0;
    /**
     * Map section records (section id, x, y) searched by getTileAt; the id indexes tileTable and
     * tileColumns.
     */
    public static short[] sortedTiles = null;
    /**
     * All map objects as (sprite id, x, y) records; updateVisibleObjects picks an index range from
     * it.
     */
    public static short[] objectRecords = null;
    /**
     * Room for 30 object records; an empty record carries -1 in its y slot, which drawObjects
     * skips.
     */
    public static short[] visibleObjects = new short[90];
    public static short[] checkpointData = null;
    public static short[] startData = null;
    /**
     * Minimap polygon as x, y pairs in minimap pixels, drawn closed by drawMiniMap; width and
     * height are its extent, used to place the map against the screen corner.
     */
    public static short[] trackOutline = null;
    public static short trackOutlineWidth = 0;
    public static short trackOutlineHeight = 0;
    public static short[] trafficData = null;
    public static short[] pitData = null;
    /**
     * Inclusive index range in objectRecords that collectVisibleObjects walks in ascending order.
     */
    public static int firstRecordIndex;
    public static int lastRecordIndex;
    /**
     * Tile numbers of each section, row-major, with tileColumns[id] tiles per row.
     */
    public static int[][] tileTable = null;
    public static short[] tileColumns = null;
    public static short[] pathData = null;
    public static short[] pitLaneData = null;
    /**
     * World position of the screen's top-left corner; objects and the tile buffer are drawn at
     * their world position minus this.
     */
    public static short cameraX;
    public static short cameraY;
    /**
     * World tile column and row of the buffer's first column and row; each scrollBuffer method
     * moves one of them by one step.
     */
    public static short mapColumn = 0;
    public static short mapRow = 0;
    public static short spareX;
    public static short spareY;
    /**
     * Buffer size in tiles, set by createBackBuffer to 24 by 32.
     */
    public static int mapCols;
    public static int mapRows;
    /**
     * Mutable image holding the tiles around the camera, filled by redrawBuffer and the
     * scrollBuffer methods.
     */
    public static Image backBuffer;
    public static short bufferWidth;
    public static short bufferHeight;
    public static short bufferTileCount;
    /**
     * Buffer x where the leftmost world column is stored; buffer columns left of it hold the
     * rightmost world columns. wrapOffsetY does the same for rows.
     */
    private static int wrapOffsetX;
    private static int wrapOffsetY;
    /**
     * Rain drop positions and grey levels, 20 entries each, created by initParticles and moved by
     * drawRain.
     */
    public static int[] particleX;
    public static int[] particleY;
    public static int[] particleShade;
    /**
     * Rain direction in MathUtil's angle units, passed to its cos and sin.
     */
    public static int particleAngle;
    /**
     * Set false when a race level is loaded and true when a minigame level is loaded.
     */
    public static boolean mapLoading;
    /**
     * Widths and heights of the wheelie-screen scenery images, taken when each image loads.
     */
    public static int skyTileWidth;
    public static int cloudBigWidth;
    public static int cloudSmallWidth;
    public static int fenceTileWidth;
    public static int roadTileWidth;
    public static int roadTileHeight;
    public static int mountainTileWidth;
    public static int mountainTileHeight;
    /**
     * Copies of a scenery image needed to cover the 176-px width, computed as 176 / width + 1.
     */
    public static int skyRepeatCount;
    public static int fenceRepeatCount;
    public static int roadRepeatCount;
    public static int mountainRepeatCount;
    /**
     * Font 0 height minus one; sets the gap in the paused screen and the height of the strip
     * cleared at the bottom of dialog screen 20.
     */
    public static int fontPadding;
    public static int smallFontAscent;
    public static int moneyIconWidth;
    public static int moneyIconHeight;
    public static int logoHeight;
    public static int arrowHeight;
    public static int arrowWidth;
    /**
     * First menu entry shown; drawMenuRows and drawChampionshipMenu clamp it so the window ends at
     * or before the last entry.
     */
    public static int scrollIndex;
    public static int visibleItems;
    /**
     * Pixels left for menu rows after the logo, five text lines and two arrows; set by the type-3
     * layout step of loadResource.
     */
    public static int listAreaHeight;
    /**
     * Rectangle of the in-race pause and confirm dialogs; 11 + 154 + 11 = 176 centres it
     * horizontally.
     */
    public static int dialogX = 11;
    public static int dialogY = 34;
    public static int dialogWidth = 154;
    public static int dialogHeight = 143;
    /**
     * Heading and body drawn by drawDialog; title is compared with equals, so it must be set
     * before the first call.
     */
    public static String title;
    public static String message;
    /**
     * Rectangle of drawDialog's frame, also used for the text inside it.
     */
    public static int textX = 17;
    public static int textY = 51;
    public static int textWidth = 140;
    /**
     * Dialog height minus the text's drop below dialogY minus 4: 143 - (51 - 34) - 4 = 122.
     */
    public static int textHeight = GameRenderer.dialogHeight - (GameRenderer.textY - GameRenderer.dialogY) - 4;
    /**
     * Scroll position returned by the last drawParagraph call in drawDialog, passed back next
     * frame so the body text keeps its place.
     */
    public static int textScrollPos;
    /**
     * 0, 1 or 2 selects which of the engine, brakes and tyres point totals the upgrades screen
     * offers to raise.
     */
    public static int selectedUpgrade;
    /**
     * Vertical step of the header lines and column titles on the records, ranking and results
     * tables.
     */
    private static int rowSpacing = 14;
    /**
     * Dialog inset; replaced by the popup image's height when image 18 loads, and used in halves,
     * thirds and quarters for label and text offsets.
     */
    private static int padding = 30;
    /**
     * Separate scroll positions for the two help texts, each returned by drawParagraph and passed
     * back next frame.
     */
    public static int controlsHelpScroll;
    public static int modesHelpScroll;
    public static int maxVisibleRows;
    /**
     * Speed gauge width in pixels; the gauge value runs from 0 to 3 × this, 60 units per colour
     * band.
     */
    private static int gaugeWidth = 60;
    /**
     * Taken from the map sprite sheet's origin; pushes the next-race screen text down.
     */
    private static int titleOffset;
    /**
     * Clip height for the top HUD, taken from the scoreboard sprite's origin.
     */
    private static int hudHeight;
    private static int velocimeterHeight;
    public static int motoFrameWidth;
    public static int motoFrameHeight;
    /**
     * Aliases set as fonts load: headerFont is font 0, bodyFont font 2, listFont font 3 and
     * numberFont font 5.
     */
    public static BitmapFont bodyFont;
    public static BitmapFont headerFont;
    public static BitmapFont listFont;
    public static BitmapFont numberFont;
    /**
     * Lap-record rows cached from GameState.buildLapRecords and read in triples: [i + 1], a dot
     * and [i] on the left, [i + 2] right-aligned.
     */
    private static String[] lapRecordLines;

    /**
     * Must run before any load or draw: it stores the GameState instance and creates the
     * ResourceLoader used for PNG and font data.
     */
    public GameRenderer(GameState state) {
        gameState = state;
        loader = new ResourceLoader();
    }

    /**
     * Loads or derives one resource chosen by type: 0 sprite sheet, 1 PNG, 2 font, 3 layout sizes,
     * 4 level and buffer steps. For types 0 to 2 an already filled slot turns id into -1, which
     * the inner switch ignores, so a repeat call keeps the first instance. Several cases compute
     * layout values from what was just loaded, so order matters: the road image must come before
     * the fence image and the minigame bike sheet, and the type-3 step needs font 0, sprite 6, the
     * logo and the arrows loaded first.
     */
    public static void loadResource(byte id, byte type) {
        System.out.println("   Load resource res=" + id + " type=" + type);

        switch (type) {
            case 0:
                if (sprites[id] != null) {
                    System.out.println("     RES_CACHE: LQA resource number " + id + " already loaded");
                    id = -1;
                }

                // Id 1 fills slots 1, 2 and 3 from one file, while the cache check above looks
                // only at slot 1.
                switch (id) {
                    case -1:
                        break;
                    case 0:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/motos.lqa"), 0);
                        // The bike frame size is read from frame 6 of the sheet.
                        motoFrameWidth = sprites[0].frameWidth(6);
                        motoFrameHeight = sprites[0].frameHeight(6);
                        break;
                    case 1:
                        sprites[3] = new SpriteSheet(MathUtil.openResource("/motos.lqa"), 3);
                        sprites[2] = new SpriteSheet(MathUtil.openResource("/motos.lqa"), 2);
                        sprites[1] = new SpriteSheet(MathUtil.openResource("/motos.lqa"), 1);
                        break;
                    case 4:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/objetos.lqa"));
                        break;
                    case 5:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/sombras_objetos.lqa"));
                        break;
                    case 6:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/rollover.lqa"));
                        break;
                    case 7:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/arrows.lqa"));
                        // Arrow size is the origin of frame 2 plus 2 px; the setup and pause-menu
                        // arrows are positioned by it, and the menu list height subtracts two of
                        // them.
                        arrowWidth = sprites[7].originX(2) + 2;
                        arrowHeight = sprites[7].originY(2) + 2;
                        break;
                    case 8:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/scoreBoard.lqa"));
                        // The x origin of the scoreboard's frame 0 becomes the HUD clip height.
                        hudHeight = sprites[8].originX(0);
                        break;
                    case 9:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/mapas.lqa"));
                        titleOffset = sprites[9].originY(1);
                        break;
                    case 10:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/moto_minijuegos.lqa"));
                        // Puts the minigame bike 20 px below the road's top; roadTileHeight is
                        // still 0 unless image 13 has already loaded.
                        GameState.minigameY = 164 - roadTileHeight + 20;
                        break;
                    case 11:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/casco.lqa"));
                        break;
                    case 12:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/introChamphionship.lqa"));
                        break;
                    case 13:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/rueda_roja.lqa"));
                        break;
                    case 14:
                        sprites[id] = new SpriteSheet(MathUtil.openResource("/money.lqa"));
                        // The icon width gets 4 extra pixels so the menu text drawn after the icon
                        // clears it.
                        moneyIconWidth = sprites[14].frameWidth(0) + 4;
                        moneyIconHeight = sprites[14].frameHeight(0);
                        break;
                    default:
                        System.out.println("ERRROR: Can't load LQA resource number " + id);
                }
                break;
            case 1:
                if (images[id] != null) {
                    System.out.println("      RES_CACHE: PNG resource number " + id + " already loaded");
                    id = -1;
                }

                switch (id) {
                    case -1:
                        break;
                    case 0:
                        images[id] = loader.loadImage("splash.png");
                        break;
                    case 1:
                        images[id] = loader.loadImage("cover.png");
                        break;
                    case 2:
                        images[id] = loader.loadImage("mockup.png");
                        break;
                    case 3:
                        images[id] = loader.loadImage("menu_bg.png");
                        break;
                    case 4:
                        images[id] = loader.loadImage("menu_bg2.png");
                        break;
                    case 5:
                        images[id] = loader.loadImage("menu_bg3.png");
                        break;
                    case 6:
                        images[id] = loader.loadImage("logo.png");
                        logoHeight = images[id].getHeight();
                        break;
                    case 8:
                        images[id] = loader.loadImage("velocimeter.png");
                        velocimeterHeight = images[8].getHeight();
                        break;
                    case 9:
                        images[id] = loader.loadImage("sky.png");
                        skyTileWidth = images[9].getWidth();
                        // One extra copy covers the gap left when a layer is shifted; for a 40-px
                        // image, 176 / 40 + 1 = 5 copies span 200 px.
                        skyRepeatCount = 176 / skyTileWidth + 1;
                        GameState.skyY = 29;
                        break;
                    case 10:
                        images[10] = loader.loadImage("cloud_big.png");
                        cloudBigWidth = images[10].getWidth();
                        GameState.cloudBigY = 34;
                        break;
                    case 11:
                        images[11] = loader.loadImage("cloud_small.png");
                        cloudSmallWidth = images[11].getWidth();
                        GameState.cloudSmallY = 34;
                        break;
                    case 12:
                        images[12] = loader.loadImage("fence.png");
                        fenceTileWidth = images[12].getWidth();
                        fenceRepeatCount = 176 / fenceTileWidth + 1;
                        // Depends on roadTileHeight, so image 13 must be loaded before image 12.
                        GameState.fenceY = 164 - roadTileHeight + 10;
                        break;
                    case 13:
                        images[13] = loader.loadImage("road.png");
                        roadTileWidth = images[13].getWidth();
                        roadTileHeight = images[13].getHeight();
                        roadRepeatCount = 176 / roadTileWidth + 1;
                        GameState.roadY = 174;
                        break;
                    case 14:
                        images[14] = loader.loadImage("mountain.png");
                        mountainTileWidth = images[14].getWidth();
                        mountainTileHeight = images[14].getHeight();
                        mountainRepeatCount = 176 / mountainTileWidth + 1;
                        // Stored as the mountain layer's bottom edge, since drawWheelieScreen
                        // draws it bottom-anchored.
                        GameState.mountainY = 164 - mountainTileHeight + 6;
                        break;
                    case 16:
                        images[id] = loader.loadImage("selector.png");
                        break;
                    case 17:
                        images[id] = loader.loadImage("moto.png");
                        break;
                    case 18:
                        images[id] = loader.loadImage("popup.png");
                        // From here on every dialog inset scales with the popup image height
                        // instead of the default 30.
                        padding = images[id].getHeight();
                        break;
                    case 19:
                        images[id] = loader.loadImage("moto4.png");
                        break;
                    case 20:
                        images[20] = loader.loadImage("endChamphionship.png");
                        break;
                    case 21:
                        images[id] = loader.loadImage("flagsEndGame.png");
                        break;
                    case 22:
                        images[id] = loader.loadImage("trophyPopup.png");
                        break;
                    case 23:
                        images[23] = loader.loadImage("copa.png");
                        break;
                    case 24:
                        images[id] = loader.loadImage("arrow_enhance.png");
                        break;
                    default:
                        System.out.println("ERRROR: Can't load PNG resource number " + id);
                        break;
                }
                break;
            case 2:
                if (fonts[id] != null) {
                    System.out.println("      RES_CACHE: SSF resource number " + id + " already loaded");
                    id = -1;
                }

                switch (id) {
                    case -1:
                        break;
                    case 0:
                        // Font 0 becomes the main font and headerFont; the three sizes derived
                        // below drive most of the vertical layout.
                        fonts[id] = new BitmapFont(loader.loadData("fontSmall.ssf"), null);
                        headerFont = fonts[0];
                        lineHeight = fonts[0].height + fonts[0].spacing;
                        textLineHeight = fonts[0].height + fonts[0].spacing - 1;
                        fontPadding = fonts[0].height - 1;
                        break;
                    case 1:
                        fonts[id] = new BitmapFont(loader.loadData("fontMenu2.ssf"), null);
                        break;
                    case 2:
                        // Same data file as font 0 but a separate instance, exposed as bodyFont.
                        fonts[id] = new BitmapFont(loader.loadData("fontSmall.ssf"), null);
                        smallFontAscent = fonts[2].height;
                        bodyFont = fonts[2];
                        smallTextHeight = fonts[2].height + fonts[2].spacing;
                        break;
                    case 3:
                        fonts[id] = new BitmapFont(loader.loadData("fontSmall2.ssf"), null);
                        // Overwrites the smallTextHeight that font 2 set.
                        smallTextHeight = fonts[3].height + fonts[3].spacing;
                        listFont = fonts[3];
                        break;
                    case 4:
                        fonts[id] = new BitmapFont(loader.loadData("fontNumbersBig.ssf"), null);
                        break;
                    case 5:
                        fonts[id] = new BitmapFont(loader.loadData("fontNumbersSmall.ssf"), null);
                        numberFont = fonts[5];
                        break;
                    default:
                        System.out.println("ERRROR: Can't load SSF resource number " + id);
                }
                break;
            case 3:
                // No cache check here: the sizes are recomputed on every call from whatever fonts,
                // sprites and images are loaded at that moment.
                switch (id) {
                    case -1:
                        break;
                    case 0:
                        // Example: logo 40 px, textLineHeight 8 and arrows 10 px leave 205 - 40 -
                        // 40 - 20 = 105 px; with a row pitch of 15 (sprite 6's y origin minus font
                        // spacing) that is 7 rows.
                        listAreaHeight = 205 - logoHeight - textLineHeight * 5 - arrowHeight * 2;
                        maxVisibleRows = listAreaHeight / (sprites[6].originY(0) - fonts[0].spacing);
                        break;
                    default:
                        System.out.println("ERRROR: Can't load SSF resource number " + id);
                }
                break;
            case 4:
                switch (id) {
                    // Race level: the file number comes from the cup table in championship mode
                    // and from the quick-race track selection otherwise, and startLevel runs on
                    // the loaded data.
                    case 0:
                        mapLoading = false;
                        System.out.println("------------>CARGANDO MAPA " + GameState.cupRaces[GameState.cupRace][GameState.trackColumn]);
                        if (GameState.championship)
                            GameState.loadLevel("mapa" + GameState.cupRaces[GameState.cupRace][GameState.trackColumn] + ".lev");
                        else
                            GameState.loadLevel("mapa" + GameState.selectedIndices[GameState.trackRow] + ".lev");
                        GameState.startLevel();
                        break;
                    case 1:
                        // Runs one update through the instance stored by the constructor.
                        gameState.update();
                        break;
                    case 2:
                        // Builds and fills the back buffer; it reads map sections through
                        // getTileAt, so sortedTiles and tileTable must be filled by an earlier
                        // step.
                        createBackBuffer();
                        break;
                    case 3:
                        // Minigame levels run with no rivals; after prepareLevel the
                        // visible-object list is rebuilt for the starting camera position. Cases 4
                        // to 6 repeat this with their own level files.
                        mapLoading = true;
                        GameState.rivalCount = 0;
                        GameState.loadLevel("mapaAceleracion.lev");
                        GameState.prepareLevel();
                        updateVisibleObjects();
                        break;
                    case 4:
                        mapLoading = true;
                        GameState.rivalCount = 0;
                        GameState.loadLevel("mapaFrenada.lev");
                        GameState.prepareLevel();
                        updateVisibleObjects();
                        break;
                    case 5:
                        mapLoading = true;
                        GameState.rivalCount = 0;
                        GameState.loadLevel("mapaZigZag.lev");
                        GameState.prepareLevel();
                        updateVisibleObjects();
                        break;
                    case 6:
                        mapLoading = true;
                        GameState.rivalCount = 0;
                        GameState.loadLevel("mapaMiniCircuit.lev");
                        GameState.prepareLevel();
                        updateVisibleObjects();
                        break;
                }
                break;
        }
    }

    /**
     * Nulls one slot so the next loadResource call for it reads fresh data; types 3 and 4 hold
     * nothing to release and are ignored. For sprite id 1 only slot 1 is cleared, not slots 2 and
     * 3 loaded with it.
     */
    public static void unloadResource(byte id, byte type) {
        switch (type) {
            case 0:
                sprites[id] = null;
                break;
            case 1:
                images[id] = null;
                break;
            case 2:
                fonts[id] = null;
                break;
        }
    }

    /**
     * Font 0, or null until it has loaded; drawGamePausedScreen and drawLoadingProgress test for
     * that null before using it.
     */
    private static BitmapFont mainFont() {
        return fonts[0];
    }

    /**
     * Acceleration minigame: the map and objects, then the countdown in state 40, the power meter
     * while the overlay is up, or the score in state 42. The meter branch runs while
     * overlayVisible holds and either the state is 41 or less than 2000 ms have passed since
     * overlayStart, and it returns before the score branch.
     */
    public static void drawAccelerationScreen(Graphics graphics) {
        drawBackground(graphics);

        if (GameState.state == 40 && GameState.overlayVisible) {
            drawCountdownOverlay(graphics);
            return;
        }
        if (GameState.overlayVisible && (GameState.state == 41 || System.currentTimeMillis() < GameState.overlayStart + 2000L)) {
            // The clip limits the meter to a 29-px column at x 132, so the strips below cannot
            // spill onto the scene.
            graphics.setClip(132, GameState.overlayTop - 3, 29, GameState.overlayBottom + 3);

            // Power meter: dark-to-blue, blue-to-cyan, cyan band, then fading back down
            int blue = 0;
            // Each loop fills 2-px strips and raises the channel by 10 per strip, capped at 255;
            // with barSize 20 and barGap 10 the first band is 50 px, 25 strips, ending at blue
            // 240.
            int y = GameState.overlayTop + 1;
            int h = GameState.barSize * 2 + GameState.barGap;
            for (int yPos = y; yPos < y + h; yPos += 2) {
                graphics.setColor(0, 0, blue);
                graphics.fillRect(133, yPos, 18, 2);
                blue += 10;
                if (blue > 255) {
                    blue = 255;
                }
            }
            // green carries on from this ramp into the solid band and the fading band below, so
            // those start at the shade this ramp reached.
            int green = 0;
            h = GameState.barSize;
            y = GameState.overlayTop + 1 + GameState.barSize * 2 + GameState.barGap;
            for (int yPos = y; yPos < y + h; yPos += 2) {
                graphics.setColor(0, green, 255);
                graphics.fillRect(133, yPos, 18, 2);
                green += 10;
                if (green > 255) {
                    green = 255;
                }
            }
            graphics.setColor(0, green, 255);
            // A solid band twice barSize high in the last ramp colour, between the rising and
            // falling bands.
            graphics.fillRect(133, GameState.overlayTop + 1 + GameState.barSize * 3 + GameState.barGap, 18, GameState.barSize * 2);
            h = GameState.barSize;
            y = GameState.overlayTop + 1 + GameState.barSize * 5 + GameState.barGap;
            for (int yPos = y; yPos < y + h; yPos += 2) {
                graphics.setColor(0, green, 255);
                graphics.fillRect(133, yPos, 18, 2);
                green -= 10;
                if (green < 0) {
                    green = 0;
                }
            }
            // The last band runs to overlayBottom rather than a fixed height, lowering blue by 10
            // per strip and stopping at 0.
            blue = 255;
            y = GameState.overlayTop + 1 + GameState.barSize * 6 + GameState.barGap;
            for (int yPos = y; yPos < GameState.overlayBottom; yPos += 2) {
                graphics.setColor(0, 0, blue);
                graphics.fillRect(133, yPos, 18, 2);
                blue -= 10;
                if (blue < 0) {
                    blue = 0;
                }
            }
            // Meter outline, then a target marker at targetY: two 2 by 7 brackets at the meter's
            // edges joined by a 1-px line.
            graphics.setColor(0);
            graphics.drawRect(132, GameState.overlayTop, 19, GameState.overlayHeight);
            graphics.setColor(0);
            graphics.drawRect(132, GameState.targetY - 3, 1, 6);
            graphics.drawRect(150, GameState.targetY - 3, 1, 6);
            graphics.fillRect(132, GameState.targetY, 19, 1);
            // hintIndex 0, 1 or 2 selects one of three texts right-aligned at x 161; other values
            // draw nothing.
            if (GameState.showHint) {
                switch (GameState.hintIndex) {
                    case 0:
                        mainFont().drawText(graphics, GameState.texts[67].toCharArray(), 161, 102, 10);
                        break;
                    case 1:
                        mainFont().drawText(graphics, GameState.texts[76].toCharArray(), 161, 102, 10);
                        break;
                    case 2:
                        mainFont().drawText(graphics, GameState.texts[77].toCharArray(), 161, 102, 10);
                }
            }
            // The prompt appears only once the 2000 ms window has passed, at the left edge or,
            // when LayoutMode.mirrored, at the right edge.
            if (System.currentTimeMillis() > GameState.overlayStart + 2000L && GameState.overlayVisible) {
                if (!LayoutMode.mirrored) {
                    bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 4, 205, 36);
                } else {
                    bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 172, 205, 40);
                }
            }
            return;
        }
        if (GameState.state == 42) {
            if (GameState.championship) {
                mainFont().drawText(graphics, (GameState.texts[65] + " : " + GameState.accelerationScore).toCharArray(), 88, 102, anchorCenter);
            } else {
                // Only scores 0, 5, 10 and 15 have a message; 0 and 5 share text 33, and 15 uses a
                // 104-px box from x 38 instead of 88 px from x 44. Any other score draws no box.
                switch (GameState.accelerationScore) {
                    case 0:
                        mainFont().drawBox(graphics, GameState.texts[33].toCharArray(), 44, 102 - textLineHeight, 88, textLineHeight * 3, anchorCenter, 0, 3);
                        break;
                    case 5:
                        mainFont().drawBox(graphics, GameState.texts[33].toCharArray(), 44, 102 - textLineHeight, 88, textLineHeight * 3, anchorCenter, 0, 3);
                        break;
                    case 10:
                        mainFont().drawBox(graphics, GameState.texts[32].toCharArray(), 44, 102 - textLineHeight, 88, textLineHeight * 3, anchorCenter, 0, 3);
                        break;
                    case 15:
                        mainFont().drawBox(graphics, GameState.texts[31].toCharArray(), 38, 102 - textLineHeight, 104, textLineHeight * 3, anchorCenter, 0, 3);
                }
            }
            drawSoftKeyLabels(graphics, GameState.texts[35], "");
        }
    }

    /**
     * Braking minigame: state 43 shows the countdown, 44 the remaining distance with the gauge, 45
     * the outcome and 46 the score message.
     */
    public static void drawBrakingScreen(Graphics graphics) {
        drawBackground(graphics);
        drawHudTopBar(graphics);
        if (GameState.state == 43 && GameState.overlayVisible) {
            drawCountdownOverlay(graphics);
            return;
        }
        if (GameState.state == 44 && GameState.overlayVisible) {
            // mark steps by 5 and shows a distance of 400 - 10 × mark: mark 20 shows 200, mark 40
            // shows 0. Values that are not multiples of 5 between 5 and 40 show no distance.
            switch (GameState.racer.mark) {
                case 5:
                    mainFont().drawText(graphics, ("350 " + GameState.texts[78] + ".").toCharArray(), 88, 102, anchorCenter);
                    break;
                case 10:
                    mainFont().drawText(graphics, ("300 " + GameState.texts[78] + ".").toCharArray(), 88, 102, anchorCenter);
                    break;
                case 15:
                    mainFont().drawText(graphics, ("250 " + GameState.texts[78] + ".").toCharArray(), 88, 102, anchorCenter);
                    break;
                case 20:
                    mainFont().drawText(graphics, ("200 " + GameState.texts[78] + ".").toCharArray(), 88, 102, anchorCenter);
                    break;
                case 25:
                    mainFont().drawText(graphics, ("150 " + GameState.texts[78] + ".").toCharArray(), 88, 102, anchorCenter);
                    break;
                case 30:
                    mainFont().drawText(graphics, ("100 " + GameState.texts[78] + ".").toCharArray(), 88, 102, anchorCenter);
                    break;
                case 35:
                    mainFont().drawText(graphics, ("50 " + GameState.texts[78] + ".").toCharArray(), 88, 102, anchorCenter);
                    break;
                case 40:
                    mainFont().drawText(graphics, ("0 " + GameState.texts[78] + ".").toCharArray(), 88, 102, anchorCenter);
            }
            // Both branches draw the gauge at x 5; only the prompt moves to the right edge when
            // mirrored.
            if (!LayoutMode.mirrored)
            {
                drawSpeedGauge(graphics, 5);
                bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 4, 205, 36);
            }
            else
            {
                drawSpeedGauge(graphics, 5);
                bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 172, 205, 40);
            }
        }
        else if (GameState.state == 45)
        {
            // Checked in order: any speed left shows text 79; at rest, mark 45 shows 77, marks 40
            // and 50 show 76, and every other mark shows 67.
            if (GameState.racer.speed != 0) {
                mainFont().drawText(graphics, GameState.texts[79].toCharArray(), 88, 102, anchorCenter);
            } else if (GameState.racer.mark == 45) {
                mainFont().drawText(graphics, GameState.texts[77].toCharArray(), 88, 102, anchorCenter);
            } else if (GameState.racer.mark != 40 && GameState.racer.mark != 50) {
                mainFont().drawText(graphics, GameState.texts[67].toCharArray(), 88, 102, anchorCenter);
            } else {
                mainFont().drawText(graphics, GameState.texts[76].toCharArray(), 88, 102, anchorCenter);
            }
            drawSoftKeyLabels(graphics, GameState.texts[28], "");
        } else if (GameState.state == 46) {
            // In championship mode the plain score replaces the message.
            if (GameState.championship) {
                mainFont().drawText(graphics, (GameState.texts[65] + " : " + GameState.brakingScore).toCharArray(), 88, 102, anchorCenter);
            } else if (GameState.brakingScore > 10) {
                mainFont().drawBox(graphics, GameState.texts[31].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
            } else if (GameState.brakingScore > 5) {
                mainFont().drawBox(graphics, GameState.texts[32].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
            } else {
                mainFont().drawBox(graphics, GameState.texts[33].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
            }
            drawSoftKeyLabels(graphics, GameState.texts[35], "");
        }
    }

    /**
     * Wheelie minigame on a black background with scrolling scenery layers instead of the tile
     * map: sky, two clouds, then mountains, fence and road, each repeated across the width, with
     * the bike sprite at the screen centre.
     */
    public static void drawWheelieScreen(Graphics graphics) {
        resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 205);
        // Sky copies do not scroll: they start at x 0 and step by the image width.
        for (int i = 0; i < skyRepeatCount; i++) {
            graphics.drawImage(images[9], skyTileWidth * i, GameState.skyY, anchorTopLeft);
        }
        graphics.drawImage(images[10], GameState.cloudBigX, GameState.cloudBigY, anchorTopLeft);
        graphics.drawImage(images[11], GameState.cloudSmallX, GameState.cloudSmallY, anchorTopLeft);
        // These layers use anchor 36, Graphics.BOTTOM | Graphics.LEFT, so their y values are
        // bottom edges. Copies start at the layer's x offset; when the offset is positive one more
        // copy a width to the left fills the gap at the screen edge. Example: mountainX 10 and
        // width 40 give copies at 10, 50, 90 and so on, plus one at -30 covering 0 to 10.
        for (int i = 0; i < mountainRepeatCount; i++) {
            graphics.drawImage(images[14], mountainTileWidth * i + GameState.mountainX, GameState.mountainY, 36);
        }
        if (GameState.mountainX > 0) {
            graphics.drawImage(images[14], -mountainTileWidth + GameState.mountainX, GameState.mountainY, 36);
        }
        for (int i = 0; i < fenceRepeatCount; i++) {
            graphics.drawImage(images[12], fenceTileWidth * i + GameState.fenceX, GameState.fenceY, 36);
        }
        if (GameState.fenceX > 0) {
            graphics.drawImage(images[12], -fenceTileWidth + GameState.fenceX, GameState.fenceY, 36);
        }
        for (int i = 0; i < roadRepeatCount; i++) {
            graphics.drawImage(images[13], roadTileWidth * i + GameState.roadX, GameState.roadY, 36);
        }
        if (GameState.roadX > 0) {
            graphics.drawImage(images[13], -roadTileWidth + GameState.roadX, GameState.roadY, 36);
        }
        // State 47 shows frame 0 still; otherwise wheelieFrame is shown, or in sliding mode the
        // six-argument draw runs with frameTick - scrollBase as its time value.
        if (GameState.state == 47)
        {
            sprites[10].draw(graphics, 0, 88, GameState.minigameY);
        } else if (!GameState.slidingMode) {
            sprites[10].draw(graphics, GameState.wheelieFrame, 88, GameState.minigameY);
        } else {
            sprites[10].draw(graphics, 0, GameState.frameTick - GameState.scrollBase, 88, GameState.minigameY, false);
        }
        if (GameState.state == 47 && GameState.overlayVisible) {
            drawCountdownOverlay(graphics);
            return;
        }
        if (GameState.state == 48 && GameState.overlayVisible) {
            // State 48 shows the running time from raceTime at the top centre in place of a HUD.
            mainFont().drawText(graphics, formatTime(GameState.raceTime).toCharArray(), 88, 2, anchorTopCenter);
            if (!LayoutMode.mirrored) {
                bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 4, 205, 36);
            } else {
                bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 172, 205, 40);
            }
            return;
        } else if (GameState.state == 49) {
            // minigamePassed chooses between texts 80 and 81.
            if (GameState.minigamePassed) {
                mainFont().drawText(graphics, GameState.texts[80].toCharArray(), 88, 102, anchorCenter);
            } else {
                mainFont().drawText(graphics, GameState.texts[81].toCharArray(), 88, 102, anchorCenter);
            }
            drawSoftKeyLabels(graphics, GameState.texts[28], "");
        } else if (GameState.state == 50) {
            if (GameState.championship) {
                mainFont().drawText(graphics, (GameState.texts[65] + " : " + GameState.wheelieScore).toCharArray(), 88, 102, anchorCenter);
            } else {
                // Scores 0 and 5 share text 33, 10 shows 32 and 15 shows 31; any other score draws
                // no box.
                switch (GameState.wheelieScore) {
                    case 0:
                    case 5:
                        mainFont().drawBox(graphics, GameState.texts[33].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
                        break;
                    case 10:
                        mainFont().drawBox(graphics, GameState.texts[32].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
                        break;
                    case 15:
                        mainFont().drawBox(graphics, GameState.texts[31].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
                }
            }
            drawSoftKeyLabels(graphics, GameState.texts[35], "");
        }
    }

    /**
     * Zigzag minigame on the tile map: state 51 countdown, 52 gauge and prompt, 53 outcome and 54
     * score message.
     */
    public static void drawZigZagScreen(Graphics graphics) {
        drawBackground(graphics);
        drawHudTopBar(graphics);
        if (GameState.state == 51 && GameState.overlayVisible) {
            drawCountdownOverlay(graphics);
            return;
        }
        if (GameState.state == 52 && GameState.overlayVisible) {
            if (!LayoutMode.mirrored) {
                drawSpeedGauge(graphics, 5);
                bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 4, 205, 36);
            } else {
                drawSpeedGauge(graphics, 5);
                bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 172, 205, 40);
            }
            return;
        } else if (GameState.state == 53) {
            // Success needs both the mark back at 0 and reachedEnd set; anything else shows text
            // 81.
            if (GameState.racer.mark == 0 && GameState.reachedEnd) {
                mainFont().drawText(graphics, GameState.texts[80].toCharArray(), 88, 102, anchorCenter);
            } else {
                mainFont().drawText(graphics, GameState.texts[81].toCharArray(), 88, 102, anchorCenter);
            }
            drawSoftKeyLabels(graphics, GameState.texts[28], "");
            return;
        } else if (GameState.state == 54) {
            if (GameState.championship) {
                mainFont().drawText(graphics, (GameState.texts[65] + " : " + GameState.zigZagScore).toCharArray(), 88, 102, anchorCenter);
            } else {
                switch (GameState.zigZagScore) {
                    case 0:
                    case 5:
                        mainFont().drawBox(graphics, GameState.texts[33].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
                        break;
                    case 10:
                        mainFont().drawBox(graphics, GameState.texts[32].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
                        break;
                    case 15:
                        mainFont().drawBox(graphics, GameState.texts[31].toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
                }
            }
            drawSoftKeyLabels(graphics, GameState.texts[35], "");
        }
    }

    /**
     * Mini-circuit minigame: state 55 countdown, 56 gauge and prompt, 57 laps completed.
     */
    public static void drawMiniCircuitScreen(Graphics graphics) {
        drawBackground(graphics);
        drawHudTopBar(graphics);
        if (GameState.state == 55 && GameState.overlayVisible) {
            drawCountdownOverlay(graphics);
            return;
        } else if (GameState.state == 56 && GameState.overlayVisible) {
            if (!LayoutMode.mirrored) {
                drawSpeedGauge(graphics, 5);
                bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 4, 205, 36);
            } else {
                drawSpeedGauge(graphics, 5);
                bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 172, 205, 40);
            }
            return;
        } else if (GameState.state == 57) {
            if (GameState.championship) {
                mainFont().drawText(graphics, (GameState.texts[65] + " : " + GameState.miniCircuitScore).toCharArray(), 88, 102, anchorCenter);
            } else {
                // Laps completed are printed as racer.lap - 1, so lap 4 prints 3.
                mainFont().drawBox(graphics, (GameState.texts[83] + " " + (GameState.racer.lap - 1) + " " + GameState.texts[43]).toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
            }
            drawSoftKeyLabels(graphics, GameState.texts[35], "");
        }
    }

    /**
     * Common base of the minigames that use the tile map: clear to white, draw the wrapped tile
     * buffer, then objects and racers.
     */
    private static void drawBackground(Graphics graphics) {
        resetClip(graphics);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 205);
        drawScrollingBackground(graphics);
        drawObjects(graphics);
        // The wrong-way text is drawn here in states 52 and 56, where the zigzag and mini-circuit
        // screens return without calling drawCountdownOverlay.
        if ((GameState.state == 56 || GameState.state == 52) && GameState.racer.wrongWay != 0)
        {
            mainFont().drawText(graphics, GameState.texts[196].toCharArray(), 88, 51, anchorCenter);
        }
    }

    /**
     * Full race frame in layer order: tiles, objects and racers, a time-limit marker, rain, HUD,
     * gauge and minimap, then drawCountdownOverlay for the countdown and timed messages. Later
     * layers paint over earlier ones, so reordering calls changes what stays visible.
     */
    public static void drawRaceScene(Graphics graphics) {
        resetClip(graphics);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 205);
        drawScrollingBackground(graphics);
        drawObjects(graphics);
        // Once raceTicks passes TrophyTable.timeLimit, a 15-px disc with a 5-px disc in a second
        // colour inside it appears just right of the gauge at x 75.
        if (GameState.state != 67 && GameState.raceTicks > TrophyTable.timeLimit) {
            graphics.setClip(15 + gaugeWidth, 180, 17, 17);
            graphics.setColor(0);
            graphics.fillRoundRect(15 + gaugeWidth, 180, 15, 15, 15, 15);
            graphics.setColor(9440531);
            graphics.fillRoundRect(20 + gaugeWidth, 185, 5, 5, 5, 5);
        }
        if (GameState.rainOn) {
            drawRain(graphics);
        }
        drawHudTopBar(graphics);
        // States 60 and 67 skip the gauge and minimap; states 61 to 65 and a racer that is done
        // leave out the prompt.
        if (GameState.state != 67 && GameState.state != 60) {
            if (!LayoutMode.mirrored) {
                drawSpeedGauge(graphics, 5);
                if (GameState.state != 61 && GameState.state != 63 && GameState.state != 64 && GameState.state != 65 && GameState.state != 62 && !GameState.racer.done) {
                    bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 4, 205, 36);
                }
                // The minimap sits 5 px from the right edge, 10 px when mirrored, and 15 px above
                // the bottom; a 40 by 30 outline lands at (131, 160).
                drawMiniMap(graphics, 176 - trackOutlineWidth - 5, 205 - trackOutlineHeight - 15);
            } else {
                drawSpeedGauge(graphics, 5);
                if (GameState.state != 61 && GameState.state != 63 && GameState.state != 64 && GameState.state != 65 && GameState.state != 62 && !GameState.racer.done) {
                    bodyFont.drawText(graphics, GameState.texts[164].toCharArray(), 172, 205, 40);
                }
                drawMiniMap(graphics, 176 - trackOutlineWidth - 10, 205 - trackOutlineHeight - 15);
            }
        } else if (GameState.state == 67) {
            drawSoftKeyLabels(graphics, GameState.texts[35], "");
        }
        // Called in every state; it draws nothing unless one of its cases applies.
        drawCountdownOverlay(graphics);
    }

    /**
     * Seeds 20 rain drops at random screen positions with grey levels of at least 80 and sets the
     * rain direction; must run before drawRain, which indexes these arrays.
     */
    public static void initParticles() {
        particleX = new int[20];
        particleY = new int[20];
        particleShade = new int[20];
        for (int i = 0; i < 20; i++) {
            particleX[i] = Math.abs(RandomSource.nextInt(0, 176));
            particleY[i] = Math.abs(RandomSource.nextInt(0, 205));
            particleShade[i] = Math.abs(RandomSource.nextInt(0, 155)) + 80;
        }
        particleAngle = 250;
    }

    /**
     * Moves each drop one step along particleAngle and draws it as a short grey line. The shift by
     * 10 divides the trig result times 10 by 1024, so a cos result of 512 gives an x step of 5 px.
     */
    private static void drawRain(Graphics graphics) {
        int dx = MathUtil.cos(particleAngle) * 10 >> 10;
        int dy = MathUtil.sin(particleAngle) * 10 >> 10;
        for (int i = 0; i < 20; i++) {
            particleX[i] = particleX[i] + dx;
            particleY[i] = particleY[i] - dy;
            // A drop that leaves past the left or bottom edge restarts 10 px above the top, at a
            // random x in a range wider than the 176-px screen.
            if (particleX[i] <= -10 || particleY[i] >= 205) {
                particleX[i] = Math.abs(RandomSource.nextInt(0, 264));
                particleY[i] = -10;
            }
        }
        // The streak vector is the movement step with both signs reversed, so each line trails
        // back along the path the drop came from.
        dx = -(MathUtil.cos(particleAngle) * 10) >> 10;
        dy = MathUtil.sin(particleAngle) * 10 >> 10;
        graphics.setClip(0, 0, 176, 205);
        for (int i = 0; i < 20; i++) {
            int shade = particleShade[i];
            graphics.setColor(shade, shade, shade);
            graphics.drawLine(particleX[i], particleY[i], particleX[i] + dx, particleY[i] + dy);
        }
    }

    /**
     * Draws at most one timed overlay per frame, picked in priority order: the start countdown in
     * the countdown states, the end text in state 67, the wrong-way warning, lap records for 40
     * ticks after racer.timer, then in championship mode the bonus text for the 40 ticks after
     * that.
     */
    private static void drawCountdownOverlay(Graphics graphics) {
        if (GameState.state == 60 || GameState.state == 40 || GameState.state == 43 || GameState.state == 47 || GameState.state == 51 || GameState.state == 55) {
            BitmapFont font = fonts[0];
            // (80 - ticks) / 20 shows 4 at tick 0, 3 for ticks 1 to 20, 2 for 21 to 40 and 1 for
            // 41 to 60; tick 30 gives 50 / 20 = 2. After tick 60 it shows GO! for as long as the
            // state stays a countdown state.
            if (GameState.raceTicks <= 60) {
                font.drawText(graphics, ((80 - GameState.raceTicks) / 20 + "...").toCharArray(), 88, 112, anchorCenter);
            } else {
                font.drawText(graphics, "GO!".toCharArray(), 88, 112, anchorCenter);
            }
        } else if (GameState.state == 67) {
            // In championship mode with speed still non-zero, the bonus text replaces the finish
            // text.
            if (GameState.championship && GameState.racer.speed != 0) {
                drawBonusText(graphics);
            } else {
                resetClip(graphics);
                // finished shows laps completed as racer.lap - 1; otherwise the placing gets an
                // ordinal suffix: places 1, 2 and 3 have their own text, 4 to 6 share one, and any
                // other place gets none.
                if (GameState.finished) {
                    mainFont().drawBox(graphics, (GameState.texts[83] + " " + (GameState.racer.lap - 1) + " " + GameState.texts[43]).toCharArray(), 2, 102, 172, textLineHeight * 3, anchorCenter, 0, 3);
                } else {
                    mainFont().drawText(graphics, GameState.texts[84].toCharArray(), 88, 102, anchorCenter);
                    String placeText = GameState.racer.place + "";
                    switch (GameState.racer.place) {
                        case 1:
                            placeText = placeText + GameState.texts[185] + " ";
                            break;
                        case 2:
                            placeText = placeText + GameState.texts[186] + " ";
                            break;
                        case 3:
                            placeText = placeText + GameState.texts[187] + " ";
                            break;
                        case 4:
                        case 5:
                        case 6:
                            placeText = placeText + GameState.texts[188] + " ";
                    }
                    // The placing line sits two font heights below the heading at y 102.
                    mainFont().drawText(graphics, (placeText + GameState.texts[61]).toCharArray(), 88, 102 + mainFont().height * 2, anchorCenter);
                }
            }
        } else if (GameState.racer.wrongWay != 0) {
            mainFont().drawText(graphics, GameState.texts[196].toCharArray(), 88, 51, anchorCenter);
        } else if (GameState.racer.timer != 0 && GameState.racer.timer + 40L > GameState.raceTicks) {
            if (GameState.finished) {
                mainFont().drawText(graphics, GameState.texts[82].toCharArray(), 88, 102, anchorCenter);
            } else {
                // The records are rebuilt only on the tick right after racer.timer; later frames
                // of the window reuse the cached lapRecordLines.
                if (GameState.racer.timer + 1 == GameState.raceTicks) {
                    lapRecordLines = GameState.buildLapRecords();
                }
                mainFont().drawText(graphics, GameState.texts[105].toCharArray(), 88, 51, anchorCenter);
                int y = 51 + mainFont().height;
                // When the first row's name differs from nameOf(-1), the whole table is listed;
                // otherwise text 106 and a single row are shown.
                if (!lapRecordLines[0].equals(GameState.nameOf(-1))) {
                    graphics.setColor(16777215);
                    graphics.setClip(22, y, 154, 1);
                    graphics.drawLine(22, y, 154, y);
                    int rowY = y + mainFont().height;
                    BitmapFont font = bodyFont;
                    // One row per triple, each one font 0 height plus 5 px below the previous.
                    for (int i = 0; i < lapRecordLines.length; i += 3) {
                        font.drawText(graphics, (lapRecordLines[i + 1] + ". " + lapRecordLines[i]).toCharArray(), 22, rowY, anchorTopLeft);
                        font.drawText(graphics, lapRecordLines[i + 2].toCharArray(), 154, rowY, anchorTopRight);
                        rowY += fonts[0].height + 5;
                    }
                } else {
                    BitmapFont font = bodyFont;
                    y += font.height;
                    font.drawText(graphics, GameState.texts[106].toCharArray(), 88, y, anchorCenter);
                    y += mainFont().height;
                    graphics.setColor(16777215);
                    graphics.setClip(22, y, 154, 1);
                    graphics.drawLine(22, y, 154, y);
                    y += mainFont().height;
                    bodyFont.drawText(graphics, (lapRecordLines[1] + ". " + lapRecordLines[0]).toCharArray(), 22, y, anchorTopLeft);
                    bodyFont.drawText(graphics, lapRecordLines[2].toCharArray(), 154, y, anchorTopRight);
                }
            }
        } else if (GameState.championship && GameState.racer.timer != 0 && GameState.racer.timer + 80L > GameState.raceTicks) {
            drawBonusText(graphics);
        }
    }

    /**
     * Sums the trophies that are earned but not yet claimed. One such trophy shows its value and
     * its own label; several show their total and text 160 with $NUMBER$ set to the count; none
     * draws nothing. Example: indices 2 and 5 worth 100 and 50 show 150 and a count of 2.
     */
    private static void drawBonusText(Graphics graphics) {
        int first = -1;
        int count = 0;
        int total = 0;
        for (int i = 0; i < TrophyTable.earned.length; i++) {
            if (TrophyTable.earned[i] && !TrophyTable.claimed[i]) {
                if (count == 0) {
                    first = i;
                }
                total += TrophyTable.values[i];
                ++count;
            }
        }
        if (count == 1) {
            mainFont().drawText(graphics, getBonusLabels(first)[1].toCharArray(), 44, 51, anchorTopLeft);
            bodyFont.drawText(graphics, getBonusLabels(first)[0].toCharArray(), 44, 51 + textLineHeight + smallFontAscent, 88, 102, anchorTopLeft);
            return;
        }
        if (count > 1) {
            String label = MathUtil.replace(GameState.texts[160], "$NUMBER$", count + "");
            mainFont().drawText(graphics, (total + " " + GameState.texts[64]).toCharArray(), 44, 51, anchorTopLeft);
            bodyFont.drawText(graphics, label.toCharArray(), 44, 51 + textLineHeight + smallFontAscent, 88, 102, anchorTopLeft);
        }
    }

    /**
     * Returns {label, value text} for one trophy index: entries 0 to 8 use fixed texts in a
     * non-sequential order, and 9 to 12 reuse text 153 with $x$ replaced by 2 to 5. For any other
     * index both entries stay null.
     */
    private static String[] getBonusLabels(int bonusIndex) {
        String[] r = new String[2];
        switch (bonusIndex) {
            case 0:
                r[0] = GameState.texts[150];
                r[1] = TrophyTable.values[0] + " " + GameState.texts[64];
                break;
            case 1:
                r[0] = GameState.texts[151];
                r[1] = TrophyTable.values[1] + " " + GameState.texts[64];
                break;
            case 2:
                r[0] = GameState.texts[155];
                r[1] = TrophyTable.values[2] + " " + GameState.texts[64];
                break;
            case 3:
                r[0] = GameState.texts[154];
                r[1] = TrophyTable.values[3] + " " + GameState.texts[64];
                break;
            case 4:
                r[0] = GameState.texts[159];
                r[1] = TrophyTable.values[4] + " " + GameState.texts[64];
                break;
            case 5:
                r[0] = GameState.texts[156];
                r[1] = TrophyTable.values[5] + " " + GameState.texts[64];
                break;
            case 6:
                r[0] = GameState.texts[157];
                r[1] = TrophyTable.values[6] + " " + GameState.texts[64];
                break;
            case 7:
                r[0] = GameState.texts[158];
                r[1] = TrophyTable.values[7] + " " + GameState.texts[64];
                break;
            case 8:
                r[0] = GameState.texts[152];
                r[1] = TrophyTable.values[8] + " " + GameState.texts[64];
                break;
            case 9:
                r[0] = MathUtil.replace(GameState.texts[153], "$x$", "2");
                r[1] = TrophyTable.values[9] + " " + GameState.texts[64];
                break;
            case 10:
                r[0] = MathUtil.replace(GameState.texts[153], "$x$", "3");
                r[1] = TrophyTable.values[10] + " " + GameState.texts[64];
                break;
            case 11:
                r[0] = MathUtil.replace(GameState.texts[153], "$x$", "4");
                r[1] = TrophyTable.values[11] + " " + GameState.texts[64];
                break;
            case 12:
                r[0] = MathUtil.replace(GameState.texts[153], "$x$", "5");
                r[1] = TrophyTable.values[12] + " " + GameState.texts[64];
        }
        return r;
    }

    /**
     * Draws the outline twice, first in black shifted 1 px right and down, then in colour on top,
     * with a dot at the first point; then the player dot and a 2 by 2 mark for each rival not
     * eliminated. World positions are divided by 32: a player at (1600, 960) gets its 4-px dot at
     * (x + 48, y + 28) after the 2-px centring offset.
     */
    private static void drawMiniMap(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, trackOutlineWidth + 10, trackOutlineHeight + 10);
        graphics.setColor(0);
        int i;
        for (i = 0; i < trackOutline.length; i += 2) {
            // i > length - 4 holds only for the last pair, which is joined back to the first point
            // to close the polygon; with 8 values, i = 6 takes this branch and i = 4 does not.
            if (i > trackOutline.length - 4) {
                graphics.drawLine(x + trackOutline[i] + 1, y + trackOutline[i + 1] + 1, x + trackOutline[0] + 1, y + trackOutline[1] + 1);
            } else {
                graphics.drawLine(x + trackOutline[i] + 1, y + trackOutline[i + 1] + 1, x + trackOutline[i + 2] + 1, y + trackOutline[i + 3] + 1);
            }
        }
        graphics.setColor(10865407);
        for (i = 0; i < trackOutline.length; i += 2) {
            if (i > trackOutline.length - 4) {
                graphics.fillArc(x - 2 + trackOutline[0], y - 2 + trackOutline[1], 4, 4, 0, 360);
                graphics.drawLine(x + trackOutline[i], y + trackOutline[i + 1], x + trackOutline[0], y + trackOutline[1]);
            } else {
                graphics.drawLine(x + trackOutline[i], y + trackOutline[i + 1], x + trackOutline[i + 2], y + trackOutline[i + 3]);
            }
        }
        int[] pos = GameState.racer.position();
        graphics.setColor(16743452);
        graphics.fillArc(x - 2 + pos[0] / 32, y - 2 + pos[1] / 32, 4, 4, 0, 360);
        if (GameState.rivalCount != 0) {
            for (i = 0; i < GameState.rivalCount; i++) {
                if (!GameState.rivals[i].eliminated) {
                    graphics.setColor(7735054);
                    graphics.drawRect(x - 1 + GameState.rivals[i].x / 32, y - 1 + GameState.rivals[i].y / 32, 1, 1);
                }
            }
        }
    }

    /**
     * Top HUD, clipped to hudHeight: placing on the left when there are rivals, lap count on the
     * right, and a time in the centre whose source depends on state and screen type.
     */
    private static void drawHudTopBar(Graphics graphics) {
        graphics.setClip(0, 0, 176, hudHeight);
        BitmapFont font = fonts[0];
        if (GameState.rivalCount != 0) {
            font.drawText(graphics, GameState.texts[163].toCharArray(), 0, 0, anchorTopLeft);
            // Field size is rivals plus the player: with 5 rivals and place 2 this reads 2/6.
            font.drawText(graphics, (GameState.racer.place + "/" + (GameState.rivalCount + 1)).toCharArray(), 0, lineHeight, anchorTopLeft);
        }
        font.measure(GameState.texts[43].toCharArray());
        // Screen type 6 shows only the current lap; types 3 and 5 and races with lapTotal 0 show
        // no lap count; in state 67 the counter reads lapTotal/lapTotal.
        if (GameState.screenType == 6) {
            font.drawText(graphics, GameState.texts[43].toCharArray(), 176, 0, anchorTopRight);
            font.drawText(graphics, (GameState.racer.lap + "").toCharArray(), 176, lineHeight, anchorTopRight);
        } else if (GameState.lapTotal != 0 && GameState.screenType != 3 && GameState.screenType != 5) {
            font.drawText(graphics, GameState.texts[43].toCharArray(), 176, 0, anchorTopRight);
            if (GameState.state == 67) {
                font.drawText(graphics, (GameState.lapTotal + "/" + GameState.lapTotal).toCharArray(), 176, lineHeight, anchorTopRight);
            } else {
                font.drawText(graphics, (GameState.racer.lap + "/" + GameState.lapTotal).toCharArray(), 176, lineHeight, anchorTopRight);
            }
        }
        font.drawText(graphics, GameState.texts[63].toCharArray(), 88, 0, anchorTopCenter);

        // Centre time, in order: state 67 shows the player's result time, state 60 shows 00.00;
        // states 43 and 44, and screen type 3 in states 61 to 64 and 66, show totalTime; the
        // zigzag and mini-circuit states, and screen types 5 and 6 in those paused states, show
        // bestLap; everything else shows bestTime once finished and raceTicks before.
        if (GameState.state == 67) {
            font.drawText(graphics, formatTime(GameState.results[GameState.racer.place - 1][1]).toCharArray(), 88, lineHeight, anchorTopCenter);
        } else if (GameState.state == 60) {
            font.drawText(graphics, "00.00".toCharArray(), 88, lineHeight, anchorTopCenter);
        } else if (GameState.state != 44 && GameState.state != 43
                && (GameState.screenType != 3 || GameState.state != 61 && GameState.state != 62 && GameState.state != 63 && GameState.state != 64 && GameState.state != 66)) {
            if (GameState.state != 52 && GameState.state != 51 && GameState.state != 53 && GameState.state != 56 && GameState.state != 57 && GameState.state != 55
                    && (GameState.screenType != 5 && GameState.screenType != 6 || GameState.state != 61 && GameState.state != 62 && GameState.state != 63 && GameState.state != 64 && GameState.state != 66)) {
                if (GameState.finished) {
                    font.drawText(graphics, formatTime(GameState.bestTime).toCharArray(), 88, lineHeight, anchorTopCenter);
                } else {
                    font.drawText(graphics, formatTime(GameState.raceTicks).toCharArray(), 88, lineHeight, anchorTopCenter);
                }
            } else {
                font.drawText(graphics, formatTime(GameState.bestLap).toCharArray(), 88, lineHeight, anchorTopCenter);
            }
        } else {
            font.drawText(graphics, formatTime(GameState.totalTime).toCharArray(), 88, lineHeight, anchorTopCenter);
        }
    }

    /**
     * Shows the speed number, the gear (N in neutral, A when gearbox is not 1) and a bar in three
     * colour bands. Speed is first mapped to a gauge value from 0 to 180, three times gaugeWidth:
     * in automatic mode as a share of topSpeed, in gear 1 as a share of gearSpeeds[1], and in
     * higher gears the same share minus 105 then times 4, which spreads the top part of each
     * gear's range across the bar.
     */
    private static void drawSpeedGauge(Graphics graphics, int x) {
        BitmapFont font = fonts[0];
        int y = 205 - 2 * lineHeight;
        int gearSpeed;
        velocimeterHeight = 35;
        // Speed is right-aligned at gaugeWidth + 5 past x, so the number ends near the gauge's
        // right edge.
        font.drawText(graphics, ("" + GameState.racer.speed).toCharArray(), x + gaugeWidth + 5, y, anchorTopRight);
        if (GameState.racer.gearbox == 1) {
            if (GameState.racer.gear == 0) {
                font.drawText(graphics, "N".toCharArray(), x + font.height, y, anchorTopCenter);
            } else {
                font.drawText(graphics, ("" + GameState.racer.gear).toCharArray(), x + font.height, y, anchorTopCenter);
            }
        } else {
            font.drawText(graphics, "A".toCharArray(), x + font.height, y, anchorTopCenter);
        }
        if (GameState.racer.gearbox == 1) {
            if (GameState.racer.gear == 0) {
                gearSpeed = 0;
            } else if (GameState.racer.gear == 1) {
                gearSpeed = gaugeWidth * 3 * GameState.racer.speed / TrophyTable.gearSpeeds[GameState.racer.gear];
            } else {
                // With a gear top of 200, speed 160 gives 180 × 160 / 200 = 144, then (144 - 105)
                // × 4 = 156.
                gearSpeed = gaugeWidth * 3 * GameState.racer.speed / TrophyTable.gearSpeeds[GameState.racer.gear];
                gearSpeed -= gaugeWidth * 2 - 15;
                gearSpeed *= 4;
            }
        } else {
            gearSpeed = gaugeWidth * 3 * GameState.racer.speed / GameState.racer.topSpeed;
        }
        // Values above 180 are cut to 180; a value of 0 returns after the empty frame is drawn.
        if (gearSpeed > gaugeWidth * 3) {
            gearSpeed = gaugeWidth * 3;
        }
        // The gauge frame sits one line above the speed text, at 205 - 3 × lineHeight, with a 1-px
        // border around a dark fill.
        graphics.setClip(x + 5, 205 - 3 * lineHeight, gaugeWidth + 2, 12);
        graphics.setColor(16777215);
        graphics.drawRect(x + 5, 205 - 3 * lineHeight, gaugeWidth, 10);
        graphics.setColor(3355443);
        graphics.fillRect(x + 6, 205 - 3 * lineHeight + 1, gaugeWidth - 1, 9);
        if (gearSpeed == 0) {
            return;
        }
        // Green, yellow and red thirds of the gauge
        if (gearSpeed <= gaugeWidth) {
            // Each band covers 60 gauge units in 20 px, so units become pixels as value / 6 * 2,
            // dropping any remainder of 6. Example: 135 passes 120, leaving 15 in the red band, 15
            // / 6 * 2 = 4 px after two full 20-px bands.
            gearSpeed = gearSpeed / 6 * 2;
            graphics.setColor(65280);
            graphics.fillRect(x + 6, 205 - 3 * lineHeight + 1, gearSpeed, 9);
        } else if (gearSpeed <= gaugeWidth * 2) {
            gearSpeed = gearSpeed - gaugeWidth;
            gearSpeed = gearSpeed / 6 * 2;
            graphics.setColor(65280);
            graphics.fillRect(x + 6, 205 - 3 * lineHeight + 1, gaugeWidth / 3, 9);
            graphics.setColor(16776960);
            graphics.fillRect(x + gaugeWidth / 3 + 6, 205 - 3 * lineHeight + 1, gearSpeed, 9);
        } else {
            gearSpeed = gearSpeed - gaugeWidth * 2;
            gearSpeed = gearSpeed / 6 * 2;
            // The red band is capped at 19 px, one short of the band width.
            if (gearSpeed > gaugeWidth / 3 - 1) {
                gearSpeed = gaugeWidth / 3 - 1;
            }
            graphics.setColor(65280);
            graphics.fillRect(x + 6, 205 - 3 * lineHeight + 1, gaugeWidth / 3, 9);
            graphics.setColor(16776960);
            graphics.fillRect(x + gaugeWidth / 3 + 6, 205 - 3 * lineHeight + 1, gaugeWidth / 3, 9);
            graphics.setColor(16711680);
            graphics.fillRect(x + gaugeWidth / 3 * 2 + 6, 205 - 3 * lineHeight + 1, gearSpeed, 9);
        }
    }

    /**
     * Places soft-key labels at the bottom corners of a dialog box at (x, y) of the given width,
     * inset by a quarter of padding; LayoutMode.mirrored swaps which label goes left. A label is
     * skipped when it is the same object as the "" literal, which is how callers leave out one
     * side.
     */
    private static void drawSoftKeyLabels(Graphics graphics, String leftLabel, String rightLabel, int x, int width, int y) {
        if (!LayoutMode.mirrored) {
            if (leftLabel != "") {
                mainFont().drawText(graphics, leftLabel.toCharArray(), x + padding / 4, y - padding / 4, 68);
            }
            if (rightLabel != "") {
                mainFont().drawText(graphics, rightLabel.toCharArray(), x + width - padding / 4, y - padding / 4, 72);
            }
        } else {
            if (rightLabel != "") {
                mainFont().drawText(graphics, rightLabel.toCharArray(), x + padding / 4, y - padding / 4, 68);
            }
            if (leftLabel != "") {
                mainFont().drawText(graphics, leftLabel.toCharArray(), x + width - padding / 4, y - padding / 4, 72);
            }
        }
    }

    /**
     * Screen-corner version at x 2 and 174, baseline 203. In state 5 the right label appears only
     * once a menu entry is selected (selectedId not -1); when mirrored it moves to the left corner
     * under the same rule.
     */
    private static void drawSoftKeyLabels(Graphics graphics, String leftLabel, String rightLabel) {
        if (!LayoutMode.mirrored) {
            if (leftLabel != "") {
                mainFont().drawText(graphics, leftLabel.toCharArray(), 2, 203, 68);
            }
            if (rightLabel != "") {
                if (GameState.state != 5) {
                    mainFont().drawText(graphics, rightLabel.toCharArray(), 174, 203, 72);
                } else if (GameState.menu.selectedId != -1) {
                    mainFont().drawText(graphics, rightLabel.toCharArray(), 174, 203, 72);
                }
            }
        } else {
            if (rightLabel != "") {
                if (GameState.state == 5) {
                    if (GameState.menu.selectedId != -1) {
                        mainFont().drawText(graphics, rightLabel.toCharArray(), 2, 203, 68);
                    }
                } else {
                    mainFont().drawText(graphics, rightLabel.toCharArray(), 2, 203, 68);
                }
            }
            if (leftLabel != "") {
                mainFont().drawText(graphics, leftLabel.toCharArray(), 174, 203, 72);
            }
        }
    }

    /**
     * Shows text 0 centred on the backdrop with the text 1 and text 2 soft keys.
     */
    public static void drawSoundPrompt(Graphics graphics) {
        drawMessageOnBackdrop(graphics, GameState.texts[0]);
    }

    public static void drawGamePausedScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 205);
        String line3 = "";
        String line1;
        String line2;
        if (GameState.texts != null) {
            line1 = GameState.texts[190];
            line2 = GameState.texts[191];
        } else {
            line1 = "GAME PAUSED";
            line2 = "PRESS 5 OR FIRE";
            line3 = "TO CONTINUE...";
        }
        if (mainFont() == null) {
            graphics.setColor(16777215);
            graphics.drawString(line1, 88, 102, 33);
            graphics.drawString(line2, 88, 102, anchorTopCenter);
            graphics.drawString(line3, 88, 132, 33);
        } else {
            mainFont().drawText(graphics, line1.toCharArray(), 88, textY, anchorCenter);
            mainFont().drawText(graphics, line2.toCharArray(), 22, textY + 2 * fontPadding, 132, mainFont().height * 4, anchorCenter);
        }
    }

    public static void clearScreen(Graphics graphics) {
        resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 205);
    }

    /**
     * Draws the current dialog: frame, title, scrolling body and soft keys, with the layout picked
     * by GameState.dialogScreen.
     */
    public static void drawDialog(Graphics graphics) {
        drawMenuFrame(graphics, textX, textY, textWidth, textHeight);
        if (!title.equals("")) {
            // The listed dialog screens draw the title with mainFont; screen 20 wraps it in a box
            // across the frame, the others put it on one centred line with headerFont.
            if (GameState.dialogScreen != 40 && GameState.dialogScreen != 43 && GameState.dialogScreen != 55 && GameState.dialogScreen != 47 && GameState.dialogScreen != 51 && GameState.dialogScreen != 60 && GameState.dialogScreen != 61) {
                if (GameState.dialogScreen == 20) {
                    headerFont.drawBox(graphics, title.toCharArray(), textX, textY, textWidth, textHeight, anchorTopCenter, 0, 2);
                } else {
                    headerFont.drawText(graphics, title.toCharArray(), 88, textY + padding / 2, anchorCenter);
                }
            } else {
                mainFont().drawText(graphics, title.toCharArray(), 88, textY + padding / 2, anchorCenter);
            }
        }
        if (GameState.dialogScreen == 20) {
            // The return of drawParagraph is stored so the next frame continues at the same scroll
            // position; screen 20 starts the body a full padding below the top, the others two
            // thirds of it.
            textScrollPos = bodyFont.drawParagraph(graphics, message.toCharArray(), textX + padding / 2, textY + padding, textWidth - padding, textHeight - padding * 3 / 2, anchorTopLeft, textScrollPos, 5, 16777215);
        } else {
            textScrollPos = bodyFont.drawParagraph(graphics, message.toCharArray(), textX + padding / 2, textY + padding * 2 / 3, textWidth - padding, textHeight - padding * 3 / 2, anchorTopLeft, textScrollPos, 5, 16777215);
        }
        // On screen 20 after the warning, with the cursor on entry 38, a bottom-corner rectangle
        // as wide as text 13 is filled with the backdrop colour, on the right or, when mirrored,
        // on the left.
        if (GameState.dialogScreen == 20 && GameState.warningShown && GameState.menu.currentItem().textId == 38) {
            if (!LayoutMode.mirrored) {
                graphics.setClip(174 - mainFont().measure(GameState.texts[13].toCharArray()), 203 - textLineHeight, 176, 205);
            } else {
                graphics.setClip(0, 203 - textLineHeight, 2 + mainFont().measure(GameState.texts[13].toCharArray()), 205);
            }
            graphics.setColor(2246809);
            graphics.fillRect(0, 0, 176, 205);
        }
        // Screen 61 puts its key label on the dialog's bottom edge; the others use the screen
        // corners, and screen 20 first fills a strip fontPadding + 2 high at the bottom with the
        // backdrop colour.
        if (GameState.dialogScreen == 61) {
            drawSoftKeyLabels(graphics, GameState.texts[35], "", textX, textWidth, textY + textHeight);
        } else {
            if (GameState.dialogScreen == 20) {
                graphics.setClip(2, 205 - fontPadding - 2, 172, fontPadding + 2);
                graphics.setColor(2246809);
                graphics.fillRect(0, 0, 176, 205);
            }
            drawSoftKeyLabels(graphics, GameState.texts[35], "");
        }
    }

    /**
     * Repaints the scene under the pause menu by screenType (0 and 1 race, 2 to 6 the minigames)
     * so the menu overlays a current frame, then draws the menu.
     */
    public static void drawRacePauseScreen(Graphics graphics) {
        if (GameState.screenType == 0 || GameState.screenType == 1) {
            drawRaceScene(graphics);
        } else if (GameState.screenType == 2) {
            drawAccelerationScreen(graphics);
        } else if (GameState.screenType == 3) {
            drawBrakingScreen(graphics);
        } else if (GameState.screenType == 4) {
            drawWheelieScreen(graphics);
        } else if (GameState.screenType == 5) {
            drawZigZagScreen(graphics);
        } else if (GameState.screenType == 6) {
            drawMiniCircuitScreen(graphics);
        }
        drawRacePauseMenu(graphics);
    }

    /**
     * Lists up to four entries of GameState.menuItems starting at the instance's menuScroll and
     * outlines the one at menuCursor. Rows are 22 + spacing apart, starting font height plus two
     * text lines below dialogY; with spacing 1, height 8 and textLineHeight 8, row 1 is at 34 + 23
     * + 8 + 16 = 81.
     */
    private static void drawRacePauseMenu(Graphics graphics) {
        int x = dialogX;
        int y = dialogY;
        drawMenuFrame(graphics, x, y, dialogWidth, dialogHeight);
        // Title in the frame, then a 2-px rule just under it as wide as the dialog.
        fonts[0].drawText(graphics, GameState.texts[164].toCharArray(), 88, y + padding / 2, anchorCenter);
        graphics.setClip(x, y + padding / 2 + fonts[0].height, 176 - 2 * x, 2);
        graphics.setColor(2721791);
        graphics.fillRect(x, y + padding / 2 + fonts[0].height, 176 - 2 * x, 2);
        int length;
        if (4 > GameState.menuItems.length) {
            length = GameState.menuItems.length;
        } else {
            length = 4;
        }
        for (int i = 0; i < length; i++) {
            if (gameState.menuCursor - gameState.menuScroll == i) {
                // The highlighted row is the cursor's position inside the shown window, menuCursor
                // - menuScroll.
                graphics.setClip(x + dialogWidth / 6 - 4, y + i * (22 + mainFont().spacing) + mainFont().height + textLineHeight * 2, 176 - 2 * x - dialogWidth / 3 + 3 + 8, fonts[0].height + fonts[0].spacing + 3);
                graphics.setColor(16777215);
                graphics.drawRoundRect(x + dialogWidth / 6 - 4, y + i * (22 + mainFont().spacing) + mainFont().height + textLineHeight * 2, 176 - 2 * x - dialogWidth / 3 + 8, fonts[0].height + fonts[0].spacing, 15, 15);
            }
            fonts[0].drawText(graphics, GameState.menuItems[gameState.menuScroll + i].toCharArray(), 88, y + i * (22 + mainFont().spacing) + mainFont().height + textLineHeight * 2 + 5, anchorCenter);
        }
        if (GameState.menuItems.length > 4) {
            drawRacePauseMenuArrows(graphics);
        }
        // State 62 gets select and back labels, states 63 to 65 none here, and other states text
        // 35.
        if (GameState.state == 62) {
            drawSoftKeyLabels(graphics, "SELECT", GameState.texts[13], x, dialogWidth, y + dialogHeight);
        } else if (GameState.state != 63 && GameState.state != 64 && GameState.state != 65) {
            drawSoftKeyLabels(graphics, GameState.texts[35], "", x, dialogWidth, y + dialogHeight);
        }
    }

    /**
     * Same scene repaint as drawRacePauseScreen, with drawConfirmMenu on top.
     */
    public static void drawRaceConfirmScreen(Graphics graphics) {
        if (GameState.screenType == 0 || GameState.screenType == 1) {
            drawRaceScene(graphics);
        } else if (GameState.screenType == 2) {
            drawAccelerationScreen(graphics);
        } else if (GameState.screenType == 3) {
            drawBrakingScreen(graphics);
        } else if (GameState.screenType == 4) {
            drawWheelieScreen(graphics);
        } else if (GameState.screenType == 5) {
            drawZigZagScreen(graphics);
        } else if (GameState.screenType == 6) {
            drawMiniCircuitScreen(graphics);
        }
        drawConfirmMenu(graphics);
    }

    /**
     * Shows the question for state 63, 64, or 65 and 66 (which share text 7) as a paragraph at
     * textScrollPos, without storing the returned position, plus the text 1 and text 2 soft keys.
     */
    private static void drawConfirmMenu(Graphics graphics) {
        int x = dialogX;
        int y = dialogY;
        drawMenuFrame(graphics, x, y, dialogWidth, dialogHeight);
        if (GameState.state == 63) {
            mainFont().drawParagraph(graphics, GameState.texts[42].toCharArray(), x + padding / 2, y + padding * 2 / 3, dialogWidth - padding, dialogHeight - padding * 3 / 2, anchorTopCenter, textScrollPos, 5, 16777215);
        } else if (GameState.state == 64) {
            mainFont().drawParagraph(graphics, GameState.texts[41].toCharArray(), x + padding / 2, y + padding * 2 / 3, dialogWidth - padding, dialogHeight - padding * 3 / 2, anchorTopCenter, textScrollPos, 5, 16777215);
        } else if (GameState.state == 65 || GameState.state == 66) {
            mainFont().drawParagraph(graphics, GameState.texts[7].toCharArray(), x + padding / 2, y + padding * 2 / 3, dialogWidth - padding, dialogHeight - padding * 3 / 2, anchorTopCenter, textScrollPos, 5, 16777215);
        }
        drawSoftKeyLabels(graphics, GameState.texts[1], GameState.texts[2], x, dialogWidth, y + dialogHeight);
    }

    /**
     * 1-px frame around a black interior; the clip is left on the frame, so later drawing outside
     * it is cut off unless the caller sets a new clip.
     */
    private static void drawMenuFrame(Graphics graphics, int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
        graphics.setColor(2721791);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Shows text 7 centred on the backdrop with the text 1 and text 2 soft keys.
     */
    public static void drawExitPrompt(Graphics graphics) {
        drawMessageOnBackdrop(graphics, GameState.texts[7]);
    }

    /**
     * Full-screen black error message in a two-line box, with a single soft key.
     */
    public static void drawTooManyObjectsError(Graphics graphics) {
        graphics.setClip(0, 0, 176, 205);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 205);
        mainFont().drawBox(graphics, "ERROR. TOO MANY OBJECTS ON SCREEN".toCharArray(), 0, 102, 176, 2 * textLineHeight, anchorCenter, 0, 2);
        drawSoftKeyLabels(graphics, GameState.texts[28], "");
    }

    /**
     * State 11 shows texts 166 and 167 joined, any other state text 168; each keeps its own scroll
     * position from drawParagraph.
     */
    public static void drawHelpScreen(Graphics graphics) {
        drawBackdropBase(graphics);
        if (GameState.state == 11) {
            controlsHelpScroll = headerFont.drawParagraph(graphics, (GameState.texts[166] + GameState.texts[167]).toCharArray(), 17, 51, 140, 136, anchorTopLeft, controlsHelpScroll, 5, 16777215);
        } else {
            modesHelpScroll = headerFont.drawParagraph(graphics, GameState.texts[168].toCharArray(), 17, 51, 140, 136, anchorTopLeft, modesHelpScroll, 5, 16777215);
        }
        drawSoftKeyLabels(graphics, "", GameState.texts[13]);
    }

    /**
     * Menu rows 20 px below the logo, then MenuScreen.paint on top.
     */
    public static void drawAchievementsScreen(Graphics graphics) {
        drawBackdropBase(graphics);
        drawMenuRows(graphics, 19, logoHeight + 20);
        MenuScreen.paint(graphics);
    }

    /**
     * Record table: title, two rules, column titles, then one row per triple of
     * GameState.rankingRows (racer id, value, time). Rows whose id is -1 use bodyFont. The value
     * column right-aligns at 168 minus the width of "  88:88.8", so it ends where a time column of
     * that width would begin at 166.
     */
    public static void drawRecordsScreen(Graphics graphics) {
        resetClip(graphics);
        drawBackdropBase(graphics);
        fonts[0].drawText(graphics, GameState.texts[15].toCharArray(), 88, fonts[0].height * 2, anchorCenter);
        headerFont.drawText(graphics, GameState.texts[169].toCharArray(), 88, 55 + rowSpacing / 2, anchorCenter);
        graphics.setClip(7, 55 + rowSpacing - 1, 168, 2);
        graphics.setColor(16777215);
        graphics.drawLine(8, 55 + rowSpacing, 167, 55 + rowSpacing);
        graphics.setClip(7, 55 + rowSpacing * 3 - 1, 168, 2);
        graphics.setColor(16777215);
        graphics.drawLine(8, 55 + rowSpacing * 3, 167, 55 + rowSpacing * 3);
        fonts[2].drawText(graphics, GameState.texts[163].toCharArray(), 10, 55 + rowSpacing * 3 - 2, 36);
        fonts[2].drawText(graphics, GameState.texts[62].toCharArray(), 8 + fonts[2].measure((GameState.texts[163] + "  ").toCharArray()), 55 + rowSpacing * 3 - 2, 36);
        fonts[2].drawText(graphics, GameState.texts[57].toCharArray(), 168 - bodyFont.measure("  88:88.8".toCharArray()), 55 + rowSpacing * 3 - 2, 40);
        fonts[2].drawText(graphics, GameState.texts[63].toCharArray(), 166, 55 + rowSpacing * 3 - 2, 40);
        int rowY = 55 + rowSpacing * 3 + headerFont.height;
        // Refreshed on every paint so the rows follow the current data.
        GameState.refreshRanking();
        for (int i = 0; i < GameState.rankingRows.length; i += 3) {
            BitmapFont font;
            if (GameState.rankingRows[i] == -1) {
                font = bodyFont;
            } else {
                font = fonts[2];
            }
            headerFont.drawText(graphics, (i / 3 + 1 + ".").toCharArray(), 10, rowY, anchorTopLeft);
            font.drawText(graphics, GameState.nameOf(GameState.rankingRows[i]).toCharArray(), 8 + fonts[2].measure((GameState.texts[163] + "  ").toCharArray()), rowY, anchorTopLeft);
            font.drawText(graphics, (GameState.rankingRows[i + 1] + "").toCharArray(), 168 - bodyFont.measure("  88:88.8".toCharArray()), rowY, anchorTopRight);
            font.drawText(graphics, formatRaceTime(GameState.rankingRows[i + 2]).toCharArray(), 166, rowY, anchorTopRight);
            // Rows are two font 0 heights apart.
            rowY += fonts[0].height * 2;
        }
        drawSoftKeyLabels(graphics, "", GameState.texts[13]);
    }

    /**
     * Text 30 in a four-line box centred on the backdrop, with the text 1 and text 2 soft keys.
     */
    public static void drawNewChampionshipPrompt(Graphics graphics) {
        drawBackdropBase(graphics);
        fonts[0].drawBox(graphics, GameState.texts[30].toCharArray(), 22, 102 - textLineHeight, 132, textLineHeight * 4, anchorCenter, 0, 4);
        drawSoftKeyLabels(graphics, GameState.texts[1], GameState.texts[2]);
    }

    /**
     * Black screen with text 99 near the top and a single soft key.
     */
    public static void drawLoadScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 205);
        fonts[0].drawBox(graphics, GameState.texts[99].toCharArray(), 29, 51 - textLineHeight, 118, textLineHeight, anchorCenter, 0, 2);
        drawSoftKeyLabels(graphics, GameState.texts[34], "");
    }

    /**
     * Race number (cupRace + 1), track name, lap count and weather for the next championship race;
     * lines are 2 × smallFontAscent apart, with a 4 × gap under the race number. A weather value
     * of 0 shows text 46, anything else text 47.
     */
    public static void drawNextRaceScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 205);
        int y = 68 + (titleOffset + 2 * smallFontAscent);
        fonts[0].drawText(graphics, (GameState.texts[56] + ": " + (GameState.cupRace + 1)).toCharArray(), 88, y, anchorCenter);
        y += 4 * smallFontAscent;
        fonts[2].drawText(graphics, (GameState.texts[85] + ": " + GameState.options[GameState.trackRow][GameState.cupRace]).toCharArray(), 88, y, anchorCenter);
        y += 2 * smallFontAscent;
        fonts[2].drawText(graphics, (GameState.texts[43] + ": " + GameState.cupRaces[GameState.cupRace][GameState.lapsColumn]).toCharArray(), 88, y, anchorCenter);
        y += 2 * smallFontAscent;
        String variantText;
        if (GameState.cupRaces[GameState.cupRace][GameState.weatherColumn] == 0) {
            variantText = GameState.texts[46];
        } else {
            variantText = GameState.texts[47];
        }
        fonts[2].drawText(graphics, (GameState.texts[45] + ": " + variantText).toCharArray(), 88, y, anchorCenter);
        drawSoftKeyLabels(graphics, GameState.texts[34], "");
    }

    /**
     * Two setting rows read from cupSetup[0] and cupSetup[1] into the gearboxRow and difficultyRow
     * option lists, with arrows on the row being edited; the back key appears only when showFooter
     * is set.
     */
    public static void drawChampionshipSetupScreen(Graphics graphics) {
        drawBackdropBase(graphics);
        drawChampionshipSetupArrows(graphics);
        fonts[0].drawText(graphics, GameState.texts[86].toCharArray(), 88, fonts[0].height * 2, anchorCenter);
        bodyFont.drawText(graphics, GameState.texts[51].toCharArray(), 88, 41, 1);
        fonts[2].drawText(graphics, GameState.options[GameState.gearboxRow][GameState.cupSetup[0]].toCharArray(), 88, 53, 1);
        bodyFont.drawText(graphics, GameState.texts[87].toCharArray(), 88, 71, 1);
        fonts[2].drawText(graphics, GameState.options[GameState.difficultyRow][GameState.cupSetup[1]].toCharArray(), 88, 83, 1);
        if (GameState.showFooter) {
            drawSoftKeyLabels(graphics, "", GameState.texts[13]);
        }
    }

    /**
     * Three tables by state: 24 race times from results, 25 the values from GameState.timeOf, 26
     * championship totals from getRankingRows; any other state draws only the title, rules and
     * first two column titles.
     */
    public static void drawRankingScreen(Graphics graphics) {
        resetClip(graphics);
        graphics.setColor(3433409);
        graphics.fillRect(0, 0, 176, 205);
        fonts[0].drawText(graphics, (GameState.texts[11] + " " + GameState.texts[94]).toCharArray(), 88, fonts[0].height * 2, anchorCenter);
        headerFont.drawText(graphics, GameState.texts[60].toCharArray(), 88, 55 + rowSpacing / 2, anchorCenter);
        graphics.setClip(7, 55 + rowSpacing - 1, 168, 2);
        graphics.setColor(16777215);
        graphics.drawLine(8, 55 + rowSpacing, 167, 55 + rowSpacing);
        graphics.setClip(7, 55 + rowSpacing * 3 - 1, 168, 2);
        graphics.setColor(16777215);
        graphics.drawLine(8, 55 + rowSpacing * 3, 167, 55 + rowSpacing * 3);
        fonts[2].drawText(graphics, GameState.texts[163].toCharArray(), 10, 55 + rowSpacing * 3 - 2, 36);
        fonts[2].drawText(graphics, GameState.texts[62].toCharArray(), 8 + fonts[2].measure((GameState.texts[163] + "  ").toCharArray()), 55 + rowSpacing * 3 - 2, 36);
        int rowY = 55 + rowSpacing * 3 + headerFont.height;
        BitmapFont font;
        switch (GameState.state) {
            case 24:
                fonts[2].drawText(graphics, GameState.texts[63].toCharArray(), 166, 55 + rowSpacing * 3 - 2, 40);
                for (int i = 0; i < GameState.results.length; i++) {
                    if (GameState.results[i][0] == -1) {
                        font = bodyFont;
                    } else {
                        font = fonts[2];
                    }
                    headerFont.drawText(graphics, (i + 1 + ".").toCharArray(), 10, rowY, anchorTopLeft);
                    font.drawText(graphics, GameState.nameOf(GameState.results[i][0]).toCharArray(), 8 + fonts[2].measure((GameState.texts[163] + "  ").toCharArray()), rowY, anchorTopLeft);
                    font.drawText(graphics, formatRaceTime(GameState.results[i][1]).toCharArray(), 166, rowY, anchorTopRight);
                    rowY += fonts[0].height * 2;
                }
                drawSoftKeyLabels(graphics, GameState.texts[34], GameState.texts[36]);
                break;
            case 25:
                fonts[2].drawText(graphics, GameState.texts[57].toCharArray(), 166, 55 + rowSpacing * 3 - 2, 40);
                for (int i = 0; i < GameState.results.length; i++) {
                    if (GameState.results[i][0] == -1) {
                        font = bodyFont;
                    } else {
                        font = fonts[2];
                    }
                    headerFont.drawText(graphics, (i + 1 + ".").toCharArray(), 10, rowY, anchorTopLeft);
                    font.drawText(graphics, GameState.nameOf(GameState.results[i][0]).toCharArray(), 8 + fonts[2].measure((GameState.texts[163] + "  ").toCharArray()), rowY, anchorTopLeft);
                    font.drawText(graphics, (GameState.timeOf(i) + "").toCharArray(), 166, rowY, anchorTopRight);
                    rowY += fonts[0].height * 2;
                }
                drawSoftKeyLabels(graphics, GameState.texts[34], GameState.texts[36]);
                break;
            case 26:
                int[] rows = GameState.getRankingRows();
                fonts[2].drawText(graphics, GameState.texts[57].toCharArray(), 166, 55 + rowSpacing * 3 - 2, 40);
                for (int i = 0; i < rows.length; i += 3) {
                    if (rows[i] == -1) {
                        font = bodyFont;
                    } else {
                        font = fonts[2];
                    }
                    headerFont.drawText(graphics, (i / 3 + 1 + ".").toCharArray(), 10, rowY, anchorTopLeft);
                    font.drawText(graphics, GameState.nameOf(rows[i]).toCharArray(), 8 + fonts[2].measure((GameState.texts[163] + "  ").toCharArray()), rowY, anchorTopLeft);
                    // Printed as earlier total, gain and new total: a total of 45 with 10 gained
                    // prints "35 (+10) 45".
                    font.drawText(graphics, (rows[i + 1] - rows[i + 2] + " (+" + rows[i + 2] + ")" + " " + rows[i + 1]).toCharArray(), 166, rowY, anchorTopRight);
                    rowY += fonts[0].height * 2;
                }
                drawSoftKeyLabels(graphics, GameState.texts[34], "");
                break;
            default:
                break;
        }
    }

    /**
     * Upgrade screen: points available, the next level for the selected part or a maxed text at
     * level 20, three level bars and two help lines. A part's level is its points plus its bonus.
     */
    public static void drawUpgradesScreen(Graphics graphics) {
        drawBackdropBase(graphics);
        fonts[0].drawText(graphics, GameState.texts[39].toCharArray(), 88, fonts[0].height * 2, anchorCenter);
        fonts[2].drawText(graphics, GameState.texts[66].toCharArray(), 44, 25 + fonts[2].height, anchorCenter);
        headerFont.drawText(graphics, (GameState.upgradePoints + "").toCharArray(), 44, 25 + fonts[0].height * 2 + 3, anchorCenter);
        resetClip(graphics);
        switch (selectedUpgrade) {
            case 0:
                if (GameState.enginePoints + GameState.engineBonus >= 20) {
                    fonts[2].drawText(graphics, GameState.texts[170].toCharArray(), 13, 128 + fonts[2].height, anchorTopLeft);
                } else {
                    // Arrow y is 205 × (2 + selectedUpgrade) / 8 plus an offset: the bases 51, 76
                    // and 102 for rows 0, 1 and 2 match the y of the three row labels below.
                    drawArrowButton(graphics, 3, 77, 205 * (2 + selectedUpgrade) / 8 + bodyFont.height * 3 / 2 - 2);
                    fonts[2].drawText(graphics, GameState.texts[161].toCharArray(), 44, 128 + fonts[2].height, anchorCenter);
                    // Shows the level the part would reach, current level plus one.
                    headerFont.drawText(graphics, (GameState.enginePoints + GameState.engineBonus + 1 + "").toCharArray(), 44, 128 + fonts[0].height * 2 + 3, anchorCenter);
                }
                break;
            case 1:
                if (GameState.brakesPoints + GameState.brakesBonus >= 20) {
                    fonts[2].drawText(graphics, GameState.texts[170].toCharArray(), 13, 128 + fonts[2].height, anchorTopLeft);
                } else {
                    drawArrowButton(graphics, 3, 77, 205 * (2 + selectedUpgrade) / 8 + bodyFont.height * 3 / 2 - 2);
                    fonts[2].drawText(graphics, GameState.texts[161].toCharArray(), 44, 128 + fonts[2].height, anchorCenter);
                    headerFont.drawText(graphics, (GameState.brakesPoints + GameState.brakesBonus + 1 + "").toCharArray(), 44, 128 + fonts[0].height * 2 + 3, anchorCenter);
                }
                break;
            case 2:
                if (GameState.tyresPoints + GameState.tyresBonus >= 20) {
                    fonts[2].drawText(graphics, GameState.texts[170].toCharArray(), 13, 128 + fonts[2].height, anchorTopLeft);
                } else {
                    drawArrowButton(graphics, 3, 77, 205 * (2 + selectedUpgrade) / 8 + bodyFont.height * 3 / 2 - 2);
                    fonts[2].drawText(graphics, GameState.texts[161].toCharArray(), 44, 128 + fonts[2].height, anchorCenter);
                    headerFont.drawText(graphics, (GameState.tyresPoints + GameState.tyresBonus + 1 + "").toCharArray(), 44, 128 + fonts[0].height * 2 + 3, anchorCenter);
                }
        }
        headerFont.drawText(graphics, GameState.texts[194].toCharArray(), 17, 51, anchorTopLeft);
        headerFont.drawText(graphics, GameState.texts[23].toCharArray(), 17, 76, anchorTopLeft);
        headerFont.drawText(graphics, GameState.texts[58].toCharArray(), 17, 102, anchorTopLeft);
        graphics.setClip(17, 51 + bodyFont.height * 3 / 2 - 2, 59, 11);
        graphics.setColor(16777215);
        graphics.drawRect(17, 51 + bodyFont.height * 3 / 2 - 2, 58, 10);
        graphics.setColor(13828096);
        // Bars are 57 px at level 20; level 8 fills 57 × 8 / 20 = 22 px.
        int barWidth = 57 * (GameState.enginePoints + GameState.engineBonus) / 20;
        graphics.fillRect(18, 51 + bodyFont.height * 3 / 2 - 1, barWidth, 8);
        graphics.setClip(17, 76 + bodyFont.height * 3 / 2 - 2, 59, 11);
        graphics.setColor(16777215);
        graphics.drawRect(17, 76 + bodyFont.height * 3 / 2 - 2, 58, 10);
        graphics.setColor(13828096);
        barWidth = 57 * (GameState.brakesPoints + GameState.brakesBonus) / 20;
        graphics.fillRect(18, 76 + bodyFont.height * 3 / 2 - 1, barWidth, 8);
        graphics.setClip(17, 102 + bodyFont.height * 3 / 2 - 2, 59, 11);
        graphics.setColor(16777215);
        graphics.drawRect(17, 102 + bodyFont.height * 3 / 2 - 2, 58, 10);
        graphics.setColor(13828096);
        barWidth = 57 * (GameState.tyresPoints + GameState.tyresBonus) / 20;
        graphics.fillRect(18, 102 + bodyFont.height * 3 / 2 - 1, barWidth, 8);
        graphics.setClip(4, 152, 171, 3);
        graphics.setColor(16777215);
        graphics.drawLine(5, 153, 171, 153);
        fonts[2].drawText(graphics, GameState.texts[97].toCharArray(), 88, 153 + fonts[2].height, anchorCenter);
        fonts[2].drawText(graphics, GameState.texts[98].toCharArray(), 88, 153 + fonts[2].height * 3, anchorCenter);
        graphics.setClip(4, 178 + fonts[2].height / 2, 171, 3);
        graphics.setColor(16777215);
        graphics.drawLine(5, 179 + fonts[2].height / 2, 171, 179 + fonts[2].height / 2);
        // The second soft key appears only when showBack is set.
        if (!GameState.showBack) {
            drawSoftKeyLabels(graphics, GameState.texts[35], "");
        } else {
            drawSoftKeyLabels(graphics, GameState.texts[35], GameState.texts[13]);
        }
    }

    /**
     * Texts 73 and 74 joined in a three-line box on the backdrop colour, with a single soft key.
     */
    public static void drawIntroScreen(Graphics graphics) {
        graphics.setClip(0, 0, 176, 205);
        graphics.setColor(2246809);
        graphics.fillRect(0, 0, 176, 205);
        fonts[0].drawBox(graphics, (GameState.texts[73] + " " + GameState.texts[74]).toCharArray(), 2, 34, 172, textLineHeight * 3, anchorCenter, 0, 3);
        drawSoftKeyLabels(graphics, GameState.texts[35], "");
    }

    /**
     * Sizes the wrap-around buffer at 24 by 32 tiles, 192 by 256 px and 768 tiles, larger than the
     * 176 by 205 screen so a partly scrolled view stays covered, then fills it for the current
     * camera.
     */
    private static void createBackBuffer() {
        mapCols = 24;
        mapRows = 32;
        bufferWidth = (short) (mapCols * tileSize);
        bufferHeight = (short) (mapRows * tileSize);
        bufferTileCount = (short) (mapCols * mapRows);
        backBuffer = Image.createImage(bufferWidth, bufferHeight);
        redrawBuffer();
    }

    /**
     * Copies one 8-px tile from the sheet in images[2] by clipping to the destination square and
     * drawing the whole sheet shifted so the wanted tile lands in it. Tile 35 sits at column 35 %
     * 16 = 3 and row 35 / 16 = 2, so the sheet is drawn at (x - 24, y - 16).
     */
    private static void drawTile(Graphics graphics, short tileValue, int x, int y) {
        int i = tileValue % tilesPerRow * tileSize;
        int j = tileValue / tilesPerRow * tileSize;
        graphics.setClip(x, y, tileSize, tileSize);
        graphics.drawImage(images[2], x - i, y - j, anchorTopLeft);
    }

    /**
     * Draws one object sprite from sprites[4] 8 px up and left of its screen position, under a 200
     * by 200 clip starting at that position; id -1 marks an empty record and is skipped.
     */
    private static void drawObject(Graphics graphics, short objectId, int x, int y) {
        if (objectId != -1) {
            graphics.setClip(x, y, visibleMargin, visibleMargin);
            sprites[4].draw(graphics, objectId, x - tileSize, y - tileSize);
        }
    }

    // The back buffer wraps around; draw its four quadrants so the view appears continuous
    private static void drawScrollingBackground(Graphics graphics) {
        // bufferX and bufferY are the sizes of the part from the wrap point to the buffer's end,
        // which holds the start of the view; scroll is the camera's offset inside a tile plus 7.
        // Example: width 192, wrapOffsetX 96 and cameraX 13 give bufferX 96 and scrollX 5 + 7 =
        // 12; the first draw shows buffer x 96 onward at screen x -12, the second shows buffer x 0
        // to 96 at screen x 84.
        int bufferX = bufferWidth - wrapOffsetX;
        int bufferY = bufferHeight - wrapOffsetY;
        int scrollX = cameraX % tileSize + tileSize - 1;
        int scrollY = cameraY % tileSize + tileSize - 1;
        graphics.setClip(-scrollX, -scrollY, bufferX, bufferY);
        graphics.drawImage(backBuffer, -wrapOffsetX - scrollX, -wrapOffsetY - scrollY, anchorTopLeft);
        graphics.setClip(bufferX - scrollX, -scrollY, wrapOffsetX, bufferY);
        graphics.drawImage(backBuffer, bufferX - scrollX, -wrapOffsetY - scrollY, anchorTopLeft);
        graphics.setClip(-scrollX, bufferY - scrollY, bufferX, wrapOffsetY);
        graphics.drawImage(backBuffer, -wrapOffsetX - scrollX, bufferY - scrollY, anchorTopLeft);
        graphics.setClip(bufferX - scrollX, bufferY - scrollY, wrapOffsetX, wrapOffsetY);
        graphics.drawImage(backBuffer, bufferX - scrollX, bufferY - scrollY, anchorTopLeft);
    }

    /**
     * Rebuilds every buffer tile from the tile-aligned camera position and resets the wrap point
     * to the buffer's middle, storing each tile shifted by half the buffer in both axes so the
     * leftmost world column lands at buffer x wrapOffsetX. With width 192, world offset 0 goes to
     * buffer x 96 and offset 96 to buffer x 0.
     */
    public static void redrawBuffer() {
        Graphics bufferGraphics = backBuffer.getGraphics();
        // Aligning down to a tile boundary: cameraX 13 gives 13 - 5 = 8 as the first tile's world
        // x.
        int xOffset = cameraX % tileSize;
        int yOffset = cameraY % tileSize;
        wrapOffsetX = bufferWidth / 2;
        wrapOffsetY = bufferHeight / 2;
        for (short i = 0; i < bufferTileCount; i++) {
            int drawX = i % mapCols * tileSize;
            int drawY = i / mapCols * tileSize;
            if (drawX < wrapOffsetX && drawY < wrapOffsetY) {
                drawTile(bufferGraphics, getTileAt(cameraX - xOffset + drawX, cameraY - yOffset + drawY), wrapOffsetX + drawX, wrapOffsetY + drawY);
            } else if (drawX >= wrapOffsetX && drawY < wrapOffsetY) {
                drawTile(bufferGraphics, getTileAt(cameraX - xOffset + drawX, cameraY - yOffset + drawY), drawX - wrapOffsetX, wrapOffsetY + drawY);
            } else if (drawX < wrapOffsetX && drawY >= wrapOffsetY) {
                drawTile(bufferGraphics, getTileAt(cameraX - xOffset + drawX, cameraY - yOffset + drawY), wrapOffsetX + drawX, drawY - wrapOffsetY);
            } else {
                drawTile(bufferGraphics, getTileAt(cameraX - xOffset + drawX, cameraY - yOffset + drawY), drawX - wrapOffsetX, drawY - wrapOffsetY);
            }
        }
    }

    /**
     * Moves the view one tile right: the buffer column at wrapOffsetX held the leftmost world
     * column, which has now left the view, so it is overwritten with the new rightmost world
     * column mapColumn + 23, and the wrap point then moves one tile right, back to 0 after 192. It
     * must run once for each tile the camera crosses; a skipped call leaves a stale column.
     */
    public static void scrollBufferRight() {
        Graphics bufferGraphics = backBuffer.getGraphics();
        mapColumn++;
        int column = wrapOffsetX;
        for (short row = 0; row < mapRows; row++) {
            int tileY = row * tileSize;
            int worldX = (mapColumn + mapCols - 1) * tileSize;
            int worldY = (mapRow + row) * tileSize;
            // Rows follow the vertical wrap: with height 256 and wrapOffsetY 128, row 15 (y 120)
            // goes to 248 and row 16 (y 128) to 0.
            if (tileY < bufferHeight - wrapOffsetY) {
                drawTile(bufferGraphics, getTileAt(worldX, worldY), column, tileY + wrapOffsetY);
            } else {
                drawTile(bufferGraphics, getTileAt(worldX, worldY), column, tileY - (bufferHeight - wrapOffsetY));
            }
        }
        wrapOffsetX += tileSize;
        if (wrapOffsetX >= mapCols * tileSize) {
            wrapOffsetX = 0;
        }
    }

    /**
     * Mirror of scrollBufferRight with the steps reversed: the wrap point steps back first, from 0
     * wrapping to 184, and that column gets the new leftmost world column mapColumn.
     */
    public static void scrollBufferLeft() {
        Graphics bufferGraphics = backBuffer.getGraphics();
        wrapOffsetX -= tileSize;
        if (wrapOffsetX < 0) {
            wrapOffsetX = (mapCols - 1) * tileSize;
        }
        mapColumn--;
        int column = wrapOffsetX;
        for (short row = 0; row < mapRows; row++) {
            int tileY = row * tileSize;
            int worldX = mapColumn * tileSize;
            int worldY = (mapRow + row) * tileSize;
            bufferGraphics.setColor(16776960);
            if (tileY < bufferHeight - wrapOffsetY) {
                drawTile(bufferGraphics, getTileAt(worldX, worldY), column, tileY + wrapOffsetY);
            } else {
                drawTile(bufferGraphics, getTileAt(worldX, worldY), column, tileY - (bufferHeight - wrapOffsetY));
            }
        }
    }

    /**
     * Vertical counterpart of scrollBufferLeft: the wrap row steps back (0 wraps to 248), mapRow
     * drops, and that row gets the new top world row, with columns placed across the horizontal
     * wrap.
     */
    public static void scrollBufferUp() {
        Graphics bufferGraphics = backBuffer.getGraphics();
        wrapOffsetY -= tileSize;
        if (wrapOffsetY < 0) {
            wrapOffsetY = (mapRows - 1) * tileSize;
        }
        mapRow--;
        int rowY = wrapOffsetY;
        for (short col = 0; col < mapCols; col++) {
            int tileX = col * tileSize;
            int worldX = (mapColumn + col) * tileSize;
            int worldY = mapRow * tileSize;
            if (tileX < bufferWidth - wrapOffsetX) {
                drawTile(bufferGraphics, getTileAt(worldX, worldY), tileX + wrapOffsetX, rowY);
            } else {
                drawTile(bufferGraphics, getTileAt(worldX, worldY), tileX - (bufferWidth - wrapOffsetX), rowY);
            }
        }
    }

    /**
     * Vertical counterpart of scrollBufferRight: the row at wrapOffsetY gets world row mapRow +
     * 32, the first row below the current view, before the wrap row advances and mapRow grows.
     */
    public static void scrollBufferDown() {
        Graphics bufferGraphics = backBuffer.getGraphics();
        int rowY = wrapOffsetY;
        for (short col = 0; col < mapCols; col++) {
            int tileX = col * tileSize;
            int worldX = (mapColumn + col) * tileSize;
            int worldY = (mapRow + mapRows) * tileSize;
            if (tileX < bufferWidth - wrapOffsetX) {
                drawTile(bufferGraphics, getTileAt(worldX, worldY), tileX + wrapOffsetX, rowY);
            } else {
                drawTile(bufferGraphics, getTileAt(worldX, worldY), tileX - (bufferWidth - wrapOffsetX), rowY);
            }
        }
        wrapOffsetY += tileSize;
        if (wrapOffsetY >= mapRows * tileSize) {
            wrapOffsetY = 0;
        }
        mapRow++;
    }

    /**
     * Copies records from firstRecordIndex to lastRecordIndex into visibleObjects when they also
     * lie within cullMargin of the screen on the other axis: y when scrollAxis is 1, x otherwise.
     * If first is above last nothing is copied. The array holds 30 records; a 31st throws and the
     * exception is passed to GameState.handleOverflow.
     */
    private static void collectVisibleObjects() {
        int idx = 0;
        if (scrollAxis == 1) {
            for (int record = firstRecordIndex; record <= lastRecordIndex; record += stride) {
                if (objectRecords[record + yOffset] > cameraY - cullMargin && objectRecords[record + yOffset] < cameraY + 205 + cullMargin) {
                    try {
                        visibleObjects[idx + idOffset] = objectRecords[record + idOffset];
                        visibleObjects[idx + xOffset] = objectRecords[record + xOffset];
                        visibleObjects[idx + yOffset] = objectRecords[record + yOffset];
                        idx += stride;
                    } catch (Exception e) {
                        GameState.handleOverflow((byte) 68, GameState.overflowReturnState);
                    }
                }
            }
        } else {
            for (int record = firstRecordIndex; record <= lastRecordIndex; record += stride) {
                if (objectRecords[record + xOffset] > cameraX - cullMargin && objectRecords[record + xOffset] < cameraX + 176 + cullMargin) {
                    try {
                        visibleObjects[idx + idOffset] = objectRecords[record + idOffset];
                        visibleObjects[idx + xOffset] = objectRecords[record + xOffset];
                        visibleObjects[idx + yOffset] = objectRecords[record + yOffset];
                        idx += stride;
                    } catch (Exception e) {
                        GameState.handleOverflow((byte) 68, GameState.overflowReturnState);
                    }
                }
            }
        }
        // Mark the unused tail slots as empty
        for (int i = idx; i < visibleObjects.length - 1; i += stride) {
            // With 4 records collected, idx is 12 and the y slots at 14, 17 and on up to 89 are
            // set to -1.
            visibleObjects[i + yOffset] = -1;
        }
    }

    /**
     * Finds the record range with GameState.searchSorted on x when scrollAxis is 1 and on y
     * otherwise, widened by visibleMargin past the screen: lastRecordIndex from the low bound and
     * firstRecordIndex from the high bound. After collecting, visibleObjects is replaced by the
     * array GameState.compact returns.
     */
    public static void updateVisibleObjects() {
        if (scrollAxis == 1) {
            lastRecordIndex = GameState.searchSorted(objectRecords, xOffset, stride, cameraX - visibleMargin);
            firstRecordIndex = GameState.searchSorted(objectRecords, xOffset, stride, cameraX + 176 + visibleMargin);
        } else {
            lastRecordIndex = GameState.searchSorted(objectRecords, yOffset, stride, cameraY - visibleMargin);
            firstRecordIndex = GameState.searchSorted(objectRecords, yOffset, stride, cameraY + 205 + visibleMargin);
        }
        collectVisibleObjects();
        visibleObjects = GameState.compact(visibleObjects, yOffset, stride, yOffset, visibleObjects.length - 1);
    }

    /**
     * Paints objects from the last record to the first in two passes: flat objects first, then
     * tall ones (per TrophyTable.isTallObject) with the player and each rival drawn just before
     * the first tall object whose y is greater than theirs, so those objects cover them. Any racer
     * not placed that way is drawn at the end.
     */
    private static void drawObjects(Graphics graphics) {
        boolean playerDrawn = false;
        boolean[] rivalsDone = new boolean[GameState.rivalCount];
        int i;
        for (i = 0; i < GameState.rivalCount; i++) {
            rivalsDone[i] = false;
        }
        for (i = visibleObjects.length - stride; i >= 0; i -= stride) {
            if (visibleObjects[i + yOffset] != -1 && !TrophyTable.isTallObject(visibleObjects[i])) {
                drawObject(graphics, visibleObjects[i + idOffset], visibleObjects[i + xOffset] - cameraX, visibleObjects[i + yOffset] - cameraY);
            }
        }
        // Depth-sorted pass: racers are drawn before objects lower on screen
        for (i = visibleObjects.length - stride; i >= 0; i -= stride) {
            if (visibleObjects[i + yOffset] != -1 && TrophyTable.isTallObject(visibleObjects[i])) {
                // The player is compared by racer.distance + cameraY against the object's world y,
                // and is skipped here once racer.done is set; the fallback after the loop still
                // draws it.
                if (!GameState.racer.done && !playerDrawn && GameState.racer.distance + cameraY < visibleObjects[i + yOffset]) {
                    GameState.racer.draw(graphics);
                    playerDrawn = true;
                }
                for (int r = 0; r < GameState.rivalCount; r++) {
                    if (!rivalsDone[r] && GameState.rivals[r].y < visibleObjects[i + yOffset]) {
                        GameState.rivals[r].draw(graphics);
                        rivalsDone[r] = true;
                    }
                }
                drawObject(graphics, visibleObjects[i + idOffset], visibleObjects[i + xOffset] - cameraX, visibleObjects[i + yOffset] - cameraY);
            }
        }
        if (!playerDrawn) {
            GameState.racer.draw(graphics);
        }
        for (i = 0; i < GameState.rivalCount; i++) {
            if (!rivalsDone[i]) {
                GameState.rivals[i].draw(graphics);
            }
        }
    }

    /**
     * Finds the map section covering a world point and returns its tile number, or defaultTile
     * when none does. searchSorted gives a start on the searched axis, the loop steps back over
     * earlier sections whose span (184 px in x, 240 px in y) still reaches the point, and
     * findIndex searches from there. Example: section 3 at (100, 40) with 23 columns and point
     * (130, 60) gives column 30 / 8 = 3 and row 20 / 8 = 2, entry 3 + 23 × 2 = 49.
     */
    public static short getTileAt(int cameraPosX, int cameraPosY) {
        int start;
        if (scrollAxis == 1) {
            int found = GameState.searchSorted(sortedTiles, xOffset, stride, cameraPosX);
            int k;
            // Step back over the sections that still cover this position
            for (k = found - stride; k > 0 && sortedTiles[k + xOffset] <= cameraPosX && mapRangeX + sortedTiles[k + xOffset] >= cameraPosX; k -= stride) {
            }
            start = k + stride;
        } else {
            int found = GameState.searchSorted(sortedTiles, yOffset, stride, cameraPosY);
            int k;
            // Step back over the sections that still cover this position
            for (k = found - stride; k > 0 && sortedTiles[k + yOffset] <= cameraPosY && mapRangeY + sortedTiles[k + yOffset] >= cameraPosY; k -= stride) {
            }
            start = k + stride;
        }

        int index;
        // Besides noIndex, an index at or past the array's end counts as not found.
        if ((index = GameState.findIndex(sortedTiles, start, cameraPosX, cameraPosY)) != noIndex && index < sortedTiles.length) {
            return (short) tileTable[sortedTiles[index]][(cameraPosX - sortedTiles[index + xOffset]) / tileSize + tileColumns[sortedTiles[index]] * ((cameraPosY - sortedTiles[index + yOffset]) / tileSize)];
        }
        return defaultTile;
    }

    /**
     * Axis-aligned overlap test with strict comparisons, so rectangles that only share an edge do
     * not overlap: (0, 0, 10, 10) and (10, 0, 10, 10) fail on 0 + 10 > 10.
     */
    public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (ay + ah > by && ay < by + bh && ax < bx + bw && ax + aw > bx) {
            return true;
        }
        return false;
    }

    /**
     * Logo backdrop with the menu list starting 20 px below the logo.
     */
    public static void drawMainMenu(Graphics graphics)
    {
        drawBackdropBase(graphics);
        drawMenuRows(graphics, 19, logoHeight + 20);
    }

    /**
     * Championship hub: race number and country, a heading that depends on whether an entry is
     * selected, and the scrolling menu. The window is clamped first: visibleItems becomes
     * min(maxVisibleRows, menu size) and scrollIndex is pulled back so the window ends at the last
     * entry; with 6 entries, 4 rows and scrollIndex 3, 6 - 3 = 3 < 4 moves it to 2.
     */
    public static void drawChampionshipMenu(Graphics graphics)
    {
        drawBackdropBase(graphics);
        fonts[0].drawText(graphics, (GameState.texts[11] + " " + GameState.texts[94]).toCharArray(), 88, fonts[0].height * 2, anchorCenter);
        headerFont.drawText(graphics, (GameState.texts[88] + " " + (GameState.cupRace + 1) + "/" + GameState.cupRaces.length + " : " + GameState.options[GameState.countryRow][GameState.cupRace]).toCharArray(), 14, 46, 6);
        graphics.setClip(3, 90, 172, 92);
        graphics.setColor(16777215);
        graphics.drawLine(4, 91, 170, 91);
        if (GameState.menu.selectedId == -1) {
            headerFont.drawText(graphics, GameState.texts[16].toCharArray(), 14, 80, 6);
        } else
        {
            headerFont.drawText(graphics, GameState.texts[38].toCharArray(), 14, 80, 6);
        }
        int row = 0;
        visibleItems = maxVisibleRows;
        long now = System.currentTimeMillis();
        if (GameState.menu.size() < visibleItems)
        {
            visibleItems = GameState.menu.size();
        }
        if (GameState.menu.size() - scrollIndex < visibleItems)
        {
            scrollIndex = GameState.menu.size() - visibleItems;
        }
        for (int item = scrollIndex; item < scrollIndex + visibleItems; row++)
        {
            // Row y steps by sprite 6's y origin minus font spacing, starting two text lines plus
            // 5 px below y 80.
            int rowY = 80 + row * (sprites[6].originY(0) - fonts[0].spacing) + textLineHeight * 2 + 5;
            if (GameState.menu.cursor == item)
            {
                // For 350 ms after flashStart the cursor uses animation 1 timed from flashStart,
                // then animation 0 driven by frameTick.
                if (now - GameState.flashStart < 350L)
                {
                    sprites[6].draw(graphics, 1, now - GameState.flashStart, -1, rowY - fonts[0].height / 2, false);
                } else
                {
                    sprites[6].draw(graphics, 0, GameState.frameTick, -1, rowY - fonts[0].height / 2, true);
                }
            }
            fonts[0].drawText(graphics, GameState.texts[GameState.menu.itemAt(item).textId].toCharArray(), 4, rowY, anchorTopLeft);
            item++;
        }
        // Painting this menu can switch screens: entry 38 selected before warningShown calls
        // goToScreen with texts 102 and 103 and the current state.
        if (GameState.menu.selectedId == 38 && !GameState.warningShown) {
            GameState.goToScreen(GameState.texts[102], GameState.texts[103], GameState.state);
        } else if (GameState.showConfirm) {
            drawSoftKeyLabels(graphics, "", GameState.texts[13]);
        } else {
            drawSoftKeyLabels(graphics, GameState.texts[34], GameState.texts[13]);
        }
    }

    /**
     * Heading (text 89 in state 5 at top level, else the parent entry's text), a rule, then the
     * visible window of entries with the cursor sprite, a money icon for entry text 21 and a
     * volume control for entries 8 and 9, then soft keys and scroll arrows. Row y is y + row ×
     * (sprite 6's y origin minus font spacing) + two text lines + 5.
     */
    private static void drawMenuRows(Graphics graphics, int x, int y)
    {
        int row = 0;
        // Width of the glyph '1', the gap left of x where the cursor sprite is drawn.
        int arrowOffset = fonts[0].measure('1');

        if (GameState.menu.selectedId == -1)
        {
            if (GameState.state == 5)
            {
                fonts[0].drawText(graphics, GameState.texts[89].toCharArray(), x, y, anchorTopLeft);
            }
        } else
        {
            fonts[0].drawText(graphics, GameState.texts[GameState.menu.currentItem().parentTextId()].toCharArray(), x, y, anchorTopLeft);
        }

        graphics.setClip(19, y + textLineHeight + 5, 156, y + textLineHeight + 5);
        graphics.setColor(16777215);
        graphics.drawLine(19, y + textLineHeight + 5, 156, y + textLineHeight + 5);

        long tick = System.currentTimeMillis();
        // Same clamping as drawChampionshipMenu; both write the shared visibleItems and
        // scrollIndex.
        visibleItems = maxVisibleRows;
        if (GameState.menu.size() < visibleItems)
        {
            visibleItems = GameState.menu.size();
        }
        if (GameState.menu.size() - scrollIndex < visibleItems)
        {
            scrollIndex = GameState.menu.size() - visibleItems;
        }

        for (int item = scrollIndex; item < scrollIndex + visibleItems; row++)
        {
            if (GameState.menu.cursor == item)
            {
                if (tick - GameState.flashStart < 350L)
                {
                    sprites[6].draw(graphics, 1, tick - GameState.flashStart, x - arrowOffset,
                            y + row * (sprites[6].originY(0) - fonts[0].spacing) - fonts[0].height / 2 + textLineHeight * 2 + 5, false);
                } else
                {
                    sprites[6].draw(graphics, 0, GameState.frameTick, x - arrowOffset,
                            y + row * (sprites[6].originY(0) - fonts[0].spacing) - fonts[0].height / 2 + textLineHeight * 2 + 5, true);
                }
            }

            if (GameState.menu.itemAt(item).textId == 21)
            {
                int cy = y + row * (sprites[6].originY(0) - fonts[0].spacing) + textLineHeight * 2 + 5;
                // The icon is drawn centred half its size into the row, and the entry text starts
                // moneyIconWidth past x.
                sprites[14].draw(graphics, 1, GameState.frameTick, x + moneyIconWidth / 2, cy + moneyIconHeight / 2, true);
                fonts[0].drawText(graphics, GameState.texts[GameState.menu.itemAt(item).textId].toCharArray(), x + moneyIconWidth,
                        y + row * (sprites[6].originY(0) - fonts[0].spacing) + textLineHeight * 2 + 5, anchorTopLeft);
            } else if (GameState.soundEnabled)
            {
                if (GameState.menu.itemAt(item).textId != 8 && GameState.menu.itemAt(item).textId != 9)
                {
                    fonts[0].drawText(graphics, GameState.texts[GameState.menu.itemAt(item).textId].toCharArray(), x,
                            y + row * (sprites[6].originY(0) - fonts[0].spacing) + textLineHeight * 2 + 5, anchorTopLeft);
                } else
                {
                    // Bars start 25 px past the width of text 9.
                    int barX = fonts[0].measure(GameState.texts[9].toCharArray()) + 25;
                    int cy = y + row * (sprites[6].originY(0) - fonts[0].spacing) + textLineHeight * 2 + 5;
                    // Arrows and bars appear only while the cursor is on one of the volume
                    // entries; otherwise an entry 8 or 9 row shows only its text.
                    if (GameState.menu.currentItem().textId == 8 || GameState.menu.currentItem().textId == 9)
                    {
                        // The left arrow shows above volume 0 and the right one below 100.
                        if (GameState.volume > 0)
                        {
                            drawArrowButton(graphics, 2, 10, y + row * (sprites[6].originY(0) - fonts[0].spacing) + textLineHeight * 2 + 5);
                        }
                        if (GameState.volume < 100)
                        {
                            drawArrowButton(graphics, 3, 161, y + row * (sprites[6].originY(0) - fonts[0].spacing) + textLineHeight * 2 + 5);
                        }
                        graphics.setClip(barX, cy - textLineHeight / 5, barX + 14, cy + textLineHeight);
                        graphics.setColor(16777215);

                        // Five volume bars; filled ones show the current level
                        switch (GameState.volume)
                        {
                        // Five bars 4 px apart: bar k (0 to 4) starts (4 - k) fifths of a line
                        // below cy and reaches the line's bottom, so with textLineHeight 10 the
                        // heights are 2, 4, 6, 8 and 10. Bars up to volume / 20 are filled, the
                        // rest outlined; volume 60 fills three. Other volumes draw no bars.
                        case 0:
                            graphics.drawRect(barX, cy + 4 * textLineHeight / 5, 2, textLineHeight - 4 * textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 4, cy + 3 * textLineHeight / 5, 2, textLineHeight - 3 * textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 8, cy + 2 * textLineHeight / 5, 2, textLineHeight - 2 * textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 12, cy + textLineHeight / 5, 2, textLineHeight - textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 16, cy, 2, textLineHeight - 1);
                            break;
                        case 20:
                            graphics.fillRect(barX, cy + 4 * textLineHeight / 5, 3, textLineHeight - 4 * textLineHeight / 5);
                            graphics.drawRect(barX + 4, cy + 3 * textLineHeight / 5, 2, textLineHeight - 3 * textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 8, cy + 2 * textLineHeight / 5, 2, textLineHeight - 2 * textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 12, cy + textLineHeight / 5, 2, textLineHeight - textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 16, cy, 2, textLineHeight - 1);
                            break;
                        case 40:
                            graphics.fillRect(barX, cy + 4 * textLineHeight / 5, 3, textLineHeight - 4 * textLineHeight / 5);
                            graphics.fillRect(barX + 4, cy + 3 * textLineHeight / 5, 3, textLineHeight - 3 * textLineHeight / 5);
                            graphics.drawRect(barX + 8, cy + 2 * textLineHeight / 5, 2, textLineHeight - 2 * textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 12, cy + textLineHeight / 5, 2, textLineHeight - textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 16, cy, 2, textLineHeight - 1);
                            break;
                        case 60:
                            graphics.fillRect(barX, cy + 4 * textLineHeight / 5, 3, textLineHeight - 4 * textLineHeight / 5);
                            graphics.fillRect(barX + 4, cy + 3 * textLineHeight / 5, 3, textLineHeight - 3 * textLineHeight / 5);
                            graphics.fillRect(barX + 8, cy + 2 * textLineHeight / 5, 3, textLineHeight - 2 * textLineHeight / 5);
                            graphics.drawRect(barX + 12, cy + textLineHeight / 5, 2, textLineHeight - textLineHeight / 5 - 1);
                            graphics.drawRect(barX + 16, cy, 2, textLineHeight - 1);
                            break;
                        case 80:
                            graphics.fillRect(barX, cy + 4 * textLineHeight / 5, 3, textLineHeight - 4 * textLineHeight / 5);
                            graphics.fillRect(barX + 4, cy + 3 * textLineHeight / 5, 3, textLineHeight - 3 * textLineHeight / 5);
                            graphics.fillRect(barX + 8, cy + 2 * textLineHeight / 5, 3, textLineHeight - 2 * textLineHeight / 5);
                            graphics.fillRect(barX + 12, cy + textLineHeight / 5, 3, textLineHeight - textLineHeight / 5);
                            graphics.drawRect(barX + 16, cy, 2, textLineHeight - 1);
                            break;
                        case 100:
                            graphics.fillRect(barX, cy + 4 * textLineHeight / 5, 3, textLineHeight - 4 * textLineHeight / 5);
                            graphics.fillRect(barX + 4, cy + 3 * textLineHeight / 5, 3, textLineHeight - 3 * textLineHeight / 5);
                            graphics.fillRect(barX + 8, cy + 2 * textLineHeight / 5, 3, textLineHeight - 2 * textLineHeight / 5);
                            graphics.fillRect(barX + 12, cy + textLineHeight / 5, 3, textLineHeight - textLineHeight / 5);
                            graphics.fillRect(barX + 16, cy, 3, textLineHeight);
                            break;
                        default:
                            break;
                        }
                    }
                    fonts[0].drawText(graphics, GameState.texts[GameState.menu.itemAt(item).textId].toCharArray(), x, cy, anchorTopLeft);
                }
            }
            else
            {
                fonts[0].drawText(graphics, GameState.texts[GameState.menu.itemAt(item).textId].toCharArray(), x,
                        y + row * (sprites[6].originY(0) - fonts[0].spacing) + textLineHeight * 2 + 5, anchorTopLeft);
            }
            item++;
        }
        // State 16 has only the back key; state 13 draws its pair and then also goes through the
        // checks below, which can draw over it.
        if (GameState.state == 16)
        {
            drawSoftKeyLabels(graphics, "", GameState.texts[13]);
        } else
        {
            if (GameState.state == 13)
            {
                drawSoftKeyLabels(graphics, GameState.texts[59], GameState.texts[13]);
            }
            if (GameState.menu.selectedId == -1)
            {
                if (GameState.state == 5)
                {
                    drawSoftKeyLabels(graphics, GameState.texts[59], "");
                }
            }
            else if (GameState.texts[GameState.menu.currentItem().parentTextId()].equals("OPTIONS"))
            {
                // A submenu whose parent text equals OPTIONS gets a SELECT label in place of text
                // 59.
                drawSoftKeyLabels(graphics, "SELECT", GameState.texts[13]);
            }
            else
            {
                drawSoftKeyLabels(graphics, GameState.texts[59], GameState.texts[13]);
            }
        }
        drawScrollArrows(graphics);
    }

    /**
     * Maps a direction to a frame of sprites[7] (0 to 2, 1 to 3, 2 to 0, 3 to 1), animated on
     * frameTick; callers use 0 and 1 for top and bottom scroll markers and 2 and 3 for left and
     * right volume markers. Other values draw nothing.
     */
    private static void drawArrowButton(Graphics graphics, int direction, int x, int y)
    {
        switch (direction)
        {
        case 0:
            sprites[7].draw(graphics, 2, GameState.frameTick, x, y, true);
            break;
        case 1:
            sprites[7].draw(graphics, 3, GameState.frameTick, x, y, true);
            break;
        case 2:
            sprites[7].draw(graphics, 0, GameState.frameTick, x, y, true);
            break;
        case 3:
            sprites[7].draw(graphics, 1, GameState.frameTick, x, y, true);
        }
    }

    /**
     * Top arrow when entries are hidden above; bottom arrow when the last shown index, scrollIndex
     * + visibleItems - 1, is before the last entry. With 6 entries, scrollIndex 2 and 4 rows the
     * last shown is 5, so there is no bottom arrow.
     */
    private static void drawScrollArrows(Graphics graphics)
    {
        if (scrollIndex > 0)
        {
            drawArrowButton(graphics, 0, 5, logoHeight + textLineHeight * 4);
        }
        if (scrollIndex + visibleItems - 1 < GameState.menu.size() - 1)
        {
            drawArrowButton(graphics, 1, 5, 205 - textLineHeight * 2 - arrowHeight);
        }
    }

    /**
     * Fills the screen with the backdrop colour and adds the logo at the top, except in
     * championship mode and in states 1, 3, 14, 30, 31 and 32.
     */
    private static void drawBackdropBase(Graphics graphics)
    {
        graphics.setClip(0, 0, 176, 205);
        graphics.setColor(2246809);
        graphics.fillRect(0, 0, 176, 205);
        if (GameState.state != 30 && GameState.state != 31 && GameState.state != 32 && !GameState.championship && GameState.state != 14 && GameState.state != 3 && GameState.state != 1)
        {
            graphics.drawImage(images[6], 88, 0, anchorTopCenter);
        }
    }

    /**
     * Backdrop colour with image 0 centred.
     */
    public static void drawSplashScreen(Graphics graphics)
    {
        graphics.setColor(2246809);
        graphics.fillRect(0, 0, 176, 205);
        graphics.drawImage(images[0], 88, 102, anchorCenter);
    }

    /**
     * Fill width is barValue × 105 / barMax + 1 px, so 3 of 10 gives 32 px and a full bar 106;
     * barMax must be non-zero. The message is left out while font 0 is not loaded.
     */
    public static void drawLoadingProgress(Graphics graphics)
    {
        resetClip(graphics);
        graphics.setColor(3433409);
        graphics.fillRect(0, 0, 176, 205);
        if (mainFont() != null)
        {
            mainFont().drawText(graphics, GameState.texts[3].toCharArray(), 88, 158, anchorCenter);
        }
        resetClip(graphics);
        graphics.setColor(16777215);
        graphics.drawRoundRect(33, 168, 108, barHeight + 3, 10, 10);
        graphics.fillRoundRect(34, 170, GameState.barValue * 105 / GameState.barMax + 1, barHeight, 5, 5);
    }

    /**
     * Shared layout for single-message prompts: backdrop, centred text and the text 1 and text 2
     * soft keys.
     */
    private static void drawMessageOnBackdrop(Graphics graphics, String text)
    {
        drawBackdropBase(graphics);
        fonts[0].drawText(graphics, text.toCharArray(), 88, 102, anchorCenter);
        drawSoftKeyLabels(graphics, GameState.texts[1], GameState.texts[2]);
    }

    /**
     * Backdrop colour with the logo image centred on the screen.
     */
    public static void drawLogoSplash(Graphics graphics)
    {
        resetClip(graphics);
        graphics.setClip(0, 0, 176, 205);
        graphics.setColor(2246809);
        graphics.fillRect(0, 0, 176, 205);
        graphics.drawImage(images[6], 88, 102, anchorCenter);
    }

    /**
     * Results table in one of three forms: fullTable lists finishOrder with points len - place - 1
     * (6 racers score 5 down to 0), finished shows one row with laps completed, and otherwise
     * results are listed with race times. The last column title becomes text 43 for the first two
     * forms.
     */
    public static void drawResultsScreen(Graphics graphics)
    {
        resetClip(graphics);
        drawBackdropBase(graphics);
        fonts[0].drawText(graphics, GameState.texts[12].toCharArray(), 88, fonts[0].height * 2, anchorCenter);
        headerFont.drawText(graphics, GameState.texts[60].toCharArray(), 88, 55 + rowSpacing / 2, anchorCenter);
        graphics.setClip(7, 55 + rowSpacing - 1, 168, 2);
        graphics.setColor(16777215);
        graphics.drawLine(8, 55 + rowSpacing, 167, 55 + rowSpacing);
        graphics.setClip(7, 55 + rowSpacing * 3 - 1, 168, 2);
        graphics.setColor(16777215);
        graphics.drawLine(8, 55 + rowSpacing * 3, 167, 55 + rowSpacing * 3);
        fonts[2].drawText(graphics, GameState.texts[163].toCharArray(), 10, 55 + rowSpacing * 3 - 10, 36);
        fonts[2].drawText(graphics, GameState.texts[62].toCharArray(), 8 + fonts[2].measure((GameState.texts[163] + "  ").toCharArray()), 55 + rowSpacing * 3 - 10, 36);
        if (!GameState.fullTable && !GameState.finished)
        {
            fonts[2].drawText(graphics, GameState.texts[63].toCharArray(), 166, 55 + rowSpacing * 3 - 10, 40);
        } else
        {
            fonts[2].drawText(graphics, GameState.texts[43].toCharArray(), 166, 55 + rowSpacing * 3 - 10, 40);
        }
        int y = 55 + rowSpacing * 3 + headerFont.height;
        BitmapFont font;
        if (GameState.fullTable)
        {
            int len = GameState.finishOrder.length;
            for (int place = 0; place < len; place++)
            {
                if (GameState.finishOrder[place] == -1)
                {
                    font = bodyFont;
                } else
                {
                    font = fonts[2];
                }
                headerFont.drawText(graphics, (place + 1 + ".").toCharArray(), 10, y, anchorTopLeft);
                font.drawText(graphics, GameState.nameOf(GameState.finishOrder[place]).toCharArray(), 22, y, anchorTopLeft);
                font.drawText(graphics, (len - place - 1 + "").toCharArray(), 166, y, anchorTopRight);
                y += fonts[0].height * 2;
            }
        } else if (GameState.finished)
        {
            headerFont.drawText(graphics, "1.".toCharArray(), 10, y, anchorTopLeft);
            bodyFont.drawText(graphics, GameState.nameOf(-1).toCharArray(), 22, y, anchorTopLeft);
            bodyFont.drawText(graphics, (GameState.racer.lap - 1 + "").toCharArray(), 166, y, anchorTopRight);
        } else
        {
            for (int i = 0; i < GameState.results.length; i++)
            {
                if (GameState.results[i][0] == -1)
                {
                    font = bodyFont;
                } else
                {
                    font = fonts[2];
                }
                headerFont.drawText(graphics, (i + 1 + ".").toCharArray(), 10, y, anchorTopLeft);
                font.drawText(graphics, GameState.nameOf(GameState.results[i][0]).toCharArray(), 8 + fonts[2].measure((GameState.texts[163] + "  ").toCharArray()), y, anchorTopLeft);
                font.drawText(graphics, formatRaceTime(GameState.results[i][1]).toCharArray(), 166, y, anchorTopRight);
                y += fonts[0].height * 2;
            }
        }
        drawSoftKeyLabels(graphics, GameState.texts[34], "");
    }

    /**
     * Quick-race settings: mode, country and track (both indexed by the track selection), laps,
     * the row 3 setting and weather. Laps show a value only in mode 0 and the row 3 setting shows
     * X in mode 1; drawSetupArrows leaves out arrows on those same rows.
     */
    public static void drawQuickRaceSetupScreen(Graphics graphics)
    {
        resetClip(graphics);
        drawBackdropBase(graphics);
        drawSetupArrows(graphics);
        fonts[0].drawText(graphics, GameState.texts[96].toCharArray(), 88, fonts[0].height * 2, anchorCenter);
        bodyFont.drawText(graphics, GameState.texts[55].toCharArray(), 88, 37, 1);
        fonts[2].drawText(graphics, GameState.options[GameState.modeRow][GameState.selectedIndices[GameState.modeRow]].toCharArray(), 88, 46, 1);
        fonts[2].drawText(graphics, GameState.options[GameState.countryRow][GameState.selectedIndices[GameState.trackRow]].toCharArray(), 88, 85, 1);
        fonts[2].drawText(graphics, GameState.options[GameState.trackRow][GameState.selectedIndices[GameState.trackRow]].toCharArray(), 88, 94, 1);
        bodyFont.drawText(graphics, GameState.texts[43].toCharArray(), 88, 130, 1);
        if (GameState.selectedIndices[GameState.modeRow] == 0)
        {
            fonts[2].drawText(graphics, GameState.options[2][GameState.selectedIndices[2]].toCharArray(), 88, 139, 1);
        } else
        {
            fonts[2].drawText(graphics, "X".toCharArray(), 88, 139, 1);
        }
        bodyFont.drawText(graphics, GameState.texts[44].toCharArray(), 88, 156, 1);
        if (GameState.selectedIndices[GameState.modeRow] == 1)
        {
            fonts[2].drawText(graphics, "X".toCharArray(), 88, 165, 1);
        } else
        {
            fonts[2].drawText(graphics, GameState.options[3][GameState.selectedIndices[3]].toCharArray(), 88, 165, 1);
        }
        bodyFont.drawText(graphics, GameState.texts[45].toCharArray(), 88, 183, 1);
        fonts[2].drawText(graphics, GameState.options[4][GameState.selectedIndices[4]].toCharArray(), 88, 192, 1);
        drawSoftKeyLabels(graphics, GameState.texts[34], GameState.texts[13]);
    }

    /**
     * Two bike settings from option rows 5 and 6, with arrows on the row being edited.
     */
    public static void drawBikeSetupScreen(Graphics graphics)
    {
        resetClip(graphics);
        drawBackdropBase(graphics);
        drawSetupArrows(graphics);
        fonts[0].drawText(graphics, GameState.texts[95].toCharArray(), 88, fonts[0].height * 2, 1);
        bodyFont.drawText(graphics, GameState.texts[51].toCharArray(), 88, 41, 1);
        fonts[2].drawText(graphics, GameState.options[5][GameState.selectedIndices[5]].toCharArray(), 88, 53, 1);
        bodyFont.drawText(graphics, GameState.texts[87].toCharArray(), 88, 71, 1);
        fonts[2].drawText(graphics, GameState.options[6][GameState.selectedIndices[6]].toCharArray(), 88, 83, 1);
        drawSoftKeyLabels(graphics, GameState.texts[34], GameState.texts[13]);
    }

    /**
     * Clip to the full 176 by 205 screen.
     */
    private static void resetClip(Graphics graphics)
    {
        graphics.setClip(0, 0, 176, 205);
    }

    // Ticks run at 20 per second; formats as MM.SS
    private static String formatTime(int ticks)
    {
        String minutesText = "";
        String secondsText = "";

        if (ticks < 0)
        {
            return "00.00";
        }
        // 1450 ticks is 72 s: minutes 1 and seconds 12, shown as "01.12"; negative input gives
        // "00.00".
        int minutes = ticks / 20 / 60;
        int seconds = ticks / 20 % 60;
        if (minutes < 10 && minutes >= 0)
        {
            minutesText = "0" + minutes;
        } else
        {
            minutesText = "" + minutes;
        }
        if (seconds < 10 && seconds >= 0)
        {
            secondsText = "0" + seconds;
        } else
        {
            secondsText = "" + seconds;
        }

        return minutesText + "." + secondsText;
    }

    /**
     * Seconds and tenths at 20 ticks per second, dropping whole minutes: 1450 ticks gives 1450 %
     * 20 / 2 = 5 tenths and 12 s, "12.5".
     */
    public static String formatLapTime(int ticks)
    {
        String secondsText = "";
        String tenthsText = "";

        if (ticks < 0)
        {
            return "00.00";
        }
        int tenths = ticks % 20 / 2;
        int seconds = ticks / 20 % 60;
        if (seconds < 10 && seconds >= 0)
        {
            secondsText = "0" + seconds;
        } else
        {
            secondsText = "" + seconds;
        }
        tenthsText = "" + tenths;
        return secondsText + "." + tenthsText;
    }

    /**
     * Minutes, seconds and tenths: 1450 ticks gives "01:12.5"; negative input returns "00.00" with
     * no tenths.
     */
    public static String formatRaceTime(int ticks)
    {
        String minutesText = "";
        String secondsText = "";
        String tenthsText = "";

        if (ticks < 0)
        {
            return "00.00";
        }

        int tenths = ticks % 20 / 2;

        int seconds = ticks / 20 % 60;
        int minutes = ticks / 20 / 60;

        if (minutes < 10 && minutes >= 0)
        {
            minutesText = "0" + minutes;
        } else
        {
            minutesText = "" + minutes;
        }

        if (seconds < 10 && seconds >= 0)
        {
            secondsText = "0" + seconds;
        } else
        {
            secondsText = "" + seconds;
        }

        tenthsText = "" + tenths;

        return minutesText + ":" + secondsText + "." + tenthsText;
    }

    /**
     * Puts left and right arrows beside the setting being edited. The half-width estimate is one
     * third of the font height per character plus 10 px, so 6 characters at height 9 give 28, with
     * a fixed 32 on row 1; y comes from the row. The left arrow shows only past the first option,
     * the right only before the last, and rows whose value shows X get none.
     */
    private static void drawSetupArrows(Graphics graphics)
    {
        int posY = 0;
        int lenX = GameState.options[GameState.setupRow][GameState.selectedIndices[GameState.setupRow]].toCharArray().length * fonts[2].height / 3 + 10;
        switch (GameState.setupRow)
        {
        case 0:
            posY = 46;
            break;
        case 1:
            posY = 89;
            lenX = 32;
            break;
        case 2:
            posY = 139;
            break;
        case 3:
            posY = 165;
            break;
        case 4:
            posY = 192;
            break;
        case 5:
            posY = 53;
            break;
        case 6:
            posY = 83;
        }
        if ((GameState.selectedIndices[GameState.modeRow] == 0 || GameState.setupRow != 2) && (GameState.selectedIndices[GameState.modeRow] != 1 || GameState.setupRow != 3)) {
            if (GameState.selectedIndices[GameState.setupRow] != 0)
            {
                sprites[7].draw(graphics, 0, System.currentTimeMillis(), 88 - lenX - arrowWidth / 2, posY - 1 - 6, true);
            }
            if (GameState.selectedIndices[GameState.setupRow] < GameState.options[GameState.setupRow].length - 1)
            {
                sprites[7].draw(graphics, 1, System.currentTimeMillis(), 88 + lenX, posY - 1 - 6, true);
            }
        }
    }

    /**
     * Same arrows for the championship setup rows, whose option lists start at weatherRow + 1;
     * rows 0 and 1 sit at y 53 and 83 to match drawChampionshipSetupScreen.
     */
    private static void drawChampionshipSetupArrows(Graphics graphics)
    {
        int posY = 0;
        int lenX = GameState.options[GameState.cupSetupRow + GameState.weatherRow + 1][GameState.cupSetup[GameState.cupSetupRow]].toCharArray().length * fonts[2].height / 3 + 10;
        switch (GameState.cupSetupRow)
        {
        case 0:
            posY = 53;
            break;
        case 1:
            posY = 83;
        }
        if (GameState.cupSetup[GameState.cupSetupRow] != 0)
        {
            sprites[7].draw(graphics, 0, System.currentTimeMillis(), 88 - lenX - arrowWidth / 2, posY - 1 - 6, true);
        }
        if (GameState.cupSetup[GameState.cupSetupRow] < GameState.options[GameState.cupSetupRow + GameState.weatherRow + 1].length - 1)
        {
            sprites[7].draw(graphics, 1, System.currentTimeMillis(), 88 + lenX, posY - 1 - 6, true);
        }
    }

    /**
     * Framed box like drawMenuFrame in another colour pair, leaving the clip on the box.
     */
    public static void drawPanel(Graphics graphics, int x, int y, int w, int h)
    {
        graphics.setClip(x, y, w, h);
        graphics.setColor(14458924);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.setColor(3094394);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Scroll markers at the dialog's right edge, or left when mirrored; unlike drawScrollArrows
     * they follow menuCursor, showing up while it is past the first entry and down while it is
     * before the last.
     */
    private static void drawRacePauseMenuArrows(Graphics graphics)
    {
        int cx;
        if (!LayoutMode.mirrored)
        {
            cx = 176 - dialogX - arrowWidth;
        }
        else
        {
            cx = dialogX + arrowWidth;
        }
        if (gameState.menuCursor > 0)
        {
            drawArrowButton(graphics, 0, cx, dialogY + 3 * textLineHeight);
        }
        if (gameState.menuCursor < GameState.menuItems.length - 1)
        {
            drawArrowButton(graphics, 1, cx, 205 - textLineHeight * 5 - arrowHeight);
        }
    }
}
