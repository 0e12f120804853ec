package com.LanleRa;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Lightweight wrapper around J2ME Multimedia Manager used for MIDI and video media.
 *
 * <p>
 * This class keeps media registered in a small static player table, handles track
 * limits, video visibility, loop counts, volume and player lifecycle callbacks.
 * </p>
 */
public final class MidiPlayer implements Runnable, PlayerListener {

  // <editor-fold defaultstate="collapsed" desc=" Static definitions ">
  /**
   * All registered media
   */
  private static Vector players = new Vector();
  /**
   * Index of the track that owns the video control
   */
  private static int videoTrack = -1;
  /**
   * Full screen video flag
   */
  private static boolean fullScreen = false;
  /**
   * Is video visible
   */
  private static boolean showVideo = true;
  private static int unusedCount = 0;
  private static int playCount = 0;
  /**
   * Video height
   */
  private static int videoHeight = -1;
  /**
   * Video width
   */
  private static int videoWidth = -1;
  /**
   * Maximum medias that can be registered (-1 for no limit)
   */
  private static int maxPlayers = -1;
  /**
   * Volume scale
   */
  private static int maxVolume = 50;
  private static boolean ownsVideo = false;

  static void reset() {
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc=" Playlist ">
  /**
   * Add a new MIDI media to the list from the resources
   * @param id Resource id of the media data
   * @return the created media
   * @throws Exception when the media array is full
   */
  public static MidiPlayer create(int id) {
    try {
      String mime = "audio/midi";
      byte[] datas = ImageLoader.loadBytes(id);

      MidiPlayer mmedia = new MidiPlayer();
      mmedia.mediaData = datas;
      mmedia.mediaStream = null;
      mmedia.locator = null;
      mmedia.mimeType = mime;

      // A limit of -1 means the list grows without bound.
      if (MidiPlayer.maxPlayers == -1) {
        players.addElement(mmedia);
      } else {
        // When the list is full, an empty (null) slot is reused. If there is none, this throws.
        if (players.size() >= maxPlayers) {
          for (int i = 0; i < players.size(); i++) {
            if (players.elementAt(i) == null) {
              players.setElementAt(mmedia, i);
              return mmedia;
            }
          }
          throw new Exception("The media array is full");
        } else {
          players.addElement(mmedia);
        }
      }
      return mmedia;
    } catch (Throwable t) {
      // Rethrows the checked exception unchanged, so callers see it without a throws clause.
      throw sneakyThrow(t);
    }
  }

  /**
   * Remove a media from the playlist
   * @param playerId Index of the media
   * @return true if the media was removed
   */
  public static boolean removePlayer(int playerId) {
    // Removal shifts later entries down one index. Video ownership is matched by index against
    // videoTrack, so it can move to another track.
    if (playerId < 0 || playerId >= players.size()) {
      return false;
    }
    players.removeElementAt(playerId);
    return true;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc=" Player behaviour ">
  /**
   * J2ME player listener.
   * Update playback flags for the owning media.
   * @param player Player that provided the event
   * @param event Event type reported by the player
   * @param eventData Event specific data
   */
  public final void playerUpdate(Player player, String event, Object eventData) {
    // Events from a player this media no longer owns are ignored.
    if (player != this.player) {
      return;
    }
    try {
      if ("endOfMedia".equals(event)) {
        mediaTime = 0;
        // With a single loop the media goes back to loaded, so the next play() starts it again.
        if (loopCount == 1) {
          state = 1;
        }
      } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
        if (state == 2) {
          stop();
          // Set after stop(), because stop() always clears this flag.
          resumeOnDevice = true;
        }
      } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
        // 200 is REALIZED. The player is brought back to PREFETCHED (300) before resuming.
        if (player.getState() == 200) {
          player.prefetch();
          waitForState(300);
        }
        if (resumeOnDevice) {
          play();
          resumeOnDevice = false;
        }
      } else if (PlayerListener.ERROR.equals(event)) {
        // After an error the media returns to state 0 and is reloaded by the next play().
        stop();
        release();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Load the media
   */
  public final void run() {
    loadError = null;
    try {
      if (mediaData == null) {
        throw new Exception("Unsupported datas");
      }
      // Loading runs on the calling thread and blocks until the player reaches each state.
      player = Manager.createPlayer(new ByteArrayInputStream(mediaData), mimeType);
      player.addPlayerListener(this);
      player.realize();
      waitForState(200);
      // Only the track at index videoTrack sets up the shared video control and display size.
      if (players.indexOf(this) == videoTrack) {
        videoControl = (VideoControl) player.getControl("VideoControl");
        if (videoControl != null) {
          try {
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, GameHost.currentScreen);
          } catch (Exception e) {
          }
          try {
            videoControl.setDisplayLocation(0, 0);
          } catch (Exception e) {
          }

          if (MidiPlayer.videoWidth == -1) {
            MidiPlayer.videoWidth = videoControl.getSourceWidth();
          }
          if (MidiPlayer.videoHeight == -1) {
            MidiPlayer.videoHeight = videoControl.getSourceHeight();
          }

          try {
            videoControl.setDisplaySize(MidiPlayer.videoWidth, MidiPlayer.videoHeight);
          } catch (Exception e) {
          }
          try {
            videoControl.setDisplayFullScreen(false);
          } catch (Exception e) {
          }

          if (showVideo) {
            MahjongCanvas.videoX = 0;
            MahjongCanvas.videoY = 0;
            MahjongCanvas.videoWidth = MidiPlayer.videoWidth;
            MahjongCanvas.videoHeight = MidiPlayer.videoHeight;
          } else {
            MahjongCanvas.videoX = 0;
            MahjongCanvas.videoY = 0;
            MahjongCanvas.videoWidth = 0;
            MahjongCanvas.videoHeight = 0;
          }
          GameHost.currentScreen.repaint();
          GameHost.currentScreen.serviceRepaints();
        }

      }
      // Volume must be set after prefetch. A player without a VolumeControl throws here and ends
      // in the load-error state.
      player.prefetch();
      waitForState(300);
      volumeControl = (VolumeControl) player.getControl("VolumeControl");

      // Clamp the volume to 0-100 % and scale it by the global volume
      int level = this.volume;
      if (level > 100) {
        level = 100;
      } else if (level < 0) {
        level = 0;
      }
      // Scaled by the global maximum. A volume of 150 is clamped to 100 and applied as level 50.
      volumeControl.setLevel(level * maxVolume / 100);
      this.volume = level;
      volumeControl.setMute(this.muted);
      mediaTime = 0;
      // Set only after every step succeeded; any failure leaves -1 and a stored loadError.
      state = 1;
    } catch (Exception e) {
      // A player made before the failure is closed, so a retry does not leave it open.
      if (player != null) {
        player.close();
        player = null;
      }
      loadError = new Exception(new StringBuffer().append("Load error : ").append(e.getMessage()).toString());
      state = -1;
    }
  }

  /**
   * Waiting for a state to change
   * @param id Id of the state to wait for
   * @throws Exception on timeout
   */
  private void waitForState(int id) {
    try {
      // The limit is 3,000,000 ms, about 50 minutes, checked once per second.
      long timeout = System.currentTimeMillis() + 3000000L;
      while (getPlayerState() != id && System.currentTimeMillis() <= timeout) {
        try {
          // If the sleep is interrupted, the wait ends early and the timeout exception follows
          // unless the state was already reached.
          Thread.sleep(1000L);
        } catch (Exception e) {
          break;
        }
      }
      if (getPlayerState() != id) {
        throw new Exception("Waiting for state - Timeout");
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Get the state of the player
   * @return Return the actual state of the player
   */
  private int getPlayerState() {
    return player.getState();
  }

  /**
   * Load the media if it is not loaded or failed to load
   */
  public final void load() {
    // A media that is loaded or playing is not reloaded. A failed load is retried.
    if (state == 0 || state == -1) {
      state = 0;
      run();
    }
  }

  /**
   * Start playback, loading the media first if needed
   * @throws Exception on load or play error
   */
  public final void play() {
    try {
      if (this.state == 0) {
        load();
      }
      if (this.state == -1 && loadError != null) {
        throw loadError;
      }
      // A playing track is stopped first so that play() restarts it from the beginning.
      if (this.state == 2) {
        stop();
      }
      // Reached with any state other than 1 or 3, this returns without error.
      if (this.state != 1 && this.state != 3) {
        return;
      }
      try {
        if (players.indexOf(this) == videoTrack && videoControl != null) {
          videoControl.setVisible(showVideo);
        }
        setLoopCount(loopCount);
        // 100 is UNREALIZED. Every other state is rewound to the start before starting.
        if (player.getState() != 100) {
          player.setMediaTime(0L);
        }
        player.start();
        // Waits for STARTED (400) before the media counts as playing.
        waitForState(400);
        this.state = 2;
      } catch (Exception e) {
        throw new Exception(new StringBuffer().append("[Track ").append(players.indexOf(this))
            .append("] Play error : ").append(e.getMessage()).toString());
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Stop playback
   * @throws Exception on stop error
   */
  public final void stop() {
    try {
      // Stopping a media that is not playing changes nothing but the resume flag.
      if (state == 2 || state == 3) {
        mediaTime = 0;
        try {
          player.stop();
          if (players.indexOf(this) == videoTrack && videoControl != null) {
            videoControl.setVisible(false);
          }
          state = 1;
        } catch (Exception e) {
          throw new Exception(new StringBuffer().append("[Track ").append(players.indexOf(this))
              .append("] Stop error : ").append(e.getMessage()).toString());
        }
      }
      // Always cleared, so an explicit stop cancels any pending resume after a device becomes
      // available.
      resumeOnDevice = false;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Stop and free the player
   * @throws Exception on release error
   */
  public final void release() {
    try {
      // Unloaded or failed media hold no player and are left untouched.
      if (state != -1 && state != 0) {
        stop();
        try {
          // Deallocate, detach and close happen in this order. State 0 then makes the next play()
          // rebuild the player.
          player.deallocate();
          player.removePlayerListener(this);
          player.close();
          player = null;
          if (players.indexOf(this) == videoTrack) {
            videoControl = null;
          }
          state = 0;
          return;
        } catch (Exception e) {
          throw new Exception(new StringBuffer().append("[Track ").append(players.indexOf(this))
              .append("] Release error : ").append(e.getMessage()).toString());
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Set the repeat count (0 is treated as 1)
   * @param count Repeat count
   * @throws Exception when the player rejects the count
   */
  public final void setLoopCount(int count) {
    try {
      try {
        // The player rejects a count of 0, so it is stored as 1; -1 passes through for endless
        // looping.
        if (count == 0) {
          count = 1;
        }
        this.loopCount = count;
        // While playing or unloaded, the count is only stored. It is applied by the next play().
        if (state != 2 && state != 0) {
          player.setLoopCount(this.loopCount);
        }
      } catch (Exception e) {
        throw new Exception(new StringBuffer().append("[Track ").append(players.indexOf(this)).append("] ")
            .append(e.getMessage()).toString());
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * @return the playback state of this media
   */
  public final int getState() {
    return state;
  }

  /**
   * Rethrows a checked exception without declaring it
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Because of erasure the cast is not checked, so any Throwable passes through. The return type
    // lets callers write "throw sneakyThrow(t)".
    throw (T) thrown;
  }
  // </editor-fold>
  private Player player;
  private VolumeControl volumeControl;
  /**
   * Static, so only one track at a time can hold the video control. Releasing the video track
   * clears it for every instance.
   */
  private static VideoControl videoControl;

  // <editor-fold defaultstate="collapsed" desc=" Midi media attributes ">
  //
  //  Attributes
  //
  /**
   * Location of media to load
   */
  private String locator = null;
  /**
   * Datas to load
   */
  private byte[] mediaData = null;
  /**
   * Stream to load
   */
  private InputStream mediaStream = null;

  /**
   * Content type of the media
   */
  private String mimeType = null;
  /**
   * Playback state: -1 load error, 0 not loaded, 1 loaded, 2 playing
   */
  private int state = 0;
  /**
   * Media time, reset on stop and end of media
   */
  private long mediaTime = 0;
  /**
   * Repeat count
   */
  private int loopCount = 1;
  /**
   * Playback volume (0-100 %)
   */
  private int volume = 100;
  /**
   * Mute flag
   */
  private boolean muted = false;

  /**
   * Error catched in load thread
   */
  private Exception loadError = null;
  /**
   * Stopped because deviceUnavailable event was received?
   */
  private boolean resumeOnDevice = false;
  // </editor-fold>
}
