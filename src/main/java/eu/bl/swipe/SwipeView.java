package eu.bl.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import eu.bl.common.base.BaseApp;
import eu.bl.common.base.Core;
import eu.bl.common.base.Globals;
import eu.bl.common.base.SoundManager;
import eu.bl.common.base.SoundSet;
import eu.bl.common.game.GameActivity;
import eu.bl.common.game.GameRegistry;
import eu.bl.common.graphics.FloatingText;
import eu.bl.common.graphics.FrameListener;
import eu.bl.common.graphics.FrameTask;
import eu.bl.common.graphics.Graphics;
import eu.bl.common.graphics.Panel;
import eu.bl.common.graphics.Sprite;
import eu.bl.common.graphics.SpriteSheet;
import eu.bl.common.graphics.TextStyle;
import eu.bl.common.social.Social;

/**
 * Board view driven by state flags: 0 idle, 0x100 board entering, 0x200 board leaving, 0x400
 * dialog, 0x800 dialog opening, 0x1000 dialog closing. The low two bits mark level complete (1) or
 * game over (2).
 */
public class SwipeView extends View implements FrameListener {
    /**
     * Indexed by level / 5 - 1, capped at 3: levels 5, 10 and 15 map to 0, 1 and 2, and level 20
     * and up map to 3.
     */
    private final static String[] levelNames = {"level5", "level10", "level15", "level20"};
    
    protected int state;
    protected SwipeGame game;
    protected BoardRenderer layout;
    protected int clock;
    protected Runnable frameTask;
    protected TextStyle normalStyle;
    protected TextStyle highlightStyle;
    protected FloatingText textRenderer;
    protected int[] location;
    protected long[] lightningTimes;
    protected int selectedColor;
    protected long selectionMask;
    protected Gem[] tiles;
    protected boolean interactive;
    protected boolean pendingReset;
    protected SwipeScoreLine scoreLine;
    protected SwipeProgress progressBar;
    protected SwipeProgress secondaryProgress;
    protected int scoreCounter;
    protected int stateStartTime;
    protected long lastTime;
    protected long lastSwipeTime;
    protected SoundSet soundPlayer;
    protected Bitmap otherBackground;

    protected String[] scoreLabels;
    protected String[] multiplierLabels;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            // prerender score text
            scoreLabels = new String[200];
            for(int i=0; i<scoreLabels.length; i++) {
                // Entry i holds the text of i*5, covering scores 0 to 995.
                scoreLabels[i] = Integer.toString(i*5);
            }
            // prerender multiplier text
            multiplierLabels = new String[15];
            for(int i=0; i<multiplierLabels.length; i++) {
                multiplierLabels[i] = "x" + Integer.toString(i);
            }
            // start with a clean state
            pendingReset = false;
            state = 0;
            // helper instance for getting the relative location
            location = new int[2];
            // initialize board state, renderer and tile set
            game = (SwipeGame)GameRegistry.instance.current;
            layout = (BoardRenderer)BaseApp.instance.renderer;
            int tileCount = layout.rows * layout.columns;
            tiles = new Gem[tileCount];
            // One slot per column, then one per row; onDraw treats the first 7 as columns.
            lightningTimes = new long[layout.rows + layout.columns];
            selectedColor = -1;
            for(int row=0; row < layout.rows; row++) {
                for(int col=0; col < layout.columns; col++) {
                    Gem tile = new Gem(col, row, layout);
                    // The low nibble is the color, with 0 meaning no color; the initial values
                    // cycle 0..8 by index.
                    tile.flags = (col + (row * layout.columns)) % 9;
                    // Tiles are stored at row * columns + col; that index is the bit position in
                    // selection masks.
                    tiles[(row*layout.columns)+col] = tile;
                }
            }
            interactive = true;
            // animation handler
            frameTask = new FrameTask(this);
            // renderers
            normalStyle = new TextStyle(BaseApp.instance.titleFont, layout.cellHeight * 0.6f, 0.15f, 0.3f, -7086965, -986896);
            normalStyle.setGradient(new int[] {-11288731, -13279947});
            normalStyle.setAnimation(15, 3, 5, 5, 0, 0, 0.0f);
            // highlight style
            highlightStyle = new TextStyle(BaseApp.instance.titleFont, layout.cellHeight * 0.55f, 0.15f, 0.3f, -5516558, -986896);
            highlightStyle.setGradient(new int[] {-7879950, -14251563});
            highlightStyle.setAnimation(25, 5, 8, 10, 0,10, -150.0f);
            // text renderer
            textRenderer = new FloatingText();
            textRenderer.preload("234789", highlightStyle, 8);
            // sound player
            soundPlayer = ((GameActivity)context).sounds;
        }
    }
    
    public void playSound(int id) {
        soundPlayer.play(id, 1.0f, 0);
    }

    public void playSoundAtVolume(int id, float pVolume) {
        soundPlayer.playWithVolume(id, 1.0f, 0, 0, pVolume);
    }
    
    /**
     * A stored 0 means no lightning. Entries expire 16 ticks after the stored clock.
     */
    public void setLightning(int pIndex) {
        lightningTimes[pIndex] = clock;
    }
    
    /* request a reset; when the board is idle it starts right away, otherwise once the current state ends */
    public void requestReset() {
        // When idle the board starts leaving at once; otherwise the flag is picked up by
        // resolveTurn, onFrame or setBoardState.
        if (state == 0) {
            pendingReset = true;
            setBoardState(0x200);
        } else {
            pendingReset = true;
        }
    }
    
    public void stopAnimation() {
        removeCallbacks(frameTask);
    }
    
    public void startAnimation() {
        removeCallbacks(frameTask);
        postDelayed(frameTask, 10);
    }
    
    public void setInteractive(boolean pValue) {
        interactive = pValue;
        // -1 disables the idle flush check in onFrame, which requires lastSwipeTime >= 0.
        lastSwipeTime = lastTime = pValue ? clock : -1;
    }

    public void setBoardState(int pState) {
        // start a new dialog
        if ((pState & 0x0400) != 0 && state != pState) {  
            state = pState;
            
            Panel dialog = getDialog();
            // dialog is opening
            if ((pState & 0x0800) != 0) {
                // onFrame counts the dialog score up from this value.
                scoreCounter = 0;
                dialog.reset();
                // reset the progressbar in cases it has been animated
                progressBar.requestReset();
                // when the game over dialog opens, ask the back-end whether we can submit highscores or not
                if ((state & 0x0403) == 0x0402) 
                {
                    Social.instance.flush();
                    boolean canSubmit = Social.instance.canSubmit(-1);
                    layout.gameOverPanel.thirdButton.enabled = canSubmit;
                }
                // when the level complete dialog opens,
                // reset level score so score animation shows ok
                if ((state & 0x0403) == 0x0401)
                    layout.levelPanel.texts.get(2).text = "0";
            }
            invalidate();
        }
        // start the next turn
        if (state != pState) {
            // if a reset was requested, don't return to the next turn, but reset the board state
            if (pState == 0 && pendingReset) {
                pState = 0x200;
            }
            // new turn
            if (pState == 0x200) {
                clearSelection();
                if (pendingReset) {
                    pendingReset = false;
                    selectionMask = 0L;
                    game.reset();
                    // refresh background etc
                    layoutBackground();
                    // redraw progressbar since the new game starts at a new baseline
                    updateProgress();
                }
                // update scoreline
                updateScoreLine();
                // play new turn sound
                SoundManager.play(22);
            }
            if (pState == 0x100) {
                // write the name of the current score level
                if (game.phase == -1)
                    drawText(0.5f, 0.5f, BaseApp.instance.getResources().getString(R.string.level_score), 2);

                SoundManager.play(22);
            }
            invalidate();
        }
        // The start time is refreshed even when the state is unchanged, which restarts the 60-tick
        // board animation and the dialog fade timer.
        state = pState;
        stateStartTime = clock;
    }
    
    /* update the clock and redraw */
    public void refreshTime() {
        updateClock();
        invalidate();
    }

    /* formats a score using the prerendered strings */
    public String formatScore(int pScore) {
        
        int index = pScore / 5;
        // Scores of 1000 and above are formatted on each call.
        return index < scoreLabels.length ? scoreLabels[index] : Integer.toString(pScore);
    }

    /* formats a multiplier using the prerendered strings */
    public String formatMultiplier(int pScore) {
        return pScore < multiplierLabels.length ? multiplierLabels[pScore] : "x" + pScore;
    }

    /* public interface for scrolling text */
    public void drawText(float posX, float posY, String pText, int pStyle) {
        int x = (int)(layout.boardWidth * posX);
        int y = (int)(layout.boardHeight * posY);
        textRenderer.show(x, y, pText, clock, pStyle == 2 ? highlightStyle : normalStyle, false);
    }

    /* public interface for scrolling text */
    public void drawBadge(float posX, float posY, boolean pShowTitle) {
        int x = (int)(layout.boardWidth * posX);
        int y = (int)(layout.boardHeight * posY);
        textRenderer.show(x, y, pShowTitle ? layout.title : layout.labels[Globals.random.nextInt(3)], clock, highlightStyle, true);
    }

    public void updateScoreLine() {
        scoreLine.setLevel(game.level);
        scoreLine.setState(game.score, game.multiplier, game.turnsLeft, false);
        scoreLine.setBonus(game.bonus, game.maxBonus());
    }

    /**
     * The entrance ends in state 0, which resolves the first turn.
     */
    public void startLevel() {
        game.setup(this);
        // disable user interaction
        setInteractive(false);
        // update the clock and redraw
        refreshTime();
        // refresh the progress bars
        updateProgress();
        // start in the scoring mode
        setBoardState(0x0100);
    }

    /* refresh the progress bars and the score line from the game state */
    public void updateProgress() {
        // Sibling views are null until onMeasure has looked them up.
        if (progressBar != null) {
            progressBar.setMax(game.levelTarget, false);
            // animate the bar towards the current level progress
            if (game.levelProgress != 0)
                progressBar.setTarget(this, game.levelProgress, 2);
        }
        // in mode 5 the secondary bar shows the bonus
        if (secondaryProgress != null && game.getMode() == 5) {
            secondaryProgress.setMax(game.maxBonus(), false);
            secondaryProgress.setTarget(this, game.bonus, 2);
        }
        // if a scoreline is available, update that too
        if (scoreLine != null)
            updateScoreLine();
    }

    /* clear the selection overlay */
    public void clearSelection() {
        selectedColor = -1;
        boolean changed = false;
        // Bitwise | rather than || so every tile is cleared, not just those up to the first
        // change.
        for(int i = 0; i < 49; i++)
            changed = changed | tiles[i].clearSelection();
        // invalidate canvas only when something got redrawn
        if (changed)
            invalidate();
    }

    public void resolveTurn() {

        // reset (eg on fresh gamesession)
        if (pendingReset) {
            // clear any selection
            for(int i = 0; i < 49; i++)
                tiles[i].clearSelection();
            // switch to resetting state
            setBoardState(0x200);
            return;
        }

        // resolve the board state
        game.resolve(this);
        
        // when idle and candidate selections exist, show one of them as a hint
        if (state == 0 && game.phase == -1 && game.candidates.position() != 0) {
            // pick a hint among the candidates
            if (selectionMask == 0) {
                int positionLimit = game.candidates.position();
                int selectionCount = 0;
                int highestCount = 0;
                // first pinpoint the set(s) with the highest amount of tiles
                for (int i=0; i<positionLimit; i++) {
                    int amount = Long.bitCount(game.candidates.get(i));
                    if (amount > highestCount) {
                        selectionCount = 1;
                        highestCount = amount;
                    } else if (amount == highestCount)
                        selectionCount++;
                }
                // next, select a random one
                int selection = Globals.random.nextInt(selectionCount);
                for (int i=0; i<positionLimit; i++) {
                    if ( Long.bitCount(game.candidates.get(i)) == highestCount) {
                        if (selection == 0) {
                            selectionMask = game.candidates.get(i);
                            break;
                        }
                        selection--;
                    }
                }
            }
            // show the selection mask in the color of the selected tiles
            long copy = selectionMask;
            for(int i = 0; i < 49; i++) {
                // Bit i of the mask is tile i. The overlay takes the color of the last colored
                // tile, and colorless tiles do not change it.
                if ( (copy & 0x01L) != 0) {
                    int data = tiles[i].flags & 0x000F;
                    if (data != 0) {
                        // apply selection with the origin tile color
                        layout.overlayPaint.setColor(layout.colors[data]);
                        selectedColor = data;
                    }
                    tiles[i].select();
                } else
                    tiles[i].clearSelection();
                copy = copy >> 1;
            }

            // invalidate canvas
            invalidate();
        }


        textRenderer.update(clock, layout.boardWidth, layout.boardHeight, layout.halfCellWidth);

        if (interactive) {
            // check whether we've reached the goal score
            if (game.levelProgress >= game.levelTarget) {
                // clear any selection
                clearSelection();
                SoundManager.play(20);
                // open the level complete dialog
                setBoardState(0x400 | 0x0800 | 0x0001);
            } else if (game.candidates.position() == 0) { // or whether there are no more moves left
                drawText(0.5f, 0.5f, BaseApp.instance.getResources().getString(R.string.recalculate), 2);
                SoundManager.play(21);
                setBoardState(0x200);
            } else if (game.bonus == 0 || game.turnsLeft <= 0) {
                // game over
                if (game.turnsLeft > 0)
                    game.turnsLeft = 0;
                // clear any possible selection
                clearSelection();
                layout.gameOverPanel.texts.get(2).text = "";
                SoundManager.play(21);
                // open the game over dialog
                setBoardState(0x400 | 0x0800 | 0x0002);
            }
        } else {
            // clear any possible selection
            clearSelection();
            // update score and level in case of bonuses and levels being collected
            if (scoreLine != null)
                scoreLine.setState(game.score, game.multiplier, game.turnsLeft, false);
            // animate the progress bar towards the current level progress
            if (progressBar != null)
                progressBar.setTarget(this, game.levelProgress, game.multiplier != 1 ? 0 : 1);
        }
    }

    /* size the view to the board and look up the sibling views */
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // in edit mode take the size offered by the layout
        if (isInEditMode()) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            setMeasuredDimension(layout.boardWidth, layout.boardHeight);
            // Siblings are looked up on every measure pass.
            scoreLine = getRootView().findViewById(R.id.scoreline);
            progressBar = getRootView().findViewById(R.id.boardprogress);
            secondaryProgress = getRootView().findViewById(R.id.challengeprogress);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean move = false;
        boolean cancel = false;
        boolean release = false;
        final int actionValue = event.getAction();
        // DOWN and MOVE both extend the line; UP submits it.
        if (actionValue == MotionEvent.ACTION_MOVE ||
            actionValue == MotionEvent.ACTION_DOWN)
            move = true;
        else if (actionValue == MotionEvent.ACTION_CANCEL)
            cancel = true;
        else if (actionValue == MotionEvent.ACTION_UP)
            release = true;
        final int eventPosX = (int)event.getX();
        final int eventPosY = (int)event.getY();
        // window is in dialog mode, passing touch events
        if ((state & 0x0400) != 0) {
            Panel dialog = getDialog();
            // cancel resets the dialog
            if (cancel) {
                dialog.reset();
            } else if (move) {
                if (dialog.touchMove(eventPosX, eventPosY))
                    invalidate();
            } else {
                // Returns -1 when no button was hit.
                int index = dialog.touchUp(eventPosX, eventPosY);
                invalidate();
                if (index != -1) {
                    // button sound
                    SoundManager.play(-10);
                    // game over dialog buttons
                    if ((state & 0x0403) == 0x0402)
                    {
                        // Game over buttons: 2 shows a dialog, 1 restarts, and any other index
                        // goes back.
                        switch (index) {
                            case 2:
                                ((SwipeGameActivity)getContext()).showDialog(-1);
                                return true;
                            case 1:
                                // reset
                                game.reset();
                                // The game was reset here directly, so the flag is dropped;
                                // closing the dialog then ends in 0x200.
                                pendingReset = false;
                                progressBar.setMax(game.levelTarget, false);
                                if (game.getMode() == 5)
                                    secondaryProgress.setMax(game.maxBonus(), false);
                                break;
                            default:
                                ((SwipeGameActivity)getContext()).onBackPressed();
                                return true;
                        }
                    }
                    // close the dialog
                    setBoardState(state | 0x1000);
                }
            }
            return true;
        }

        // ignore touches while the board does not accept input
        if (!interactive || state != 0)
            return true;

        // make sure we clear the hint overlay
        if (selectionMask != 0L) {
            clearSelection();
            selectionMask = 0L;
        }
            
        // store the time when the user last interacted with the board
        lastSwipeTime = clock;
        
        if (cancel) {
            clearSelection();
            return false;
        } else if (!move && !release)
            return false;

        // cell under the touch, clamped to the board
        final int x = Math.min (Math.max (0, eventPosX / layout.cellWidth), layout.columns - 1);
        final int y = Math.min (Math.max (0, eventPosY / layout.cellHeight), layout.rows - 1);
        
        // touch released: submit the selected tiles
        if (release) {
            long mask = 0x0L;
            
            // collect the selected tiles into a bit mask
            if (selectedColor != -1) {
                // Bit i marks tile i; 0x20 in the tile data is the selection flag.
                long selectedMask = 0x01L;
                for(int i = 0; i < 49; i++) {
                    if ((tiles[i].flags & 0x0020) != 0)
                        mask = mask | selectedMask;
                    selectedMask = selectedMask << 1;
                }
            }
            
            // clear the overlay
            clearSelection();

            // resolve when a reset is pending or the selection was accepted
            if (pendingReset || game.submit(this, mask))
                resolveTurn();
            return true;
        }
        
        // Uses a row stride of 7, like the other 49-tile loops, so the board is expected to be 7
        // by 7.
        Gem origin = tiles[(y*7) + x];
        int data = origin.flags & 0x000F;
        
        // start a new line
        if (selectedColor == -1) {
            // A line can only begin on ACTION_DOWN; a drag entering a cell without a press never
            // starts one.
            if (actionValue == MotionEvent.ACTION_DOWN) {
                // a line cannot start on a tile without color
                if (data != 0) {
                    // apply selection with the origin tile color
                    layout.overlayPaint.setColor(layout.colors[data]);
                    selectedColor = data;
                    // select tile
                    origin.select();
                    // invalidate canvas
                    invalidate();
                }
            }
            return true;
        }
        
        // only apply selection when this tile was not part of the group already
        if ((origin.flags & 0x0020) != 0)
            return true;
        
        boolean linked = false;
        // check whether a neighbouring tile is part of the selection
        for(int row = Math.max(0, y-1); row <= Math.min(y+1, 6) && !linked; row++) {
            for(int column = Math.max(0, x-1); column <= Math.min(x+1, 6); column++) {
                // Masking with 0x2F keeps the selection bit and the color. A neighbour links if it
                // is selected and has the line color (for color 3, 0x23) or no color (0x20).
                int d = tiles[(row*7)+column].flags & 0x002F;
                if (d == (selectedColor + 0x0020) || d == 0x0020) {
                    linked = true;
                    // This break leaves only the inner loop; the outer loop stops through its
                    // !linked condition.
                    break;
                }
            }
        }

        // Touching a cell not adjacent to the line drops the whole line.
        if (!linked)
        {
            clearSelection();
            playSound(8);
        }
        else
        // only tiles of the selected color or without color extend the line
        if (data == selectedColor || data == 0) {
            // select tile
            origin.select();
            // invalidate canvas
            invalidate();
        }
        return true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        // animate gameboard in or out
        if ((state & 0x0300) != 0) {
            boolean entering = (state & 0x0100) != 0;
            float centerX = layout.boardWidth / 2.0f;
            float centerY = layout.boardHeight / 2.0f;
            // radius with 5% padding
            float radius = (layout.boardHeight / 2.0f) * 1.05f;
            // π times -1.15 when entering and -0.15 when leaving.
            float startAngle = 3.1415927f * (entering ? -1.15f : -0.15f);
            // animation progress, complete after 60 ticks
            float entranceProgress = (clock-stateStartTime) / 60f;

            // animation finished
            if (entranceProgress >= 1f) {
                // A pending reset turns 0 into 0x200 inside setBoardState, so resolveTurn only
                // runs if the board really became idle.
                setBoardState(0);
                if (entering && state == 0)
                    resolveTurn();
                entranceProgress = 1f;
            }

            // Leaving plays the entrance in reverse.
            if (!entering)
                entranceProgress = 1f - entranceProgress;

            int tileCount = tiles.length;
            for(int i = 0; i < tileCount; i++) {
                Gem tile = tiles[i];
                // store the current state
                canvas.save();
                // per tile ratio between 0 and 1 that offsets its animation
                float positionRatio = tile.ratio;

                // A larger ratio makes a tile finish sooner. With ratio 1 it completes at 2/3 of
                // the entrance time; with ratio 0 it completes at the end.
                float tileProgress = entranceProgress * (1f + 0.5f * positionRatio);
                // tiles that have finished their animation are no longer locked
                if (tileProgress >= 1f) {
                    tileProgress = 1f;
                    tile.locked = false;
                } else {
                    tile.locked = true;
                }
                // scale ranges from 0.1 to 1
                float scale = (0.90f * tileProgress) + 0.1f;

                // distance from the final position
                float distance = (1f-tileProgress) * radius;

                // spin direction depends on the tile ratio
                float spin = positionRatio < 0.5f ? -7.853982f : 7.853982f;
                // The ratio adds up to 0.3π of phase so tiles do not overlap on one path.
                float angle = spin * tileProgress + positionRatio * 0.9424779f + startAngle;
                    // calculate position from angle
                    float finalX = ((float)Math.sin(angle) * distance) + (centerX * (1f - scale));
                    float finalY = ((float)Math.cos(angle) * distance) + (centerY * (1f - scale));
                    canvas.translate(finalX, finalY);
                canvas.scale(scale, scale);
                // paint the tile at the newly calculated position
                tile.draw(canvas, clock);
                // restore the canvas state
                canvas.restore();
            }
            // board has left: deal a new board and animate it in
            if (state == 0 && !entering) {
                if (game.candidates.position() == 0)
                    game.regenerate(true);
                game.setup(this);
                setInteractive(true);
                refreshTime();
                setBoardState(0x100);
            }
        } else {
            boolean dirty = false;

            // default element render
            int tileCount = tiles.length;
            for(int i = 0; i < tileCount; i++)
                // draw returns true when the tile has pending layers
                dirty = tiles[i].draw(canvas, clock) | dirty;

            boolean hasLightnings = false;
            int lightningCount = lightningTimes.length;
            for(int i = 0; i < lightningCount; i++) {
                if (lightningTimes[i] != 0) {
                    // a lightning lasts 16 ticks; discard entries with future timestamps
                    long lightningAge = clock - lightningTimes[i];
                    // Ages outside 0..15, including future timestamps, clear the slot.
                    if (lightningAge >= 0 && lightningAge < 16) {
                        hasLightnings = true;
                        dirty = true;
                    } else {
                        lightningTimes[i] = 0;
                    }
                }
            }

            // draw pending elements, there might be many layers
            int pendingLevel = 0;
            // Layers are drawn one level at a time until no tile reports more, so upper layers
            // overlay all tiles of lower levels.
            while (dirty) {
                dirty = false;

                tileCount = tiles.length;
                for(int i = 0; i < tileCount; i++)
                    dirty = tiles[i].drawPending(canvas, clock, pendingLevel) | dirty;

                // render lightnings in level 0
                if (pendingLevel == 0 && hasLightnings) {
                    SpriteSheet lightning = Graphics.instance.spriteSheets[0];
                    for(int i = 0; i < lightningCount; i++) {
                        if (lightningTimes[i] != 0) {
                            // first 7 entries are columns, the rest are rows
                            Sprite sprite;
                            if (i < 7) {
                                sprite = lightning.sprites[6];
                            } else
                                sprite = lightning.sprites[7];
                            Paint paint;
                            // Square sprites are drawn without the tint paint.
                            if (sprite.height == sprite.width)
                                paint = null;
                            else
                                paint = Graphics.instance.tintPaint;
                            int age = (int)(clock - lightningTimes[i]);
                            int frames = layout.lightningFrames;
                            // The age runs 0..15 and is shaped into frames. With frames 4: ages
                            // 0-3 give 0,1,2,3, ages 4-12 alternate 2 and 3, and ages 13-15 are
                            // mirrored to 2,1,0.
                            if (age > 16-frames)
                                age = 16-age-1;
                            if (age >= frames)
                                age = frames + ((age - frames) % 2) - 2;
                            if (i < 7) {
                                sprite.draw(canvas, layout.lightningLeft + layout.cellWidth * i, 0, age, paint);
                            } else {
                                sprite.draw(canvas, 0, layout.lightningTop + layout.cellHeight * (i - 7), age, paint);
                            }
                        }
                    }
                }
                pendingLevel++;
            }
        }


        // floating text on top of the board
        textRenderer.draw(canvas, clock);

        // draw menus
        if ((state & 0x0400) != 0) {
            drawDialog(canvas);
        }
        
        super.onDraw(canvas);
    }
    
    public Panel getDialog() {
        if ((state & 0x0400) == 0)
            return null;

        Panel dialog = layout.levelPanel;
        // Game over uses gameOverPanel; every other dialog uses levelPanel.
        if ((state & 0x0403) == 0x0402)
            dialog = layout.gameOverPanel;
        return dialog;
    }        
    
    public void drawDialog(Canvas canvas) {
        Panel dialog = getDialog();

        // A dialog that is not fading draws at 4. Fades run 0..2 over 16 ticks, 8 ticks per unit.
        if ((state & 0x1800) == 0) {
            dialog.draw(canvas, 4f);
        } else {
            // dialog fade progress
            int menuState = state;
            float fade = (clock - stateStartTime) / 8f;

            // fade finished: end the opening or closing state
            if (fade > 2f) {
                // The end of the opening fade clears 0x800; 0x800 is not set in the new state, so
                // the dialog is not reset again.
                if ((menuState & 0x800) != 0)
                    setBoardState(state & ~0x0800);
                if ((menuState & 0x1000) != 0) {
                    // destroy graphic objects
                    dialog.release();
                    // The end of the closing fade sends the board out, and a new board is dealt.
                    setBoardState(0x200);
                }
            }
            
            dialog.draw(canvas, (menuState & 0x1000) != 0 ? 2f-fade : fade);
        }
    }
    
    public final void updateClock() {
        clock = Core.ticks();
    }
    
    public final void invalidateDirty() {
        // update the local clock and proceed with drawing the view
        updateClock();
        
        int right = getWidth();
        int bottom = getHeight();

        // full redraw while the board or a dialog animates, or while floating text is shown
        if (((state & 0x1b00) != 0) || !textRenderer.isIdle()) {
            invalidate(0, 0, right, bottom);
            return;
        }

        // the level complete dialog needs a full refresh while the score is counted
        if ((state & 0x403) == 0x0401) {
            // A full refresh is kept up to 1000 past the counted bonus.
            if (scoreCounter <= game.level * 1000 + 1000) {
                invalidate(0, 0, right, bottom);
                return;
            }
        }

        // check whether the lightning animations are active
        int lightningCount = lightningTimes.length;
        for(int i = 0; i < lightningCount; i++) {
            if (lightningTimes[i] > 0) {
                invalidate(0, 0, right, bottom);
        	    return;
            }
        }

        // collect the dirty area of the tiles
        Rect dirty = Graphics.instance.tempRect;
        // Starts as an inverted rectangle. If no tile widens it, left >= right and nothing is
        // invalidated.
        dirty.set(right, bottom, 0, 0);
        int tileCount = tiles.length;
        for(int i = 0; i < tileCount; i++) {
            if (tiles[i].updateBounds(dirty, clock)) {
                invalidate(0, 0, right, bottom);
                return;
            }
        }

        // invalidate only the dirty area
        if (dirty.left < dirty.right && dirty.top < dirty.bottom)
            invalidate(dirty);
    }
    
    @Override
    public final void onFrame() {
        int activeState = state & 0x0403;
        // A dialog is shown and not fading.
        boolean scoreTime = activeState != 0 && (state & 0x1800) == 0;

        // a reset was requested while a dialog is shown: close the dialog
        if (scoreTime && pendingReset) {
            ((SwipeGameActivity)getContext()).pauseMusic();

            // Keeps the dialog and result bits and starts the closing fade.
            setBoardState(state & 0x0403 | 0x1000);
        } else if (scoreTime) {
            if (activeState == 0x0401) {
                if (scoreCounter == 0) {
                    ((SwipeGameActivity)getContext()).playMusic();
                    
                    Social social = Social.instance;
                    if (social != null && (game.flags & 0x1000) != 0)
                        social.unlock("hidden1", 1);
                }
                // level bonus counted during the animation
                int levelScore = game.level * 1000;

                // increment counter first
                scoreCounter += 100;
                // animate the ending score
                if (scoreCounter <= levelScore) {
                    // update the numbers
                    layout.levelPanel.texts.get(2).text = Integer.toString(scoreCounter);
                    scoreLine.setState(game.score + scoreCounter, game.multiplier, game.turnsLeft, true);
                    // The bar drains in proportion to the counted bonus. With target 600,
                    // levelScore 3000 and counter 1500, it moves to 300.
                    progressBar.setTarget(this, game.levelTarget - ((game.levelTarget * scoreCounter) / levelScore), 2);
                    // fill the secondary progress towards its maximum
                    int max = game.maxBonus();
                    // The bonus fills in proportion to the counted score and is capped at the
                    // maximum.
                    int scoreNow = game.bonus + scoreCounter * max / levelScore;
                    if (scoreNow >= max)
                        scoreNow = max;
                    // update progress
                    scoreLine.setBonus(scoreNow, max);
                    secondaryProgress.setTarget(this, scoreNow, 2);
                } else {
                    ((SwipeGameActivity)getContext()).pauseMusic();
                }

                // The counter moves in steps of 100 and levelScore is a multiple of 1000, so this
                // equality holds on exactly one frame.
                if (scoreCounter == levelScore + 2000) {
                    Social.instance.flush();
                }

                // move on once the counter has run 6000 past the level bonus
                if (scoreCounter >= levelScore + 6000) {
                    // next level
                    game.advanceLevel(-1);
                    // check for level achievements
                    if (game.level >= 5) {
                        // Level 7 gives 0, level 14 gives 1, and level 25 gives 3.
                        int achievement = game.level < 20 ? (game.level/5)-1 : 3;
                        Social.instance.unlock(levelNames[achievement], 1);
                    }

                    // set the new level target instantly
                    progressBar.setMax(game.levelTarget, true);
                    // update level score
                    updateScoreLine();
                    // close the level complete dialog
                    setBoardState(0x0001 | 0x1400);
                }
            }
            if (activeState == 0x0402) {
                if (scoreCounter == 0) {
                    int bonus = game.claimDailyBonus();
                    // show a notification when a bonus was awarded
                    if (bonus > 0) {
                        String title = BaseApp.instance.getResources().getString(R.string.daily_bonus);
                        Bitmap icon = Graphics.instance.loadBitmap("achievements/achievementbonus.png", 2, false);
                        Social.instance.showNotification(bonus + "x1000", title, icon, R.attr.SocialAchievementToast, 0, true);
                    }
                    layout.gameOverPanel.texts.get(2).text = Integer.toString(game.score);
                    // update level score
                    updateScoreLine();
                }
                // A non-zero counter keeps the daily bonus claim and score text to the first frame
                // of the game over dialog. setBoardState sets it back to 0 each time the dialog
                // opens.
                scoreCounter = 100;
            }
        }
        
        // in mode 5 the bonus changes over time
        if (game.getMode() == 5 && interactive && state == 0) {
            int oldScore = game.bonus;
            game.tick(this);
            // update the progress if the bonus changed
            if (oldScore != game.bonus) {
                secondaryProgress.setTarget(this, game.bonus, 2);
                scoreLine.setBonus(game.bonus, game.maxBonus());
            }
            // bonus ran out
            if (game.bonus == 0)
                resolveTurn();
        }
        
        // resolve the turn once the tile and lightning animations have finished
        if (state == 0 && !interactive) {
            boolean ready = true;
            // tile animation
            for(int i = 0; i < 49; i++) {
                if (tiles[i].startTime > 0) {
                    ready = false;
                    break;
                }
            }
            // lightnings animation
            int lightningCount = lightningTimes.length;
            for(int i = 0; i < lightningCount; i++) {
                if (lightningTimes[i] > 0) {
                    ready = false;
                    break;
                }
            }
            // turn in
            if (ready)
                resolveTurn();
        }
        
        // Flushes once, in a 3-tick window 120 ticks after the last swipe, while no dialog is
        // shown.
        if ((state & 0x400) == 0 && lastSwipeTime >= 0 && lastSwipeTime + 120 < clock && clock < lastSwipeTime + 123) {
            Social.instance.flush();
        }

        // redraw only what changed
        invalidateDirty();
        
        scoreLine.animate(this);
        progressBar.animate(this);
        secondaryProgress.animate(this);

        // make sure we won't queue multiple calls on frametask
        removeCallbacks(frameTask);
        postDelayed(frameTask, 30);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only on the first layout, when the old size was zero.
        if (!isInEditMode() && (oldw==0 || oldh==0)) {
            // first time layout, update the background
            layoutBackground();
            // next, show board according to new measured size
            startLevel();
        }
        super.onSizeChanged (w, h, oldw, oldh);
    }

    /* swap the picture behind the board with the other one and redraw the background */
    public void switchBackground() {
        SwipeApp app = (SwipeApp) BaseApp.instance;
        Bitmap other = otherBackground != null ? otherBackground : Graphics.instance.loadBitmap(R.drawable.bkgrnd, 2, false);
        otherBackground = app.background;
        app.background = other;
        // a new generation makes the renderer draw the background again
        Graphics.instance.generation++;
        layoutBackground();
        invalidate();
    }

    public final void layoutBackground() {
        View contentView = getRootView().findViewById (R.id.mainContent);
        if (contentView != null) {
            contentView.getLocationInWindow (location);
            final int screenLeft = location[0];
            final int screenTop = location[1];
            getLocationInWindow (location);
            // Board position relative to the content view, which the background render needs.
            location[0] = location[0] - screenLeft;
            location[1] = location[1] - screenTop;
            
            // render the background for the board position and content size
            layout.render(location[0], location[1], screenLeft, screenTop, contentView.getWidth(), contentView.getHeight());
            
            // generate drawable and set the bitmap
            BitmapDrawable bitmapDrawable = new BitmapDrawable(BaseApp.instance.getResources(), Graphics.instance.background);
            // Top-left gravity draws the bitmap at its own size instead of stretching it to the
            // view.
            bitmapDrawable.setGravity(Gravity.TOP | Gravity.LEFT);
            contentView.setBackgroundDrawable(bitmapDrawable);
        }
    }
}
