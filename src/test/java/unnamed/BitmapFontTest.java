/*
 * Checks the bitmap font's measuring, word wrapping and paragraph scrolling, and that font and
 * sprite drawing give the caller's clip back. It does this by drawing into a 176 by 80 MIDP image
 * from the headless emulator and reading the pixels back.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BitmapFontTest {
    /**
     * Declared first so that load starts the emulator before the Image below is created.
     */
    BitmapFont font = load();
    Image image = Image.createImage(176, 80);
    int[] rgb = new int[176 * 80];

    static BitmapFont load() {
        Emulator.start();
        return new BitmapFont(new ResourceLoader().loadData("fontSmall.ssf"), null);
    }

    int width(String s) {
        return font.measure(s.toCharArray());
    }

    // Text lines drawBox fills in a box w wide
    int lines(String text, int w) {
        Graphics g = image.getGraphics();
        // Fills with the graphics' current colour, then counts lines from the lowest pure-white
        // pixel: its row divided by the line pitch, plus one. A white pixel at row 2 * pitch gives
        // 3.
        g.fillRect(0, 0, 176, 80);
        font.drawBox(g, text.toCharArray(), 0, 0, w, 80, 20, 0, 9);
        image.getRGB(rgb, 0, 176, 0, 0, 176, 80);
        int lines = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                lines = i / 176 / (font.height + font.spacing) + 1;
            }
        }
        return lines;
    }

    @Test
    public void measureSumsAdvances() {
        assertEquals(font.measure('M') + font.measure(' ') + font.measure('1'), width("M 1"));
        // A character outside the font, é, is expected to measure like a space.
        assertEquals(font.measure(' '), font.measure('\u00e9'));
    }

    @Test
    public void wrapsOnSpacesWithinTheWidth() {
        assertEquals(1, lines("ABC ABC ABC", 176));
        assertEquals(3, lines("ABC ABC ABC", width("ABC A")));
        assertEquals(2, lines("ABCABCABC", width("ABCAB")));
        // wrap gives start and end pairs, with the space between words dropped: "AB" is 0 to 2 and
        // "CD" is 3 to 5.
        assertArrayEquals(new int[] {0, 2, 3, 5}, font.wrap("AB CD".toCharArray(), width("AB C")));
    }

    @Test
    public void paragraphScrollIsClamped() {
        Graphics g = image.getGraphics();
        char[] text = "ABC ABC ABC".toCharArray();
        // A scroll of 999 is clamped to three lines' height less the 20-pixel box; -7 clamps to 0;
        // text that fits on one line cannot scroll.
        assertEquals(3 * font.height + 2 * font.spacing - 20, font.drawParagraph(g, text, 0, 0, width("ABC"), 20, 20, 999, 5, 0));
        assertEquals(0, font.drawParagraph(g, text, 0, 0, width("ABC"), 20, 20, -7, 5, 0));
        assertEquals(0, font.drawParagraph(g, text, 0, 0, 176, 20, 20, 9, 5, 0));
    }

    @Test
    public void textAndSpritesSetTheCallersClipBack() {
        Graphics g = image.getGraphics();
        g.setClip(0, 0, 100, 50);
        font.drawText(g, "AB".toCharArray(), 0, 0, 20);
        assertEquals(100, g.getClipWidth());
        new SpriteSheet(getClass().getResourceAsStream("/motos.lqa")).draw(g, 0, 20, 20);
        assertEquals(50, g.getClipHeight());
    }

    @Test
    public void spriteVariantFrames() {
        SpriteSheet motos = new SpriteSheet(getClass().getResourceAsStream("/motos.lqa"), 2);
        assertEquals(18, motos.frameWidth(6));
        assertEquals(18, motos.frameHeight(6));
        motos.draw(image.getGraphics(), 0, 20, 20);
        image.getRGB(rgb, 0, 176, 0, 0, 176, 80);
        // With variant 2, frame 0 shows that variant's colour at (20, 20).
        assertEquals(0xF0D020, rgb[20 * 176 + 20] & 0xFFFFFF);
    }
}
