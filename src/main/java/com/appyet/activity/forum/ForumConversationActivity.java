package com.appyet.activity.forum;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.kripto.future.R;

import app.forum.account.ForumConversationBoxFragment;

/**
 * Hosts the conversation box of the module in ARG_MODULE_ID and shows the conversation picked there.
 */
public class ForumConversationActivity extends AppCompatActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.conversations);
		// The box tints its icons against the theme's action bar colour
		String actionBarColor = ((ApplicationContext) getApplicationContext()).themeManager.getTheme().ActionBarBgColor;
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
		if (savedInstanceState == null) {
			Fragment box = new ForumConversationBoxFragment();
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			box.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, box).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The box starts its screens through this activity; their results are the box's
		Fragment box = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (box != null) {
			box.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConversationSelected(Long moduleId, String conversationId) {
		getSupportActionBar().setSubtitle(((ApplicationContext) getApplicationContext()).forumState.currentConversation.title);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
