/*
 * Checks and requests Android runtime permissions. Below API 23 every check reports nothing
 * denied. Requests go either through the SDK fragment tagged "plug.sdk.lifecycle" on the host
 * activity or, in request-activity mode, through RequestActivity, which is started with the
 * permissions and request code in a bundle. showRationaleDialog either sends the user to the app's
 * settings page or asks again.
 */
package com.naver.plug.cafe.ui.write;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionUtils {

	public static boolean hasPermissions(Fragment fragment, String... permissions) {
		return getDeniedPermissions(fragment, permissions).size() == 0;
	}

	/**
	 * A null array counts as all granted, and so does an empty one, because the loop then finds
	 * nothing to reject.
	 */
	public static boolean isAllGranted(int[] grantResults) {
		if (grantResults == null) {
			return true;
		}

		for (int grant : grantResults) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@TargetApi(23)
	public static void requestPermissions(Fragment fragment, int requestCode, String...permissions) {
		// Results come back to the fragment's onRequestPermissionsResult.
		fragment.requestPermissions(permissions, requestCode);
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		return getDeniedPermissions(context, permissions).size() == 0;
	}


	@TargetApi(23)
	public static List<String> getDeniedPermissions(Fragment fragment, String... permissions) {
		// Pre-23 devices and null or empty permission lists get an immutable empty list, which
		// makes hasPermissions true.
		if (Build.VERSION.SDK_INT < 23 || permissions == null || permissions.length == 0) {
			return Collections.emptyList();
		}

		List<String> deniedPermissions = new ArrayList<>();

		for (String permission : permissions) {

			// The fragment must be attached, because the check goes through its activity.
			if (fragment.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}

		return deniedPermissions;
	}

	public static List<String> getDeniedPermissions(Context context, List<String> permissions) {
		// Converts the list to an array and delegates to the varargs form.
		return getDeniedPermissions(context, permissions.toArray(new String[permissions.size()]));
	}

	@TargetApi(23)
	public static List<String> getDeniedPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT < 23 || permissions == null || permissions.length == 0) {
			return Collections.emptyList();
		}

		List<String> deniedPermissions = new ArrayList<>();

		for (String permission : permissions) {

			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}

		return deniedPermissions;
	}

	@TargetApi(23)
	public static void requestPermissions(Context context, int requestCode, String... permissions) {
		if (!SdkConfig.isRequestActivityMode(context)) {
			// Outside request-activity mode, context must be an Activity hosting the SDK fragment;
			// if that fragment is absent, nothing is requested.
			android.app.Fragment fragment = ((Activity) context).getFragmentManager().findFragmentByTag("plug.sdk.lifecycle");
			if (fragment != null) {
				fragment.requestPermissions(permissions, requestCode);
			}
		} else {
			// In request-activity mode a separate activity makes the request; the permissions and
			// code travel in a bundle under the REQ_PERMISSON extra, which is also used as the
			// action.
			Intent intent = new Intent(context, RequestActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("BUNDLE_REQ_PERMISSION", permissions);
			bundle.putInt("BUNDLE_REQ_CODE", requestCode);
			intent.putExtra("REQ_PERMISSON", bundle);
			intent.setAction("REQ_PERMISSON");
			context.startActivity(intent);
		}
	}

	@TargetApi(23)
	public static boolean shouldShowRationale(Context context, String permission) {
		if (!SdkConfig.isRequestActivityMode(context)) {
			// Gives a real answer only outside request-activity mode; in that mode it always
			// returns false.
			return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
		}

		return false;
	}

	/**
	 * If no rationale is due (known only outside request-activity mode), the dialog points to app
	 * settings. Otherwise the confirm dialog re-requests READ_EXTERNAL_STORAGE, whatever permission
	 * was passed in.
	 */
	public static void showRationaleDialog(final Context context, String permission, String message, final int requestCode) {
		// shouldShowRationale is false both before any request and after the user has chosen not
		// to be asked again; in either case this branch offers the settings route.
		if (!SdkConfig.isRequestActivityMode(context) && !PermissionUtils.shouldShowRationale(context, permission)) {
			AlertDialogFragmentView.alert(context, message)
					.setListener(new AlertDialogFragmentView.ButtonListener() {
						@Override
						public void onPositiveClick(DialogInterface dialogInterface, int i) {
							openAppSettings(context);
						}
					})
					.show();
		} else {
			AlertDialogFragmentView.confirm(context, message)
					.setListener(new AlertDialogFragmentView.ButtonListener() {
						@Override
						public void onPositiveClick(DialogInterface dialogInterface, int i) {
							PermissionUtils.requestPermissions(context, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
						}

						@Override
						public void onNegativeClick(DialogInterface dialogInterface, int i) {
							// Only the default negative handling runs, and no request is made.
							super.onNegativeClick(dialogInterface, i);
						}
					})
					.show();
		}
	}

	private static void openAppSettings(Context context) {
		// Opens this app's system details page, where permissions can be changed by hand.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + context.getPackageName());
		intent.setData(uri);
		context.startActivity(intent);
	}
}
