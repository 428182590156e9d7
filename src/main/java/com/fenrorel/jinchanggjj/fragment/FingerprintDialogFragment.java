/*
 * Shows a fingerprint prompt dialog that listens for a finger only while it is resumed. onResume
 * starts FingerprintManager.authenticate with the cipher from setCipher and a fresh
 * CancellationSignal, and onPause cancels it, so every resume starts a new scan. Error, help and
 * failure texts only change the message view. Success and the password button report the stored
 * type to the listener. setCipher, setType and the listener must be set before the dialog first
 * resumes.
 */
package com.fenrorel.jinchanggjj.fragment;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;

import javax.crypto.Cipher;

/**
 * 指纹验证对话框：界面显示时开始监听指纹，验证成功回调onAuthenticated；
 * 点“密码验证”关闭对话框并回调onAuthenPassword（isOnlyFinger(true)时不显示该按钮）
 */
@TargetApi(23)
public class FingerprintDialogFragment extends DialogFragment {
	private Cipher cipher;
	/**
	 * Opaque value handed back unchanged to both listener callbacks, so the caller can tell which
	 * request this dialog served.
	 */
	private int type;
	private boolean onlyFinger;
	private OnClickItemListener listener;
	private CancellationSignal cancellationSignal;
	private TextView messageText;
	private View passwordBtn;

	public interface OnClickItemListener {
		void onAuthenPassword(int type);

		void onAuthenticated(int type);
	}

	public void setCipher(Cipher cipher) {
		this.cipher = cipher;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOnSelectItemListener(OnClickItemListener listener) {
		this.listener = listener;
	}

	// 可在show之后调用，界面已创建时立即生效
	public void isOnlyFinger(boolean onlyFinger) {
		this.onlyFinger = onlyFinger;
		// passwordBtn is null until onCreateView runs; the flag is kept and applied again when the
		// view is created.
		if (passwordBtn != null) {
			passwordBtn.setVisibility(onlyFinger ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
		messageText = (TextView) view.findViewById(R.id.fingerprint_message);
		passwordBtn = view.findViewById(R.id.fingerprint_password);
		passwordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener never has to
				// close it.
				dismiss();
				if (listener != null) {
					listener.onAuthenPassword(type);
				}
			}
		});
		isOnlyFinger(onlyFinger);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new signal for every resume, because a cancelled CancellationSignal stays cancelled
		// and could not stop a later scan.
		cancellationSignal = new CancellationSignal();
		FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);
		manager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0,
				new FingerprintManager.AuthenticationCallback() {
					@Override
					public void onAuthenticationError(int errorCode, CharSequence errString) {
						// An error leaves the dialog open and calls no listener; the user only
						// sees the system's text.
						messageText.setText(errString);
					}

					@Override
					public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
						messageText.setText(helpString);
					}

					@Override
					public void onAuthenticationFailed() {
						messageText.setText("指纹验证失败，请再试一次");
					}

					@Override
					public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
						// Success does not dismiss the dialog; closing it is left to the listener.
						if (listener != null) {
							listener.onAuthenticated(type);
						}
					}
				}, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the scan when the dialog leaves the foreground; it relies on onResume having
		// created the signal first.
		cancellationSignal.cancel();
	}
}
