/*
 * Restarts background music when sound is on. Holding the player array's lock, it stops, releases
 * and unregisters the player at the current index, then creates a new player in slot 0 from the id
 * chosen by the type index. The new player gets the loop count, is loaded, and play is retried
 * until a call does not throw. The loading flag is cleared at the end, including when sound is off
 * or creating or loading the player throws.
 */
package com.LanleRa;

final class ResourceLoaderThread
    extends
        Thread
{
    @Override
    public final void run()
    {
        // Other code that synchronizes on the same array waits until the new player is playing and
        // loading is cleared.
        synchronized (InputHandler.getPlayers())
        {
            try
            {
                if (MahjongScreen.soundOn)
                {
                    try
                    {
                        if (InputHandler.getCurrentIndex() != -1 && InputHandler.getPlayers()[InputHandler.getCurrentIndex()] != null)
                        {
                            InputHandler.getPlayers()[InputHandler.getCurrentIndex()].stop();
                            InputHandler.getPlayers()[InputHandler.getCurrentIndex()].release();
                            MidiPlayer.removePlayer(InputHandler.getCurrentIndex());
                        }
                    }
                    catch (final Exception e) { }

                    InputHandler.setCurrentIndex(0);
                    InputHandler.getPlayers()[InputHandler.getCurrentIndex()] = MidiPlayer.create(
                        InputHandler.getPlayerIds()[InputHandler.getTypeIndex()]);
                    InputHandler.getPlayers()[InputHandler.getCurrentIndex()].setLoopCount(InputHandler.getLoopCount());

                    InputHandler.getPlayers()[InputHandler.getCurrentIndex()].load();
                    // Play is retried with no delay until one call returns normally.
                    while (true) try
                    {
                        InputHandler.getPlayers()[InputHandler.getCurrentIndex()].play();
                        break;
                    }
                    catch (final Exception e) { }
                }
            }
            catch (final Exception ex1) { }

            InputHandler.setLoading(false);
        }
    }
}
