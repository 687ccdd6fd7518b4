package com.kripto.future;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import app.forumserver.ForumServer;
import com.appyet.context.ApplicationContext;
import java.io.File;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app with the forum server stand-in running at the forum URL of its settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final PausedExecutorService executor = new PausedExecutorService();
	protected ApplicationContext app;
	private ForumServer server;

	@Before
	public void startApp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		server = ForumServer.start(new URL(app.moduleRepository.getModule(1).ForumUrl).getPort(), new File("stubs/forum-data.properties"));
	}

	@After
	public void stopServer() {
		server.stop();
		executor.shutdownNow();
	}

	/** Runs the background tasks and the main looper until both are idle. */
	protected void settle() {
		do {
			shadowOf(getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}
}
