import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it builds the game canvas once and shows it. The canvas runs its
 * own thread from showNotify and calls exitApp when the game asks to end.
 */
public class MVC2008 extends MIDlet {

    private CricketCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new CricketCanvas(this);
        } else {
            // Back from a host pause: wait for a key, reload the sounds, then carry on.
            CricketCanvas.setMode(4);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        // Held while paused; shown again, the run loop goes back to play.
        CricketCanvas.setMode(3);
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
