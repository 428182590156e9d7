/*
 * Shows the text from the "msg" extra with two buttons. The negative button closes the dialog. The
 * positive button opens the "url" extra in WebviewActivity, with msg as the title. When the url
 * contains "islogin", the page opens only if the stored "is_logined" flag is true, and the bind id
 * is appended; otherwise LoginActivity starts and this dialog stays open.
 */
package com.fenrorel.jinchanggjj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;

public class DialogActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		final String msg = getIntent().getStringExtra("msg");
		final String url = getIntent().getStringExtra("url");
		Button positiveButton = (Button) findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newUrl = url;
				if (url.contains("islogin")) {
					boolean isLogined = PreferencesUtils.getSharePreBoolean(
							getApplicationContext(), "is_logined");
					if (isLogined) {
						// The id is joined with "&", so a url such as page?islogin=1 becomes
						// page?islogin=1&bindId=<id>.
						newUrl += "&bindId=" + PreferencesUtils.getBindId(DialogActivity.this.getApplicationContext());
						Intent i = new Intent(getApplicationContext(),
								WebviewActivity.class);
						i.putExtra("url", newUrl);
						i.putExtra("title", msg);
						startActivity(i);
						finish();
					} else {
						Intent i = new Intent(getApplicationContext(),
								LoginActivity.class);
						// finish is not called on this path, so the dialog is still there when the
						// user returns from the login screen.
						startActivity(i);
					}
				} else {
					Intent i = new Intent(getApplicationContext(),
							WebviewActivity.class);
					i.putExtra("url", url);
					i.putExtra("title", msg);
					startActivity(i);
					finish();
				}
			}
		});
		Button negativeButton = (Button) findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.message)).setText(msg);
	}

}
