package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A .ssf bitmap font: white glyphs side by side in one PNG strip, drawn as lines, wrapped boxes and scrolled paragraphs
public final class BitmapFont {
    public int height;
    public int spacing;
    private Image strip;
    private int[] glyphX;
    private int[] advance;

    /**
     * Layout read here: byte height, byte spacing, short glyph count, then per glyph a 2-byte char
     * code and a width byte, then the PNG's int length and the PNG itself. Glyphs lie in the strip
     * in the order listed.
     */
    public BitmapFont(byte[] data, int[][] recolour) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            height = in.readByte();
            spacing = in.readByte();
            char[] codes = new char[in.readShort()];
            int[] widths = new int[codes.length];
            // Starting at ' ' keeps the space's slot inside the arrays, so measure can always fall
            // back to it, even when the font has no space glyph (it then advances 0).
            int maxCode = ' ';
            for (int i = 0; i < codes.length; i++) {
                codes[i] = in.readChar();
                widths[i] = in.readUnsignedByte();
                maxCode = Math.max(maxCode, codes[i]);
            }
            // glyphX and advance are indexed by char code; glyphX -1 = no glyph
            glyphX = new int[maxCode + 1];
            advance = new int[maxCode + 1];
            for (int c = 0; c <= maxCode; c++) {
                glyphX[c] = -1;
            }
            // x is the glyph's left edge in the strip: each glyph starts where the previous one's
            // width ends.
            int x = 0;
            for (int i = 0; i < codes.length; i++) {
                glyphX[codes[i]] = x;
                advance[codes[i]] = widths[i];
                x += widths[i];
            }
            // PNG offset: 4 header bytes, 3 bytes per glyph, 4 for the length; 10 glyphs put the
            // PNG at byte 38.
            strip = Image.createImage(data, 4 + codes.length * 3 + 4, in.readInt());
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // Unknown chars advance like a space
    public int measure(char c) {
        return advance[c < glyphX.length && glyphX[c] >= 0 ? c : ' '];
    }

    public int measure(char[] chars) {
        return measure(chars, 0, chars.length);
    }

    private int measure(char[] chars, int start, int end) {
        int width = 0;
        for (int i = start; i < end; i++) {
            width += measure(chars[i]);
        }
        return width;
    }

    public void drawText(Graphics g, char[] chars, int x, int y, int anchor) {
        drawText(g, chars, x, y, anchor, Integer.MAX_VALUE);
    }

    // One line cut to maxWidth; BASELINE is treated as BOTTOM
    public void drawText(Graphics g, char[] chars, int x, int y, int anchor, int maxWidth) {
        // fit keeps whole chars only; the MAX_VALUE overload keeps the whole line.
        int end = fit(chars, 0, chars.length, maxWidth);
        int width = measure(chars, 0, end);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }
        drawLine(g, chars, 0, end, x, y);
    }

    public void drawText(Graphics g, char[] chars, int x, int y, int w, int h, int anchor) {
        // As many lines as fit whole: h 50 with height 8 and spacing 2 gives 5.
        drawBox(g, chars, x, y, w, h, anchor, 0, h / (height + spacing));
    }

    public void drawBox(Graphics g, char[] chars, int x, int y, int w, int h, int anchor, int firstLine, int maxLines) {
        int[] lines = wrap(chars, w);
        // Negative when firstLine is past the last line, and then nothing is drawn.
        int count = Math.min(maxLines, lines.length / 2 - firstLine);
        if ((anchor & Graphics.VCENTER) != 0) {
            // The block's height leaves out the spacing under the last line: 3 lines of 8 with
            // spacing 2 take 28, so in h 50 y moves down 11.
            y += (h - count * (height + spacing) + spacing) / 2;
        }
        for (int i = 0; i < count; i++) {
            int line = (firstLine + i) * 2;
            drawLine(g, chars, lines[line], lines[line + 1], x, y + i * (height + spacing), w, anchor);
        }
    }

    // Shifted up by scroll, only the lines that stand whole in the box; returns scroll kept within 0..max(0, textHeight - h). Glyphs stay white
    public int drawParagraph(Graphics g, char[] chars, int x, int y, int w, int h, int anchor, int scroll, int step, int colour) {
        int[] lines = wrap(chars, w);
        // The upper bound is the text's height less the box: 10 lines of 8 with spacing 2 are 98
        // tall, so in h 50 scroll stops at 48; text shorter than the box pins it to 0.
        scroll = Math.max(0, Math.min(scroll, lines.length / 2 * (height + spacing) - spacing - h));
        for (int i = 0; i < lines.length; i += 2) {
            int top = y - scroll + i / 2 * (height + spacing);
            // Lines cut by the box's top or bottom edge are skipped, not clipped.
            if (top >= y && top + height <= y + h) {
                drawLine(g, chars, lines[i], lines[i + 1], x, top, w, anchor);
            }
        }
        return scroll;
    }

    // The one wrapping routine, greedy on spaces (a word longer than w is cut): start and end of each line, in pairs
    int[] wrap(char[] chars, int w) {
        // Every line holds at least one char, so there are at most chars.length lines of two ints
        // each.
        int[] lines = new int[chars.length * 2];
        int count = 0;
        int start = 0;
        while (start < chars.length) {
            int end = fit(chars, start, chars.length, w);
            if (end < chars.length) {
                int space = end;
                // chars[end] is the first char that did not fit; if it is a space the line breaks
                // right there.
                while (space > start && chars[space] != ' ') {
                    space--;
                }
                // start + 1 makes the loop move on even when w is narrower than one glyph.
                end = space > start ? space : Math.max(end, start + 1);
            }
            lines[count++] = start;
            lines[count++] = end;
            start = end;
            // Spaces at a break belong to no line, so the next line starts on a word.
            while (start < chars.length && chars[start] == ' ') {
                start++;
            }
        }
        int[] result = new int[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    // End of the chars from start that fit in width
    private int fit(char[] chars, int start, int end, int width) {
        int i = start;
        // A char that fits exactly is kept: width 10 with advances 4, 4, 4 stops after 2.
        while (i < end && (width -= measure(chars[i])) >= 0) {
            i++;
        }
        return i;
    }

    // A line of a box w wide: LEFT, HCENTER or RIGHT in it
    private void drawLine(Graphics g, char[] chars, int start, int end, int x, int y, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x += (w - measure(chars, start, end)) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w - measure(chars, start, end);
        }
        drawLine(g, chars, start, end, x, y);
    }

    // Each glyph cut out by its own clip; the caller's clip is set back after the line
    private void drawLine(Graphics g, char[] chars, int start, int end, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = start; i < end; i++) {
            char c = chars[i];
            // Missing or zero-width glyphs draw nothing but still move x as measure says.
            if (c < glyphX.length && glyphX[c] >= 0 && advance[c] > 0) {
                // The clip is the glyph's cell; the strip is drawn shifted left by the glyph's
                // offset so only that glyph shows.
                g.setClip(x, y, advance[c], height);
                g.drawImage(strip, x - glyphX[c], y, Graphics.TOP | Graphics.LEFT);
            }
            x += measure(c);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
