package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the forum screens with their extras; its own content lies outside this part of the app.
 */
public class ForumMessageActivity extends AppCompatActivity {
}
