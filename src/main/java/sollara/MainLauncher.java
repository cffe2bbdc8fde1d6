/*
 * Runnable whose only job is constructing a Main instance when run.
 */
package sollara;

final class MainLauncher implements Runnable {

	public final void run() {
		new Main();
	}

}
