/*
 * Reads the user name and password from the form and signs in on a worker thread through
 * SignInTask. On success the forum manager saves the token and the task saves the name and
 * password, then the activity finishes with RESULT_OK. On failure the activity stays open and
 * shows a toast.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.kripto.future.R;

import app.core.data.forum.AccountStore;
import app.core.data.forum.ForumModuleInfo;
import app.core.net.ApiClient.ApiResult;
import app.core.support.BackgroundTask;

/**
 * Signs in to the forum of the module in ARG_MODULE_ID and saves the account; RESULT_OK on success,
 * the forum's message on a refusal.
 */
public class ForumSignInActivity extends AppCompatActivity {
	private ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
				String password = ((EditText) findViewById(R.id.password)).getText().toString();
				// Each tap starts a new task; BackgroundTask runs them one after another.
				new SignInTask(userName, password).execute();
			}
		});
	}

	public class SignInTask extends BackgroundTask<Void, Void, ApiResult<String>> {
		private final String userName;
		private final String password;

		public SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		public ApiResult<String> doInBackground(Void... params) {
			// getModuleInfo must come first, because it makes this module the one that signIn
			// works on.
			ForumModuleInfo module = appContext.forumManager.getModuleInfo(getIntent().getLongExtra("ARG_MODULE_ID", 0));
			ApiResult<String> result = appContext.forumManager.signIn(userName, password);
			if (result.success) {
				// Name and password are saved only after the token, so a failed sign-in leaves the
				// stored account as it was.
				appContext.accountStore.writeAccount(module, new AccountStore.Credentials(userName, password));
			}
			return result;
		}

		@Override
		public void onPostExecute(ApiResult<String> result) {
			if (result.success) {
				setResult(RESULT_OK);
				finish();
			} else {
				// errorMessage can be null, as when the exception had no message, so the standard
				// text stands in.
				String message = result.errorMessage != null ? result.errorMessage : getString(R.string.standard_error_message);
				Toast.makeText(ForumSignInActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
