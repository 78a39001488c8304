package eu.bl.swipe;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import eu.bl.common.base.Globals;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.graphics.Sprite;
import eu.bl.common.graphics.SpriteSheet;

/**
 * Game element representing a gem tile with an optional icon.
 */
public class Gem {

    private static final int PHASE_IDLE = 0;
    private static final int PHASE_LIFTED = 1;
    private static final int PHASE_FALLING = 2;
    private static final int PHASE_BOUNCING = 3;

    /** Duration of a full sway cycle. */
    private static final int SWAY_TIME = 900;
    private static final int SPIN_PERIOD = 18;

    private static final int bit_level   = 15;

    private static final int flag_icon0  = 0x0080;
    private static final int flag_icon1  = 0x0100;
    private static final int flag_icon_mask = flag_icon0 | flag_icon1;

    private static final int flag_fracture  = 0x0400;

    private static final int flag_selected  = 0x0020;

    int flags;
    int shape;

    /** Absolute x position */
    int left;
    /** Absolute y position */
    int top;

    /** Cell height */
    int cellHeight;

    /** Flags of the falling gem, or -1 */
    int fallingFlags;
    /** Flags of the exploding gem, or -1 */
    int explodingFlags;
    /** Shape of the falling gem */
    int fallingShape;

    /** Selection animation state: idle, lifted, falling or bouncing */
    int animState;

    /** Shared tick counter used by position, spin and sway animations */
    int time;

    /** Holds the current flip state (bouncing direction). */
    int wobbleY;

    /** Holds the current flip state (bouncing direction). */
    int wobbleX;

    int swayY;
    int swayX;

    int phaseOffset;
    boolean locked;

    /** Board containing this gem */
    BoardRenderer board;

    /** Sparkle mode, PHASE_LIFTED while selected */
    int mode;

    int slot;
    int index;
    int startTime;
    boolean fastFall;
    float ratio;  // 0..1

    /**
     * Creates a Gem instance for the given cell.
     *
     * @param x column index.
     * @param y row index.
     * @param board board containing this gem.
     */
    Gem(int x, int y, BoardRenderer board) {
        this.board = board;
        // Row-major cell index for a board seven cells wide.
        index = (y * 7) + x;
        left = x * board.cellWidth;
        top = y * board.cellHeight;
        cellHeight = board.cellHeight;
        startTime = 0;
        explodingFlags = -1;
        fallingFlags = -1;
        slot = 0;
        shape = -1;
        animState = PHASE_IDLE;
        wobbleY = 0;
        wobbleX = 0;
        swayY = 0;
        swayX = 0;
        time = 0;
        // A per-gem phase in 0..896, below SWAY_TIME, so gems sparkle and bounce out of step.
        phaseOffset = Globals.random.nextInt(897);
        ratio = Globals.random.nextInt(100000)/100000f;
    }

    /** Marks this gem as selected with its own state. */
    public void select() {
        flags |= flag_selected;
        mode = PHASE_LIFTED;
        animState = PHASE_BOUNCING;
    }

    /** Clear gem selection */
    public boolean clearSelection() {
        // Returns true only if the gem was selected.
        if ((flags & flag_selected) != 0) {
            flags &= ~flag_selected;
            mode = PHASE_IDLE;
            animState = PHASE_IDLE;
            return true;
        }
        return false;
    }

    /**
     * The low three bits pick 0..4 and the bits above pick 0..6; high values 5 and 6 fold down to
     * 3 and 4, so both parts stay in 0..4. Example: 6 << 3 | 2 = 50 becomes 34, which is high 4,
     * low 2.
     */
    protected static int getRandomShape() {
        int shape = Globals.random.nextInt(5);     // 0..4
        shape += (Globals.random.nextInt(7) << 3); // 0..6
        return (shape >= 40) ? shape - 16 : shape;
    }

    /**
     * Sets the gem flags and shape and clears transient states.
     *
     * @param gemflags  bitmask describing the gem type and colour.
     */
    public void setFlags(int gemflags) {
        flags = gemflags;
        // An existing shape is kept. Only a gem that has never had one (-1 from the constructor)
        // gets a random shape.
        if (shape == -1) {
            // Create a random shape if there isn't one already
            shape = getRandomShape();
        }
        explodingFlags = -1;

        // Use idle mode and animation state
        mode = 0;
        animState = 0;
    }

    /**
     * Sets the gem flags and time.
     *
     * @param flags     bitmask describing the gem type and colour.
     * @param time      the time of this state.
     */
    public void setFlagsAndTime(int flags, int time) {
        this.flags = flags;
        this.explodingFlags = -1;
        this.animState = 0;
        this.time = time;
    }

    /**
     * Starts the explosion animation for this gem.
     *
     * @param startTime time when the animation starts.
     */
    public void startClear(int startTime) {
        // startTime > 0 is what marks an active animation, so a start time of 0 would never run.
        this.startTime = startTime;
        // The old flags plus the fracture bit drive the explosion. Setting flags to -1 stops the
        // ordinary draw.
        explodingFlags = flags | flag_fracture;
        flags = -1;
        time = startTime;

        // Use idle mode and animation state
        mode = PHASE_IDLE;
        animState = PHASE_IDLE;
    }

    /**
     * Starts a gravity fall from the undefined area at the top of the board.
     *
     * @param startTime time when the fall animation starts.
     * @param flags     bitmask describing the gem type and colour.
     * @param slot      logical landing row for the fall.
     * @param neighbour optional neighbouring gem used to inherit shape.
     * @param fastFall  true when the gem is first lifted before falling
     */
    public void startSpawn(int startTime, int flags, int slot, Gem neighbour, boolean fastFall) {
        this.startTime = startTime;
        fallingFlags = flags;
        this.fastFall = fastFall;
        this.slot = slot;
        time = startTime;
        swayY = 5;
        swayX = 5;
        if (neighbour != null) {
            // Inherit the wobble values and shape of the given gem
            swayX = neighbour.wobbleX;
            // The neighbour's wobble is folded into 0..5 before it is used as the starting sway.
            swayX = (swayX > 5) ? (10 - swayX) : swayX;
            swayY = neighbour.wobbleY;
            swayY = (swayY > 5) ? (10 - swayY) : swayY;
            fallingShape = neighbour.shape;
        } else {
            // Make a new shape if there isn't a neighbour
            fallingShape = getRandomShape();
        }

        // Use idle mode and animation state
        mode = PHASE_IDLE;
        animState = PHASE_IDLE;
    }

    boolean updateBounds(Rect bounds, int now) {
        if (startTime > 0) {
            // Falling or exploding gem.
            return true;
        }

        // The sparkle is hidden while this value is in 0..3. Any gem whose visibility differs
        // between the last drawn time and now must be redrawn.
        int t1 = (time % SWAY_TIME) - phaseOffset;
        int t2 = (now % SWAY_TIME) - phaseOffset;
        boolean p1 = t1 < 0 || t1 > 3;
        boolean p2 = t2 < 0 || t2 > 3;
        // Wobble can draw past the cell, so the dirty area is a 2x2 cell square centred on the
        // gem. Bounds are only ever grown, never shrunk.
        if (animState != 0 || wobbleX != 0 || wobbleY != 0 || p1 != p2) {
            int left = this.left - board.halfCellWidth;
            int top = this.top - board.halfCellHeight;
            bounds.left = (left < bounds.left) ? left : bounds.left;
            bounds.top = (top < bounds.top) ? top : bounds.top;
            int right = left + board.cellWidth * 2;
            int bottom = top + board.cellHeight * 2;
            bounds.right = (right > bounds.right) ? right : bounds.right;
            bounds.bottom = (bottom > bounds.bottom) ? bottom : bounds.bottom;
        } else if ((flags & flag_icon_mask) != 0) {
            // (time / 2) % 18 - 2 runs from -2 to 15. It is folded back above 9 and clamped to
            // 0..7, giving frames 0,0,0,1..7,7,7,6..1. Example: time 24 gives 10, which folds to
            // 6.
            int iconState1 = (time / 2) % SPIN_PERIOD - 2;
            iconState1 = (iconState1 > 9) ? (16 - iconState1) : iconState1;
            iconState1 = (iconState1 < 8) ? ((iconState1 >= 0) ? iconState1 : 0) : 7;
            int iconState2 = (now / 2) % SPIN_PERIOD - 2;
            iconState2 = (iconState2 > 9) ? (16 - iconState2) : iconState2;
            iconState2 = (iconState2 < 8) ? ((iconState2 >= 0) ? iconState2 : 0) : 7;
            // Only a change of icon frame marks the cell dirty, so a still icon costs no redraw.
            if (iconState1 != iconState2) {
                int left = this.left;
                int top = this.top;
                bounds.left = (left < bounds.left) ? left : bounds.left;
                bounds.top = (top < bounds.top) ? top : bounds.top;
                int right = left + board.cellWidth;
                int bottom = top + board.cellHeight;
                bounds.right = (right > bounds.right) ? right : bounds.right;
                bounds.bottom = (bottom > bounds.bottom) ? bottom : bounds.bottom;
            }
        }
        return false;
    }

    /**
     * Renders the gem sprite.
     *
     * @param c graphics context.
     *
     * @return  true while an explosion is still pending.
     */
    boolean draw(Canvas c, int now) {
        boolean keepTicking = false;
        if (startTime > 0) {
            // Draw a falling gem.
            advance(now, false);
            int fallTime1 = now - startTime;

            // Ease-in fall distance
            int fallTime = (int) Math.pow(fallTime1, 1.3F);

            if (fallingFlags != -1) {
                if (fastFall) {
                    // Extra lift that decays over time
                    fallTime1 = (int) (1F + 3F * fallTime1 - fallTime1 * (0.1F * fallTime1));
                    if (fallTime1 < 0) {
                        fastFall = false;
                        fallTime1 = 0;
                    }
                } else {
                    fallTime1 = 0;
                }
                // Remaining height above the landing cell in 1/14 of a cell
                int yOffset = Math.max(fallTime1 + slot * 14 - fallTime, 0);

                // Draw the gem
                drawSpriteAt(c, left, top - cellHeight * yOffset / 14, fallingFlags, now, shape_sway);

                // If this gem has now landed then finish and store the animation data
                if (yOffset == 0 && explodingFlags == -1) {
                    flags = fallingFlags & (bit_level | flag_icon_mask);
                    shape = fallingShape;
                    wobbleX = swayX;
                    wobbleY = swayY;
                    fallingFlags = -1;
                }
            }
            if (explodingFlags == -1 && fallingFlags == -1) {
                // This animation has finished
                startTime = 0;
            }
            if (explodingFlags != -1) {
                // Tells the caller that the explosion still needs drawPending calls.
                keepTicking = true;
            }
        } else if (flags != -1) {
            // Draw ordinary gem
            if ((flags & flag_selected) != 0) {
                // Selection box overlay.
                RectF square = Graphics.shared.tempRect;
                square.set(left, top,
                        left + board.cellWidth,
                        top + board.cellHeight);
                float r = board.cellWidth * 0.25f;
                c.drawRoundRect(square, r, r, board.overlayPaint);
            }

            advance(now, false);
            drawSpriteAt(c, left, top, flags, now, shape_spin);
        }
        return keepTicking;
    }

    /**
     * Draws the pending explosion animation of this gem.
     *
     * @return always false.
     */
    boolean drawPending(Canvas c, int now, int state) {
        if (startTime > 0) {
            int ticks = now - startTime;
            // The explosion only advances when state is 0. Otherwise explodingFlags stays set and
            // the gem stays in the animation path.
            if (explodingFlags != -1 && state == 0) {
                // Draw the explosion
                if (ticks < 12) {
                    drawSpriteAt(c, left, top, explodingFlags, ticks, shape_spin);
                } else {
                    // Animation complete
                    explodingFlags = -1;
                }
            }
            if (explodingFlags == -1 && fallingFlags == -1) {
                // This animation has finished
                startTime = 0;
            }
        }
        return false;
    }

    /**
     * Draws a gem sprite at a given position.
     *
     * @param c     graphics context.
     * @param x     absolute x position.
     * @param y     absolute y position.
     * @param type  gem flags that determines type
     * @param state animation tick used during the explosion.
     * @param flags shape_* drawing flags.
     */
    void drawSpriteAt(Canvas c, int x, int y, int type, int state, int flags) {
        // Get the base sprite index from the type
        int baseIndex = type & 15;
        // A cleared gem has flags -1, so type & 15 is 15 and nothing is drawn.
        if (baseIndex >= 9 || y >= board.boardHeight || y + board.cellHeight < 0) {
            return; // No gem or off screen
        }

        SpriteSheet[] gemSprites = Graphics.instance.spriteSheets;
        SpriteSheet gems = gemSprites[0];
        int[] offsets = board.layerOffsets;
        if ((type & flag_fracture) == 0) {
            drawLayers(c, x, y, type, flags, 255, gems, offsets);
        } else {
            x = x + board.halfCellWidth;
            y = y + board.halfCellHeight;
            // Explosion sprite
            Sprite xp = Graphics.instance.spriteSheets[0].sprites[18 + baseIndex];
            int fade = 0;
            // The explosion takes 12 ticks. Ticks 0..2 fade the base out (alpha 192, 128, 64)
            // while explosion frame 0 fades in. Ticks 3..4 show frames 1 and 2. Ticks 5..11 show
            // frame 3, fading out from tick 8.
            if (state < 3) {
                drawLayers(c, x - board.halfCellWidth, y - board.halfCellHeight, type, flags, (3 - state) * 64, gems, offsets);
                fade = 256 * (state + 1) / 4;  // 64,128,192
                xp.drawScaled(c, x, y, 0, 1, fade);
            } else if (state < 5) {
                xp.drawScaled(c, x, y, state - 2, 1, 255);
            } else if (state < 12) {
                fade = (state < 8) ? 255 : 48 * (12 - state); // 255, then 192,144,96,48
                xp.drawScaled(c, x, y, 3, 1, fade);
            }
        }
    }

    public void drawLayers(Canvas c, int x, int y, int type, int flags, int fade, SpriteSheet gems, int[] offsets) {
        Sprite[] gemSubs = gems.sprites;

        // Get the base sprite index from the type
        int baseIndex = type & 15;

        // Base
        int frame = 0;
        Paint filter = null;
        if ((flags & shape_direct) != 0) {
            filter = Graphics.shared.filterPaint;
        }
        if (fade == 255) {
            gemSubs[frame].draw(c, x + offsets[0], y, baseIndex, filter);
        } else {
            // Faded base for the explosion animation
            Paint shadow = filter;
            // This is a shared paint, so its alpha is put back to 255 after use.
            if (shadow == null) {
                shadow = board.textPaint;
            }
            shadow.setAlpha(fade);
            gemSubs[frame].draw(c, x + offsets[0], y, baseIndex, shadow);
            shadow.setAlpha(255);
        }

        if ((flags & shape_spin) != 0) {
            // Animated spin
            int scaleX = (wobbleX < 6)
                    ? wobbleX
                    : 10 - wobbleX;
            frame = (scaleX < 4) ? baseIndex + 1 : 0;
            frame = frame + 8;
            scaleX = (scaleX >= 4)
                    ? scaleX - 4 : scaleX;
            gemSubs[frame].draw(c, x + offsets[1], y + offsets[3], scaleX, filter);
            int scaleY = (wobbleY < 6)
                    ? wobbleY
                    : 10 - wobbleY;
            frame = (scaleY < 4) ? baseIndex + 1 : 0;
            frame = frame + 8;
            scaleY = (scaleY < 4)
                    ? scaleY + 4 : scaleY - 2;
            gemSubs[frame].draw(c, x + offsets[2], y + offsets[3], scaleY, filter);
        } else {
            // Gem sway
            int xOffset1 = ((flags & shape_sway) != 0) ? swayX : 0;
            frame = (xOffset1 < 4) ? baseIndex + 1 : 0;
            frame = frame + 8;
            xOffset1 = (xOffset1 >= 4) ? xOffset1 - 4 : xOffset1;
            gemSubs[frame].draw(c, x + offsets[1], y + offsets[3], xOffset1, filter);
            int yOffset = ((flags & shape_sway) != 0) ? swayY : 0;
            frame = (yOffset < 4) ? baseIndex + 1 : 0;
            frame = frame + 8;
            yOffset = (yOffset < 4) ? yOffset + 4 : yOffset - 2;
            gemSubs[frame].draw(c, x + offsets[2], y + offsets[3], yOffset, filter);
        }

        // Shape
        frame = baseIndex * 2;
        // Each base type has its own x, y pair at offsets[8 + 2 * baseIndex], so layerOffsets
        // needs at least 26 entries for baseIndex 8.
        int shapeX = x + offsets[frame + 8];
        int shapeY = y + offsets[frame + 9];
        int stateTime = (time % SWAY_TIME) - phaseOffset;
        Paint layer = board.colorFilters[baseIndex];
        if (filter != null) {
            layer.setFilterBitmap(true);
        }
        // While falling, the shape and sway come from the incoming gem (fallingShape, swayX/Y), not
        // from the committed shape.
        int drawnShape = (flags & shape_sway) != 0 ? fallingShape : shape;
        gemSubs[2].draw(c, shapeX + offsets[4], shapeY + offsets[5], drawnShape & 7, layer);
        gemSubs[3].draw(c, shapeX + offsets[6], shapeY + offsets[7], drawnShape >> 3, layer);
        if (filter != null) {
            layer.setFilterBitmap(false);
        }

        // Skip draw sparkle on bright bit of animation sequence.
        if (stateTime < 0 || stateTime > 3) {
            // Sparkle, animated while lifted.
            int sparkleFrame = 0;
            if (mode == PHASE_LIFTED) {
                // While lifted, (time / 30) % 10 + 2 runs 2..11 and folds above 6, so the sparkle
                // frame goes 2..6 and back to 2.
                sparkleFrame = ((((time) / 30) % 10) + 2);
                sparkleFrame = (sparkleFrame > 6) ? (13 - sparkleFrame) : sparkleFrame;
            }
            gemSubs[1].draw(c, shapeX, shapeY, sparkleFrame, filter);
        }

        if ((type & flag_icon_mask) != 0) {
            int iconState = (time / 2) % SPIN_PERIOD - 2;
            iconState = (iconState > 9) ? (16 - iconState) : iconState;
            iconState = (iconState < 8) ? ((iconState >= 0) ? iconState : 0) : 7;
            // The small icon takes priority when both icon bits are set.
            if ((type & flag_icon1) != 0) {
                gemSubs[5].draw(c, x + board.smallIconLeft, shapeY + board.smallIconTop, iconState, null);
            } else {
                gemSubs[4].draw(c, x + board.iconLeft, y + board.iconTop, iconState, null);
            }
        }
    }

    /**
     * Updates the sway and wobble animation values for the new time.
     * The values run from 0 to 10, with 5 as the resting value.
     */
    public void advance(int currentTime, boolean mainTick) {
        int ticks = currentTime - time;
        time = currentTime;

        // Gem Sway for falling gems
        if (fallingFlags != -1) {
            // A fast fall settles the sway twice as fast
            int swayTicks = fastFall ? ticks * 2 : ticks;

            // The sway moves toward the resting value 5 by swayTicks per call and snaps to 5 once
            // within reach. Example: swayX 2 with 2 ticks becomes 4, then 5.
            int delta = 5 - swayX;
            swayX = (delta >= 0)
                    ? ((delta <= swayTicks) ? 5 : swayX + swayTicks)
                    : ((-delta <= swayTicks) ? 5 : swayX - swayTicks);
            delta = 5 - swayY;
            swayY = (delta >= 0)
                    ? ((delta <= swayTicks) ? 5 : swayY + swayTicks)
                    : ((-delta <= swayTicks) ? 5 : swayY - swayTicks);
        }
        // On a main tick or while locked, the wobble is folded to 0..5 and then settles at 5.
        if (mainTick || locked) {
            wobbleX = (wobbleX > 5)
                    ? (10 - wobbleX)
                    : wobbleX;
            wobbleY = (wobbleY > 5)
                    ? (10 - wobbleY)
                    : wobbleY;
            int delta = 5 - wobbleX;
            wobbleX = (delta >= 0)
                    ? ((delta <= ticks) ? 5 : (wobbleX + ticks))
                    : ((-delta <= ticks) ? 5 : (wobbleX - ticks));
            delta = 5 - wobbleY;
            wobbleY = (delta >= 0)
                    ? ((delta <= ticks) ? 5 : (wobbleY + ticks))
                    : ((-delta <= ticks) ? 5 : (wobbleY - ticks));
        } else {
            int state = animState;

            // Bounce : select
            if (state == PHASE_BOUNCING) {
                // Within each 450-tick half cycle, the first 150 ticks are idle. The rest
                // alternates between lifted and falling by the parity of the half cycle.
                state = ((((time + phaseOffset) / (SWAY_TIME / 2)) & 1) == 0) ? PHASE_LIFTED : PHASE_FALLING;
                state = (((time + phaseOffset) % (SWAY_TIME / 2)) < (SWAY_TIME / 6)) ? PHASE_IDLE : state;
            }
            // The idle and falling phases decay the x wobble toward 0. The idle and lifted phases
            // decay the y wobble toward 0.
            if (wobbleX != 0 && (state == PHASE_IDLE || state == PHASE_FALLING)) {
                int initial = wobbleX;
                initial = (initial > 5) ? (10 - initial) : initial;
                wobbleX = initial - ticks;
                wobbleX = (wobbleX < 0) ? 0 : wobbleX;
            }
            if (wobbleY != 0 && (state == PHASE_IDLE || state == PHASE_LIFTED)) {
                int initial = wobbleY;
                initial = (initial > 5) ? (10 - initial) : initial;
                wobbleY = initial - ticks;
                wobbleY = (wobbleY < 0) ? 0 : wobbleY;
            }
            // SWAY_TIME / 90 is 10, so the wobble cycles 0..9 while this phase lasts.
            if (state == PHASE_LIFTED)
                wobbleX = (wobbleX + ticks) % (SWAY_TIME / 90);
            if (state == PHASE_FALLING)
                wobbleY = (wobbleY + ticks) % (SWAY_TIME / 90);
        }
    }

    static final int shape_sway  = 0x02;
    static final int shape_spin  = 0x01;
    static final int shape_direct = 0x04;
}
