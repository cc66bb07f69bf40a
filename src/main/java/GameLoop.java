/**
 * Repeats GameUtil.update() every 100 ms on its thread, ignoring interrupts, until running is
 * cleared.
 */
class GameLoop implements Runnable {

    public volatile boolean running;
    boolean stopped;

    private GameLoop() {
    }

    public GameLoop(GameUtil game) {
    }

    public final void run() {
        this.running = true;

        while(this.running) {
            GameUtil.update();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

        this.stopped = false;
    }
}
