/*
 * Draws the menu screens that GameState.state selects: a detail page for one of 18 entries, or a
 * stats page above a scrolling list of all entries. The list's vertical position eases toward a
 * target offset on each paint call, and that target is re-anchored to the selected row. scrollUp
 * and scrollDown only move selectedIndex and nudge the target, so paint must keep being called
 * every frame for the list to settle. Entry data (names, descriptions, values, completed,
 * revealed, locked) is read from parallel static arrays in GameState indexed 0..17.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
    // Class vars
    private static GameState game = null;

    /**
     * Left edge of list rows; the constructor resets it from defaultX.
     */
    private static int baseX = 8;
    private static int defaultX = 8;
    /**
     * Current top Y of the first list row, moved a step toward targetScrollY in each paintList
     * call and clamped to [-441, 30].
     */
    private static int scrollY = 30;

    /**
     * Y the list is easing toward; paintList recomputes it from selectedIndex on every paint.
     */
    private static int targetScrollY = 30;

    /**
     * Six highlight colours indexed by frame counter modulo 6; the list mirrors around its fourth
     * entry, so the highlight pulses out and back.
     */
    private static final int[] highlightColors = { 0x00FFE262, 0x00BE9E4E, 0x00887E60, 0x00606C90, 0x00887E60, 0x00BE9E4E };

    /**
     * Selected entry, clamped by scrollUp/scrollDown to 0..17 to match the 18 rows.
     */
    public static int selectedIndex = 0;

    /**
     * Storing into static fields means each new instance replaces the shared GameState reference
     * and snaps scrollY to the target, so no easing animation runs from a stale position.
     */
    public MenuScreen(GameState g)
    {
        game = g;

        baseX = defaultX;
        scrollY = targetScrollY;
    }

    public static void reset()
    {
        selectedIndex = 0;
        scrollY = 30;
        targetScrollY = 30;
    }

    /**
     * The +30 only lasts until the next paintList, which overwrites targetScrollY from
     * selectedIndex.
     */
    public static void scrollUp()
    {
        targetScrollY += 30;

        selectedIndex = Math.max (0, (selectedIndex - 1));
    }

    public static void scrollDown()
    {
        targetScrollY -= 30;

        selectedIndex = Math.min ((selectedIndex + 1), 17);
    }

    // Paint based on screen state
    private static int textX = 0;
    /**
     * textX/textY are a shared drawing cursor; each paint method sets both before use, so their
     * values do not carry over between methods.
     */
    private static int textY = 0;

    /**
     * Shared buffer cleared with setLength(0) before each label is built.
     */
    public static StringBuffer textBuffer = new StringBuffer();

    /**
     * States other than 16, 13 and 17 draw nothing here.
     */
    public static void paint (Graphics g)
    {
        switch (GameState.state)
        {
        case 16:
            paintItem(g, selectedIndex);
            break;
        case 13:
            paintStats(g);
            break;
        case 17:
            {
                GameRenderer.fonts[0].drawText(g, GameState.texts[28].toCharArray(), 2, 203, Graphics.LEFT|Graphics.BASELINE);
            }
            break;
        }
    }

    /**
     * Lays out entry i from top to bottom by advancing textY after each element; the star sprite
     * uses frame 1 for a completed entry and frame 0 otherwise.
     */
    private static void paintItem(Graphics g, int i)
    {
        // Draw background window
        GameRenderer.drawPanel(g, 2, 5, 172, 185);

        // Draw tab
        g.setColor(0x00000000);
        g.setClip(7, 10, 162, GameRenderer.fontPadding + 6); g.fillRoundRect(8, 11, 160, GameRenderer.fontPadding + 4, 10, 10);

        // Tab heading
        GameRenderer.fonts[0].drawText(g, GameState.texts[107].toCharArray(), 86, 12, g.HCENTER|g.TOP);

        // 88 is the horizontal centre of the 176-pixel-wide area, used with HCENTER anchors.
        textX = 88;
        textY = 25;

        g.setClip (0, 0, 176, 205); g.setColor (0x00FFFFFF); g.setStrokeStyle (g.DOTTED); g.drawLine(20, 40, 156, 40);

        // Title
        GameRenderer.fonts[2].drawText(g, GameState.names[i].toCharArray(), textX, textY + 5, g.HCENTER|g.TOP);
        textY += 20;

        // Description
        GameRenderer.fonts[2].drawText(g, GameState.descriptions[i].toCharArray(), 20, textY, 136, 30, g.HCENTER|g.TOP);
        textY += 30;

        // Draw stars
        GameRenderer.sprites[14].draw(g, ((GameState.completed[i] == true) ? 1 : 0), System.currentTimeMillis(), textX, textY + 2, true);
        textY += 15;

        // Draw details
        textBuffer.setLength(0);
        textBuffer.append (GameState.values[i]).append (" ").append (GameState.texts[57]);
        GameRenderer.fonts[0].drawText(g, textBuffer.toString().toCharArray(), textX, textY, g.HCENTER|g.TOP);
        textY += 15;

        textBuffer.setLength(0);
        textBuffer.append (GameState.values[i]).append (" ").append (GameState.texts[57]);

        // Chooses between texts[108] and texts[109] by completion state, drawn centred at the
        // current textY.
        boolean e = GameState.completed[i];
        if (e == true)
        {
            textBuffer.setLength(0);
            textBuffer.append (GameState.texts[108]);
            GameRenderer.fonts[0].drawText(g, textBuffer.toString().toCharArray(), textX, textY, g.HCENTER|g.TOP);
        }
        else
        {
            textBuffer.setLength(0);
            textBuffer.append (GameState.texts[109]);
            GameRenderer.fonts[0].drawText(g, textBuffer.toString().toCharArray(), textX, textY, g.HCENTER|g.TOP);
        }

        // The footer starts at fixed Y 145 regardless of how far the content above advanced.
        textX = 10;
        textY = 145;

        // Draw thin line
        g.setClip (0, 0, 176, 205); g.setColor(0x00FFFFFF);  g.setStrokeStyle (g.SOLID); g.drawLine(10, (textY + 12), 166, (textY + 12));

        // In-depth game statistics
        GameRenderer.fonts[0].drawText(g, GameState.texts[110].toCharArray(), 88, textY, g.HCENTER|g.TOP);
        textY += 15;

        // Trophies stats
        textBuffer.setLength(0);
        // Shown as "earned/18", e.g. 7 trophies gives "7/18"; the right-aligned value ends at 176
        // - 10 = 166.
        textBuffer.append (GameState.trophiesEarned).append ("/").append (18);
        GameRenderer.fonts[2].drawText(g, GameState.texts[111].toCharArray(), textX, textY, g.LEFT|g.TOP);
        GameRenderer.fonts[2].drawText(g, textBuffer.toString().toCharArray(), (176 - textX), textY, g.RIGHT|g.TOP);
        textY += 12;

        // Game points
        textBuffer.setLength(0);
        textBuffer.append (GameState.pointsEarned).append ("/").append ("5000");

        GameRenderer.fonts[2].drawText(g, GameState.texts[112].toCharArray(), textX, textY, g.LEFT|g.TOP);
        GameRenderer.fonts[2].drawText(g, textBuffer.toString().toCharArray(), (176 - textX), textY, g.RIGHT|g.TOP);
    }

    /**
     * The footer is drawn at Y 155 and 167, and the list is painted last, clipped to Y 30..137, so
     * list rows never overdraw the footer.
     */
    private static void paintStats (Graphics g)
    {
        GameRenderer.drawPanel(g, 2, 5, 172, 185);

        // Draw tab
        g.setColor(0x00000000);
        g.setClip(7, 10, 162, GameRenderer.fontPadding + 6); g.fillRoundRect(8, 11, 160, GameRenderer.fontPadding + 4, 10, 10);

        // Tab heading
        GameRenderer.fonts[0].drawText(g, GameState.texts[14].toCharArray(), 86, 12, g.HCENTER|g.TOP);

        textX = 10;
        textY = 140;

        // Draw line
        g.setClip (0, 0, 176, 205); g.setColor(0x00FFFFFF);  g.setStrokeStyle (g.SOLID); g.drawLine(10, (textY + 12), 166, (textY + 12));

        // Trophies stats
        textY += 15;
        textBuffer.setLength(0);
        textBuffer.append (GameState.trophiesEarned).append ("/").append (18);
        GameRenderer.fonts[2].drawText(g, GameState.texts[111].toCharArray(), textX, textY, g.LEFT|g.TOP);
        GameRenderer.fonts[2].drawText(g, textBuffer.toString().toCharArray(), (176 - textX), textY, g.RIGHT|g.TOP);
        textY += 12;

        // Game points
        textBuffer.setLength(0);
        textBuffer.append (GameState.pointsEarned).append ("/").append ("5000");

        GameRenderer.fonts[2].drawText(g, GameState.texts[112].toCharArray(), textX, textY, g.LEFT|g.TOP);
        GameRenderer.fonts[2].drawText(g, textBuffer.toString().toCharArray(), (176 - textX), textY, g.RIGHT|g.TOP);


        // Main screen
        paintList (g);
    }

    /**
     * Each call advances the scroll animation one step, then draws the 18 rows 32 pixels apart
     * starting at scrollY, followed by a scrollbar.
     */
    private static void paintList(Graphics g)
    {
        int x   = 0;
        int y   = 0;

        // Update scroll
        int dist = targetScrollY-scrollY;
        if (dist != 0)
        {
            // Moves a third of the remaining distance, at least 1 pixel, so the list decelerates.
            // Example: scrollY -34 toward 30 gives dist 64 and delta 21, so scrollY becomes -13,
            // then 1 on the next call.
            int delta = Math.max(1, (Math.abs(dist/3)));

            if (Math.abs(dist) < delta)
                scrollY = targetScrollY;
            else
            {
                if (dist > 0)
                    scrollY = scrollY+delta;
                else
                if (dist < 0)
                    scrollY = scrollY-delta;
            }
        }

        // Reset to base Y
        if (targetScrollY+(32*selectedIndex) < 66)
            targetScrollY += 66-targetScrollY-(32*selectedIndex);
        else
        if (targetScrollY+(32*selectedIndex) > 66)
            targetScrollY -= targetScrollY+(32*selectedIndex)-(14)-52;

        // Both branches above leave targetScrollY at 66 - 32*selectedIndex, placing the selected
        // row's top at Y 66 (entry 3 gives -30). scrollY is then kept between 30 (first row at the
        // top) and 135 - 576 = -441 (last row end at 135).
        if (scrollY > 30)
            scrollY = 30;
        if (scrollY+(32*18) < (135))
            scrollY = 135-(32*18);

        // Scroll around the area
        textX = baseX;
        // Rows are positioned from the eased scrollY, not the target, so they visibly slide.
        textY = scrollY;

        // Draw each entry
        for (int i = 0; i < 18; i++)
        {
            // Clip to visible area only
            g.setClip (textX, 30, 162, 107);

            // Draw highlight for current entry
            if (i == selectedIndex)
            {
                // Cycles colour every frame; the fill is clipped to the list window even when the
                // row is partly off-screen.
                g.setColor(highlightColors[(GameState.frameCounter%highlightColors.length)]);
                g.fillRect(textX, textY, 152, 21);
            }

            // Each part of a row is drawn only when its reference Y lies within 30..135, so text
            // is not cut through by the clip edge.
            if (((30 <= textY+20) && (textY+20 <= 135)) == true)
            {
                g.setColor (0x00FFFFFF); g.setStrokeStyle (g.DOTTED); g.drawLine(textX, textY+22, textX+176-20, textY+22);
            }

            if (((30 <= textY) && (textY <= 135)) == true)
            {
                // Draw name
                if (GameState.revealed[i] == true)
                    GameRenderer.listFont.drawText(g, GameState.names[i].toCharArray(), textX+2, textY+2, g.LEFT|g.TOP, 150);
                else
                    GameRenderer.listFont.drawText(g, GameState.texts[113].toCharArray(), textX+2, textY+2, g.LEFT|g.TOP, 150);
            }

            if (((30 <= textY+5) && (textY+5 <= 135)) == true)
            {
                // Completed and not locked, draw star
                if ((GameState.completed[i] == true) && (GameState.locked[i] == false))
                {
                    GameRenderer.sprites[14].draw(g, 0, System.currentTimeMillis(), textX+162-60, textY+GameRenderer.moneyIconHeight/2, true);
                }

                // Draw score
                GameRenderer.numberFont.drawText(g, Integer.toString(GameState.values[i]).toCharArray(), textX+162-12, textY+6, g.RIGHT|g.TOP);
            }

            if (((30 <= textY+5) && (textY+5 <= 135)) == true)
            {
                // Draw description if revealed
                if (GameState.revealed[i] == true)
                    GameRenderer.listFont.drawText(g, GameState.descriptions[i].toCharArray(), textX+2+2, textY+10+2, g.LEFT|g.TOP, 142);
            }

            // Fixed row pitch; 32*18 = 576 is the full list height used in the clamps and the
            // scrollbar.
            textY += 32;
        }

        // Scrollbar
        int scrollBarX          = 162;
        int scrollBarY          = 32;
        int scrollBarWidth      = 4;
        int scrollBarHeight     = 105;

        int thumbHeight         = 19;
        int thumbWidth          = 3;

        g.setColor (0x00AC6318); g.setStrokeStyle (g.SOLID);
        g.setClip (scrollBarX, scrollBarY, scrollBarWidth+1, scrollBarHeight+2); g.drawRect(scrollBarX, scrollBarY, scrollBarWidth, scrollBarHeight);
        // Thumb offset is 105*32*selectedIndex/576, capped at 105 - 19 = 86 so the thumb stays
        // inside the track; entry 9 gives 52, and entry 17 gives 99, which is capped to 86.
        g.fillRect(scrollBarX+1, scrollBarY+Math.min((scrollBarHeight-thumbHeight), (scrollBarHeight*(32*selectedIndex))/(32*18)), thumbWidth, thumbHeight);
    }
}
