/*
 * Keeps each rider's position twice, as whole pixels and as fixed point scaled by 1024, so
 * sub-pixel movement builds up between ticks. drive turns inputs into speed and heading, and
 * follow turns the next waypoint into those same inputs for rivals. move then advances along the
 * heading, and only for the player checks collisions with GameRenderer's visible objects.
 * passCheckpoints tracks lap progress, and draw picks one of 16 heading frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A rider on the track: the player (id -1) or a rival that follows the track's waypoints
public final class Rider {
    public int id;
    public int speed;
    public int topSpeed;
    public int gearbox;
    public int gear;
    public int lap;
    public int place;
    public boolean done;
    public int timer;
    public int wrongWay;
    public int mark;
    public int distance;
    public int x;
    public int y;
    public boolean eliminated;
    public int angle;
    public int checkpoint;
    public int lapStart;
    public int finishTime;
    public int brakePower = 6;
    public int turnRate = 8;
    public int offRoad;
    public int lastHit = -1;
    private int fx;
    private int fy;
    private int sprite;

    public Rider(int id, int sprite) {
        this.id = id;
        this.sprite = sprite;
    }

    public void moveTo(int x, int y, int angle) {
        this.x = x;
        this.y = y;
        // Fixed-point copies: x 100 becomes 102400; move adds fractions to these and truncates
        // back with >> 10.
        fx = x << 10;
        fy = y << 10;
        this.angle = angle;
        speed = 0;
        // A manual gearbox (1) starts in first gear; any other gearbox keeps gear 0.
        gear = gearbox == 1 ? 1 : 0;
        lap = 1;
        checkpoint = 1;
        done = false;
        wrongWay = 0;
        mark = 0;
        timer = 0;
        lapStart = 0;
        lastHit = -1;
        eliminated = false;
    }

    public int[] position() {
        return new int[] {x, y};
    }

    // Throttle, brake and steering for one tick
    public void drive(boolean throttle, boolean brake, boolean left, boolean right) {
        int limit = topSpeed;
        int accel = 4;
        if (gearbox == 1) {
            // The manual gearbox caps speed at the gear's top: in gear 2 the limit is 85.
            limit = Math.min(limit, TrophyTable.gearSpeeds[gear]);
            // Labouring in a high gear: in gear 3 below 85 / 2 = 42, acceleration drops from 4 to
            // 1.
            if (gear > 1 && speed < TrophyTable.gearSpeeds[gear - 1] / 2) {
                accel = 1;
            }
        }
        if (brake) {
            speed -= brakePower;
        } else if (speed > limit) {
            speed -= 4;
        } else if (throttle) {
            speed = Math.min(limit, speed + accel);
        } else {
            speed--;
        }
        // Off-road above 60, a further 10 is lost each tick on top of the step above.
        if (offRoad > 0 && speed > 60) {
            speed -= 10;
        }
        speed = Math.max(0, speed);
        if (speed > 0 && left) {
            angle -= turnRate;
        }
        if (speed > 0 && right) {
            angle += turnRate;
        }
        // One turn step below zero wraps around: -8 becomes 352.
        angle = (angle + 360) % 360;
    }

    // A rival steers at its next waypoint and slows down for the bends
    public void follow(short[] path, int offset) {
        // Waypoints are x,y pairs; offset moves the target by the same amount on both axes.
        int dx = path[checkpoint * 2] + offset - x;
        int dy = path[checkpoint * 2 + 1] + offset - y;
        int length = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
        // cross is the target's side of the heading and dot the cosine between them, both scaled
        // by 1024; a dot below 900 means the target is roughly 28 degrees or more off, so it is
        // treated as a bend.
        int cross = (MathUtil.sin(angle) * dy + MathUtil.cos(angle) * dx) / length;
        int dot = (MathUtil.sin(angle) * dx - MathUtil.cos(angle) * dy) / length;
        boolean bend = dot < 900;
        // In a bend the rival throttles only below two thirds of top speed and brakes above it:
        // with topSpeed 150 that line is 100.
        drive(!bend || speed < topSpeed * 2 / 3, bend && speed > topSpeed * 2 / 3, cross < -60, cross > 60);
    }

    // Moves one tick; grass and sand slow the bike, tall objects stop it and cones slow it
    public void move() {
        // At speed 100 heading 90, fx gains 1024 * 100 / 25 = 4096, that is 4 pixels; y falls, so
        // angle 0 points up the screen.
        fx += MathUtil.sin(angle) * speed / 25;
        fy -= MathUtil.cos(angle) * speed / 25;
        int nx = fx >> 10;
        int ny = fy >> 10;
        short[] objects = GameRenderer.visibleObjects;
        // Only the player (id -1) collides; objects is a flat table read stride entries at a time,
        // with its coordinates at xOffset and yOffset.
        for (int i = 0; id == -1 && i < objects.length - GameRenderer.yOffset; i += GameRenderer.stride) {
            int object = objects[i];
            // An 8 by 8 box around the new position is tested against the object's frame size from
            // sprite sheet 4; entries whose y is -1 are skipped.
            if (objects[i + GameRenderer.yOffset] != -1 && object >= 0 && GameRenderer.rectsOverlap(nx - 4, ny - 4, 8, 8, objects[i + GameRenderer.xOffset], objects[i + GameRenderer.yOffset], GameRenderer.sprites[4].frameWidth(object), GameRenderer.sprites[4].frameHeight(object))) {
                // Objects 0 and 2 block: the fixed point returns to the last whole position, speed
                // drops to 0, and x and y stay as they were.
                if (object == 0 || object == 2) {
                    fx = x << 10;
                    fy = y << 10;
                    speed = 0;
                    return;
                }
                // Object 1 halves speed once per object: x * 4096 + y identifies the last one hit,
                // so staying on it does not halve again; mark counts these hits.
                if (object == 1 && lastHit != objects[i + GameRenderer.xOffset] * 4096 + objects[i + GameRenderer.yOffset]) {
                    lastHit = objects[i + GameRenderer.xOffset] * 4096 + objects[i + GameRenderer.yOffset];
                    speed /= 2;
                    mark++;
                }
            }
        }
        x = nx;
        y = ny;
        // A tile at or above maxTileValue counts as off-road in the next drive.
        offRoad = GameRenderer.getTileAt(x, y) < GameRenderer.maxTileValue ? 0 : 1;
    }

    // Counts the checkpoints passed in order; true when the finish line closes a lap
    public boolean passCheckpoints(short[] path) {
        int count = path.length / 2;
        for (int i = 0; i < count; i++) {
            int dx = path[i * 2] - x;
            int dy = path[i * 2 + 1] - y;
            // Within 56 pixels only the expected checkpoint advances; re-touching the previous one
            // is ignored and any other sets wrongWay. With 5 waypoints, reaching 4 sets checkpoint
            // 0, and reaching 0 then returns true.
            if (dx * dx + dy * dy < 56 * 56) {
                if (i == checkpoint) {
                    wrongWay = 0;
                    checkpoint = (checkpoint + 1) % count;
                    return i == 0;
                } else if (i != (checkpoint + count - 1) % count) {
                    wrongWay = 1;
                }
            }
        }
        return false;
    }

    public void draw(Graphics g) {
        if (!eliminated) {
            // Rounds the heading to one of 16 frames of 22.5 degrees: 350 gives (5600 + 180) / 360
            // = 16, and % 16 makes it 0.
            GameRenderer.sprites[sprite].draw(g, (angle * 16 + 180) / 360 % 16, x - GameRenderer.cameraX - GameRenderer.tileSize, y - GameRenderer.cameraY - GameRenderer.tileSize);
        }
    }
}
