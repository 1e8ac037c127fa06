/*
 * Media controller contract: attach a MediaController.MediaPlayerControl and an anchor view,
 * enable it, show, showOnce, hide, and query visibility.
 */
package com.telrivel;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
   void setMediaPlayer(MediaController.MediaPlayerControl player);

   void setAnchorView(View view);

   void setEnabled(boolean enabled);

   void show(int timeout);

   void show();

   void showOnce(View view);

   boolean isShowing();

   void hide();
}
