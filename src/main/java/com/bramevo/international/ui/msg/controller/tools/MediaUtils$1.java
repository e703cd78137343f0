package com.bramevo.international.ui.msg.controller.tools;

import android.media.MediaPlayer;

/**
 * Starts the shared player once it is prepared; mediaUtils must be set before this callback runs.
 */
class MediaUtils$1 implements MediaPlayer.OnPreparedListener {
   MediaUtils mediaUtils;
   @Override
   public void onPrepared(MediaPlayer mp) {
       mediaUtils.mediaPlayer.start();
   }
}
