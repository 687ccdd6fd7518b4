package com.kripto.future;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.core.data.forum.AccountStore;
import app.forumserver.ForumServer;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import java.io.File;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

	/** MainActivity launched on the module, with its first loads done. */
	protected ActivityController<MainActivity> start(long moduleId) {
		Intent intent = new Intent(app, MainActivity.class).putExtra("ModuleId", moduleId);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		return controller;
	}

	/** Saves the user's name and password, as a sign-in does, for the forum of module 1. */
	protected void saveAccount(String userName, String password) {
		app.accountStore.writeAccount(app.forumManager.getModuleInfo(1), new AccountStore.Credentials(userName, password));
	}

	/** Runs the background tasks and the main looper until both are idle. */
	protected void settle() {
		do {
			shadowOf(getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}
}
