package app.core.support;

import android.os.AsyncTask;

/**
 * Work off the main thread: onPreExecute, then doInBackground on a worker, then onPostExecute on the
 * main thread. Tasks run one at a time, in the order they were started.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			BackgroundTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return BackgroundTask.this.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			BackgroundTask.this.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Result result) {
			BackgroundTask.this.onPostExecute(result);
		}
	};

	@SafeVarargs
	public final void execute(Params... params) {
		task.execute(params);
	}

	/**
	 * FINISHED only once onPostExecute has run.
	 */
	public TaskStatus getStatus() {
		return TaskStatus.valueOf(task.getStatus().name());
	}

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onProgressUpdate(Progress... values) {
	}

	public void onPostExecute(Result result) {
	}
}
