/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by any registry): no decoding. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

/** The view a player renders into; keeps the player and the controller settings, draws nothing. */
public class PlayerView extends FrameLayout {
    private Player player;
    private PlaybackPreparer preparer;
    private boolean useController = true;
    private boolean controllerVisible;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlaybackPreparer(PlaybackPreparer preparer) {
        this.preparer = preparer;
    }

    public PlaybackPreparer getPlaybackPreparer() {
        return preparer;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) controllerVisible = false;
    }

    public boolean getUseController() {
        return useController;
    }

    public void hideController() {
        controllerVisible = false;
    }

    /** A key shows the controller (when used) before it is dispatched. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (useController) controllerVisible = true;
        return super.dispatchKeyEvent(event);
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }
}
