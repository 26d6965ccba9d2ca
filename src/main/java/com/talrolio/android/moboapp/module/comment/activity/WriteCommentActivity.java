/*
 * Lets the user write a comment on a node and post it. The node id, data source id and index come
 * from the starting intent, and the form is an inflated layout with a multi-line text field and a
 * send button added to it. Sending reads the text on the UI thread and calls
 * CommentUtils.submitComment on a background thread. The result goes back to the UI thread: on
 * success the screen finishes, otherwise a connection-error toast shows and the typed text stays
 * for another try.
 */
package com.talrolio.android.moboapp.module.comment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.module.comment.CommentUtils;

/**
 * Writes a comment on a node; it is sent with CommentUtils.submitComment and the screen closes.
 */
public class WriteCommentActivity extends Activity {

	private String nodeId;
	private String dataSourceId;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nodeId = getIntent().getStringExtra("nodeId");
		dataSourceId = getIntent().getStringExtra("dataSourceId");
		// A missing index extra becomes 0. A missing nodeId or dataSourceId extra comes back as
		// null and is passed on unchanged.
		index = getIntent().getIntExtra("index", 0);

		// The layout is inflated without a parent. The edit field and send button are appended
		// after the layout's own children, which include the back button looked up below.
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.write_comment_activity, null);
		final EditText textEdit = new EditText(this);
		textEdit.setMinLines(4);
		Button sendButton = new Button(this);
		sendButton.setText(R.string.write_comment);
		layout.addView(textEdit);
		layout.addView(sendButton);
		setContentView(layout);

		// findViewById searches the content view, so this lookup must stay after setContentView.
		ImageView backButton = (ImageView) findViewById(R.id.writecomment_backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read here on the UI thread, before the worker starts, so the worker
				// never touches the view.
				final String text = textEdit.getText().toString();
				new Thread() {
					@Override
					public void run() {
						// The network call runs off the main thread, with null as the second
						// argument.
						final boolean success = CommentUtils.submitComment(text,
								null, nodeId, dataSourceId, index);
						// finish and Toast must run on the UI thread, so the boolean result is
						// handed back through runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (success) {
									finish();
								} else {
									Toast.makeText(WriteCommentActivity.this,
											R.string.tips_server_connect_error,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
			}
		});
	}
}
