/*
 * Listener contract for an AdvancedIjkPlayer, with one callback each for preparing, prepared,
 * buffering percentage, start, pause, completion, control visibility and errors.
 */
package com.fenlato;

public interface AdvancedIjkPlayerCallback {
   void onPreparing(AdvancedIjkPlayer player);

   void onPrepared(AdvancedIjkPlayer player);

   void onBuffering(int percent);

   void onStarted(AdvancedIjkPlayer player);

   void onPaused(AdvancedIjkPlayer player);

   void onCompletion(AdvancedIjkPlayer player);

   void onToggleControls(AdvancedIjkPlayer player, boolean visible);

   void onError(AdvancedIjkPlayer player, Exception error);
}
