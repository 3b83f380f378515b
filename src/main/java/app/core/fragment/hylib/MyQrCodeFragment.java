/*
 * Shows the login token as a QR code for a limited time. onCreate reads the title and the time
 * limit from the arguments. onCreateView builds the layout in code, draws the code and starts a
 * CountDownTimer whose end pops the back stack. onDestroyView cancels that timer. With no token,
 * the fragment hands its arguments to LoginFragment instead.
 */
package app.core.fragment.hylib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.account.UserSession;
import app.common.AppUtils;
import app.common.BoolResourceIds;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.valnovan.list.LoginFragment;

/**
 * The reader's borrowing QR code (module "MyQRCode", opened from the library card page): the
 * login token as a QR code, shown for timeLimitInSecond seconds with a countdown; then the page
 * closes.
 */
public class MyQrCodeFragment extends Fragment {
	public String title;
	public int timeLimit;
	public TextView countDownView;
	public CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		title = bundle.getString(AppUtils.textKey);
		timeLimit = bundle.getInt("timeLimitInSecond", getResources().getInteger(IntResourceIds.timeLimitDynamicInSecond));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppUtils.setToolbarTitle(getActivity(), title, null);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageView codeView = new ImageView(getActivity());
		countDownView = new TextView(getActivity());
		countDownView.setGravity(Gravity.CENTER);
		layout.addView(codeView);
		layout.addView(countDownView);

		// The token is the SessionId that AccountInfoHandler stored from the login reply; logout()
		// sets it back to null, which sends the reader to the login page.
		String token = UserSession.getInstance() != null ? UserSession.getInstance().getToken() : null;
		if (TextUtils.isEmpty(token)) {
			// no login yet: the login page first, as the library card page does
			Bundle bundle = getArguments();
			// The key goes into this fragment's own argument Bundle, which LoginFragment then
			// receives as its arguments as well.
			bundle.putString("PREVIOUS_PAGE", "TargetTypeValnoVanQrcodeOption");
			Fragment fragment = new LoginFragment();
			fragment.setArguments(bundle);
			getActivity().getSupportFragmentManager().beginTransaction().replace(IdRes.realtabcontent, fragment).addToBackStack(null).commit();
			return layout;
		}
		// Two thirds of the screen width; for example, 1080 px gives a 720 × 720 code.
		int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(token, BarcodeFormat.QR_CODE, size, size);
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			// Copies each cell of the size × size square to one pixel, black where the matrix is
			// set and white elsewhere.
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			codeView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// When encoding fails, the image stays empty, but the countdown below still starts and
			// still closes the page.
			AppUtils.checkShowLog("MyQrCode", e.toString());
		}

		// The resource flag only hides the countdown text; the timer keeps running.
		if (getResources().getBoolean(BoolResourceIds.txtCountDownNotShow)) {
			countDownView.setVisibility(View.GONE);
		}
		// The long multiplier keeps the millisecond total from overflowing int; for example, 60 s
		// gives 60000 ms, with a tick every 1000 ms.
		timer = new CountDownTimer(timeLimit * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 4500 ms left shows 4.
				countDownView.setText(String.valueOf(millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				// the code is no longer valid
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		};
		timer.start();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null) {
			// Cancelling here stops onFinish from popping the back stack after this view is gone.
			timer.cancel();
		}
	}
}
