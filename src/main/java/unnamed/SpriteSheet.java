package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A .lqa sprite sheet: frames cut from one PNG (one colour variant of it) and timed animations of those frames
public final class SpriteSheet {
    private short[] frames;
    private short[][] anims;
    private Image image;

    public SpriteSheet(InputStream in) {
        this(in, 0);
    }

    public SpriteSheet(InputStream in, int variant) {
        try {
            DataInputStream data = new DataInputStream(in);
            // 6 shorts a frame: srcX, srcY, w, h, originX, originY
            frames = new short[data.readShort() * 6];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = data.readShort();
            }
            // 4 shorts an entry: frame, durationMs, dx, dy
            anims = new short[data.readShort()][];
            for (int a = 0; a < anims.length; a++) {
                anims[a] = new short[data.readShort() * 4];
                for (int i = 0; i < anims[a].length; i++) {
                    anims[a][i] = data.readShort();
                }
            }
            data.readByte(); // variant count: the PNGs before the wanted one are skipped
            // Each PNG is an int length then its bytes. Variants 0 up to the wanted one are read,
            // only the last is kept, and later ones are left unread.
            for (int v = 0; v <= variant; v++) {
                byte[] png = new byte[data.readInt()];
                data.readFully(png);
                if (v == variant) {
                    image = Image.createImage(png, 0, png.length);
                }
            }
            data.close();
        } catch (IOException e) {
            // An IOException, such as a short file, becomes unchecked, so a sheet never exists
            // without its tables and image.
            throw new RuntimeException(e.toString());
        }
    }

    public int frameWidth(int frame) {
        // Frames are 6 shorts each: frame 3's width is frames[20].
        return frames[frame * 6 + 2];
    }

    public int frameHeight(int frame) {
        return frames[frame * 6 + 3];
    }

    public int originX(int frame) {
        return frames[frame * 6 + 4];
    }

    public int originY(int frame) {
        return frames[frame * 6 + 5];
    }

    public void draw(Graphics g, int frame, int x, int y) {
        // x, y is where the frame's origin lands.
        drawFrame(g, frame, x - originX(frame), y - originY(frame));
    }

    // Loop: time modulo the total duration; no loop: past the end stays on the last entry; negative time: first entry
    public void draw(Graphics g, int anim, long timeMillis, int x, int y, boolean loop) {
        short[] entries = anims[anim];
        long total = 0;
        // Each entry's duration is its second short.
        for (int i = 1; i < entries.length; i += 4) {
            total += entries[i];
        }
        if (loop && total > 0) {
            // With entries of 100 and 200 ms, 350 ms wraps to 50, the first entry.
            timeMillis %= total;
        }
        int i = 0;
        // The last entry takes all remaining time, so a non-looping animation stays on it.
        while (i + 4 < entries.length && timeMillis >= entries[i + 1]) {
            timeMillis -= entries[i + 1];
            i += 4;
        }
        // A negative frame draws nothing for that entry's time.
        if (entries[i] >= 0) {
            drawFrame(g, entries[i], x + entries[i + 2], y + entries[i + 3]);
        }
    }

    // The frame cut out by its own clip; the caller's clip is set back after it
    private void drawFrame(Graphics g, int frame, int left, int top) {
        int f = frame * 6;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(left, top, frames[f + 2], frames[f + 3]);
        // The image is shifted by the frame's source corner so only that rectangle shows inside
        // the clip.
        g.drawImage(image, left - frames[f], top - frames[f + 1], Graphics.TOP | Graphics.LEFT);
        // Restores the caller's clip; BitmapFontTest checks this.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
