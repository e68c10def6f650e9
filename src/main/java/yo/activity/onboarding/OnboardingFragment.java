/*
 * Shows the location explanation screen; tapping its allow button hands the permission request to
 * the host activity's onboarding controller, which reports the result.
 */
package yo.activity.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import yo.activity.MainActivity;
import yo.app.R;

/**
 * Explains the location permission; its button asks for it through the onboarding controller.
 */
public class OnboardingFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.onboarding_fragment, container, false);
		// The cast needs the fragment to sit in MainActivity; the controller's request method is
		// package-private, so it can only be reached from this package.
		view.findViewById(R.id.allow_location).setOnClickListener(v ->
				((MainActivity) requireActivity()).getOnboardingController().requestPermission());
		return view;
	}
}
